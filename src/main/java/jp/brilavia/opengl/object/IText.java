/*
 * Text-displaying objects expose font, size and color, and accept new text, wrapping and width.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.Font;

public interface IText {
	
	int getColor();
	
	Font getFont();
	
	float getFontSize();

	void SetText(String text);
	
	void SetText(String text, float fontSize, int color);
	
	void setBreakLine(boolean val);
	
	void setWidth(float width);
}
