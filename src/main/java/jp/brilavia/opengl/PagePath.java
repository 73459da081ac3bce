/*
 * Parses and formats page paths of the form state/scene?param, which name a State, a Scene within
 * it and an optional parameter.
 */
package jp.brilavia.opengl;

public class PagePath {
    private String state;
    private String scene;
    private Object param;
    public PagePath(String state, String scene, Object param) {
        assert state!=null;
        assert state.length()>0;

        this.state = state;
        this.scene = scene;
        this.param = param;
    }

    /**
     * Leaves state, scene and param all null, so toString yields "null/null".
     */
    public PagePath() {
        state = null;
        scene = null;
    }

    /**
     * Only the first slash splits, so "game/list/top?id=3" gives state "game", scene "list/top"
     * and param "id=3", with param cut at the first '?'. A string with no slash throws. An empty
     * state such as "/top" trips the constructor asserts when assertions are enabled.
     */
    public static PagePath Parse(String strPath) {
        if (strPath == null) {
            throw new IllegalArgumentException("Failed to parse null.");
        }

        String[] path = strPath.split("/", 2);
        if (path.length != 2) {
            throw new IllegalArgumentException("Failed to parse:" + strPath);
        }
        String state = path[0];
        String scene = path[1];
        String param = null;
        if (scene.contains("?")) {
            int idx = scene.indexOf('?');
            param = scene.substring(idx + 1);
            scene = scene.substring(0, idx);
        }

        return new PagePath(state, scene, param);
    }

    public String getState() {
        return state;
    }

    public String getScene() {
        return scene;
    }

    public Object getParam() {
        return param;
    }

    /**
     * With a String param this writes back the same form that Parse reads; a null scene prints as
     * "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(state);
        sb.append("/");
        sb.append(scene);
        if (param != null) {
            sb.append("?");
            sb.append(param);
        }
        return sb.toString();
    }

}
