/*
 * Fills a group from DynamicStatus data fetched through GameApi and keyed by page and layout name.
 * The LoadOnce loader queues a GameApi task. On success, the onLoaded callback gathers every
 * texture file named in the statuses, loads them as one texture named DynamicTexture_ plus the
 * status id, and then assigns the statuses with that texture, or with null when no file is named.
 * Update drives loading only while the group is active, and Draw shows nothing until data has
 * arrived. Deactivating the group or calling Refresh discards the data so it is fetched again.
 */
package jp.brilavia.opengl.object;

import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.TextureInfo;

public class DynamicGroup extends Object2DGroup {
	private static final String TEXTURE_NAME_PREFIX = "DynamicTexture_";
	private final HashSet<String> dynamicTextureFiles = new HashSet<String>();
	private LoadOnce<List<DynamicStatus>> dynamicStatus = new LoadOnce<List<DynamicStatus>>(){
		@Override
		protected void loader() {
			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi gameApi) throws ApiException {
					// The current scene's initializer parameter, if there is one, is sent along
					// with the status id.
					final List<DynamicStatus> status = gameApi.GetDynamicStatus(statusId, DynamicGroup.getInitParam());
					if(status != null){
						setResult(status);
					} else {
						// A null result is turned into an exception, so the handler below calls
						// refresh() on the loader and reports the error.
						throw new NullPointerException("status not found:"+statusId);
					}
				}
			}.setOnException(new Action.A1<Throwable>(){
				@Override
				public void Exec(Throwable e) {
					refresh();
					App.Exception(e);
				}
			}));
		}};
	private final String statusId;

	public DynamicGroup(LayoutManager.Layout layout, final ObjectFactory objectFactory) {
		super(layout);
		// The status id is "page.layout"; e.g. page "top" and layout "news" give "top.news" and
		// the texture name "DynamicTexture_top.news".
		this.statusId = layout.getPageName()+"."+layout.getLayoutName();
		dynamicStatus.setOnLoaded(new Action.A1<List<DynamicStatus>>(){
			@Override
			public void Exec(final List<DynamicStatus> statuses) {
				dynamicTextureFiles.addAll(extractTextures(statuses));
				if(!dynamicTextureFiles.isEmpty()) {
					final String textureName = getTextureName();
					final TextureMessage textureMessage = new TextureMessage(textureName,dynamicTextureFiles.toArray(new String[dynamicTextureFiles.size()]));
					// Statuses are assigned only after the texture load finishes, so the created
					// objects receive the loaded TextureInfo.
					TextureManager.getInstance().LoadTextures(new Action.A0(){
						@Override
						public void Exec() {
							final TextureInfo textureInfo=TextureManager.getInstance().getTexture(textureName);
							assignDynamicStatus(statuses,getObjectFactory(objectFactory), textureInfo);
						}}, textureMessage);
				}
				else {
					assignDynamicStatus(statuses, getObjectFactory(objectFactory), null);
				}
			}});
	}

	private static String getInitParam() {
		java.lang.Object initParam;
		State state = App.GetState();
		// Only scene-based states carry an initializer parameter; in any other state null is sent.
		if(state instanceof SceneBasedState) {
			final Scene scene = ((SceneBasedState)state).getSceneManager().GetScene();
			initParam = scene.getInitializerParam();
			if(initParam!=null){
				return initParam.toString();
			}
		}
		return null;
	}
	/**
	 * Recurses into nested status lists, and the set drops duplicate file names.
	 */
	public static HashSet<String> extractTextures(List<DynamicStatus> statuses) {
		final HashSet<String> files = new HashSet<String>();
		for(DynamicStatus ds : statuses){
			final String texture = ds.getTexture();
			if(texture != null) {
				files.add(texture);
			}
			final List<DynamicStatus.DynamicStatusList> listObject = ds.getListObject();
			if(listObject != null) {
				for(DynamicStatus.DynamicStatusList list : listObject) {
					files.addAll(extractTextures(list.getList()));
				}
			}
		}
		return files;
	}

	/**
	 * 指定名のDynamicGroupを再読込する。成功時インスタンスが返る
	 */
	public static DynamicGroup Refresh(String name) {
		DynamicGroup dynamicGroup;
		final Object2D obj = App.GetState().getStoredObject(name);
		if (obj != null && obj instanceof DynamicGroup){
			dynamicGroup = (DynamicGroup)obj;
			dynamicGroup.Refresh();
		} else {
			dynamicGroup = null;
		}
		return dynamicGroup;
	}

	public void Refresh() {
		Log.d("DynamicGroup","Refresh");
		dynamicStatus.refresh();
	}

	@Override
	public void SetActive(boolean bActive) {
		// Deactivation drops the loaded data, so the next activation fetches current values.
		if(!bActive) {
			Refresh();
		}
		super.SetActive(bActive);
	}

	@Override
	public void Draw(GLRenderer renderer) {
		if(dynamicStatus.isLoaded()) {
			super.Draw(renderer);
		}
	}

	@Override
	public void Update() {
		if(IsActive()) {
			// While load() reports false, only a log line is written and the children are not
			// updated.
			if(!dynamicStatus.load()){
				Log.d("DynamicGroup","Loading...");
			} else {
				// When dynamic textures are expected but the texture manager doesn't report the
				// named texture as registering, the data is reloaded so the texture is requested
				// again.
				if(!dynamicTextureFiles.isEmpty() && !TextureManager.getInstance().isTextureRegistering(getTextureName())) {
					Log.d("DynamicGroup","Texture not registering");
					Refresh();
				}
				super.Update();
			}
		}
	}

	public String getTextureName() {
		return TEXTURE_NAME_PREFIX+statusId;
	}


}
