// Fills the texture's shape with v4Color (rgb replaced, alpha kept).
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 v4Color;
varying vec2 v2TexCoord;

void main() {
	gl_FragColor = vec4(v4Color.rgb, texture2D(Sampler, v2TexCoord).a * v4Color.a);
}
