/*
 * Shows a remaining time as eight sprites cut from one horizontal strip of eleven glyphs, the ten
 * digits followed by a colon, in HH:MM:SS form or a two-group subset of it. The factories build
 * the strip either from a layout texture or by rendering the glyphs with a system font, and fall
 * back to the font when the texture file is missing. Each Update measures the whole seconds left
 * until timeLimit, and only when that number changes does updateTimer shift each sprite's UV to
 * the right glyph. setViewType reorders the visible sprites with ResetPos and hides the rest with
 * ResetScale, while strips made from a font are re-checked every frame by CheckTexture.
 */
package jp.brilavia.opengl.object;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextData;
import jp.brilavia.opengl.TextManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;

public class CountDownTimer extends SpriteSetContainer implements DynamicDataHandler {
	
	public static enum CountDownTimerType {
		CountDownTimerType_HM,
		CountDownTimerType_MS,
		CountDownTimerType_HMS
			
	}
	
	/**
	 * Glyph order matters: indexes 0 to 9 are the digits and index 10 is the colon, which is what
	 * the UV shifts in updateTimer rely on.
	 */
	private static final String digits = "０１２３４５６７８９：".intern();
	/**
	 * The strip is 11 glyphs wide and one row high, so dividing a whole-strip size by this gives
	 * one glyph; e.g. a 220x40 text size becomes 20x40.
	 */
	private    static final MutableVector2 strLength = new MutableVector2(11.0f, 1.0f);;
	private    TextData textData;
	private    final MutableVector2 charSize = new MutableVector2(); //１文字の大きさ
	private    final MutableVector2 charUv = new MutableVector2(); //テクスチャのUVのサイズ

	private    Font font = null;
	private    TexturePart texturePart;
	/**
	 * Whole seconds left as last drawn; Update compares against it to skip redundant UV updates.
	 */
	private    long restTime = 0;

    /**
     * Counts frames since the displayed second last changed; it is logged and reset on each
     * change.
     */
    int debugCount = 0;
	
	private long timeLimit;
	private final Sprite h1;
	private final Sprite h2;
	private final Sprite sepa1;
	private final Sprite m1;
	private final Sprite m2;
	private final Sprite sepa2;
	private final Sprite s1;
	private final Sprite s2;
	
	private CountDownTimerType viewType;


	public static CountDownTimer CreateByTexture(long timeLimit, LayoutManager.Layout layout){
		CountDownTimer ret;
		try {
			ret = new CountDownTimer(timeLimit, layout.getPos(), layout.getTexturePart(), layout.getSize());
			ret.SetPriority(layout.getPri());
		} catch (FileNotFoundException e) {
			// When the layout's texture can't be found, a system-font timer at the layout height
			// and the default text colour is built instead.
			Log.e("Texture", e);
			ret = CreateBySystemFont(timeLimit, layout, App.TextSettings.DefaultTextColor);
		}
		return ret;
	}
	public static CountDownTimer CreateBySystemFont(long timeLimit, LayoutManager.Layout layout, int fontColor){
		final Font font = new Font((int)layout.getHeight(), fontColor);
		final Vector2 textSize = font.GetSize(digits);
		final TexturePart texName = font.MakeTexture(digits, null);
		// Per-glyph size is the rendered strip divided by 11 across and 1 down.
		final MutableVector2 charSize = new MutableVector2(textSize).Divide(strLength);
		final CountDownTimer number = new CountDownTimer(timeLimit, layout.getPos(), texName, charSize);
		number.SetFont(font);
		number.SetPriority(layout.getPri());
		return number;
	}
	
	/**
	 * Finds the stored timer by layout name and sets its absolute limit; it returns null and
	 * changes nothing when no such timer is stored.
	 */
	public static CountDownTimer setTimeLimit(String layoutName, long num) {
		CountDownTimer ret;
		ret = getTimer(layoutName);
		if(ret == null) {
			return null;
		}
		else {
			ret.setTimeLimit(num);
			return ret;
		}
	}
	public static CountDownTimer getTimer(String layoutName) {
		Object2D object = App.GetState().getStoredObject(layoutName);
		CountDownTimer CDT;
		// A missing object and an object of any other type are both logged and give null.
		if (object != null && object instanceof CountDownTimer){
			CDT = (CountDownTimer)object;
		} else {
			Log.w("StoredObject", "Object:"+layoutName+" not found.");
			return null;
		}
		return CDT;
	}
	
