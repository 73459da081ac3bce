// Fills the texture's shape with v4Color (rgb replaced, alpha kept), clipped to v4Mask0.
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
	gl_FragColor = vec4(v4Color.rgb, texture2D(Sampler, v2TexCoord).a * v4Color.a);
}
