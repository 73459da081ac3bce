/*
 * Loads screen layout records from JSON, groups them into pages, and tracks which textures each
 * page needs. LoadFromStream parses the records and rebuilds the shared static table of server
 * textures, keyed by image name. It then hands each page's records to PageInfo.FromLayoutList,
 * which strips the texture prefixes and sorts the names into asset and server sets. The singleton
 * built by Init holds the page map fetched through GameApi, and PageInfo.getServerTextures uses it
 * to pull in the textures of nested pages. cacheAllTextures downloads texture messages on the game
 * thread and reports progress.
 */
package jp.brilavia.opengl;

import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.ralvavex.puzzdex.InitJson;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.CacheManager;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.IOUtil;
import jp.brilavia.core.ProgressListener;
import jp.brilavia.opengl.model.TexturePart;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.annotation.JsonModel;

public class LayoutManager {
	
	/**
	 * One placed object on a page: its page, texture and part, box, draw priority, object type,
	 * action, color and alignment. LayoutGen.getList builds instances of it from the JSON stream.
	 */
	@JsonModel(decamelize=true)
	public static class Layout{

		/**
		 * Fallback 100 by 100 box centred on the screen, since x and y are the centre minus half
		 * the size (50).
		 */
		public static Layout Dummy = new Layout("dummy", 0, "dummy", "R", "splash", Const.SCREEN_CENTER.getX() -50, Const.SCREEN_CENTER.getY() -50, 100, 100, "static", null, "", "");
		
		public Layout(){}
		
		public Layout(String pageName,int pri, String layoutName, String textureName, String partName, float x, float y, float w, float h, String objType,String action ,String color, String align){
			this.pageName = pageName;
			this.pri=pri;
			this.layoutName = layoutName;
			this.textureName = textureName;
			this.partName = partName;
			this.x = x;
			this.y = y;
			this.width = w;
			this.height = h;
			this.objType = objType;
			this.action = action;
			this.color = color;
			this.align = align;
		}
		
		/**
		 * Field-by-field copy, so the copy's position and size can be edited without touching src.
		 */
		public Layout(Layout src){
			this.pageName = src.pageName;
			this.pri=src.pri;
			this.layoutName = src.layoutName;
			this.textureName = src.textureName;
			this.partName = src.partName;
			this.x = src.x;
			this.y = src.y;
			this.width = src.width;
			this.height = src.height;
			this.objType = src.objType;
			this.action = src.action;
			this.color = src.color;
			this.align = src.align;
		}
		
		public boolean isCenter(){
			return align != null && align.equals("center");
		}
		
		/**
		 * Builds a new vector from the current width and height, so a later setSize does not
		 * change a vector already returned.
		 */
		public Vector2 getSize(){
			return new ReadOnlyVector2(width, height);
		}
		
		public void setSize(Vector2 size){
			this.width = size.getX();
			this.height = size.getY();
		}
		
		public Vector2 getPos(){
			return new ReadOnlyVector2(x, y);
		}
		
		public void setPos(Vector2 pos){
			this.x = pos.getX();
			this.y = pos.getY();
		}
		
		private String pageName;
		public String getPageName(){return pageName;}
		public void setPageName(String p){pageName = p;}
		private String layoutName;
		public String getLayoutName(){return layoutName;}
		public void setLayoutName(String l){layoutName = l;}
		private String textureName;
		private String partName;
		private float x,y,width,height;
		private String objType;
		private String action;
		private int pri;
		private String color;
		private String align;
		
		/**
		 * A null or empty part name falls back to the white part of splash_set; otherwise the
		 * texture and part are looked up by name.
		 */
		public TexturePart getTexturePart() throws FileNotFoundException{
			TextureManager tm = TextureManager.getInstance();
			if( partName == null || partName.length() <= 0 || ( partName.equals("") && textureName.equals("") ) ){
				// 白で埋める
				return tm.getTexturePart("splash_set", "white");
			}
			return tm.getTexturePart(textureName, partName);
		}
		
