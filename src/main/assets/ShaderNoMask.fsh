// Textured quad tinted by v4Color.
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 v4Color;
varying vec2 v2TexCoord;

void main() {
	gl_FragColor = texture2D(Sampler, v2TexCoord) * v4Color;
}
