/*
 * A named page within a State whose display objects are built from the layout registered under its
 * name and tracked both in a local set and in the state's ObjectManager. Readiness depends on data
 * tasks added through addToLoad and on a texture loader for the page's server textures.
 * InitializeObject does nothing until every task has loaded; it then resets the scroll and fling
 * triggers, activates the objects and starts the background music. Draw shows the loading screen
 * until textures are loaded and the scene is loaded, initialized and has created its objects, and
 * only then marks the first frame drawn. RequireReinitializeObject refreshes every loader and
 * clears the initialized flag so the cycle repeats.
 */
package jp.brilavia.opengl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;

public class Scene {
    private final State state;
    private final String name;

    private boolean initialized = false;
    /**
     * Volatile so a write from setLoaded on another thread is seen by Draw; it starts true, so
     * only an explicit setLoaded(false) holds the loading screen on that account.
     */
    private volatile boolean isLoaded = true;
    private boolean isObjectCreated = false;
    private Object initializerParam;
    private boolean firstFrameDrawn;

    /**
     * Objects this scene placed in the state's ObjectManager. Add, AddAll, Remove and the
     * activation loops use this set as their lock, so the set and the manager change together.
     */
    private final HashSet<Object2D> localObject = new HashSet<Object2D>();
    /**
     * ロードするデータ
     */
    private final List<LoadOnce<?>> dataToLoad = new ArrayList<LoadOnce<?>>();

    /**
     * Loads the page's server textures through GetRequiredTextures; the refresh in
     * RequireReinitializeObject makes it fetch them again.
     */
    private final LoadOnceTextures textureLoader = new LoadOnceTextures() {
        @Override
        protected TextureMessage[] getTextureMessages(GameApi api) throws ApiException {
            return Scene.this.GetRequiredTextures();
        }
    };

    /**
     * Every scene reports itself as cacheable unless a subclass overrides this.
     */
    public boolean canCache() {
        return true;
    }

    public Scene(String _name, State _state) {
        this.name = _name;
        this.state = _state;
    }


    /**
     * オブジェクトの生成処理
     */
    protected void CreateObject() {
        // Objects from an earlier call are removed from the manager first, so calling CreateObject
        // again replaces them instead of adding duplicates.
        synchronized (localObject) {
            for (Object2D obj : localObject) {
                state.GetObjManager().Remove(obj);
            }
            localObject.clear();
        }
        ObjectFactory factory = getObjectFactory();
        LayoutManager manager = LayoutManager.getInstance();
        // Layouts are looked up by this scene's name, and the objects are built by the state's
        // factory unless getObjectFactory is overridden.
        List<LayoutManager.Layout> le = manager.getPageLayouts(name);
        Collection<Object2D> objs = factory.CreateAll(le);
        AddAll(objs);
        isObjectCreated = true;
    }


    /**
     * サーバーから取得しなければならないバイナリ
     *
     * @return
     */
    protected TextureMessage[] GetRequiredTextures() {
        final LayoutManager.PageInfo page = LayoutManager.getInstance().getPage(name);
        // A scene with no page entry returns null rather than an empty array.
        if (page == null) {
            return null;
        } else {
            final Collection<TextureMessage> serverTextures = page.getServerTextures();
            return serverTextures.toArray(new TextureMessage[serverTextures.size()]);
        }
    }

    protected ObjectFactory getObjectFactory() {
        return state.getObjectFactory();
    }

    /**
     * 初期化したかどうか
     *
     * @return
     */
    public boolean IsInitialized() {
        return initialized;
    }

    /**
     * 状態の再取得と、再生成を行う
     *
     * @param param 再取得する場合、引数
     */
    protected void RequireReinitializeObject(Object param) {
        // A null param keeps the previous initializer parameter, so a reinitialize without an
        // argument reuses it.
        if (param!=null) {
            this.initializerParam = param;
        }
        this.initialized = false;
        for (LoadOnce<?> data : dataToLoad) {
            data.refresh();
        }
        this.textureLoader.refresh();
    }

    protected void addToLoad(LoadOnce<?> task) {
        dataToLoad.add(task);
    }

    /**
     * Sceneの初期化時に指定された引数を取得する
     * シングルスレッドで動作するので、同期の必要はない
     *
     * @return
     */
    public Object getInitializerParam() {
        return initializerParam;
    }

