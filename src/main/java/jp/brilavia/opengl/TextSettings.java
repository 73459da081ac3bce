/*
 * Plain public fields holding text rendering defaults: typeface, default color, shadow radius,
 * offset and color, button text scale and color, and fake bold.
 */
package jp.brilavia.opengl;

import android.graphics.Color;
import android.graphics.Typeface;

public class TextSettings {
	public Typeface typeface = null;
	public int DefaultTextColor = Color.BLACK;
	public boolean UseTextShadow = true;
	public float TextShadowRadius = 1.0f;
	public float TextShadowX = 1.0f;
	public float TextShadowY = 1.0f;
	public int TextShadowColor = Color.GRAY;
	public float ButtonTextScaleX = 1.0f;
	public int ButtonTextColor = Color.WHITE;
	public boolean FakeBold = false;
}
