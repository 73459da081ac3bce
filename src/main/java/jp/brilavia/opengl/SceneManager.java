/*
 * Keeps the active Scene of a page and switches between scenes, creating each one through a
 * factory and caching it by name. A change to a different scene hides the old one at once and,
 * when a scene is already showing, swaps in the new one after a 1000-unit delay on the update
 * thread, during which further changes are ignored. Update then steps the active scene through
 * texture loading, object creation and layout initialization before it starts calling the scene's
 * own Update.
 */
package jp.brilavia.opengl;

import java.util.HashMap;
import java.util.Map;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;

/**
 * 現在の Scene を管理する
 */
public class SceneManager {

    private final Map<String, Scene> scenes = new HashMap<String, Scene>();
    /**
     * Volatile because the delayed swap task writes it on the update thread while Update and Draw
     * read it.
     */
    private volatile Scene m_Scene = null;
    private final String initial;
    private final Action.F1<Scene, String> sceneFactory;
    /**
     * Set only when a delayed swap is scheduled; used to ignore changes requested within 1000
     * units of it.
     */
    private long lastSceneChange;

    public SceneManager(String initialScene, Action.F1<Scene, String> sceneFactory) {
        assert initialScene != null;
        assert initialScene.length() > 0;

        this.initial = initialScene;
        this.sceneFactory = sceneFactory;
    }

    /**
     * シーンを変更する
     *
     * @param newSceneName
     *            null を渡すと initial のシーンに切り替わる
     */
    public void ChangeScene(String newSceneName) {
        ChangeScene(newSceneName, null);
    }

    /**
     * シーンを変更する
     *
     * @param newSceneName
     *            新しいシーン名. null を渡すと initial のシーンに切り替わる
     * @param param
     *            新しい {@link Scene} に渡される param
     */
    public synchronized void ChangeScene(String newSceneName, Object param) {

        // Example: a delayed swap scheduled at time 5000 makes any call before time 6000 return
        // without effect, since 5000 > time - 1000.
        if (lastSceneChange > App.getTime() - 1000) {
            return;
        }

        if (newSceneName == null) {
            newSceneName = initial;
        }

        Scene s = m_Scene;

        Log.d("SceneManager",
                "From:" + ((s == null) ? "" : s.getName()) + " -> " + newSceneName);

        // Re-requesting the active scene does not rebuild it; it only asks the scene to
        // reinitialize with the new param.
        if (s != null && s.getName().equals(newSceneName)) {
            // same scene
            // シーンのリセットのみ
            s.RequireReinitializeObject(param);
        } else {
            // 新しいシーンを用意
            Scene newScene = scenes.get(newSceneName);
            if (newScene == null) {
                newScene = sceneFactory.Exec(newSceneName);
                assert newScene != null;

                // Only scenes that allow caching are reused, and names containing "p3" are always
                // rebuilt by the factory.
                if (newScene.canCache() && !newSceneName.contains("p3")) {
                    scenes.put(newSceneName, newScene);
                }
            }

            // 古いシーンをけす
            if (s != null) {
                s.HideObjects();
            }

            // 新しいシーンをセットする
            newScene.RequireReinitializeObject(param);
            // With no scene yet, the new scene becomes active immediately and the old-scene delay
            // is skipped.
            if (m_Scene == null) {
                // シーンが割り当てられていないので、即 m_Scene へ
                m_Scene = newScene;
            } else {

                final Scene finalNewScene = newScene;
                if (s != null) {
                    // 前シーンが存在。遅延後に切り替える
                    lastSceneChange = App.getTime();
                    final Scene curScene = s;
                    // The hidden old scene stays active for 1000 units; then its objects are
                    // deleted and the new scene takes over.
                    App.updateThread.OfferDelayTask(1000, new Action.A0() {

                        @Override
                        public void Exec() {
                            curScene.DeleteObject();
                            m_Scene = finalNewScene;
                        }
                    });
                } else {
                    // 前シーンが存在が存在しないので、即切り替える
                    m_Scene = newScene;
                }
            }
        }
    }

    /**
     * Returns true only in a frame where the active scene itself was updated.
     */
    public boolean Update() {

        boolean canUpdate = false;

        if (m_Scene == null) {
            // With no active scene, ChangeScene assigns the initial scene immediately.
            ChangeScene(initial);
            // イレギュラーに来ることはありうる
        }

        // Each step waits for the previous one: objects are built only after textures load, and
        // Update runs only after layout initialization and loading finish.
        if (m_Scene.loadTexture()) {
            if (!m_Scene.isObjectCreated()) {
                if (!m_Scene.isTextureLoaded()) {
                    return canUpdate;
                }

                // テクスチャのロードが終わってからオブジェクトを生成する
                m_Scene.CreateObject();

            }

            if (m_Scene.isObjectCreated()) {

                if (!m_Scene.IsInitialized()) {
                    // レイアウトによる初期化
                    m_Scene.InitializeObject();
                    // Clears the app's resume flag once a scene has been laid out.
                    App.resumeFlag = false;
                }

                if (m_Scene.IsInitialized() && m_Scene.isLoaded()) {
                    // Update
                    m_Scene.Update();
                    canUpdate = true;
                }
            }
        }

        return canUpdate;
    }

    public void Draw(GLRenderer gl) {

        if (m_Scene != null) {
            m_Scene.Draw(gl);
        }
    }

    /**
     * 現在アクティブなScene を取得する
     *
     * @return 現在アクティブなScene
     */
    public Scene GetScene() {
        return m_Scene;
    }

    /**
     * On first use this creates the initial scene with param; later calls only ask the current
     * scene to reinitialize with it.
     */
    public synchronized void Init(Object param) {

        if (m_Scene == null) {
            ChangeScene(initial, param);
        } else {
            m_Scene.RequireReinitializeObject(param);
        }
    }

    /**
     * SceneBasedState.Draw uses this to choose between the scene and the loading display.
     */
    boolean canSceneDraw() {
        return m_Scene != null && m_Scene.isObjectCreated() && m_Scene.IsInitialized() && m_Scene.loadTexture();
    }
}
