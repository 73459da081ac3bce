// Outline: transparent texels next to opaque ones are drawn in v4Color; the shape itself is drawn
// as is. Clipped to v4Mask0.
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 v4Color;
uniform vec4 v4Mask0;
uniform vec4 v4Viewport;
varying vec2 v2TexCoord;

void main() {
	vec2 f = (gl_FragCoord.xy - v4Viewport.xy) / v4Viewport.zw;
	if (f.x < v4Mask0.x || f.y < v4Mask0.y || f.x > v4Mask0.z || f.y > v4Mask0.w) {
		discard;
	}
	vec4 c = texture2D(Sampler, v2TexCoord);
	float d = 0.004;
	float n = max(max(texture2D(Sampler, v2TexCoord + vec2(d, 0.0)).a, texture2D(Sampler, v2TexCoord - vec2(d, 0.0)).a),
			max(texture2D(Sampler, v2TexCoord + vec2(0.0, d)).a, texture2D(Sampler, v2TexCoord - vec2(0.0, d)).a));
	gl_FragColor = mix(vec4(v4Color.rgb, n * v4Color.a), c, c.a);
}
