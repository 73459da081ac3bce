/*
 * Keeps a registry of texture descriptions keyed by image name, and tracks which of them are
 * uploaded to OpenGL and which are claimed for loading. Init fills the registry from cached JSON
 * files and bundled assets, then Clear resets the upload state and queues the default textures. A
 * load passes from the caller to the game thread, where bitmaps are downloaded or decoded, and
 * then to the GL thread, where ids are generated and images uploaded; a shared latch is counted
 * down when that GL step ends. Deletes remove names from the maps at once and queue the GL-side
 * delete.
 */
package jp.brilavia.opengl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.brilavia.android.CacheManager;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.core.IOUtil;
import jp.brilavia.core.LoopThread;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TextureInfoGen;
import jp.brilavia.opengl.model.TexturePart;

import net.vvakame.util.jsonpullparser.JsonFormatException;

public class TextureManager {
	public static final String TEXTURE_INFO_PATH = "textureinfo";
	/**
	 * Single instance, created when the class loads.
	 */
	private static final TextureManager instance = new TextureManager();
	/**
	 * Becomes true only after both Init passes finish, so Clear queues the default textures only
	 * once their infos are registered.
	 */
	private static boolean initialized = false;
	/**
	 * Both option sets decode unscaled ARGB_8888 bitmaps; mutableOptions also asks for mutable
	 * bitmaps.
	 */
	public final BitmapFactory.Options options = new BitmapFactory.Options();
	public final BitmapFactory.Options mutableOptions = new BitmapFactory.Options();

	/**
	 * Image name to description; the synchronized wrapper locks each single get or put, because
	 * infos are added from the game thread while lookups run elsewhere.
	 */
	private final Map<String, TextureInfo> textureInfos = Collections.synchronizedMap(new HashMap<String, TextureInfo>());
	/**
	 * Image name to GL texture id; a key here means the texture has been uploaded.
	 */
	private final Map<String, Integer> textureIds = new HashMap<String, Integer>();
	/**
	 * Names claimed for loading; only the keys matter, and the value is always 1. Names stay here
	 * after a successful upload and leave only through the delete methods or Clear.
	 */
	private final Map<String, Integer> preparing = Collections.synchronizedMap(new HashMap<String, Integer>());

	private TextureManager() {
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = false;

		mutableOptions.inScaled = false;
		mutableOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mutableOptions.inPurgeable = false;
		mutableOptions.inMutable = true;
	}

