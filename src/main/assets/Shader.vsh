// Shared vertex shader: a quad in screen pixels (640x1136, y down) -> clip space.
// v4Position = (x, y, u, v) relative to the sprite's control point.
attribute vec4 v4Position;
attribute vec2 v2Transform;
attribute vec2 v2Scale;
attribute float fRotation;
attribute vec2 v2UvShift;
uniform mat3 m3Matrix;
varying vec2 v2TexCoord;

void main() {
	vec2 p = v4Position.xy * v2Scale;
	float c = cos(fRotation);
	float s = sin(fRotation);
	p = vec2(p.x * c - p.y * s, p.x * s + p.y * c) + v2Transform;
	vec3 q = m3Matrix * vec3(p, 1.0);
	gl_Position = vec4(q.x / 320.0 - 1.0, 1.0 - q.y / 568.0, 0.0, 1.0);
	v2TexCoord = v4Position.zw + v2UvShift;
}
