/*
 * Runs a page whose content is split into named scenes, handing scene creation, switching,
 * updating and drawing to a SceneManager built in the constructor. Each frame, Update first
 * advances the page's own objects through State.Update and then the active scene, and Draw shows
 * the loading display until the scene can draw. InitializeGL must call sceneManager.Init before
 * asking for the current scene, so that the scene's required textures are kept when unused
 * textures are deleted.
 */
package jp.brilavia.opengl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;

/**
 * Scene をもつ State
 */
public class SceneBasedState extends State {

    /**
     * Delegates to the overridable CreateScene, so subclasses can supply their own Scene types;
     * field initializers run before the constructor body, so this factory is ready when the
     * SceneManager is built.
     */
    protected final Action.F1<Scene, String> sceneFactory = new Action.F1<Scene, String>() {// ファクトリ
        @Override
        public Scene Exec(String sceneName) {
            return CreateScene(sceneName);
        }
    };
    protected final SceneManager sceneManager;// SceneManager

    protected Object param = null;

    public SceneBasedState(String pageName, String initialScene, Object param) {
        super(pageName);
        this.param = param;

        sceneManager = new SceneManager(initialScene, sceneFactory);
    }

    public SceneBasedState(String pageName, String initialScene) {
        this(pageName, initialScene, null);
    }

    @Override
    public void InitializeGL(GLRenderer renderer) {

        // The kept-texture set is the union of the page's server textures, its asset textures and
        // the active scene's required textures.
        TextureMessage[] serverTextures = UsingServerTexture();
        Collection<String> textures = getTextureNames(serverTextures);

        String[] useTextures = UsingTexture();
        if (useTextures != null) {
            textures.addAll(Arrays.asList(useTextures));
        }

        // シーンが read textureを追加する必要がある場合への対応
        sceneManager.Init(param);
        // Init has just ensured a scene exists, so its textures are known here.
        Scene curScene = sceneManager.GetScene();
        if (curScene != null) {
            Collection<String> sceneTextures = getTextureNames(curScene.GetRequiredTextures());
            textures.addAll(sceneTextures);

        }

        // Unneeded textures are released before super.InitializeGL starts loading this page's
        // textures.
        TextureManager.getInstance().DeleteExcept(textures);

        super.InitializeGL(renderer);
    }

    private Collection<String> getTextureNames(TextureMessage[] messages) {
        // A null array gives an empty ArrayList, so InitializeGL can always call addAll on the
        // result.
        return (messages != null) ? new ArrayUtil.Converter<TextureMessage, String>(messages).Select(
                new Action.F1<String, TextureMessage>() {
                    @Override
                    public String Exec(TextureMessage obj) {
                        return obj.imageName;
                    }
                }).GetTarget() : new ArrayList<String>();
    }

    /**
     * Sceneを生成する<br>
     * サブクラスで新たにSceneがあった場合は、サブクラスでオーバライド
     *
     * @param newSceneName
     *            生成するSceneの名前
     * @return 生成されたインスタンス
     */
    protected Scene CreateScene(String newSceneName) {
        // Any playing voice is stopped whenever a new scene instance is built.
        SoundManager.getInstance().stopVoice();
        return new Scene(newSceneName, this);
    }

    /**
     * Scene を変更
     *
     * 引数を null にすると"initial"のシーンに切り替える
     *
     * @param newSceneName
     *            新しいシーン名
     */
    public void ChangeScene(String newSceneName) {
        ChangeScene(newSceneName, null);
    }

    /**
     * Scene を変更
     *
     * 引数を null にすると"initial"のシーンに切り替える
     *
     * @param newSceneName
     *            新しいシーン名
     */
    public void ChangeScene(String newSceneName, Object param) {
        // The voice is stopped even if SceneManager later ignores the change because another
        // change happened too recently.
        SoundManager.getInstance().stopVoice();
        sceneManager.ChangeScene(newSceneName, param);
    }

    @Override
    protected boolean OnBackKey() {
        // Returning true makes State.Update clear the back trigger, so the switch to the menu
        // state is requested only once per press.
        App.SetState("menu");
        return true;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    @Override
    public void Update() {
        super.Update();

        // False means the scene is not ready or did not update this frame, so the loading
        // animation keeps running.
        boolean isActiveSceneCreated = sceneManager.Update();
        if (!isActiveSceneCreated) {
            GetObjManager().UpdateLoading();
        }
    }

    @Override
    public void Draw(GLRenderer gl) {

        if (!sceneManager.canSceneDraw()) {
            GetObjManager().DrawLoading(gl);
        } else {
            // Page objects are drawn first and the scene after them, so scene objects appear on
            // top.
            super.Draw(gl);

            sceneManager.Draw(gl);
        }
    }
}