		/**
		 * Overwrites only textureName, with the part's name; partName keeps its old value.
		 */
		public void setTexturePart(TexturePart tex){
			this.textureName = tex.GetTexturePartName();
		}
		
		public String getTextureName() {
			return textureName;
		}
		public void setTextureName(String textureName) {
			this.textureName = textureName;
		}
		public String getPartName() {
			return partName;
		}
		public void setPartName(String partName) {
			this.partName = partName;
		}
		public float getX() {
			return x;
		}
		public void setX(float x) {
			this.x = x;
		}
		public float getY() {
			return y;
		}
		public void setY(float y) {
			this.y = y;
		}
		public float getWidth() {
			return width;
		}
		public void setWidth(float width) {
			this.width = width;
		}
		public float getHeight() {
			return height;
		}
		public void setHeight(float height) {
			this.height = height;
		}
		public String getObjType() {
			return objType;
		}
		public void setObjType(String objType) {
			this.objType = objType;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action){
			this.action = action;
		}

		public int getPri() {
			return pri;
		}

		public void setPri(int pri) {
			this.pri = pri;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getAlign() {
			return align;
		}

		public void setAlign(String align) {
			this.align = align;
		}

		/**
		 * Passes x, y and the far edges, so x=10, y=20, width=100, height=50 gives (10, 20, 110,
		 * 70).
		 */
		public Rectangle getRectangle() {
			return new Rectangle(x, y, x + width, y + height);
		}
	}
	
	public static class PageInfo{
		private String pageName;
		private Collection<String> assetTextures;
		private Collection<TextureMessage> serverTextures;
		private Collection<TextureMessage> mergedServerTextures = null;
		private List<Layout> objects;
		
		/**
		 * Every layout must carry this pageName, which is checked only when assertions are on.
		 * Asset and server names are gathered in sets, so duplicates are dropped before they are
		 * copied into lists. An unknown prefix such as 'foo:x' throws IllegalArgumentException.
		 */
		public static PageInfo FromLayoutList(String pageName, Collection<Layout> objects, HashMap<String, TextureMessage> serverTextures){
			PageInfo mgr = new PageInfo();
			HashSet<String> assetTextures = new HashSet<String>();
			List<Layout> objList = new ArrayList<Layout>();
			HashSet<TextureMessage> pageServerTextures = new HashSet<TextureMessage>();
			mgr.setPageName(pageName);
			for(Layout obj : objects){
				assert mgr.pageName.equals(obj.getPageName());
				objList.add(obj);
				
				final String tname = obj.getTextureName();
				if(tname == null ){
					continue;
				}
				final String[] pair = parseTextureType(tname);
				
				final String type = pair[0],
								imageName = pair[1];
				
				// Strips the prefix in place, so 'server:btn' becomes 'btn'. A second pass over
				// the same layouts would then treat 'btn' as an asset.
				obj.setTextureName(imageName);
				if(type.equals("asset")){
					assetTextures.add(imageName);
				}else if(type.equals("server") && !tname.equals("test")){
					// LoadFromStream skips server image 'test', so it has no message here and is
					// left out.
					TextureMessage msg = serverTextures.get(imageName);
					if(msg != null){
						pageServerTextures.add(msg);
					}
				}else{
					throw new IllegalArgumentException("Unknown textureType:" + type);
				}
			}
			
			mgr.assetTextures = new ArrayList<String>(assetTextures);
			mgr.serverTextures = new ArrayList<TextureMessage>(pageServerTextures);
			mgr.objects = objList;
			
			return mgr;
		}
		
		public String getPageName() {
			return pageName;
		}

		public void setPageName(String pageName) {
			this.pageName = pageName;
		}

		public Collection<String> getAssetTextures() {
			return assetTextures;
		}

