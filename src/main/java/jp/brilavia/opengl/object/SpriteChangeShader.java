/*
 * Draws a sprite with renderer shader 1 and feeds that shader a phase and an amplitude through the
 * v2RasterScroll uniform. Update advances the phase by speed on each call. Draw switches the
 * shader, sets the uniform, draws through SpriteNormal and then restores the previous shader.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class SpriteChangeShader extends SpriteNormal {

    public SpriteChangeShader(TexturePart textureName, boolean bCenter, Vector2 pos,
            Vector2 size) {
        super(textureName, bCenter, pos, size);
    }

    private float speed = 0.15f;
    /**
     * x is the phase and starts at 0; y is the amplitude, which SetAmplitude sets.
     */
    private MutableVector2 rasterScrollValue = new MutableVector2(0, 0.001f);

    @Override public void Update() {
        rasterScrollValue.x += speed;
        // wrap the phase at 2*PI
        if (rasterScrollValue.x > 6.283185307179586) {
            rasterScrollValue.x -= 6.283185307179586;
        }
    }

    public void SetSpeed(float newSpeed) {
        speed = newSpeed;
    }

    public void SetAmplitude(float amp) {
        rasterScrollValue.y = amp;
    }

    @Override public void Draw(GLRenderer renderer, DrawContext context) {
        // Saved so the previous shader is back in place after drawing and later sprites are not
        // affected.
        final int prevShader = renderer.getShader();
        renderer.ChangeShader(1);
        {
            renderer.SetUniform(GLRenderer.Uniform.v2RasterScroll, rasterScrollValue);
            super.Draw(renderer, context);
        }
        renderer.ChangeShader(prevShader);

        assert (GLRenderer.CheckGLError());

    }
}
