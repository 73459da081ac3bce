/*
 * Draws an integer as a fixed row of digit sprites cut from a ten-column strip of the digits in
 * strNumbers. Sprite 0 holds the ones digit and sits rightmost, and each digit d is shown by local
 * id d + 1. A Number is built from a layout's texture or from one a Font renders for the digits.
 * In the font case, Update re-checks the text texture and swaps it in when it is re-registered or
 * its UV shift changes. Leading zeros are hidden unless zero padding is on.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;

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

/**
 * 数字表示オブジェクト群
 *
 * @hide
 */
public class Number extends Object2D {

	private int size = 0;

	private static final String digitsAscii = "0123456789".intern();
	private static final String digitsWide = "０１２３４５６７８９".intern();

	protected static final MutableVector2 strLength = new MutableVector2(10,1);
	protected static final String strNumbers;

	static {
		if( App.TextSettings.typeface.equals("TT_Skip-B.ttf") ) {
			//skipフォントの場合、半角を使用する
			strNumbers = digitsAscii;
		} else {
			//それ以外の場合、全角を使用する
			strNumbers = digitsWide;
		}
	}

	private final MutableVector2 pos = new MutableVector2();
	private final MutableVector2 charSize = new MutableVector2();
	private SpriteTile[] sprites;
	private TexturePart texturePart;
	private TextData textData;
	private Font font = null;

	private float scaleX;
	private final float wrate;

	private int num;

	private boolean zeroPadding;

	public Number(int size, int num, Vector2 pos, TexturePart texturePart,
			Vector2 charSize, boolean zeroPadding, boolean bCenter) {
		super(true);
		assert(texturePart != null);
		this.size = size;
		this.num = num;
		this.pos.Set(pos);
		this.charSize.Set(charSize);
		this.zeroPadding = zeroPadding;
		this.scaleX = 1;
		// Reference comparison works because strNumbers is always one of the two interned
		// constants.
		if( strNumbers == digitsWide ) {
			/*
			 * 要するに、日本語フォントの場合にはサイズを補正する
			 * ただし、システムフォントの時だけ
			 */
			if( texturePart.getTextureInfo().getImageName().equals("SystemFont") ) {
				// Narrows digit spacing to 0.6 of the cell width for wide digits rendered by the
				// system font.
				this.wrate = 0.6f;
			} else {
				wrate = 1.0f;
			}
		} else {
			//半角のときはフォントの幅になる
			this.wrate = 1.0f;
		}

		sprites = new SpriteTile[size];
		for (int i = 0; i < size; i++) {
			SpriteTile sprite = new SpriteTile(texturePart, Vector2.Zero,
					charSize, strLength, 0, bCenter);
			sprites[i] = sprite;
		}
		ResetPos();
		SetNum(num);
	}

	public static Number CreateByTexture(int size, int num, LayoutManager.Layout layout) {
		Number number;
		try {
			number = new Number(
					size,
					num,
					layout.getPos(),
					layout.getTexturePart(),
					layout.getSize(),
					false,
					layout.isCenter());
			number.SetPriority(layout.getPri());
		} catch (FileNotFoundException e) {
			Log.e("Texture", e);
			number = null;
		}
		return number;
	}

	public static Number CreateBySystemFont(int size, int num, LayoutManager.Layout layout, int color) {
		Font font = new Font((int) layout.getHeight(), color);
		Vector2 textSize = font.GetSize(strNumbers);
		TexturePart texName = font.MakeTexture(strNumbers, null);
		// Each digit cell is the rendered text size divided by ten columns and one row; for
		// example, text 200 wide and 30 high gives cells 20 by 30.
		Vector2 charSize = new MutableVector2(textSize).Divide(strLength);
		Number number = new Number(
				size,
				num,
				layout.getPos(),
				texName,
				charSize,
				false,
				layout.isCenter());
		number.SetFont(font);
		number.SetPriority(layout.getPri());
		return number;
	}

	private void ResetPos() {
		for (int i = 0; i < size; i++) {
			// Example: size 3, charSize.x 20, scale 1 and wrate 0.6 put sprite 0 at pos.x + 24,
			// sprite 1 at pos.x + 12 and sprite 2 at pos.x.
			sprites[i].SetPos(pos.x + (size - i - 1) * charSize.x * scaleX * wrate, pos.y);
		}
	}

	protected void SetFont(Font font) {
		this.font = font;
		textData = font.getTextData(strNumbers);
		font.MakeTexture(strNumbers, new Action.A1<TexturePart>() {
				@Override
				public void Exec(TexturePart value) {
					texturePart = value;
				}
			});
	}

	public void setZeroPadding( boolean val ) {
		zeroPadding = val;
	}