		/**
		 * On the first call, each object whose objType is scene, group, scroll or dialog names a
		 * nested page by layoutName. That page's server textures are fetched through this same
		 * method and merged by image name. mergedServerTextures starts as the same list as
		 * serverTextures, so merged entries are added to that list. The result is cached, and Init
		 * must have run.
		 */
		public Collection<TextureMessage> getServerTextures() {
			if( mergedServerTextures == null){
				final LayoutManager layoutManager = LayoutManager.getInstance();
				mergedServerTextures = this.serverTextures;
				for(Layout parts :  this.getObjects()){
					String type = parts.getObjType();
					
					if(( !type.equals("scene") ) && ( !type.equals("group") ) && ( !type.equals("scroll") ) && ( !type.equals("dialog") ) ){
						continue;
					}
					
					PageInfo pageInfo = layoutManager.getPage(parts.getLayoutName());
					if(pageInfo != null){
						for(TextureMessage msg : pageInfo.getServerTextures()){
							AddParts(msg.imageName, msg.files);
						}
					}
				}
			}
			return mergedServerTextures;
		}
		
		/**
		 * Uses the last entry with a matching image name, or appends a new one. Its files become
		 * the union of both arrays in no set order, so {a, b} plus {b, c} gives {a, b, c}. The
		 * message is changed in place.
		 */
		private void AddParts(String imageName, String[] files) {
			TextureMessage currentMsg = null;
			for(TextureMessage msg : mergedServerTextures){
				if(msg != null && msg.imageName.equals(imageName)){
					currentMsg = msg;
				}
			}
			
			if(currentMsg == null){
				currentMsg = new TextureMessage(imageName, files);
				mergedServerTextures.add(currentMsg);
			}
			
			HashSet<String> fileSet = new HashSet<String>();
			fileSet.addAll(Arrays.asList(files));
			fileSet.addAll(Arrays.asList(currentMsg.files));
			currentMsg.files = fileSet.toArray(new String[fileSet.size()]);
		}

		public List<Layout> getObjects() {
			return objects;
		}

	}
	
	/**
	 * Returns at once; the work runs on the game thread. The abort flag is checked before each
	 * message, and on abort only aborted() is called. A failed download is logged and still
	 * counted through finally, so with three messages and the second failing, progress goes 0, 1,
	 * 2, 3 and then done() is called.
	 */
	public void cacheAllTextures(final Collection<TextureMessage> textureMessages, final ProgressListener progressListener){
		App.gameThread.Offer(new Runnable(){
			@Override
			public void run() {
				final int total = textureMessages.size();
				progressListener.setTotal(total);
				int cnt = 0;
				progressListener.setProgress(cnt);
				for(TextureMessage msg : textureMessages){
					if(progressListener.isAbortFlag()){
						progressListener.aborted();
						return;
					}
					try{
						CacheManager.getInstance().download(App.cacheRev, msg);
					}catch(IOException e){
						Log.e("CacheAllTextures", e);
					}
					finally{
						progressListener.setProgress(++cnt);
					}
				}
				progressListener.done();
			}
		});
	}
	
	/**
	 * Returns null if Init has not run, and the assert fires only when assertions are on.
	 */
	public static LayoutManager getInstance(){
		assert instance != null;
		return instance;
	}
	
	public static boolean isInitialized(){
		return instance != null;
	}
	
	/**
	 * Replaces any earlier instance. The constructor waits for GameApi to fetch every page, and an
	 * ApiException escapes as a RuntimeException.
	 */
	public static void Init(){
		instance = new LayoutManager();
	}
	
	private static LayoutManager instance;
	
	private final Map<String, PageInfo> map;

