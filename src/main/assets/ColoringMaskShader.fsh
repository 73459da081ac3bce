// Flash colour transform clipped to the parallelogram posA + s*ab + t*ac (0 <= s, t <= 1),
// given in window pixels (y up).
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 multiTerm;
uniform vec4 addTerm;
uniform vec2 posA;
uniform vec2 ab;
uniform vec2 ac;
varying vec2 v2TexCoord;

void main() {
	vec2 d = gl_FragCoord.xy - posA;
	float det = ab.x * ac.y - ab.y * ac.x;
	if (abs(det) < 0.0001) {
		discard;
	}
	float s = (d.x * ac.y - d.y * ac.x) / det;
	float t = (ab.x * d.y - ab.y * d.x) / det;
	if (s < 0.0 || s > 1.0 || t < 0.0 || t > 1.0) {
		discard;
	}
	gl_FragColor = clamp(texture2D(Sampler, v2TexCoord) * multiTerm + addTerm, 0.0, 1.0);
}
