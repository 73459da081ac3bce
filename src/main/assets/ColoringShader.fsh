// Flash colour transform: colour * multiTerm + addTerm.
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 multiTerm;
uniform vec4 addTerm;
varying vec2 v2TexCoord;

void main() {
	gl_FragColor = clamp(texture2D(Sampler, v2TexCoord) * multiTerm + addTerm, 0.0, 1.0);
}
