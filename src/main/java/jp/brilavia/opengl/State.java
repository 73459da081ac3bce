/*
 * Base for a page of the app: it loads the page's asset and server textures, runs registered data
 * loaders, builds 2D objects from the page layout and then updates and draws them through an
 * ObjectManager. Readiness is tracked by separate flags set by InitializeGL, texture-load
 * callbacks, InitializeData and CreateObject; Update and Draw fall back to the loading display
 * until all of them hold. Once running, Update passes back and menu key presses to overridable
 * handlers.
 */
package jp.brilavia.opengl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.object.Object2D;

public abstract class State {
	/**
	 * Named objects registered through storeObject, looked up by getStoredObject.
	 */
	private final HashMap<String, Object2D> storedObj = new HashMap<String, Object2D>();
	private volatile boolean isGLInitialized = false;
	private volatile boolean isDataInitialized = false;
	private volatile boolean isTextureLoaded = false;
	private volatile boolean isServerTextureLoaded = false;
	/**
	 * True from the start when objects are not to be created on initialize, so Update never calls
	 * CreateObject for such a page.
	 */
	private boolean isObjectCreated = false;
	private boolean allowReentrant = true;
	/**
	 * Loaders run in order by InitializeData and reset by requireDataInitialize.
	 */
	private final List<LoadOnce<?>> dataToLoad = new ArrayList<LoadOnce<?>>();

	private final String pageName;
	private final ObjectManager objManager;

	public State(String pageName, boolean objCreatedOnInitialize) {
		this.pageName = pageName;
		isObjectCreated = !objCreatedOnInitialize;
		objManager = new ObjectManager();
	}

	public State(String pageName) {
		this(pageName, true);
	}

	protected ObjectFactory getObjectFactory() {
		return new ObjectFactory(new ActionFactory());
	}

	/**
	 * GL初期化
	 */
	public void InitializeGL(GLRenderer renderer) {
		isGLInitialized = true;
		TextureManager tm = TextureManager.getInstance();

		final String[] textureNames = UsingTexture();

		if (textureNames != null && textureNames.length > 0) {
			TextureInfo[] textures = new TextureInfo[textureNames.length];
			int index = 0;
			for (String name : textureNames) {
				if (name != null && name.length() > 0) {
					textures[index++] = tm.getTexture(name);
				}
			}

			// The flag is set from the callback, so isTextureLoaded stays false until the texture
			// manager reports the batch loaded.
			tm.LoadTextures(new Action.A0() {
				@Override
				public void Exec() {
					isTextureLoaded = true;
				}
			}, textures);
		} else {
			// A page with no asset textures counts as loaded at once.
			isTextureLoaded = true;
		}

		final TextureMessage[] serverTextureNames = UsingServerTexture();
		tm.LoadTextures(new Action.A0() {
			@Override
			public void Exec() {
				isServerTextureLoaded = true;
			}
		}, serverTextureNames);
	}

	/**
	 * 使用するテクスチャ名を列挙して返す.
	 */
	protected String[] UsingTexture() {
		// Null when the page has no layout info or no asset textures.
		String[] textures = null;

		LayoutManager.PageInfo pageInfo = getPageInfo();
		if (pageInfo != null) {
			Collection<String> assetTexures = pageInfo.getAssetTextures();
			if (assetTexures != null) {
				textures = assetTexures.toArray(new String[assetTexures.size()]);
			}
		}

		return textures;
	}

	protected TextureMessage[] UsingServerTexture() {
		// Null when the page has no layout info or no server textures.
		TextureMessage[] textures = null;
		LayoutManager.PageInfo pageInfo = getPageInfo();
		if (pageInfo != null) {
			Collection<TextureMessage> serverTextures = pageInfo.getServerTextures();
			if (serverTextures != null) {
				textures = serverTextures.toArray(new TextureMessage[serverTextures.size()]);
			}
		}

		return textures;
	}

	private LayoutManager.PageInfo getPageInfo() {
		LayoutManager layoutManager = LayoutManager.getInstance();
		return layoutManager.getPage(pageName);
	}

	/**
	 * 非GL情報の初期化
	 */
	public void InitializeData() {
		for (LoadOnce<?> l : dataToLoad) {
			// Stops at the first loader that returns false, leaving isDataInitialized false so a
			// later call runs the loop again from the start.
			if (!l.load()) {
				return;
			}
		}
		isDataInitialized = true;
	}