	public CountDownTimer(long timeLimit, Vector2 pos, TexturePart texturePart, Vector2 charSize){
		assert texturePart != null;
		this.texturePart = texturePart;
		this.timeLimit  = timeLimit;
		SetPos(pos);
		this.charSize.Set(charSize);
		// The per-glyph UV step is the strip's UV width over 11, on x only; e.g. a UV width of
		// 0.55 gives a step of 0.05.
		charUv.Set(new MutableVector2(texturePart.getUv()).Divide(strLength).x, 0f);
		final TextureInfo texture = texturePart.getTextureInfo();
		final SpriteSet spriteSet = new SpriteSet(8, texture); 
		
		// Sprite slots 0 to 7 follow HH:MM:SS order, and each starts on glyph 0 until updateTimer
		// sets its shift.
		h1   = createDigit(spriteSet, 0, 0);
		h2   = createDigit(spriteSet, 1, 0);
		sepa1   = createDigit(spriteSet, 2, 0);
		m1   = createDigit(spriteSet, 3, 0);
		m2   = createDigit(spriteSet, 4, 0);
		sepa2   = createDigit(spriteSet, 5, 0);
		s1   = createDigit(spriteSet, 6, 0);
		s2   = createDigit(spriteSet, 7, 0);
		viewType = CountDownTimerType.CountDownTimerType_HMS;
		
		// The sprite set is attached before updateTimer so the first frame already shows the
		// current time; the default HMS layout and visibility are applied after that.
		setSpriteSet(spriteSet);
		updateTimer();
		ResetPos();
		ResetScale();
	}

	private Sprite createDigit(SpriteSet spriteSet, int index, int localId) {
		final SpriteTile sprite = new SpriteTile(texturePart, Vector2.Zero, charSize, strLength, localId, false);
		return spriteSet.SetSprite(index, sprite);
	}
	
	/*
	 * 使わない桁を抜いて並べる
	 */
	private void ResetPos(){
		// Cells are 0.75 of a glyph wide, which packs the glyphs closer than their full width.
		final MutableVector2 work = new MutableVector2(charSize).Multiply(new MutableVector2(0.75f, 1));
		final GridLayout gridLayout = new GridLayout(8, work, GetPos());
		final ArrayList<Sprite> sprites = new ArrayList<Sprite>(); 
		ArrayList<Sprite> temp;
		sprites.add(m1);
		sprites.add(m2);
		// Minutes are always shown: HM puts hours and a colon in front, MS adds a colon and
		// seconds after, and HMS does both, so the visible sprites fill grid cells from 0 without
		// gaps.
		if(this.viewType == CountDownTimerType.CountDownTimerType_HM) {
			temp = new ArrayList<Sprite>(sprites);
			sprites.clear();
			sprites.add(h1);
			sprites.add(h2);
			sprites.add(sepa1);
			sprites.addAll(temp);
		}
		else if (this.viewType == CountDownTimerType.CountDownTimerType_MS) {
			sprites.add(sepa2);
			sprites.add(s1);
			sprites.add(s2);
		}
		else if (this.viewType == CountDownTimerType.CountDownTimerType_HMS) {
			temp = new ArrayList<Sprite>(sprites);
			sprites.clear();
			sprites.add(h1);
			sprites.add(h2);
			sprites.add(sepa1);
			sprites.addAll(temp);
			sprites.add(sepa2);
			sprites.add(s1);
			sprites.add(s2);
		}
		// Hidden sprites keep their old positions; ResetScale shrinks them to zero so they don't
		// appear.
		int i = 0;
		for(Sprite sprite : sprites) {
			sprite.SetPos(gridLayout.getPos(i++));
		}
	}
	
	private void ResetScale() {
		switch(this.viewType) {
		case  CountDownTimerType_HM:
			h1.SetScale(1.0f, 1.0f);
			h2.SetScale(1.0f, 1.0f);
			sepa1.SetScale(1.0f, 1.0f);
		
			s1.SetScale(0.0f, 0.0f);
			s2.SetScale(0.0f, 0.0f);
			sepa2.SetScale(0.0f, 0.0f);
		
			m1.SetScale(1.0f, 1.0f);
			m2.SetScale(1.0f, 1.0f);
			break;
		case CountDownTimerType_MS:
			s1.SetScale(1.0f, 1.0f);
			s2.SetScale(1.0f, 1.0f);
			sepa2.SetScale(1.0f, 1.0f);
		
			h1.SetScale(0.0f, 0.0f);
			h2.SetScale(0.0f, 0.0f);
			sepa1.SetScale(0.0f, 0.0f);
		
			m1.SetScale(1.0f, 1.0f);
			m2.SetScale(1.0f, 1.0f);
			break;
			
		case CountDownTimerType_HMS:
			h1.SetScale(1.0f, 1.0f);
			h2.SetScale(1.0f, 1.0f);
			sepa1.SetScale(1.0f, 1.0f);
		
			s1.SetScale(1.0f, 1.0f);
			s2.SetScale(1.0f, 1.0f);
			sepa2.SetScale(1.0f, 1.0f);
		
			m1.SetScale(1.0f, 1.0f);
			m2.SetScale(1.0f, 1.0f);
			break;
		default:
			break;
		}	
	}
	
