/*
 * Packs rendered text strings into rows of one shared system-font texture and keeps that texture
 * in step across threads. addText gives each TextData a row slot, running down the left half of
 * the texture and then the right half. When the font texture is registered, it queues a GL-thread
 * draw of just that text; otherwise it bumps modCount so a full redraw is owed. UpdateTexture
 * passes a full redraw from the game thread to the GL thread, which rebuilds the whole bitmap with
 * createFullBitmap.
 */
package jp.brilavia.opengl;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;

public class TextManager {
	static private TextManager instance;
	/**
	 * Lazily created without synchronization; the constructor looks up the SYSTEM_FONT_NAME
	 * texture through TextureManager.
	 */
	static public TextManager getInstance() {
		if (instance == null) instance = new TextManager();
		return instance;
	}
	
	/**
	 * Shared by the manager and every TextTexturePart; all layout sizes and UV fractions are
	 * measured against this texture.
	 */
	static private TextureInfo SystemFont;
	static public void setSystemFont(TextureInfo texturePack) {
		SystemFont = texturePack;
		assert SystemFont != null;
		assert SystemFont.getImageName() != null;
	}
	public static final String SYSTEM_FONT_NAME = "SystemFont";
	
	/**
	 * Keyed by TextData, so equal TextData values share one slot; only Clear removes entries.
	 */
	private final HashMap<TextData, TextTexturePart> textParts = new HashMap<TextData, TextTexturePart>();

	
	public TextManager() {
		setSystemFont(TextureManager.getInstance().getTexture(SYSTEM_FONT_NAME));
	}
	
	private final ArrayList<Action.A0> onDrawListener = new ArrayList<Action.A0>();
	/**
	 * Next free row in a virtual column twice the texture height; rows at or past the height map
	 * into the right half.
	 */
	private int nextY = 0;
	/**
	 * lastDrawn < modCount means some text is not drawn yet, and drawing > lastDrawn means a full
	 * redraw is scheduled but not finished.
	 */
	private int modCount = 0;
	private int lastDrawn = 0;
	private int drawing = 0;
	private int lastDrawnY = 0;
	private int lastClearCount;

