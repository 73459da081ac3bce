/*
 * Shared constants for rendering: frame rate, screen geometry in a 640 by 1136 coordinate space,
 * and shader indices.
 */
package jp.brilavia.opengl;

public class Const {

	public static final int RASTER_SCROLL = 1;
	/**
	 * RASTER_SCROLL is 1, so FPS evaluates to 30.
	 */
	public static final int FPS = RASTER_SCROLL != 1 ? 12 : 30;
	public static final int MINIMUM_SLEEP_TIME = 0x10000;

	public static final int FLOAT_SIZE = 4;

	public static final Vector2 SCREEN_SIZE = new ReadOnlyVector2(640.0f, 1136.0f);
	public static final float[] SCREEN_AREA = { 0.0f, 0.0f, SCREEN_SIZE.getX(), SCREEN_SIZE.getY() };
	/**
	 * Half the screen size, which is 320 by 568.
	 */
	public static final Vector2 SCREEN_CENTER = new MutableVector2(SCREEN_SIZE).Divide(2.0f);

	public static final int SHADER_2D = 0;
	public static final int SHADER_2D_NOMASK = 2;
	public static final int SHADER_CLEAR_COLOR = 3;
	public static final int SHADER_CLEAR_COLOR_NOMASK = 4;
	public static final int SHADER_COLORING = 5;
	public static final int SHADER_COLORING_MASK = 6;
	public static final int SHADER_OUTLINE = 7;
	/**
	 * One above the highest shader index, so it can size per-shader arrays.
	 */
	public static final int SHADER_MAX = 8;

	public static final int VTX_NUM = 4;

	/**
	 * Private, so the class is never instantiated.
	 */
	private Const() {
	} // 隠しコンストラクタ
}
