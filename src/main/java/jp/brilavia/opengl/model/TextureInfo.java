/*
 * Describes a texture atlas read from JSON and manages its bitmap and its named sub-rectangles.
 * texinfo gives the image resource id and pixel size, and texpack lists named pixel rectangles;
 * LoadPartsMap lazily turns these into TexturePartImpl entries holding sizes and UV fractions.
 * prepareImage decodes the image either from held PNG bytes or from the asset, text or cache
 * source. doReplace then paints replacement images over the listed parts and registers each
 * replacement under its own name. recycleImage waits on the optional latch before freeing the
 * bitmap, and getBitmap throws once the bitmap is gone.
 */
package jp.brilavia.opengl.model;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.CacheManager;
import jp.brilavia.android.Log;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.ApiResponse;
import jp.brilavia.core.IOUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextManager;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class TextureInfo extends ApiResponse {

    /**
     * Pairs a resource id with a TextureInfo body and holds no other logic.
     */
    @JsonModel(decamelize = false)
    public static class TextureInfoList {
        
        /** リソースID. */
        private String resId;
        
        public String getResId() {
            return resId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public TextureInfo getBody() {
            return body;
        }

        public void setBody(TextureInfo body) {
            this.body = body;
        }

        private TextureInfo body;
    }

    @JsonModel(decamelize = false)
    public static class Texinfo {
        
        /**
         * Strips a trailing ".png" and stores the shortened id back in the field, so
         * "ui/button.png" becomes "ui/button" and later calls return the same value. An id without
         * that suffix is returned unchanged.
         */
        public String getResId() {
            assert resId != null;
            final String pngExt = ".png"; 
            if(resId.endsWith(pngExt)){
                resId = resId.substring(0, resId.length() - pngExt.length());
            }
            return resId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getRev() {
            return rev;
        }

        public void setRev(int rev) {
            this.rev = rev;
        }

        public long getUpdate() {
            return update;
        }

        public void setUpdate(long update) {
            this.update = update;
        }


        /**
         * The vector is created from x and y on the first call and then cached; setSize is the
         * method that updates x, y and the cached vector together.
         */
        public Vector2 getSize() {
            if(size == null)
                size = new MutableVector2(x, y);
            return size;
        }

        public void setSize(Vector2 size) {
            // The int casts truncate fractional components, so an x of 255.9 is stored as 255.
            this.x = (int)size.getX();
            this.y = (int)size.getY();
            if(this.size == null)
                this.size = new MutableVector2(size);
            else
                this.size.Set(size);
        }

        /** リソースID. */
        private String resId;
        /** X サイズ. */
        private int x;
        /** Y サイズ. */
        private int y;
        /** リソースのRev. */
        private int rev;
        /** リソースの更新日時. */
        private long update;
        
        private MutableVector2 size = null;
    }

    @JsonModel(decamelize = false)
    public static class Texpack {
        
        public String getTexname() {
            return texname;
        }

        public void setTexname(String texname) {
            this.texname = texname;
        }


        public int getsX() {
            return sX;
        }

        public void setsX(int sX) {
            this.sX = sX;
        }

        public int geteX() {
            return eX;
        }

        public void seteX(int eX) {
            this.eX = eX;
        }

        public int getsY() {
            return sY;
        }

        public void setsY(int sY) {
            this.sY = sY;
        }

        public int geteY() {
            return eY;
        }

        public void seteY(int eY) {
            this.eY = eY;
        }


        /**
         * Each call builds a new read-only vector for the start corner, and getE does the same for
         * the end corner; TexturePartImpl subtracts the two to get the part size.
         */
        public Vector2 getS() {
            return new ReadOnlyVector2(sX, sY);
        }
        
        public Vector2 getE() {
            return new ReadOnlyVector2(eX, eY);
        }

        /**
         * These hold the pixel rectangle of one named part inside the atlas: (sX, sY) is the start
         * corner and (eX, eY) the end corner.
         */
        private String texname;
        private int sX;
        private int eX;
        private int sY;
        private int eY;
    }
    /*
     * 差し替え元パーツ名から差し替え画像名への対応
     */
    private final HashMap<String,String> replace = new HashMap<String,String>();

	/**
	 * This must be set before getImageName, LoadPartsMap or doReplace run, because they read the
	 * resource id and texture size from it.
	 */
	private Texinfo texinfo;
	
	private List<Texpack> texpack;
    /**
     * Holds the PNG bytes for prepareImage(); it is set back to null after decoding and on
     * recycle.
     */
    private byte[]        pngData   = null;
    /**
     * The field is volatile because recycleImage checks it before taking the lock; the check is
     * repeated inside the lock.
     */
    private volatile Bitmap bitmap;
    /**
     * Built lazily from texpack on the first lookup or add; doReplace also adds entries for
     * replacement images.
     */
    private HashMap<String, TexturePart> parts = null;

    private String imageName = null;
    private String source;
    /**
     * Set either by setLatch or by prepareImage(CountDownLatch); recycleImage waits on it and then
     * resets it to null.
     */
    private CountDownLatch latch;
    
    /**
     * Holds the stack trace captured at recycle time, which getBitmap passes as the cause of its
     * exception.
     */
    private Throwable recycled;//for debug
    
	public Texinfo getTexinfo() {
		return texinfo;
	}

	public void setTexinfo(Texinfo texinfo) {
		this.texinfo = texinfo;
	}
	public List<Texpack> getTexpack() {
		return texpack;
	}

	public void setTexpack(List<Texpack> texpack) {
		this.texpack = texpack;
	}

    public String getImageName() {
        // The name is cached from texinfo on the first call, so changing texinfo afterwards does
        // not change it.
        if (this.imageName == null) {
            this.imageName = texinfo.getResId();
        }
        return this.imageName;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void setPngData(final byte[] data) {
        this.pngData = data;
    }
    
  /*recycleImageはこのlatchを待ってから画像を破棄する*/
    public void setLatch(final CountDownLatch latch){
    	this.latch = latch;
    }

    // pngDataから画像を読み込んで、差し替えを適用する。
    public synchronized void prepareImage() throws IOException, ApiException {
        assert this.pngData != null;

        final TextureManager textureManager = TextureManager.getInstance();

        // When replacements exist, the mutable decode options are chosen, because doReplace draws
        // onto the bitmap through a Canvas, which Android requires to be mutable.
        final BitmapFactory.Options options = (hasReplace())?textureManager.mutableOptions:textureManager.options;
        
        this.bitmap = BitmapFactory.decodeByteArray(this.pngData, 0, this.pngData.length, options);
        assert this.bitmap != null;
        // The PNG bytes are dropped once decoded, so only the bitmap is kept and a second call has
        // no data to decode.
        this.pngData = null;
        doReplace();
    }
    /**
     * 画像をsourceに応じてロードし、差し替え画像を適用する。
     * @param latch 
     * @throws ApiException 
     */
    public synchronized void prepareImage(CountDownLatch latch) throws IOException, ApiException {
    	Log.d("TextureTrace", "prepareImage:"+Thread.currentThread().toString());

		// A latch that recycleImage has not yet cleared makes this throw, so each prepare must be
		// paired with a recycle.
		if(this.latch != null )
    		throw new RuntimeException("TextureInfo already has latch");
    	this.latch = latch;

        final TextureManager textureManager = TextureManager.getInstance();

        final BitmapFactory.Options options = (hasReplace())?textureManager.mutableOptions:textureManager.options;
        final String imageName = this.getImageName();
        // source selects the loader. "asset" reads textures/<name>.png from the app assets,
        // "SystemFont" takes the text manager's full bitmap and ignores the name, and any other
        // value reads the cached file. source must be set, since equals is called on it.
        if(this.source.equals("asset")){
        	this.bitmap = LoadFromAsset(options, imageName);
        } else if(this.source.equals("SystemFont")){
            this.bitmap = LoadFromTextManager(imageName);
        } else{
            this.bitmap = LoadFromServer(options, imageName);
        }
        // Each loader can return null rather than throw; a null result is turned into an
        // IOException naming the image and the source.
        if(bitmap == null)
        	throw new IOException("Failed to load bitmap:"+imageName+ "@"+this.source);
        doReplace();
    }

	private static Bitmap LoadFromTextManager(final String imageName) {
		final TextManager textManager = TextManager.getInstance();
		final Bitmap bitmap = textManager.createFullBitmap();
		return bitmap;
	}
	
 	private static Bitmap LoadFromServer(final BitmapFactory.Options options, final String imageName) {
		final CacheManager ca = CacheManager.getInstance();
        final File file = ca.getImage(imageName);
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return bitmap;
	}

	private static Bitmap LoadFromAsset(final BitmapFactory.Options options, final String imageName) throws IOException {
		final String fileName = "textures/" + imageName + ".png";
		final AssetManager assets = App.GetActivity().getAssets();

		IOUtil.StreamFunction<Bitmap> streamFunction = new IOUtil.StreamFunction<Bitmap>() {
			@Override
			protected Bitmap Function() throws IOException {
				InputStream is = Using(assets.open(fileName));
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				return bitmap;
			}
		};
		return streamFunction.GetResult();
	}

    public void recycleImage() {
        
    	Log.d("TextureTrace", "recycleImage:"+Thread.currentThread().toString());
    	
        // The latch is awaited outside the monitor, so threads calling synchronized methods such
        // as getBitmap are not blocked while this one waits. bitmap is then checked again under
        // the lock, so only one concurrent caller recycles it.
        if(bitmap != null){
        	AwaitLatch();//lock HERE!
        	synchronized (this) {//二重DCLのパターンだけど、大丈夫か？
        		if (this.bitmap != null) {// 二回Recycleされないように
                	
                	Log.d("TextureTrace", "afterAwait:"+Thread.currentThread().toString());
                	
    				assert this.bitmap != null;
    				this.bitmap.recycle();
    				this.bitmap = null;
    				this.recycled = new Throwable();//for debug
    				this.recycled.fillInStackTrace();
    				this.pngData = null;
    			}
    		}
    	}
    	// The latch is cleared even when no bitmap existed, which lets
    	// prepareImage(CountDownLatch) accept a new latch afterwards.
    	this.latch = null;
    }
    
    private void AwaitLatch() {
		// The field is read once into a local, so a concurrent reset to null cannot affect the
		// wait.
		final CountDownLatch latch = this.latch;
		if(latch == null)
			return;
		boolean interrupted = false;
		// An interrupt does not end the wait: the loop keeps awaiting until the latch opens, then
		// restores the thread's interrupt flag.
		while (true) {
			try {
				latch.await();
				break;
			} catch (InterruptedException e) {
				Log.e("TextureTrace", e);
				interrupted = true;
			}
		}
		if(interrupted)
			Thread.currentThread().interrupt();
	}

	public synchronized Bitmap getBitmap() {
    	// The exception's cause is the stack trace recorded by recycleImage, which shows where the
    	// bitmap was freed; if no recycle has happened yet, the cause is null.
    	if(bitmap == null)throw new RuntimeException("bitmap is recycled@",recycled);
        return bitmap;
    }

    /**
     * ここで、画像のはりつけと差し替え情報の更新をやる
     * @throws IOException 
     * @throws ApiException 
     */
    private synchronized void doReplace() throws IOException, ApiException {

    	assert App.CheckGameThread();

      	if(hasReplace()){
			final Canvas canvas = new Canvas(bitmap);
			final BitmapFactory.Options options = TextureManager.getInstance().options;//かならずoptionsの限定が無い方使う
			for (final Map.Entry<String, String> pair : replace.entrySet()) {
				final String src = pair.getValue();
				// A replacement path maps to a resource name by turning slashes into asterisks and
				// removing ".png", so "parts/hat.png" becomes "parts*hat". It is fetched at the
				// current cache revision.
				final String diff = src.replace("/", "*").replace(".png", "");
				final int rev = (int)App.cacheRev;
				final File file= GameApi.GetInstance().GetResource(diff, rev);
				final Bitmap part = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				// A file that fails to decode is deleted before throwing, so the undecodable file
				// is not left in place.
				if(part == null){
					file.delete();
					throw new FileNotFoundException(src);
				}
				final TexturePart texturePart = this.getTexturePart(pair.getKey());
				final Vector2 texSize = this.getTexinfo().getSize();
				// The part's pixel origin is recovered as its UV shift times the texture size: a
				// shift of (0.25, 0.5) on a 256x128 texture gives an origin of (64, 64). The end
				// adds the part size, and drawBitmap scales the whole replacement to fill that
				// rectangle.
				final MutableVector2 origin = new MutableVector2(texturePart.GetUvShift()).Multiply(texSize);
				final MutableVector2 end = new MutableVector2(origin).Add(texturePart.getSize());
				final Rect dst = new Rect((int) origin.x, (int) origin.y, (int) end.x, (int) end.y);
				canvas.drawBitmap(part, null, dst, null);
				//差し替え画像名で元パーツと同じUv情報を追加
				parts.put(src,new TexturePartImpl(src,texturePart));
			}
		}
    }
    
    private boolean hasReplace() {
		return replace.size() > 0;
	}

	/*
     * テクスチャパックの中から、文字列をキーに対応するTexturePartを返す。
     */
    public TexturePart getTexturePart(final String key) throws FileNotFoundException {
        // The parts map is built on first use. A missing key logs an error, asks TextureManager to
        // delete this texture by image name, and then throws.
        if(this.parts == null){
        	LoadPartsMap();
        }
        if (!this.parts.containsKey(key)) {
            Log.e("Texture", "Texture part not found:" + this.getImageName()+"."+key);
			TextureManager.getInstance().DeleteTexture2(this.getImageName());
            throw new FileNotFoundException("Texture part not found:" + this.getImageName()+"."+key);
        }
        return this.parts.get(key);
    }

	public boolean isTexturePartRegistered(final String key) {
        if(this.parts == null){
        	LoadPartsMap();
        }
		return this.parts.containsKey(key);
	}
 
	public void addTexturePart(final TexturePart item) {
		assert item != null;
        if(this.parts == null){
        	LoadPartsMap();
        }
        this.parts.put(item.GetTexturePartName(),item);
	}

    private void LoadPartsMap() {
        this.parts = new HashMap<String, TexturePart>();
    	// texpack must be non-null here, and a repeated texname keeps only the last rectangle.
    	// Each entry reads texinfo's size, so texinfo must be set as well.
    	for (final Texpack texpack : this.texpack) {
            final String key = texpack.getTexname();
			this.parts.put(key,new TexturePartImpl(texpack));
		}
    }

    public boolean isRegistered() {
        return TextureManager.getInstance().isTextureRegistered(this);
    }

	public boolean isRegistering() {
        return TextureManager.getInstance().isTextureRegistering(this.getImageName());
    }

	public void Clear() {
		// The map is emptied but stays non-null, so LoadPartsMap does not run again and lookups
		// fail until parts are added.
		if(this.parts != null)this.parts.clear();
	}

    public HashMap<String, String> getReplace() {
        return replace;
    }

    public void setReplace(HashMap<String, String> replace) {
        // Entries are merged into the existing final map: matching keys are overwritten and others
        // are kept, so this never removes a replacement.
        this.replace.putAll(replace);
    }
	
	private class TexturePartImpl implements TexturePart {
		private final Vector2 size;
		private final Vector2 uv;
		private final Vector2 uvShift;
		private final String name;

		/**
		 * Size is end minus start; uv and uvShift are the size and the start divided by the
		 * texture size. For example, start (64, 32) and end (96, 64) on 256x128 give size (32,
		 * 32), uv (0.125, 0.25) and uvShift (0.25, 0.25).
		 */
		TexturePartImpl(final Texpack pack){
			final Vector2 s = pack.getS();
			final Vector2 e = pack.getE();
			this.size = new MutableVector2(e).Subtract(s);
			final Texinfo texInfo = TextureInfo.this.getTexinfo();
		    final Vector2 textureSize = texInfo.getSize();
			this.uv = new MutableVector2(size).Divide(textureSize);
			this.uvShift = new MutableVector2(s).Divide(textureSize);
			this.name = pack.getTexname();
		}
		
		/**
		 * Reuses the original part's vector objects under a new name, so the replacement shares
		 * the original part's geometry.
		 */
		TexturePartImpl(final String name, final TexturePart org){
			this.size = org.getSize();
			this.uv = org.getUv();
			this.uvShift = org.GetUvShift();
			this.name = name;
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
			return name;
		}

		@Override
		public Vector2 getSize() {
			return size;
		}

		@Override
		public TextureInfo getTextureInfo() {
			return TextureInfo.this;
		}
		
	}
	
}
