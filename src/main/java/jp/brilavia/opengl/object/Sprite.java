package jp.brilavia.opengl.object;

import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;

/**
 * スプライトを表現するクラス
 *
 */
public interface Sprite {

	public static final float NO_ROT = 0;
	/**
	 * This is one shared array, so writing into it changes white for every user.
	 */
	public static final float[] COLOR_WHITE = new float[]{1,1,1,1};

	/**
	 * 位置を取得する
	 *
	 * @return	位置
	 */
	public Vector2 GetPos();

	/**
	 * 位置を設定する
	 *
	 * @param pos	位置
	 */
	public void SetPos( Vector2 pos );

	/**
	 * Same as SetPos(Vector2) with the coordinates given separately.
	 */
	public void SetPos(float x, float y );

	/**
	 * 拡大率を設定する。
	 *
	 * @param x	拡大率X
	 * @param y	拡大率Y
	 */
	public void SetScale(float x, float y );

	public void SetRot( float rot );

	public float GetRot();

	/**
	 * サイズを取得する
	 *
	 * @return	サイズ
	 */
	public Vector2 GetSize();
	/**
	 * サイズを設定する
	 * @param size	サイズ
	 */
	public void SetSize( Vector2 size );

	public Vector2 getUv();

	public Vector2 getUvShift();

	public void SetUVShift( Vector2 shift );

	/**
	 * テクスチャを取得する
	 * @return テクスチャ
	 */
	public TexturePart GetTexturePart();

	/**
	 * テクスチャを設定する
	 *
	 * @param texturePart		テクスチャ
	 */
	public void SetTexturePart(TexturePart texturePart);

	/**
	 * 更新を行う
	 */
	public void Update();

	/**
	 * 描画を行う
	 *
	 * @param glr		GLRenderer
	 * @param context	DrawContext
	 */
	public void Draw(GLRenderer glr, DrawContext context);

	/**
	 * 中心か左上かの取得を行う
	 *
	 * @return	中心または左上を表す場合は true
	 */
	public boolean GetCenter();

	/**
	 * True when pos falls inside this sprite.
	 */
	public boolean IsContain( Vector2 pos );

	/**
	 * 中心か左上かの設定を行う
	 *
	 * @param center	中心または左上を表す場合は true を指定する
	 */
	public void SetCenter( boolean center );

	public Vector2 GetScale();

}
