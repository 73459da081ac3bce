/*
 * A button made of a background sprite and a centered Text child added to it. When no font size is
 * given, one is derived from the button height, and the font is then shrunk until the text fits
 * within 80% of the button. The text's priority always sits one above the button's. Static helpers
 * find named stored objects and set their text or touch action, logging a warning when the lookup
 * fails.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

public class TextButton extends ComposedButton implements IText {
    private final Text objText;

    public TextButton(final LayoutManager.Layout layout, final String text, float fontSize, final int color, final GuiAction onTouch)
            throws FileNotFoundException {
        // Throws FileNotFoundException when the layout's texture can't be loaded.
        this(layout.getTexturePart(), layout.getPos(), layout.getSize(), text, fontSize, color, onTouch,
                layout.isCenter());
        SetPriority(layout.getPri());
    }

    public TextButton(final TexturePart image, final Vector2 pos, final Vector2 size,
            final String text, final float fontSize, final int color, final GuiAction onTouch) {
        this(image, pos, size, text, fontSize, color, onTouch, false);
    }

    public TextButton(final TexturePart image, final Vector2 pos, final Vector2 size,
            final String text, float fontSize, final int color, final GuiAction onTouch, final boolean isCenter) {
        super(new Static2DObject(isCenter, pos, size, image), onTouch);
        // A non-positive size is derived from the height, so a height of 50 gives 30. A negative
        // height falls back to 12.
        if (fontSize <= 0) {
            if (0 <= size.getY()) {
                fontSize = size.getY() * 0.6f;
            } else {
                fontSize = 12f;
            }
        }
        final Font font = new Font(fontSize, color);
        // The horizontal scale is applied before fitting so that the measured text size includes
        // it.
        font.setTextScaleX(App.TextSettings.ButtonTextScaleX);

        adjustFontSize(text, font);

        // The text is always centered. For a button anchored at its top-left, its center is
        // computed from pos and size; otherwise pos already is the center.
        final Vector2 vector = isCenter ? pos: new Rectangle(pos, size).getCenter();
        objText = new Text(text, vector, font, true);

        Add(objText);
    }

    @Override
    public void SetPriority(final int priority) {
        super.SetPriority(priority);
        // Keeps the text drawn above its background.
        objText.SetPriority(priority + 1);
    }

    public static IText SetText(final String name, final String text, final float size, final int color) {
        // Returns null (after getTextButton logs) when no TextButton is stored under the name.
        final IText textButton = getTextButton(name);
        if (textButton == null) {
            return null;
        }
        textButton.SetText(text, size, color);
        return textButton;
    }

    /**
     * Unlike the sized overload, this accepts any stored IText, including a plain Text.
     */
    public static IText SetText(final String name, final String value) {
        final Object2D object = App.GetState().getStoredObject(name);
        IText text = null;
        if (object != null && object instanceof IText) {
            text = (IText) object;
            text.SetText(value);
        } else {
            Log.w("StoredObject", "Object:" + name + " not found.");
            text = null;
        }
        return text;
    }

    public static TextButton getTextButton(final String name) {
        Object2D object = App.GetState().getStoredObject(name);
        if (object != null && object instanceof TextButton) {
            object = (TextButton) object;
        } else {
            Log.w("StoredObject", "Object:" + name + " not found.");
            object = null;
        }
        return (TextButton) object;
    }

    @Override
    public void SetText(final String text) {
        // Shrinks the font before the text changes, so a longer string still fits; the size never
        // grows back.
        adjustFontSize(text, objText.getFont());
        objText.SetText(text);
    }

    /**
     * Lowers the size by 1 until font.GetSize(text).lt() holds against 80% of the button size, or
     * until the size would drop below 1. A 200x50 button gives 160x40. The font never grows back.
     */
    protected void adjustFontSize(final String text, final Font font) {
        float fontSize = font.getFontSize();
        final MutableVector2 objSize = new MutableVector2(GetSize()).Multiply(0.8f);
        while (fontSize > 1 && font.GetSize(text).lt(objSize) == false) {
            fontSize--;
            font.setSize(fontSize);
        }
    }

    @Override
    public void SetText(final String text, final float size, final int color) {
        final Font font = objText.getFont();
        // A size of 0 keeps the current size, which adjustFontSize may then lower further.
        font.setSize((size == 0) ? getFontSize() : size);
        font.setColor(color);

        SetText(text);
    }

    @Override
    public float getFontSize() {
        return objText.getFont().getFontSize();
    }

    @Override
    public int getColor() {
        return objText.getFont().getColor();
    }

    @Override
    public Font getFont() {
        return objText.getFont();
    }

    @Override
    public void setBreakLine(final boolean val) {
        // Wrapping and width control are not available on a button's text.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWidth(final float width) {
        throw new UnsupportedOperationException();
    }

    /**
     * Works for any stored IButton, not only a TextButton; returns null after logging when the
     * lookup fails.
     */
    public static IButton SetOnTouch(final String name, final GuiAction guiAction) {
        final Object2D object = App.GetState().getStoredObject(name);
        IButton button = null;
        if (object != null && object instanceof IButton) {
            ((IButton)object).SetOnTouch(guiAction);
            button = (IButton)object;
        } else {
            Log.w("StoredObject", "Object:" + name + " not found.");
            button = null;
        }
        return button;
    }
}
