// Raster scroll: each row is shifted sideways by a sine wave.
// v2RasterScroll.x is the phase (radians), v2RasterScroll.y the amplitude in texture units.
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 v4Color;
uniform vec2 v2RasterScroll;
varying vec2 v2TexCoord;

void main() {
	vec2 uv = v2TexCoord;
	uv.x += sin(v2RasterScroll.x + uv.y * 40.0) * v2RasterScroll.y;
	gl_FragColor = texture2D(Sampler, uv) * v4Color;
}
