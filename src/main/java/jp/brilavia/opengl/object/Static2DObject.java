/*
 * Wraps a single sprite as a 2D object. The sprite is built from an explicit position, size and
 * texture, from a layout entry, or passed in ready-made, and the layout-based constructors also
 * apply the layout's priority.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class Static2DObject extends Object2D {
    public Static2DObject(final boolean bCenter, final Vector2 pos, final Vector2 size, final TexturePart image) {
        super(true);
        SetSprite(new SpriteNormal(image, bCenter, pos, size));
    }

    public Static2DObject(final LayoutManager.Layout layout) {
        // Centering follows the layout's own flag.
        this(layout, layout.isCenter());
    }

    public Static2DObject(final LayoutManager.Layout layout, final boolean bCenter) {
        super(true);

        // If the layout's texture file can't be found, the error goes to App.Exception and no
        // sprite is set, but the priority below is still applied.
        try {
            final TexturePart texturePart = layout.getTexturePart();
            SetSprite(new SpriteNormal(texturePart, bCenter, layout.getPos(), layout.getSize()));
        } catch (final FileNotFoundException e) {
            // Flags GL for reinitialization before reporting; the controlPoint constructor reports
            // without doing this.
            App.GetState().requireGLInitialize();
            App.Exception(e);
        }
        SetPriority(layout.getPri());
    }

    public Static2DObject(final LayoutManager.Layout layout, final int controlPoint) {
        super(true);

        try {
            final TexturePart texturePart = layout.getTexturePart();
            // Uses the control-point form of SpriteNormal instead of the center flag.
            SetSprite(new SpriteNormal(texturePart, controlPoint, layout.getPos(),
                    layout.getSize(), 0));
        } catch (final FileNotFoundException e) {
            App.Exception(e);
        }
        SetPriority(layout.getPri());
    }

    public static enum STANDARD_POS {
        CENTER,
        UNDER,
        ;
    }

    /**
     * Takes an already-built sprite as is, with the default priority.
     */
    public Static2DObject(final Sprite sprite) {
        super(true);
        SetSprite(sprite);
    }
}
