/*
 * Base type for scene objects: each instance gets a sequential integer ID at construction, and
 * that ID alone drives equality and hashing. Each instance also keeps an active flag, and
 * subclasses supply update, animation and draw behaviour. A static helper looks up a stored 2D
 * object by name in the current App state and sets its active flag.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.android.Log;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.anim.Animation;

public abstract class Object {
    public Object(boolean bActive) {
        m_bActive = bActive;
        // Pre-increment makes the first ID 1, and the counter is shared by every subclass, so IDs
        // follow construction order across all object types.
        objectLocalID = ++objectStaticID;
    }

    // オブジェクトの再生状態をセット
    public void SetActive(boolean bActive) {
        m_bActive = bActive;
    }

    // オブジェクトの再生状態を取得
    public boolean IsActive() {
        return m_bActive;
    }

    // オブジェクトID取得
    public int GetID() {
        return objectLocalID;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        // Equality ignores position, sprite and every other state and compares only the IDs, so
        // two objects are equal only when their IDs match.
        if (obj instanceof Object) {
            Object tmp = (Object)obj;
            return (tmp.GetID() == this.GetID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same ID as equals, which keeps hashed collections consistent.
        return new Integer(GetID()).hashCode();
    }

    //オブジェクトを非表示にする
    public void Hide() {
        SetActive(false);
    }

    // オブジェクトの再生状態をセット
    public static Object2D SetActive(String name, boolean val) {
        State state = App.GetState();
        if (state == null) {
            return null;
        }
        Object2D obj = state.getStoredObject(name);
        if (obj == null) {
            Log.w("storedObject", "Object not found:" + name);
        } else {
            obj.SetActive(val);
        }
        return obj;
    }

    // 更新
    public abstract void Update();

    // アニメーション
    public abstract void Animation();

    public abstract boolean IsAnimation();

    // 描画
    public abstract void Draw(GLRenderer renderer);

    public abstract void SetAnimation(Animation animation);

    // インスタンス i d
    private static int objectStaticID = 0;
    private final int objectLocalID;

    // 再生中フラグ
    private boolean m_bActive;
}