	private void SetFont(Font font){
		this.font = font;
		// textData identifies the glyph string to the text manager for CheckTexture, and the
		// callback replaces the texture part when the font texture is ready.
		textData = font.getTextData(digits);
		font.MakeTexture(digits, new Action.A1<TexturePart>() {
			@Override
			public void Exec(TexturePart texturePart) {
				CountDownTimer.this.texturePart = texturePart;
			}
		});
	}
	@Override
	public void Update() {
		CheckTexture();
		super.Update();
		// Uses the same remaining-seconds formula as updateTimer, so the digits are rewritten only
		// when the whole second changes.
		final long newRestTime = Math.max(0, (timeLimit - App.getTime()) / 1000);
        
        debugCount +=1;
        
        if(newRestTime != restTime) {
        	Log.d("NoChangeFrame","NoChangeFrame = "+debugCount);

        	debugCount = 0;
        	updateTimer();
        }
	}
	@SuppressWarnings("deprecation")
	private void CheckTexture(){
		//TextTexturePart 以外の場合はファイルベースかTextManager以外で登録されたテクスチャ
		if(!(texturePart instanceof TextManager.TextTexturePart)) {
			return;
		}
		
		
		//TextTexturePart が有効で座標が変更されている場合テクスチャを再設定
		if( TextManager.getInstance().isTextRegistered(textData) && 
				((TextManager.TextTexturePart)texturePart).isValid() ){
			TexturePart latestTexture = TextManager.getInstance().getTexturePart(textData);
			if (!latestTexture.GetUvShift().equals(texturePart.GetUvShift())) {
				h1.SetTexturePart(latestTexture);
				h2.SetTexturePart(latestTexture);
				sepa1.SetTexturePart(latestTexture);
				m1.SetTexturePart(latestTexture);
				m2.SetTexturePart(latestTexture);
				sepa2.SetTexturePart(latestTexture);
				s1.SetTexturePart(latestTexture);
				s2.SetTexturePart(latestTexture);
			}
		}
		
		//該当のtextが未登録または無効の場合テクスチャ作成
		else{
			// Rendering is requested again, and all eight sprites take the new part once the
			// callback runs.
			font.MakeTexture(digits, new Action.A1<TexturePart>() {
				@Override
				public void Exec(TexturePart texturePart) {
					h1.SetTexturePart(texturePart);
					h2.SetTexturePart(texturePart);
					sepa1.SetTexturePart(texturePart);
					
					m1.SetTexturePart(texturePart);				
					m2.SetTexturePart(texturePart);
					sepa2.SetTexturePart(texturePart);
					
					s1.SetTexturePart(texturePart);
					s2.SetTexturePart(texturePart);
				}
				
			});
		}
	}

	/**
	 * Takes an absolute time on the App.getTime scale and redraws at once instead of waiting for
	 * the next Update.
	 */
	public void setTimeLimit(long timeLimit) {
		this.timeLimit = timeLimit;
		updateTimer();
	}
	public void updateTimer() {
		// Example: a limit 3,725,000 ahead of now gives restTime 3725, so s = 5, m = 62 % 60 = 2
		// and h = 1, shown as 01:02:05. Past limits clamp to 0 and hours clamp to 99.
		restTime = Math.max(0, (timeLimit - App.getTime()) / 1000);
		final long s = restTime % 60;
		final long m = (restTime / 60) % 60;
		final long h = Math.min(99, restTime / 3600);

		// Each sprite's UV shift is its glyph index times the per-glyph step, tens before units,
		// with index 10 selecting the colon; e.g. digit 7 with a 0.05 step shifts by 0.35.
		h1  .SetUVShift(new MutableVector2(charUv).Multiply(h/10));
		h2  .SetUVShift(new MutableVector2(charUv).Multiply(h%10));
		sepa1 .SetUVShift(new MutableVector2(charUv).Multiply(10.0f));
		m1    .SetUVShift(new MutableVector2(charUv).Multiply(m/10));
		m2    .SetUVShift(new MutableVector2(charUv).Multiply(m%10));
		sepa2 .SetUVShift(new MutableVector2(charUv).Multiply(10.0f));
		s1    .SetUVShift(new MutableVector2(charUv).Multiply(s/10));
		s2    .SetUVShift(new MutableVector2(charUv).Multiply(s%10));
	}

	@Override
	public Vector2 GetSize() {
		// Width is eight full glyphs whatever the view type, and despite the 0.75 grid spacing.
		return new ReadOnlyVector2(charSize.x * 8, charSize.y);
	}

	@Override
	public void assignDynamicData(DynamicStatus dynamicStatus, ObjectFactory objectFactory, TextureInfo dynamicTexture) {
		final String data = dynamicStatus.getData();
		try {
			// The data is a relative duration added to the current time; e.g. "60000" sets a limit
			// 60000 ahead, shown as 00:01:00. Data that can't be parsed is logged and leaves the
			// limit unchanged.
			long timeLimit = Long.parseLong(data);
			setTimeLimit(App.getTime()+timeLimit);
		} catch (Exception e) {
			Log.d("CountDownTimer", "" + data);
		}
	}
	
	/**
	 * Re-lays and re-hides the sprites for the new mode; the digit values are kept.
	 */
	public void setViewType(CountDownTimerType t) {
		this.viewType = t;
		ResetPos();
		ResetScale();
	}
	
	public long getRestTime(){
		return restTime;
	}
}