    public void InitializeObject() {
        // データが届くまで、再設定しない
        for (LoadOnce<?> data : dataToLoad) {
            // Stops at the first task not yet loaded and leaves initialized false, so Draw keeps
            // showing the loading screen and a later call can try again.
            if (!data.load()) {
                return;
            }
        }

        //スクロールトリガーの期限を現時点に更新
        //このタイミングでないと、opengl以外のスレッドからのイベントの以前actionDownでどうか判定できない
        UserOperations userOperation = App.GetActivity().getUserOperations();

        // アニメ全部捨てるけど、アニメ生成が終わってから呼ぶべき
        userOperation.resetScrollTrigger();

        userOperation.resetFlingTrigger();

        firstFrameDrawn = false;
        initialized = true;

        // UserOperaitonはシングルスレッドではないので、Listへアクセスしているときに消えると大変
        // 現状、他のクラスがstateのlocalObjetにアクセスする部分があるので、syncで暫定的に対応
        synchronized (localObject) {
            for (Object2D obj : localObject) {
                if ((obj instanceof GuiDialog)) {
                    // keepしているGuiDialogのアクティベートを適正タイミングで呼ぶ.
                    continue;
                }
                obj.SetActive(true);
            }
        }

        // シーンが表示されるので、bgmを再生する
        SoundManager.getInstance().playBGM(getBGM());
    }

    public String getName() {
        return name;
    }

    public void Update() {
    }

    public boolean isFirstFrameDrawn() {
        return firstFrameDrawn;
    }

    public void Draw(GLRenderer renderer) {
        // The loading screen is drawn while textures are missing or the scene is not ready; in the
        // ready case this method only records the first frame and draws nothing itself.
        if (!textureLoader.isLoaded()) {
            ObjectManager objectManager = state.GetObjManager();
            objectManager.DrawLoading(renderer);
        } else if (isLoaded && initialized && isObjectCreated) {
            firstFrameDrawn = true;
        } else {
            ObjectManager objectManager = state.GetObjManager();
            objectManager.DrawLoading(renderer);
        }
    }


    public void DeleteObject() {
        // UserOperaitonはシングルスレッドではないので、Listへアクセスしているときに消えると大変
        // 現状、他のクラスがstateのlocalObjetにアクセスする部分があるので、syncで暫定的に対応
        synchronized (localObject) {
            for (Object2D obj : localObject) {
                // Deactivates the objects but keeps them, so InitializeObject can activate the
                // same instances again.
                obj.SetActive(false);
            }
        }
    }

    /**
     * Sceneのオブジェクトをすべて削除する
     */
    protected void DeleteLocalObject() {
        // Removes the objects from the manager but leaves them in localObject, which CreateObject
        // clears on its next call.
        for (Object2D obj : localObject) {
            state.GetObjManager().Remove(obj);
        }
    }



    /**
     * Sceneのオブジェクトをすべて非表示にする
     */
    public void HideObjects() {
        synchronized (localObject) {
            for (Object2D obj : localObject) {
                obj.Hide();
            }
        }
    }


    /**
     * ステートのobjectManagerに追加する。
     * @param obj
     */
    protected void Add(Object2D obj) {
        // Holding the lock across both calls keeps the manager and the local set in step for
        // readers on other threads.
        synchronized (localObject) {
            ObjectManager objMgr = state.GetObjManager();
            objMgr.Add(obj);
            localObject.add(obj);
        }
    }

    /**
     * ステートのobjectManagerに追加する。
     * @param objects
     */
    protected void AddAll(Object2D ... objects) {
        // The varargs form wraps the array in a list and goes through the same locked path as the
        // collection form.
        AddAll(Arrays.asList(objects));
    }

    protected void AddAll(Collection<Object2D> objects) {
        synchronized (localObject) {
            ObjectManager objMgr = state.GetObjManager();
            objMgr.AddAll(objects);
            localObject.addAll(objects);
        }
    }



    /**
     * NULLを削除しようとしても、何もしない
     *
     * @param obj
     */
    protected void Remove(Object2D obj) {
        if (obj == null) {
            return;
        }
        synchronized (localObject) {
            ObjectManager objMgr = state.GetObjManager();
            objMgr.Remove(obj);
            localObject.remove(obj);
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }




    public boolean isObjectCreated() {
        return isObjectCreated;
    }
    public Object2D getStoredObject(final String name) {
        return state.getStoredObject(name);
    }

    /**
     * Default background music for every scene; InitializeObject plays whatever this method
     * returns.
     */
    public int getBGM() {
        return App.DefaultBGM;
    }

    /**
     * Delegates to the texture loader and returns its load result.
     */
    public boolean loadTexture() {
        return textureLoader.load();
    }

    public boolean isTextureLoaded() {
        // Checks TextureManager by image name on each call instead of using the loader's state, so
        // the result is true only when every required texture is registered.
        TextureMessage [] tex = GetRequiredTextures();
        TextureManager manager = TextureManager.getInstance();
        for(TextureMessage message: tex) {
            if (!manager.isTextureRegistered(message.imageName)) {
                return false;
            }
        }
        return true;
    }
}