	/**
	 * Invalidates and drops every part, restarts layout at row 0, and bumps modCount so a full
	 * redraw is owed.
	 */
	public synchronized void Clear() {
		Log.d("TextureTrace", "Clear");
		for (TextTexturePart texturePart: textParts.values()) {
			texturePart.invalidate();
		}
		textParts.clear();
		nextY = 0;
		lastDrawnY = 0;
		lastClearCount = modCount;
		modCount++;
	}
	public synchronized TextTexturePart addText(final TextData textData) {
		DumpMap();
		final String texturePartName = textData.getTexturePartName();
		
		final TextTexturePart texturePart;
		if (textParts.containsKey(textData)) {
			texturePart = textParts.get(textData);
		} else {
			final Vector2 size = TextureManager.GetTextureSize(textData.getSize());
			float TextureHeight = SystemFont.getTexinfo().getSize().getY();
			// For example, with height 512, nextY 500 and a text 32 high, 500 < 512 < 532, so
			// nextY becomes 512 and the part sits at (width/2, 0).
			if (nextY < TextureHeight && TextureHeight < (nextY + size.getY())) {
				nextY = (int)TextureHeight;
			}
			// When even the right half cannot fit the text, all slots are discarded and this text
			// starts again at row 0.
			if (2 * TextureHeight < (nextY + size.getY())) {
				Clear();
			}
			texturePart = new TextTexturePart(textData, nextY);
			textParts.put(textData, texturePart);
			nextY += size.getY();
			final TextureManager textureManager = TextureManager.getInstance();
			// The GL-thread draw covers only this text's rectangle; if the font has been
			// unregistered by the time it runs, it requests a full redraw instead.
			if (SystemFont.isRegistered()) {
				App.GetActivity().QueueGLEvent(new Runnable() {
					@Override
					public void run() {
						if (SystemFont.isRegistered() == false) {
							synchronized (TextManager.this) {
								modCount++;
							}
							return;
						}
						synchronized (TextureManager.getInstance()) {
							lastDrawnY = texturePart.getY();
							Bitmap image = Bitmap.createBitmap((int)size.getX(), (int)size.getY(), Bitmap.Config.ARGB_4444);
							textData.Draw(image, Vector2.Zero);
							texturePart.setLastDrawn(modCount);
							Vector2 pos = texturePart.getPos();
							assert pos.getX() + image.getWidth() <= SystemFont.getTexinfo().getX(): "size over: " + texturePartName + ".x=" + pos.getX() + " + " + image.getWidth();
							assert pos.getY() + image.getHeight() <= SystemFont.getTexinfo().getY(): "size over: " + texturePartName + ".y=" + pos.getY() + " + " + image.getHeight();
							textureManager.UpdateTexture(SystemFont, image, (int)pos.getX(), (int)pos.getY());
							image.recycle();
							SystemFont.addTexturePart(texturePart);
						}
					}
				});
			} else {
				modCount++;
			}
		}
		return texturePart;
	}
	/**
	 * Returns parts in argument order, then forces one full redraw.
	 */
	public synchronized TexturePart[] addTexts(TextData... texts) {
		final TexturePart[] parts = new TexturePart[texts.length];
		int i = 0;
		for (TextData tdata: texts) {
			parts[i++] = addText(tdata);
		}
		UpdateTexture(true);
		return parts;
	}


	
	/**
	 * Without forceUpdate, a redraw already in flight is not scheduled again; when nothing is owed
	 * and none is pending, queued listeners are released instead.
	 */
	public synchronized void UpdateTexture(boolean forceUpdate) {
		if (hasNonDrawingText() || forceUpdate) {
			if (drawing > lastDrawn && forceUpdate == false) return;
			drawing = modCount;
		} else {
			if (drawing == lastDrawn) CallListener();
			return;
		}
		
		assert SystemFont != null;
		assert SystemFont.getImageName() != null;
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				final TextureManager textureManager = TextureManager.getInstance();
				// While the font is still registering, the attempt is dropped and drawing reset to
				// lastDrawn, so a later call schedules again.
				if (SystemFont.isRegistering() && SystemFont.isRegistered() == false) {
					synchronized (TextManager.this) {
						modCount++;
						drawing = lastDrawn;
					}
					return;
				}
				App.GetActivity().QueueGLEvent(new Runnable() {
					@Override
					public void run() {
						Bitmap image = null;
						try {
							// Takes TextureManager's lock before this manager's; SystemFont.Clear
							// drops the old parts, and they are re-added from the snapshot after
							// upload.
							synchronized (TextureManager.getInstance()) {
								synchronized (TextManager.this) {
									ArrayList<TextTexturePart> list = new ArrayList<TextTexturePart>(textParts.values());
									SystemFont.Clear();
									image = createFullBitmap();
									// Text added after this point leaves lastDrawn below modCount
									// and so stays owed.
									lastDrawn = modCount;
									if (textureManager.CheckAndPrepare(SystemFont.getImageName()) == false) {
										textureManager.RegistTexture(SystemFont, image);
									} else {
										textureManager.UpdateTexture(SystemFont, image, 0, 0);
									}
									for (TextTexturePart texturePart: list) SystemFont.addTexturePart(texturePart);
								}
							}
							CallListener();
						} catch (RuntimeException e) {
							Log.e("Failed to draw", e);
						} finally {
							if (image != null) image.recycle();
						}
					}
				});
			}
		});
	}
	public synchronized TexturePart getTexturePart(final TextData textData) {
		final TextTexturePart texturePart;
		if (textParts.containsKey(textData) == false) {
			texturePart = addText(textData);
		} else {
			texturePart = textParts.get(textData);
		}
		return texturePart;
	}
	
	/**
	 * Draws every part at its layout position into one bitmap the size of the whole texture and
	 * stamps each part with the current modCount.
	 */
	public synchronized Bitmap createFullBitmap() {
		ArrayUtil<TextTexturePart> list = new ArrayUtil<TextTexturePart>(textParts.values());
		Vector2 texSize = SystemFont.getTexinfo().getSize();
		Bitmap image = Bitmap.createBitmap((int)texSize.getX(), (int)texSize.getY(), Bitmap.Config.ARGB_4444);
		for (TextTexturePart texturePart: list.GetTarget()) {
			TextData textData = texturePart.getTextData();
			textData.Draw(image, texturePart.getPos());
			texturePart.setLastDrawn(modCount);
		}
		return image;
	}
	
	/**
	 * Each listener runs once, on the update thread: the list is copied and cleared under its lock
	 * before running.
	 */
	private void CallListener() {
		if (onDrawListener.size() == 0) return;
		App.updateThread.Offer(new Runnable() {
			@Override
			public void run() {
				synchronized (onDrawListener) {
					ArrayList<Action.A0> acts = new ArrayList<Action.A0>(onDrawListener);
					onDrawListener.clear();
					for (Action.A0 act: acts) act.Exec();
				}
			}
		});
	}

	/**
	 * Runs the action at once when no text is owed; otherwise it waits for the next CallListener.
	 */
	public void addOnDrawListener(Action.A0 action) {
		if (hasNonDrawnText() == false) {
			action.Exec();
		} else {
			synchronized(onDrawListener) {
				onDrawListener.add(action);
			}
		}
	}
	private boolean hasNonDrawnText() {
		return lastDrawn < modCount;
	}
	private boolean hasNonDrawingText() {
		return drawing < modCount;
	}
	
	public void DumpMap() {
		Collection<TextTexturePart> tparts = textParts.values();
		int max = tparts.size();
		TextTexturePart[] parts = tparts.toArray(new TextTexturePart[max]);
		Arrays.sort(parts, new Comparator<TextTexturePart>() {
			@Override
			public int compare(TextTexturePart lv, TextTexturePart rv) {
				if (lv.getPos().getX() != rv.getPos().getX()) return (int)(lv.getPos().getX() - rv.getPos().getX());
				return (int)(lv.getPos().getY() - rv.getPos().getY());
			}
		});
		for (int i = 0; i < max; i++) {
			TextTexturePart texturePart = parts[i];
			String.format("% 4f,% 4f:%s", texturePart.getPos().getX(), texturePart.getPos().getY(), texturePart.textData.toString());
		}
	}
	
	/**
	 * True for any TextData holding a slot; a part last drawn before the latest Clear also bumps
	 * modCount so a full redraw is owed.
	 */
	public boolean isTextRegistered(TextData textData) {
		TextTexturePart texturePart = textParts.get(textData);
		if (texturePart == null) return false;
		if (texturePart.getLastDrawn() < lastClearCount) {
			modCount++;
		}
		return true;
	}

	/**
	 * The row y is fixed at creation; the texture position is recomputed from it on each getPos
	 * call.
	 */
	public static class TextTexturePart implements TexturePart {
		private final MutableVector2 uv = new MutableVector2();
		private final MutableVector2 uvShift = new MutableVector2();
		private final Vector2 size;
		private final int y;
		private final TextData textData;
		private int lastDrawn = 0;
		private volatile boolean isValid = true;
		public TextTexturePart(TextData textData, int y) {
			assert SystemFont != null;
			Vector2 texSize = SystemFont.getTexinfo().getSize();
			this.textData = textData;
			this.y = y;
			size = textData.getSize();
			// For example, a 128x32 text at pos (256, 8) on a 512x512 texture gives uv (0.25,
			// 0.0625) and uvShift (0.5, 0.015625).
			uv.Set(size).Divide(texSize);
			uvShift.Set(getPos()).Divide(texSize);
			Log.d("Text", textData.getText() + ":" + size.toString());
		}
		@Override
		public Vector2 GetUvShift() {
			return uvShift;
		}
		@Override
		public Vector2 getUv() {
			return uv;
		}
		@Override
		public String GetTexturePartName() {
			return textData.getTexturePartName();
		}
		@Override
		public Vector2 getSize() {
			return size;
		}
		@Override
		public TextureInfo getTextureInfo() {
			return SystemFont;
		}
		public TextData getTextData() {
			return textData;
		}
		public int getY() {
			return y;
		}
		// Rows past the texture height continue in the right half of the texture
		public Vector2 getPos() {
			// For example, on a 512x512 texture, y 100 maps to (0, 100) and y 520 to (256, 8).
			if (y < SystemFont.getTexinfo().getY()) return new ReadOnlyVector2(0, y);
			return new ReadOnlyVector2(SystemFont.getTexinfo().getX() / 2, y - SystemFont.getTexinfo().getY());
		}
		@Override
		public String toString() {
			return "TexturePart:" + GetTexturePartName();
		}
		public int getLastDrawn() {
			return lastDrawn;
		}
		public void setLastDrawn(int lastDrawn) {
			this.lastDrawn = lastDrawn;
		}
		public boolean isValid() {
			return isValid;
		}
		public void invalidate() {
			isValid = false;
		}
	}
}