	@Override
	public void Draw(GLRenderer renderer) {
		int oldShader = preDraw(renderer);
		DrawContext drawContext = getDrawContext();
		boolean head = true;
		for (int i = size - 1; i >= 0; i--) {
			SpriteTile sprite = sprites[i];
			/*
			 * 0パディングOFFの時、あたまの0だけは表示したくない
			 */
			if( head && !zeroPadding && i != 0 && sprite.GetLocalId() == 1 ) {
				//0だと表示なしというか'0'はインデックス1だのう
			} else {
				head = false;
				sprite.Draw(renderer, drawContext);
			}
		}
		postDraw(renderer, oldShader);
	}

	@Override
	public void Update() {
		CheckTexture();
		super.Update();
	}

	private void CheckTexture() {
		if (texturePart instanceof TextManager.TextTexturePart) {
			if (!TextManager.getInstance().isTextRegistered(textData)) {
				font.MakeTexture(strNumbers, new Action.A1<TexturePart>() {
					@Override
					public void Exec(TexturePart value) {
						SetTexture(value);
					}
				});
			} else {
				TexturePart tp = TextManager.getInstance().getTexturePart(textData);
				if( tp.GetUvShift().equals(texturePart.GetUvShift()) == false ) {
					//UVの位置が変わった時だけテクスチャを差し替える
					SetTexture(tp);
				}
			}
		}
	}

	@Override
	public void SetTexture(TexturePart texturePart) {
		this.texturePart = texturePart;
		for (Sprite sprite : sprites) {
			sprite.SetTexturePart(texturePart);
		}
	}

	public void SetNum(int num) {
		this.num = num;
		int n = num;
		int i = 0;
		// Peels digits from the ones place: 305 in size 4 gives ids 6, 1, 4, 1 for sprites 0 to 3.
		for (i = 0; i < size; i++) {
			int digit = n % 10;
			n /= 10;
			sprites[i].SetLocalId(digit + 1);
		}
		// A leftover value means the number needs more digits than size, so every sprite gets id
		// 10, the 9 cell; 123 in size 2 shows 99.
		if (n != 0) {
			Log.d("Number", "Overflow:size=" + size + ",num=" + num);
			for (i = 0; i < size; i++) {
				sprites[i].SetLocalId(10);
			}
		}
	}

	/**
	 * Same digit split for long values, but num and GetNum are left unchanged and overflow is not
	 * logged.
	 */
	public void SetNumLong(long num_long) {
		long n = num_long;
		for (int i = 0; i < size; i++) {
			int digit = (int)(n % 10);
			n /= 10;
			sprites[i].SetLocalId(digit + 1);
		}
		if (n != 0) {
			for (int i = 0; i < size; i++) {
				sprites[i].SetLocalId(10);
			}
		}
	}

	public Vector2 GetScale() {
		return this.sprites[0].GetScale();
	}

	@Override
	public void SetScale(float argScale) {
		scaleX = argScale;
		for (Sprite sprite : sprites) {
			sprite.SetScale(argScale, argScale);
		}
		ResetPos();
	}

	@Override
	public void SetScale(Vector2 argScale) {
		scaleX = argScale.getX();
		for (Sprite sprite : sprites) {
			sprite.SetScale(argScale.getX(), argScale.getY());
		}
		ResetPos();
	}

	/**
	 * Scales one sprite only; neither scaleX nor the positions are recomputed.
	 */
	public void SetScale(Vector2 argScale, int idx) {
		sprites[idx].SetScale(argScale.getX(), argScale.getY());
	}

	@Override
	public Vector2 GetPos() {
		return pos;
	}

	@Override
	public void SetPos(Vector2 pos) {
		this.pos.Set(pos);
		ResetPos();
	}

	public Vector2 GetScale(int idx) {
		return sprites[idx].GetScale();
	}

	@Override
	public Vector2 GetSize() {
		// Width is the unscaled cell width times the digit count; for example, 3 digits of 20 give
		// 60.
		return new MutableVector2(charSize.x * size, charSize.y);
	}

	public int GetNum() {
		return num;
	}

	public static Number SetNum(String layoutName, int num) {
		Number number;
		number = getNumber(layoutName);
		if (number == null) {
			number = null;
		} else {
			number.SetNum(num);
		}
		return number;
	}

	/**
	 * Returns null, after a warning, when the stored object is missing or is not a Number. The
	 * static SetNum and SetNumLong then return null without setting anything.
	 */
	public static Number getNumber(String layoutName) {
		Object2D object = App.GetState()
				.getStoredObject(layoutName);
		if (object != null && object instanceof Number) {
			object = (Number) object;
		} else {
			Log.w("StoredObject", "Object:" + layoutName + " not found.");
			object = null;
		}
		return (Number) object;
	}

	public static Number SetNumLong(String layoutName, long num_long) {
		Number number;
		number = getNumber(layoutName);
		if (number == null) {
			number = null;
		} else {
			number.SetNumLong(num_long);
		}
		return number;
	}
}
