/*
 * Wraps an Android Paint holding text size, color, shadow, typeface and alignment, plus a line
 * margin kept on the Font itself. getTextureName, GetSize and MakeTexture each build a fresh
 * TextData from that Paint and margin, so setter calls affect only text measured or rendered
 * afterwards. MakeTexture asks the TextManager singleton for the TexturePart and, given a
 * callback, registers a draw listener that looks the part up again.
 */
package jp.brilavia.opengl;

import android.graphics.Paint;
import android.graphics.Typeface;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.model.TexturePart;

public class Font {
	/**
	 * The reference is stored as given and handed out by getPaint, so changes made through either
	 * side alter this Font.
	 */
	private final Paint paint;

	public Font(final Paint paint) {
		this.paint = paint;
	}

	public Font(final float fontSize) {
		this(fontSize, App.TextSettings.DefaultTextColor, App.TextSettings.typeface);
	}

	public Font(final float fontSize, final int color) {
		this(fontSize, color, App.TextSettings.typeface);
	}

	public Font(final float fontSize, final int color, final Typeface fontfile) {
		this.paint = new Paint();
		// setSize ignores non-positive values, so a fontSize of 0 leaves the new Paint's default
		// text size.
		setSize(fontSize);
		paint.setColor(color);
		// The global shadow is applied only at construction; setShadow can replace it later.
		if (App.TextSettings.UseTextShadow) {
			paint.setShadowLayer(App.TextSettings.TextShadowRadius, App.TextSettings.TextShadowX, App.TextSettings.TextShadowY, App.TextSettings.TextShadowColor);
		}
		// A null typeface keeps the Paint's default typeface.
		if (fontfile != null) {
			paint.setTypeface(fontfile);
		}
	}

	public void setShadow(float radius, float x, float y, int color) {
		paint.setShadowLayer(radius, x, y, color);
	}

	public TexturePart MakeTexture(final String str, final Action.A1<TexturePart> onLoaded) {
		final TextData textData = getTextData(str);
		final TextManager textManager = TextManager.getInstance();
		TexturePart tp = textManager.getTexturePart(textData);
		assert tp != null;
		if (onLoaded != null) {
			// The listener looks the part up by the same TextData when it runs, and logs a warning
			// instead of calling onLoaded if the manager no longer has it.
			TextManager.getInstance().addOnDrawListener(new Action.A0() {
				@Override
				public void Exec() {
					TexturePart tex = textManager.getTexturePart(textData);
					if (tex == null)
						Log.w("Texture", "OnLoaded is called but texture not found in manager.");
					else
						onLoaded.Exec(tex);
				}
			});
		}
		return tp;
	}

	public String getTextureName(final String str) {
		final TextData textData = getTextData(str);

		return textData.getTexturePartName();
	}

	public Vector2 GetSize(final String Str) {
		TextData textData = getTextData(Str);

		return textData.getSize();
	}

	public TextData getTextData(final String str) {
		// Each call snapshots the current Paint and lineMargin into a new TextData.
		TextData textData = new TextData(paint, str);
		textData.setLineMargin(lineMargin);
		return textData;
	}

	public void setCenter(final boolean bCenter) {
		if (bCenter) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else {
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	public void setSize(final float size) {
		if (size > 0) {
			paint.setTextSize(size);
		}
	}

	public float getFontSize() {
		return paint.getTextSize();
	}

	public int getColor() {
		return paint.getColor();
	}

	public void setColor(final int color) {
		paint.setColor(color);
	}
	
	public void setTextScaleX(final float size) {
		paint.setTextScaleX(size);
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Defaults to 0. The float is passed by value into each TextData, so later changes here don't
	 * reach TextData already built.
	 */
	private float lineMargin;

	public float getLineMargin() {
		return lineMargin;
	}

	public void setLineMargin(float lineMargin) {
		this.lineMargin = lineMargin;
	}


}