	private LayoutManager(){
		try {
			final InitJson init = InitJson.GetInstance();
			map = GameApi.GetInstance().GetAllPage(init.GetMaxVersion());
		} catch (ApiException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Synchronized because it clears and refills the shared static serverTextures. Server messages
	 * are built before the pages, because FromLayoutList looks them up and strips the prefixes
	 * this step reads. For example, two layouts on 'server:btn' with parts 'ok' and 'ng' yield one
	 * message for 'btn' holding both parts. Malformed JSON surfaces as an IOException.
	 */
	public synchronized static HashMap<String, PageInfo> LoadFromStream(InputStream is) throws IOException{
		try {
			JsonPullParser stream = JsonPullParser.newParser(is);
			List<Layout> layoutList = LayoutGen.getList(stream);

			HashMap<String, List<Layout>> objectsByPage = new HashMap<String, List<Layout>>();
			for(Layout parts : layoutList){
				String pageName = parts.getPageName();
				List<Layout> objectsList = objectsByPage.get(pageName);
				if(objectsList == null){
					objectsList = new ArrayList<Layout>();
					objectsByPage.put(pageName, objectsList);
				}
				objectsList.add(parts);
			}
			
			HashMap<String, HashSet<String>> serverTextureMap = new HashMap<String, HashSet<String>>();
			for(Layout parts : layoutList){
				String tname = parts.getTextureName();
				if(tname == null || tname.isEmpty()){
					continue;
				}
				final String[] pair = parseTextureType(tname);
				
				final String type = pair[0],
								imageName = pair[1];
				
				if(type.equals("server")){
					if(imageName.equals("test")){
						continue;
					}
					if( ! serverTextureMap.containsKey(imageName) ){
						serverTextureMap.put(imageName, new HashSet<String>());
					}
					serverTextureMap.get(imageName).add(parts.partName);
				}
			}

			LayoutManager.serverTextures.clear();
			for(Map.Entry<String, HashSet<String>> e : serverTextureMap.entrySet()){
				final HashSet<String> set = e.getValue();
				final TextureMessage msg = new TextureMessage(e.getKey(), set.toArray(new String[set.size()]));
				serverTextures.put(e.getKey(), msg);
			}

			HashMap<String, PageInfo> ret = new HashMap<String, PageInfo>();
			for(Map.Entry<String, List<Layout>> e:objectsByPage.entrySet()){
				final String pageName = e.getKey();
				final PageInfo mgr = PageInfo.FromLayoutList(pageName, e.getValue(), serverTextures);
				ret.put(pageName, mgr);
			}
			return ret;
		} catch (JsonFormatException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Splits at the first colon only, so 'server:a:b' gives {'server', 'a:b'} and 'btn' gives
	 * {'asset', 'btn'}.
	 */
	public static String[] parseTextureType(String name){
		// コロンが無い場合はasset
		if( ! name.contains(":")){
			return new String[]{"asset", name};
		}
		return name.split(":",2);
	}

	
	/**
	 * Returns the pages in the asset layout.json without changing map, though LoadFromStream still
	 * replaces the static server texture table.
	 */
	public HashMap<String, PageInfo> LoadLocalLayout() throws ApiException{
		try {
			final AssetManager assets = App.GetActivity().getAssets();
			return new IOUtil.StreamFunction<HashMap<String, PageInfo>>(){
				@Override
				public HashMap<String, PageInfo> Function() throws IOException {
					InputStream is = this.Using(assets.open("layout.json"));
					return LayoutManager.LoadFromStream(is);
				}
			}.GetResult();
		} catch (IOException e) {
			throw new ApiException(e);
		}			
	}

	/**
	 * Image name to TextureMessage from the latest LoadFromStream. It is shared by all instances,
	 * and getAllTextures returns a live view of it.
	 */
	private static final HashMap<String, TextureMessage> serverTextures = new HashMap<String, TextureMessage>();
	
	public PageInfo getPage(String pageName){
		return map.get(pageName);
	}
	
	public Collection<TextureMessage> getAllTextures(){
		return serverTextures.values();
	}
	
	/**
	 * An unknown page is logged and yields a new empty list. A known page returns its own list, so
	 * changes to that list alter the page.
	 */
	public List<Layout> getPageLayouts(String pageName){
		final PageInfo mgr = map.get(pageName);
		final List<Layout> list;
		if(mgr==null){
			Log.w("LayoutManager", "PageNotFound:" + pageName);
			list = new ArrayList<Layout>();
		}
		else{
			list = mgr.getObjects();
		}
		return list;
	}
}
