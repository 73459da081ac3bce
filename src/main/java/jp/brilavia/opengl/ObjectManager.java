/*
 * Owns one ObjectContainer and drives it each frame. Update checks animation completion, updates
 * the objects and applies queued changes, then passes any pending touch and tap to the container
 * at the touch start position. Draw advances animations before drawing. The loading object is
 * fetched from the renderer and handled apart from the container.
 */
package jp.brilavia.opengl;

import java.util.Collection;

import jp.ralvavex.puzzdex.common.TouchTracker;
import jp.brilavia.opengl.object.Object2D;

public class ObjectManager {

	private final ObjectContainer objectContainer = new ObjectContainer();

	public ObjectManager() {
		// The touch tracker is inserted directly rather than queued, so it is in the container
		// before the first Update.
		TouchTracker touchTracker = App.GetActivity().getUserOperations().getTouchTracker();
		if(touchTracker != null)
			objectContainer.addDirect(touchTracker);
	}

	public void Update() {
		objectContainer.checkAnimationFinished();
		objectContainer.Update();

		final OpenGLSurfaceActivity act = App.GetActivity();
		final UserOperations userOperations = act.getUserOperations();

		// A trigger is reset only when a listener consumed it, so an unhandled touch or tap stays
		// pending.
		if(userOperations.isTouchTrigger())
			if(objectContainer.Touch(userOperations.getStartPos()))
				userOperations.resetTouchTrigger();
		if(userOperations.isTapTrigger())
			if(objectContainer.Tap(userOperations.getStartPos())) {
				userOperations.resetTapTrigger();
			}
	}

	public void Draw(final GLRenderer renderer) {
		objectContainer.Animation();
		objectContainer.Draw(renderer);
	}

	private Object2D GetLoading() {
		return App.GetActivity().GetRenderer().getLoading();
	}

	public void ShowLoading(final boolean b) {
		final Object2D loading = GetLoading();

		if(loading != null)
			loading.SetActive(b);
	}

	public void UpdateLoading() {
		final Object2D loading = GetLoading();

		if(loading != null)
			loading.Update();
	}

	public void DrawLoading(final GLRenderer renderer) {
		final Object2D loading = GetLoading();

		if(loading != null)
			loading.Draw(renderer);
	}

	public void AddAll(Collection<Object2D> objects) {
		objectContainer.AddAll(objects);
	}

	public void Add(Object2D object) {
		objectContainer.Add(object);
	}

	public void Remove(Object2D object) {
		objectContainer.Remove(object);
	}

}
