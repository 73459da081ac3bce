// Textured quad tinted by v4Color, clipped to v4Mask0 (0..1 of the viewport, y up) and faded
// out over the band between v4Mask0 and the inner rectangle v4Mask1.
precision mediump float;
uniform sampler2D Sampler;
uniform vec4 v4Color;
uniform vec4 v4Mask0;
uniform vec4 v4Mask1;
uniform vec4 v4Viewport;
varying vec2 v2TexCoord;

void main() {
	vec2 f = (gl_FragCoord.xy - v4Viewport.xy) / v4Viewport.zw;
	if (f.x < v4Mask0.x || f.y < v4Mask0.y || f.x > v4Mask0.z || f.y > v4Mask0.w) {
		discard;
	}
	vec2 lo = clamp((f - v4Mask0.xy) / max(v4Mask1.xy - v4Mask0.xy, vec2(0.0001)), 0.0, 1.0);
	vec2 hi = clamp((v4Mask0.zw - f) / max(v4Mask0.zw - v4Mask1.zw, vec2(0.0001)), 0.0, 1.0);
	vec4 color = texture2D(Sampler, v2TexCoord) * v4Color;
	color.a *= lo.x * lo.y * hi.x * hi.y;
	gl_FragColor = color;
}
