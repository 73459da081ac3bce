/*
 * Marks touches: each Update moves it to the last touch position and makes it active only on
 * frames with a touch trigger, otherwise inactive.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.UserOperations;

public class TouchDebug extends Object2D {
    public TouchDebug() {
        super(true);
    }

    @Override
    public void Update() {
        final OpenGLSurfaceActivity act = App.GetActivity();
        final UserOperations userOperations = act.getUserOperations();
        if (userOperations.isTouchTrigger()) {
            SetPos(userOperations.getLastPos());
            SetActive(true);
        } else {
            SetActive(false);
        }
    }
}
