package jp.brilavia.opengl.flash;

import jp.brilavia.opengl.object.Static2DObject;

public class FlashBits {

    public final int id;
    public int width;
    public int height;
    /**
     * Texture and file the bitmap is taken from, set by the game before the textures load.
     */
    public String textureName;
    public String fileName;
    /**
     * Sprite that draws the bitmap once its texture is loaded; null until then.
     */
    public Static2DObject obj;

    /**
     * Constructor.
     * @param id character id.
     * @param width bitmap width in pixels.
     * @param height bitmap height in pixels.
     */
    public FlashBits(int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }
}