	/**
	 * 状態の更新
	 */
	public void Update() {

		// Objects are built only after both texture loads report done and every server texture is
		// registered by name.
		if (!isObjectCreated && isTextureLoaded && isServerTextureLoaded) {
			if(!TextureLoadedInTextureManager()){
				return;
			}
			CreateObject();
		}

		// All five flags must hold before objects update and keys are handled; otherwise only the
		// loading animation runs.
		if (isObjectCreated && isTextureLoaded && isServerTextureLoaded && isDataInitialized
				&& isGLInitialized) {
			objManager.Update();

			OpenGLSurfaceActivity act = App.GetActivity();
			UserOperations userOperations = act.getUserOperations();

			if (userOperations.isBackTrigger()) {
				boolean isBackProcess = OnBackKey();
				// A trigger is cleared only when the handler reports it handled; an unhandled
				// press stays set.
				if (isBackProcess) {
					userOperations.resetBackTrigger();
				}
			}

			if (userOperations.isMenuTrigger()) {
				boolean isMenuProcessed = OnMenuKey();
				if (isMenuProcessed) {
					userOperations.resetMenuTrigger();
				}
			}
		} else {
			objManager.UpdateLoading();
		}
	}

	private boolean TextureLoadedInTextureManager() {
		TextureMessage[] textures = UsingServerTexture();
		// A page with no server textures skips the registration check.
		if (textures != null) {
			TextureManager textureManager = TextureManager.getInstance();
			for (TextureMessage texture : textures) {
				// One unregistered server image is enough to make the page wait another frame.
				if (!textureManager.isTextureRegistered(texture.imageName)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * オブジェクトの描画
	 *
	 * @param gl
	 *            レンダラー
	 */
	public void Draw(GLRenderer gl) {
		// Draws the page objects only when every readiness flag holds, and the loading display
		// otherwise.
		if (isTextureLoaded && isServerTextureLoaded && isGLInitialized && isDataInitialized
				&& isObjectCreated)
			objManager.Draw(gl);
		else
			objManager.DrawLoading(gl);
	}

	protected void CreateObject() {
		ObjectFactory objectFactory = getObjectFactory();

		LayoutManager layoutManager = LayoutManager.getInstance();
		// Objects are built from the page's layouts by the factory from getObjectFactory, which
		// subclasses can replace.
		List<LayoutManager.Layout> layouts = layoutManager.getPageLayouts(pageName);

		Collection<Object2D> objects = objectFactory.CreateAll(layouts);
		objManager.AddAll(objects);
		isObjectCreated = true;
	}

	/**
	 * 戻るキーが押されたときの処理
	 *
	 * @return 処理された場合trueを返す.
	 */
	protected boolean OnBackKey() {
		return false;
	}

	/**
	 * メニューキーが押されたときの処理
	 *
	 * @return 処理された場合trueを返す.
	 */
	protected boolean OnMenuKey() {
		return false;
	}

	public boolean isGLInitialized() {
		return isGLInitialized;
	}

	public void requireGLInitialize() {
		isGLInitialized = false;
	}

	public boolean isDataInitialized() {
		return isDataInitialized;
	}

	public void requireDataInitialize() {
		// Refreshing every loader lets the next InitializeData load them again.
		isDataInitialized = false;
		for (LoadOnce<?> l : dataToLoad) {
			l.refresh();
		}
	}

	public boolean isInitialized() {
		// Does not include object creation; see isObjectCreated.
		return isGLInitialized && isDataInitialized && isTextureLoaded && isServerTextureLoaded;
	}

	public boolean isTextureLoaded() {
		return isTextureLoaded && isServerTextureLoaded;
	}

	public void Add(Object2D obj) {
		if (obj != null)
			objManager.Add(obj);
	}

	public ObjectManager GetObjManager() {
		return objManager;
	}

	public String getPageName() {
		return pageName;
	}

	public Object2D getStoredObject(String name) {
		return storedObj.get(name);
	}

	public void storeObject(String name, Object2D object) {
		// A duplicate name replaces the earlier object; it is only logged.
		if (storedObj.containsKey(name)) {
			Log.w("object", "duplicated name:" + name);
		}
		storedObj.put(name, object);
	}

	public void storeObject(String name, Object2D object, String pfx) {
		// Example: pfx "menu" and name "ok" store under "menu.ok"; the warning logs only the
		// unprefixed name.
		String key = pfx + "." + name;
		if (storedObj.containsKey(key)) {
			Log.w("object", "duplicated name:" + name);
		}
		storedObj.put(key, object);
	}

	/**
	 * ページを再入するか否か
	 *
	 * @return 再入する場合は true
	 */
	public boolean isAllowReentrant() {
		return allowReentrant;
	}

	/**
	 * ページを再入するか否かをセットする
	 *
	 * @param val
	 *            再入する場合は true
	 */
	public void setAllowReentrant(boolean val) {
		allowReentrant = val;
	}

	protected void addToLoad(LoadOnce<?> obj) {
		dataToLoad.add(obj);
	}

	public boolean isObjectCreated() {
		return isObjectCreated;
	}
}