	/**
	 * Reads the cache directory first and the assets second; because RegisterTexture puts by image
	 * name, an asset with the same name replaces the cached entry. Any IOException is rethrown
	 * unchecked.
	 */
	public static void Init() {
		try {
			File cacheDir = App.GetActivity().getCacheDir();
			assert cacheDir != null;
			final File textureCacheDir = new File(cacheDir, TEXTURE_INFO_PATH);
			final File[] files = textureCacheDir.listFiles();
			// listFiles returns null when the directory is absent, so the cache pass is skipped.
			if (textureCacheDir.exists() && files != null) {
				new IOUtil.StreamTask() {
					@Override
					public void Task() throws IOException {
						for (File file : files) {
							FileInputStream stream = Using(new FileInputStream(file));
							instance.LoadInfoFromStream(stream, "cache");
						}
					}
				}.RunWithException();
			}

			final AssetManager assets = App.GetActivity().getAssets();
			final String[] assetNames = assets.list(TEXTURE_INFO_PATH);
			new IOUtil.StreamTask() {
				@Override
				public void Task() throws IOException {
					for (String assetName : assetNames) {
						InputStream open = Using(assets.open(TEXTURE_INFO_PATH +"/"+ assetName));
						instance.LoadInfoFromStream(open, "asset");
					}
				}
			}.RunWithException();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Set before Clear so that Clear goes on to queue the default textures.
		initialized = true;
		instance.Clear();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Builds a placeholder text part, e.g. "atlas.btn_ok" gives "btn_ok" from Parse, then "ok"
	 * after the last underscore, drawn as "[ok]" at size 48.
	 */
	public static TexturePart CreateDebugText(String text) {
		if (text.contains(".")) {
			text = Parse(text)[1];
		}
		if (text.contains("_")) {
			text = text.substring(text.lastIndexOf('_') + 1);
		}
		TextManager textManager = TextManager.getInstance();
		return textManager.addText(new TextData(App.TextSettings.DefaultTextColor, 48, "["+text+"]"));
	}

	public static TextureManager getInstance() {
		return instance;
	}

	/**
	 * Rounds each side up to a power of two, with a minimum of 2, e.g. 100x3 becomes 128x4.
	 */
	public static Vector2 GetTextureSize(Vector2 orgSize) {
		int w=2, h=2;
		while(w < orgSize.getX()) { w <<= 1; }
		while(h < orgSize.getY()) { h <<= 1; }
		return new MutableVector2(w, h);
	}

	/**
	 * Splits at the first dot only, so "a.b.c" gives ["a", "b.c"]; a name without a dot gives one
	 * element, which the assertion rejects when assertions are on.
	 */
	public static String[] Parse(String texturePartName) {
		String[] split = texturePartName.split("\\.", 2);
		assert split.length == 2 : "TexturePartName:"+texturePartName;
		return split;
	}

	/**
	 * A source label from the JSON is kept; the given label fills it only when it is null. JSON
	 * errors become IOException so that Init's single catch handles them.
	 */
	private void LoadInfoFromStream(InputStream stream, String source) throws IOException {
		try {
			TextureInfo texinfo = TextureInfoGen.get(stream);
			if (texinfo.getSource() == null) {
				texinfo.setSource(source);
			}
			RegisterTexture(texinfo);
		} catch (JsonFormatException e) {
			throw new IOException(e);
		}
	}

	/**
	 * テクスチャをDLしてロードする。同期メソッド。
	 * @param textures
	 */
	public void LoadTexturesDirect(final Action.A0 callback, TextureMessage... textures) {
		// Only names this call newly claims are loaded, so a name that is already claimed, or
		// repeated in the same call, is downloaded once.
		Set<TextureMessage> messagesToLoad = new HashSet<>();
		for (TextureMessage texture : textures) {
			if (texture != null && !CheckAndPrepare(texture.imageName)) {
				messagesToLoad.add(texture);
			}
		}

		CacheManager cacheManager = CacheManager.getInstance();
		List<TextureInfo> addList = new ArrayList<TextureInfo>();
		try {
			// One latch serves the whole batch; LoadTextureToGL counts it down once, after the
			// upload finishes or fails.
			CountDownLatch latch = new CountDownLatch(1);
			for (TextureMessage texture : messagesToLoad) {
				// The download is synchronous. prepareImage supplies the bitmap that
				// LoadTextureToGL asserts is present.
				TextureInfo loaded = cacheManager.download(App.cacheRev, texture);
				loaded.prepareImage();
				loaded.setLatch(latch);

				// The info is registered before upload, so getTexture finds it while the GL step
				// is still pending.
				textureInfos.put(loaded.getImageName(), loaded);
				addList.add(loaded);
			}
			LoadTextureToGL(addList, latch);
		} catch (Exception e) {
			for (TextureInfo load : addList) {
				DeleteTexture(load.getImageName());
			}
			// Names claimed by this call but not yet downloaded are released as well.
			for (TextureMessage texture : messagesToLoad) {
				preparing.remove(texture.imageName);
			}
			App.Exception(e);

		} finally {
			// Images are recycled whether or not loading failed.
			for (TextureInfo textureInfo : addList) {
				textureInfo.recycleImage();
			}
			// The callback is posted even after a failure.
			doCallback(callback);
		}
	}

	/**
	 * Runs the callback on the update thread; a null callback is ignored.
	 */
	private void doCallback(final Action.A0 callback) {
		if (callback != null) {
			App.updateThread.Offer(new Runnable() {
				@Override public void run() {
					callback.Exec();
				}
			});
		}
	}

	/**
	 * テクスチャをDLしてロードする。非同期メソッド。<br>
	 * すでに登録済みのテクスチャの場合何もせず終!継続読み込み中の場合コールバックの登録もできない!
	 * @param callback
	 * @param textures
	 */
	public synchronized void LoadTextures(final Action.A0 callback, final TextureMessage... textures) {
		// With a null array, the callback runs at once on the calling thread.
		if (textures == null) {
			if (callback != null) {
				callback.Exec();
			}
			return;
		}

		final HashSet<TextureMessage> messagesToLoad = new HashSet<>();
		for (TextureMessage texture : textures) {
			// Skips only names that are already claimed and claims nothing here; the full array
			// goes to LoadTexturesDirect, which filters again and makes the claims on the game
			// thread.
			if (texture != null && !isTextureRegistering(texture.imageName)) {
				messagesToLoad.add(texture);
			}
		}

		if (messagesToLoad.isEmpty()) {
			if (callback != null) {
				callback.Exec();
			}
			return;
		}

		// The caller's stack context is captured so that a failure on the game thread carries the
		// caller's trace.
		final Throwable context = App.getStackContext();
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				App.setContext(context);
				try {
					LoadTexturesDirect(callback, textures);

				} catch (RuntimeException e) {
					throw new RuntimeException(App.wrapStackContext(e));
				}
			}
		});
	}

	/**
	 * 渡されたTextureをロードする。非同期メソッド。<br>
	 * すでに登録済み、または登録中のTextureの場合何もせず終!継続読み込み中の場合コールバックの登録もできない!<br>
	 * @param callback
	 * @param textures
	 */
	public synchronized void LoadTextures(final Action.A0 callback, TextureInfo... textures) {
		// Claims each name at once on the calling thread; names already claimed are dropped.
		final Set<TextureInfo> addList = new HashSet<TextureInfo>();
		for (TextureInfo texture : textures) {
			if (texture != null && !CheckAndPrepare(texture.getImageName())) {
				addList.add(texture);
			}
		}
		// With nothing to load and a callback, the callback runs at once on the calling thread.
		if (addList.size() == 0 && callback != null) {
			callback.Exec();
			return;
		}

		final Throwable context = App.getStackContext();
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				App.setContext(context);
				try {
					// Holds the manager lock while the batch is prepared and queued, so deletes
					// and other loads wait.
					synchronized (TextureManager.this) {
						// prepare all image
						CountDownLatch latch = new CountDownLatch(1);
						for (TextureInfo texture : addList) {
							texture.prepareImage(latch);
						}

						LoadTextureToGL(addList, latch);
					}

				} catch (Throwable t) {
					App.Exception(App.wrapStackContext(t));

				} finally {
					// Here the callback runs on the game thread before the images are recycled.
					if (callback != null) {
						callback.Exec();
					}
					// textureInfo.recycleImage
					for (TextureInfo textureInfo : addList) {
						textureInfo.recycleImage();
					}
				}
			}
		});
	}

	/**
	 * Every bitmap must already be decoded; the work is queued to run later on the GL thread.
	 */
	private void LoadTextureToGL(final Collection<TextureInfo> list, final CountDownLatch latch) {
		assert new ArrayUtil<TextureInfo>(list).All(new Action.F1<Boolean, TextureInfo>(){
			@Override
			public Boolean Exec(TextureInfo a) {
				return a.getBitmap() != null;
			}
		});

		App.GetActivity().QueueGLEvent(new Runnable() {
			@Override
			public void run() {
				try {
					// If the game thread has stopped, nothing is uploaded, but the finally block
					// still counts down the latch.
					if (!App.gameThread.IsRun()) {
						return;
					}

					assert GLRenderer.CheckThread();
					// After a failed id request the wait doubles before each sleep: 40, 80, up to
					// 10240 ms. That is nine sleeps of 20440 ms in all, and the tenth failure
					// throws.
					int retryCount = 0;

					int waitTime = 20;
					while (true) {
						// Ids for the whole batch are requested together and handed out in the
						// list's iteration order.
						int[] glTextureIds = genTextureIds(list.size());
						if (glTextureIds != null) {
							int i = 0;
							for (TextureInfo texture : list) {
								Bitmap bitmap = texture.getBitmap();
								bitmap.prepareToDraw();
								int textureId = glTextureIds[i++];

								DrawTexture(texture, bitmap, textureId);
							}
							break;
						}

						// openGLの要求を満たすIdが取れなかったのでリトライ
						if (++retryCount >= 10) {
							throw new RuntimeException("MaxRetryCountExceeded");
						}
						LoopThread.sleepIgnoreInterrupt(waitTime *= 2);
					}

				} finally {
					// Counted down even when the loop throws, so anything waiting on the latch is
					// released.
					latch.countDown();
				}
			}
		});
	}

	/**
	 * Returns null on any GL error or any zero id, since zero is not a usable texture name.
	 */
	private int[] genTextureIds(int num) {
		int[] textureIds = new int[num];
		GLES20.glGenTextures(num, textureIds, 0);
		int err = GLES20.glGetError();
		if (err != GLES20.GL_NO_ERROR) {
			Log.w("Texture", "GLError:"+err);
			return null;
		}
		for (int i=0; i<num; i++) {
			if (textureIds[i] == 0) {
				Log.w("Texture", "TextureId:0. Retry.");
				return null;
			}
		}
		return textureIds;
	}

	/**
	 * Uploads one texture on the GL thread; if the game thread has stopped, the name is deleted
	 * instead.
	 */
	public void RegistTexture(TextureInfo texture, Bitmap bitmap) {
		if (!App.gameThread.IsRun()) {
			DeleteTexture(texture.getImageName());
			return;
		}
		assert GLRenderer.CheckThread();
		int[] textureIDs = new int[1];
		GLES20.glGenTextures(1, textureIDs, 0);
		assert GLRenderer.CheckGLError();
		int textureId = textureIDs[0];
		DrawTexture(texture, bitmap, textureId);
	}

	/**
	 * Records the id before the upload, so that on out-of-memory DeleteTexture can remove it again
	 * and queue glDeleteTextures. Both filters are set to linear.
	 */
	private synchronized void DrawTexture(TextureInfo texture, Bitmap bitmap, int textureId) {
		if (textureId == 0) {
			throw new IllegalArgumentException("Invalid glTextureId");
		}
		assert GLRenderer.CheckThread();

		assert texture != null;
		String imageName = texture.getImageName();
		assert imageName != null;
		assert bitmap != null : "bitmap not prepared:"+imageName;

		textureIds.put(imageName, textureId);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		assert GLRenderer.CheckGLError();

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		// Only GL_OUT_OF_MEMORY is handled: the user is alerted and the texture is dropped.
		if (GLES20.glGetError() == GLES20.GL_OUT_OF_MEMORY) {
			// GLError:1285 GL_OUT_OF_MEMORY
			UIManager.Alert("申し訳ありません", "この機種では一部画像が表示できません", null);
			Log.e("Texture", "Failed to load:"+imageName+", currently loaded:"+dumpPreparingImages());
			DeleteTexture(imageName);

		} else if (textureIds.size() <= 5) {
			Log.d("TextureTrace", "registered@"+textureIds.size()+":"+imageName);
		} else {
			Log.w("TextureTrace", "registered@"+textureIds.size()+":"+dumpPreparingImages());
		}
	}

	/**
	 * Overwrites a region of an already uploaded texture at offset (x, y); the assertions keep the
	 * region within 2048 pixels.
	 */
	public synchronized void UpdateTexture(TextureInfo texture, Bitmap bitmap, int x, int y) {
		assert GLRenderer.CheckThread();

		assert texture != null;
		String imageName = texture.getImageName();
		assert bitmap != null : "bitmap not prepared:"+imageName;

		assert textureIds.containsKey(imageName);
		assert imageName != null;
		int textureId = textureIds.get(imageName);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);


		assert bitmap.getWidth()+x <= 2048 : "size over: "+imageName+".x="+x+" + "+bitmap.getWidth();
		assert bitmap.getHeight()+y <= 2048 : "size over: "+imageName+".y="+y+" + "+bitmap.getHeight();

		GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap);
		assert GLRenderer.CheckGLError("Failed to rewrite:"+imageName+", currently loaded:"+dumpPreparingImages());
	}

	/**
	 * Lists the keys of textureIds, which are the uploaded names, separated by spaces.
	 */
	public String dumpPreparingImages() {
		StringBuilder sb = new StringBuilder();
		for (String keys : textureIds.keySet()) {
			sb.append(keys).append(" ");
		}
		return sb.toString();
	}

	/**
	 * Returns null for an unknown name when assertions are off.
	 */
	public TextureInfo getTexture(String textureName) {
		assert textureName != null;
		assert textureInfos.containsKey(textureName) : "Texture not found:"+textureName;
		return textureInfos.get(textureName);
	}

	/**
	 * 準備中や登録済みチェックをし、登録がなければもれなく自身が準備する。<br>
	 * @param imageName
	 * @return すでに準備中または登録済みの場合true、自身が準備を担当する場合false
	 */
	public boolean CheckAndPrepare(String imageName) {
		if (isTextureRegistering(imageName)) {
			return true;
		}
		synchronized (preparing) {
			if (isTextureRegistering(imageName)) {
				return true;
			}
			preparing.put(imageName, 1);
			return false;
		}
	}

	/**
	 * デフォルトテクスチャを除くすべてのテクスチャを削除する<br>
	 */
	public synchronized void DeleteAll() {
		// Defaults are passed as kept names, and DeleteExcept also skips defaults itself.
		String[] textureNames = App.GetActivity().getDefaultTextureNames();
		DeleteExcept(Arrays.asList(textureNames));
	}

	/**
	 * 指定されたtextureを削除します。GL上の削除はGLスレッドで行われます。
	 * @param textureName
	 */
	public synchronized void DeleteTexture(String textureName) {
		// Keeps the description in textureInfos, so the texture can be loaded again later.
		assert textureName != null;
		preparing.remove(textureName);
		final Integer id = textureIds.remove(textureName);
		if (id != null) {
			App.GetActivity().QueueGLEvent(new Runnable() {
				@Override
				public void run() {
					DeleteFromGL(id);
				}
			});
		}
	}

	/**
	 * 指定されたtextureを削除し、textureInfosからも削除する
	 * @param textureName
	 */
	public synchronized void DeleteTexture2(String textureName) {
		// Like DeleteTexture, but the description is dropped as well.
		assert textureName != null;
		preparing.remove(textureName);
		textureInfos.remove(textureName);
		final Integer id = textureIds.remove(textureName);
		if (id != null) {
			App.GetActivity().QueueGLEvent(new Runnable() {
				@Override
				public void run() {
					DeleteFromGL(id);
				}
			});
		}
	}

	/**
	 * A null array counts as empty, so every non-default texture is deleted.
	 */
	public synchronized void DeleteExcept(final String... textureNames) {
		DeleteExcept(Arrays.asList(textureNames == null ? new String[0] : textureNames));
	}

	/**
	 * Names are collected before removal, because removing while iterating the key set would throw
	 * ConcurrentModificationException. Names that are only claimed, not uploaded, are untouched.
	 */
	public synchronized void DeleteStartWith(final String prefix) {
		List<String> removeList = new ArrayList<String>();
		for (String textureName : textureIds.keySet()) {
			if (textureName.startsWith(prefix)) {
				removeList.add(textureName);
			}
		}
		if (removeList.size() == 0) {
			return;
		}

		final int[] ids = new int[removeList.size()];
		{
			int i=0;
			for (String removeName : removeList) {
				ids[i++] = textureIds.remove(removeName);
				preparing.remove(removeName);
			}
		}
		App.GetActivity().QueueGLEvent(new Runnable() {
			@Override
			public void run() {
				DeleteFromGL(ids);
			}
		});
	}

	/**
	 * Must run on the GL thread, since it deletes directly instead of queuing. Kept names and
	 * defaults survive.
	 */
	public synchronized void DeleteExcept(Collection<String> textureNames) {
		assert GLRenderer.CheckThread();

		List<String> defaultTextureNames = Arrays.asList( App.GetActivity().getDefaultTextureNames() );
		List<String> removeList = new ArrayList<String>();
		for (String textureName : textureIds.keySet()) {
			if (textureNames.contains(textureName)) {
				continue;
			}
			if (defaultTextureNames.contains(textureName)) {
				continue;
			}
			removeList.add(textureName);
		}
		if (removeList.size() == 0) {
			return;
		}

		int[] ids = new int[removeList.size()];
		{
			int i=0;
			for (String removeName : removeList) {
				ids[i++] = textureIds.remove(removeName);
				preparing.remove(removeName);
			}
		}
		DeleteFromGL(ids);
	}

	/**
	 * Must run on the GL thread.
	 */
	private void DeleteFromGL(int... ids) {
		GLES20.glDeleteTextures(ids.length, ids, 0);
		assert GLRenderer.CheckGLError();
	}

	/**
	 * Empties both maps without deleting any GL textures, then reloads the defaults once Init has
	 * finished; getTextures asserts that each default is registered.
	 */
	public synchronized void Clear() {
		textureIds.clear();
		preparing.clear();
		if (TextureManager.isInitialized()) {
			String[] defaultTexture = App.GetActivity().getDefaultTextureNames();
			LoadTextures(null, getTextures(defaultTexture));
		}
	}

	public boolean isTextureRegistered(TextureInfo texture) {
		assert texture != null;
		String imageName = texture.getImageName();
		return textureIds.containsKey(imageName);
	}

	public boolean isTextureRegistered(String textureName) {
		return textureIds.containsKey(textureName);
	}

	/**
	 * True for claimed names, uploaded ones included, until they are deleted.
	 */
	public boolean isTextureRegistering(String textureName) {
		return preparing.containsKey(textureName);
	}

	/**
	 * Returns -1 for a null texture, a null name, or a name that is not uploaded.
	 */
	public int getGLTextureId(TextureInfo texture) {
		if (texture == null) {
			return -1;
		}
		String imageName = texture.getImageName();
		if (imageName == null) {
			return -1;
		}
		Integer textureId = textureIds.get(imageName);
		if (textureId == null) {
			return -1;
		}
		return textureId;
	}

	public TextureInfo[] getTextures(String... textureNames) {
		return getTextures(Arrays.asList(textureNames));
	}

	/**
	 * Keeps the collection's order; unknown names give null entries when assertions are off.
	 */
	public TextureInfo[] getTextures(Collection<String> textureNames) {
		TextureInfo[] result = new TextureInfo[textureNames.size()];
		int i=0;
		for (String name : textureNames) {
			result[i++] = getTexture(name);
		}
		return result;
	}

	/**
	 * The name "test" returns App.textureNotFound instead of throwing.
	 */
	public TexturePart getTexturePart(String textureName, String texturePartName) throws FileNotFoundException {
		if (!textureInfos.containsKey(textureName)) {
			if (textureName.equals("test")) {
				return App.textureNotFound;
			}
			throw new FileNotFoundException("Texture not found:" + textureName);
		}
		TextureInfo texture = getTexture(textureName);
		return texture.getTexturePart(texturePartName);
	}

	public boolean isTexturePartRegistered(String textureName, String texturePartName) {
		if (!textureInfos.containsKey(textureName)) {
			return false;
		}
		TextureInfo texture = getTexture(textureName);
		if (!texture.isTexturePartRegistered(texturePartName)) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces any existing info with the same image name.
	 */
	private synchronized void RegisterTexture(TextureInfo texture) {
		textureInfos.put(texture.getImageName(), texture);
	}

}
