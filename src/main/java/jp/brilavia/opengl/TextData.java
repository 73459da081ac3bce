/*
 * Measures and draws a block of text, possibly multi-line, into a Bitmap with an Android Paint.
 * Width, line height and total height are computed once and cached, and Draw places each line by
 * the paint's alignment and font metrics. The text, size and color also form an interned part name
 * that serves as a key and the toString value.
 */
package jp.brilavia.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;

public class TextData {

	/**
	 * Shared by all instances: caches a hex name for each color value so part names reuse one
	 * string per color.
	 */
	public static SparseArray<String> colorName = new SparseArray<String>();

	private final Paint paint;

	public final String text;
	public final int color;
	public final int size;

	private final String[] textLines;

	private final String partName;
	private float lineMargin;
	private int lineHeight = 0;
	private int width = 0;

	public TextData(int color, float size, String text) {
		assert text != null;
		if (text.length() == 0) {
			// Empty text becomes a single space, so split always yields at least one line to
			// measure and draw.
			text = " ";
		}
		assert text.length() > 0;

		paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setAntiAlias(true);

		this.text = text;

		this.color = paint.getColor();
		// The float size is truncated for the key and comparisons, e.g. 12.7 becomes 12.
		this.size = (int) size;
		textLines = text.split("\n");

		assert textLines.length > 0;
		if (colorName.get(color) == null) {
			// Example: color 0xff0000ff is named "0xff0000ff".
			colorName.put(color, String.format("0x%1$x", color));
		}
		// Part name has the form text:size:colorName, interned so equal names share one String
		// instance.
		partName = (text + ":" + this.size + ":" + colorName.get(color)).intern();
	}

	public TextData(Paint paint, String text) {
		assert text != null;
		if (text.length() == 0) {
			text = " ";
		}
		assert text.length() > 0;

		this.paint = new Paint(paint);
		this.text = text;

		color = paint.getColor();
		size = (int) paint.getTextSize();
		// String.split drops trailing empty strings, so text such as "a\n" gives one line.
		textLines = text.split("\n");
		assert textLines.length > 0;
		if (colorName.get(color) == null) {
			colorName.put(color, String.format("0x%1$x", color));
		}
		partName = (text + ":" + size + ":" + colorName.get(color)).intern();
	}

	/**
	 * Synchronized because it changes settings on the shared paint before drawing.
	 */
	public synchronized void Draw(Bitmap image, Vector2 path) {
		Canvas c = new Canvas(image);

		paint.setAntiAlias(true);
		paint.setHinting(Paint.HINTING_ON);
		paint.setLinearText(true);

		// 高さの計算
		// 高さを求める
		Paint.FontMetrics fontMets = paint.getFontMetrics();
		// Lines are spaced at 0.75 times the measured line height, closer than GetHeight assumes.
		float lineHeights = GetLineHeight() * 0.75f;
		int width = GetWidth();

		// Start AtPointを求める
		float offset_x = 0;
		Paint.Align align = paint.getTextAlign();
		if (align == Paint.Align.CENTER) {
			// Example: with center alignment and width 100, each line is drawn at x + 50 so it
			// centers within the block.
			offset_x = width / 2.0f;
		} else if (align == Paint.Align.RIGHT) {
			offset_x = width;
		}

		// The first baseline is placed |top| below the given position, so the tallest glyphs start
		// at the top edge.
		MutableVector2 startPosition = new MutableVector2(path).Add(offset_x,
				Math.abs(fontMets.top));

		for (String ln : textLines) {
			c.drawText(ln, startPosition.x, startPosition.y, paint);
			if (App.TextSettings.FakeBold) {
				// Fake bold draws each line a second time one pixel to the right.
				c.drawText(ln, startPosition.x + 1, startPosition.y, paint);
			}
			startPosition.y += lineHeights;
		}
		c.save();
	}

	public String getTexturePartName() {
		return partName;
	}

	public int GetWidth() {
		// Zero means not yet measured; the width is the widest line, computed once.
		if (width == 0) {
			width = new ArrayUtil<String>(textLines)
					.MaxInt(new Action.F1<Integer, String>() {
						@Override
						public Integer Exec(String ln) {
							return GetLineWidth(ln);
						}
					});
		}
		return width;
	}

	// width between start position and last position
	private int GetLineWidth(String ln) {
		// Rounds up after adding 0.5, e.g. a measured 10.2 gives ceil(10.7) = 11.
		return (int) Math.ceil(paint.measureText(ln) + 0.5f);
	}

	public int GetHeight() {
		return GetLineHeight() * textLines.length;
	}

	// height of line
	private int GetLineHeight() {

		// Computed on first use and then cached, so setLineMargin has effect only if called before
		// any size query.
		if (lineHeight == 0) {
			Paint.FontMetrics fontMets = paint.getFontMetrics();
			// Example: top -9.3, bottom 2.4 and margin 0 give (int)(9.3 + 2.4 + 0.5) = 12.
			lineHeight = (int) (Math.abs(fontMets.top) + Math.abs(fontMets.bottom) + 0.5f + lineMargin);
		}
		return lineHeight;
	}

	public Vector2 getSize() {
		return new ReadOnlyVector2(GetWidth(), GetHeight());
	}

	public String getText() {
		return text;
	}

	public void setLineMargin(float lineMargin) {
		this.lineMargin = lineMargin;
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;

		if (object instanceof TextData) {
			TextData data = (TextData) object;
			// Equality also compares lineMargin, which hashCode leaves out; equal objects still
			// hash alike since the hash uses only fields that equals compares.
			if (color == data.color
					&& size == data.size
					&& text.equals(data.text)
					&& lineMargin == data.lineMargin) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return color ^ size ^ text.hashCode();
	}

	@Override
	public String toString() {
		return getTexturePartName();
	}
}
