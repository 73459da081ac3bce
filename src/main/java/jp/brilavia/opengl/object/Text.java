/*
 * Renders a string as a sprite whose texture the Font builds. SetText turns the text into
 * drawingText (wrapped when breakLine is set), fetches its TextData and builds the texture. With
 * no sprite yet this happens synchronously at the constructor position. Otherwise the new sprite
 * arrives in a callback, placed according to the back/bottom anchoring flags. Every Draw first
 * checks that the texture is still registered with the TextManager, and rebuilds or resizes the
 * sprite when it is not. Static helpers reach named objects stored in App's state.
 */
package jp.brilavia.opengl.object;

import android.graphics.Paint;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.TextData;
import jp.brilavia.opengl.TextManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class Text extends Object2D implements IText {
    private final boolean bCenter;
    private String text;
    /**
     * The text after optional wrapping; this, not text, is what gets measured and rendered.
     */
    private String drawingText;
    private final Font font;
    private final Vector2 pos;
    /**
     * When set, rebuilds keep the bottom-right corner in place; setBottom keeps only the bottom
     * edge.
     */
    private boolean setBack;
    private boolean setBottom;
    private TextData textData;
    /**
     * Wrap width for lineBreak. It starts as the width of the first rendered sprite, or the layout
     * width in the layout constructors.
     */
    private float width;
    private boolean breakLine;

    public Text(final String text, final Vector2 pos, final float fontSize, final int color,
            final boolean bCenter) {
        this(text, pos, new Font(fontSize, color), bCenter);
    }

    public Text(final String text, final LayoutManager.Layout layout, final Font font) {
        this(text, layout.getPos(), font, false);
        SetPriority(layout.getPri());
        // Replaces the measured width so that later wrapping uses the layout width.
        width = layout.getWidth();
    }

    public Text(final String text, final LayoutManager.Layout layout, final int color) {
        this(text, layout.getPos(), new Font(layout.getHeight(), color), false);
        SetPriority(layout.getPri());
        width = layout.getWidth();
    }

    public Text(final String text, final LayoutManager.Layout layout, final int color, final boolean bCenter) {
        this(text, layout.getPos(), new Font(layout.getHeight(), color), bCenter);
        SetPriority(layout.getPri());
        width = layout.getWidth();
    }

    public Text(final String text, final Vector2 pos, final Font font, final boolean bCenter) {
        super(true);

        this.pos = pos;
        this.bCenter = bCenter;
        this.font = font;
        // The font's alignment is set before SetText so that the first texture already uses it.
        font.setCenter(bCenter);

        assert text != null;
        SetText(text);
        // Valid only because SetText has just created a sprite; breakLine is still false here, so
        // this is the unwrapped width.
        width = GetSize().getX();
    }

    public static void SetText(final String name, final String value,
            final float size, final int color) {
        final IText text = getText(name);
        if (text != null) {
            text.getFont().setSize(size);
            text.getFont().setColor(color);
            text.SetText(value);
        }
    }

    /**
     * Logs a warning and returns null when the stored object is missing or is not a Text.
     */
    public static IText getText(final String name) {
        Object2D object = App.GetState().getStoredObject(name);
        if (object instanceof Text == false) {
            Log.w("StoredObject", "Object:" + name + " not found.");
            object = null;
        } else {
            object = (Text)object;
        }
        return (IText)object;
    }

    public static void SetText(final String name, final String value) {
        final IText text = getText(name);
        if (text != null) {
            text.SetText(value);
        }
    }

    @Override
    public void SetText(final String text, final float fontSize, final int color) {
        // A non-positive size keeps the current font size; the color is always applied.
        if (0 < fontSize) {
            font.setSize(fontSize);
        }
        font.setColor(color);
        SetText(text);
    }

    @Override
    public float getFontSize() {
        return getFont().getFontSize();
    }

    @Override
    public int getColor() {
        return getFont().getColor();
    }

    @Override
    public void SetText(final String text) {
        SetText(text, false, null);
    }

    public void SetText(final String text, final boolean force) {
        SetText(text, force, null);
    }

    public void SetText(final String text, final Action.A0 onFinish) {
        SetText(text, false, onFinish);
    }

    /**
     * onFinish runs after the sprite is replaced, which may happen later when the texture arrives
     * through the callback.
     */
    public void SetText(String text, final boolean force, final Action.A0 onFinish) {
        if (text == null) {
            // Null is treated as an empty string.
            text = "";
        }

        // Unchanged text skips the rebuild but still refreshes textData for the current
        // drawingText.
        if ((force == false) && text.equals(this.text)) {
            textData = font.getTextData(drawingText);
            return;
        }

        this.text = text;
        drawingText = createDrawingText(this.text);

        this.textData = font.getTextData(this.drawingText);

        final Vector2 newSize = font.GetSize(this.drawingText);

        final Sprite sprite = GetSprite();
        // The new position is computed now from the old sprite, while the sprite itself is swapped
        // in MakeTexture's callback.
        if (sprite != null) {
            final Vector2 oldPos = sprite.GetPos();
            final Vector2 oldSize = sprite.GetSize();
            final MutableVector2 newPos = new MutableVector2(oldPos);

            // Keeps the bottom-right corner fixed. Old pos (10,10), old size (100,20) and new size
            // (60,20) give (50,10).
            if (setBack) {
                newPos.Add(oldSize).Subtract(newSize);
            }
            // Keeps only the bottom edge fixed; this is skipped when setBack already moved the
            // position.
            if (setBottom && setBack == false) {
                newPos.y += oldSize.getY() - newSize.getY();
            }

            font.MakeTexture(drawingText, new Action.A1<TexturePart>() {
                @Override
                public void Exec(final TexturePart texture) {
                    SetSprite(new SpriteNormal(texture, bCenter, newPos, newSize));
                    if (onFinish != null) {
                        onFinish.Exec();
                    }
                }
            });
        } else {
            // First build: the texture returned by MakeTexture is used directly, and the sprite
            // goes at the constructor position.
            final TexturePart texturePart = font.MakeTexture(this.drawingText, null);
            SetSprite(new SpriteNormal(texturePart, this.bCenter, this.pos, newSize));
            if (onFinish != null) {
                onFinish.Exec();
            }
        }
    }

    private String createDrawingText(final String candidate) {
        return this.breakLine ? lineBreak(candidate) : candidate;
    }

    @Override
    public void Draw(final GLRenderer renderer) {
        // Skips this frame's draw when the texture has to be rebuilt.
        if (CheckTexture() == false) {
            return;
        }
        super.Draw(renderer);
    }

    @Override
    public void Update() {
        super.Update();
    }

    /**
     * Returns false after forcing a rebuild when the sprite's text texture is invalid or its
     * TextData is no longer registered. Otherwise it swaps in a fresh sprite when the registered
     * texture's UV shift or size differs from the current one, and returns true.
     */
    private boolean CheckTexture() {
        // The cast assumes the sprite's texture came from the TextManager, as the textures built
        // by this class are expected to.
        final TextManager.TextTexturePart textTexturePart = (TextManager.TextTexturePart)GetSprite().GetTexturePart();
        if (textTexturePart.isValid() == false) {
            SetText(this.text, true);
            return false;
        }

        if (TextManager.getInstance().isTextRegistered(textData) == false) {
            SetText(this.text, true);
            return false;
        } else {
            final TexturePart texturePart = TextManager.getInstance().getTexturePart(textData);
            // A different UV shift means the registered texture part now sits elsewhere in its
            // texture.
            if (texturePart.GetUvShift().equals(GetSprite().GetTexturePart().GetUvShift()) == false) {
                SetTextureWithNewSpriteAndNewSize(texturePart);
                return true;
            }

            if (textData.getSize().equals(GetSize()) == false) {
                Log.w("Text", "Size mismatch. resetting...:[" + this.drawingText + "] old:"
                        + GetSize() + " new:" + font.GetSize(this.drawingText));
                SetTextureWithNewSpriteAndNewSize(texturePart);
                return true;
            }
            return true;
        }
    }

    /**
     * Keeps the old sprite's center flag and position, but takes the size from the texture.
     */
    private void SetTextureWithNewSpriteAndNewSize(final TexturePart texturePart) {
        final Sprite oldSprite = GetSprite();
        final SpriteNormal newSprite = new SpriteNormal(texturePart, oldSprite.GetCenter(), oldSprite.GetPos(),
                texturePart.getSize());
        SetSprite(newSprite);
    }

    /**
     * Forces a rebuild so that the new anchoring applies at once.
     */
    public void SetPosBack(final boolean b) {
        setBack = b;
        SetText(text, true);
    }

    public void SetPosBottom(final boolean b) {
        setBottom = b;
        SetText(text, true);
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void setBreakLine(final boolean val) {
        // Only stores the flag; wrapping takes effect on the next rebuild, such as updateText.
        breakLine = val;
    }

    /**
     * Splits the source on newlines, then cuts each line into chunks that Paint.breakText says fit
     * within width, ending every chunk with a newline. At a width fitting five characters,
     * "abcdefgh" becomes "abcde\nfgh\n". Trailing empty lines are dropped by String.split.
     */
    protected String lineBreak(final String source) {
        final Paint paint = font.getPaint();
        final StringBuilder sb = new StringBuilder();
        final String[] lines = source.split("\n");
        for (final String line : lines) {
            // An empty line is kept as a bare newline only when the source has more than one line,
            // so "" yields "".
            if (line.length() == 0 && lines.length > 1) {
                sb.append("\n");
            }
            int pos = 0;
            while (pos < line.length()) {
                int length = paint.breakText(line.substring(pos), true, width, null);
                // An exception is thrown when nothing fits, or when fewer than 3 characters fit but 3
                // or more remain.
                if (length == 0 || (length < 3 && 3 <= line.substring(pos).length())) {
                    throw new IllegalArgumentException("Too narrow width:" + width + this);
                }

                final int br = line.substring(pos).indexOf("\n");
                if (0 < br) {
                    length = Math.min(length, br);
                }

                sb.append(line.substring(pos, pos + length));
                sb.append("\n");
                pos += length;
            }
        }
        return sb.toString();
    }

    public void setColorRGB(final float r, final float g, final float b) {
    }

    /**
     * Forces a rebuild with the current text, for example after a font, width or breakLine change.
     */
    public void updateText() {
        SetText(this.text, true);
    }

    @Override
    public void setWidth(final float width) {
        this.width = width;
    }

    public Vector2 getTextTextureSize() {
        return this.textData.getSize();
    }
}
