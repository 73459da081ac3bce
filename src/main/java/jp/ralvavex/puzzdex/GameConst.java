package jp.ralvavex.puzzdex;

import android.graphics.Color;

/**
 * Constants shared by the game's pages and scenes.
 */
public class GameConst {
	/** Text colour used on dark backgrounds. */
	public static final int TextColorWhite = Color.WHITE;
	/** Text colour used on light backgrounds. */
	public static final int TextColorBlack = Color.BLACK;
	/** When set, textures are requested in low resolution (the r parameter of /Resource/Tex). */
	public static boolean LowResolution = false;
}
