/*
 * Modal dialog group that stays inactive until Show and runs an animated open and close. Show
 * plays a bouncing fade, scale and move-in over five frames. Close clears pending input and plays
 * a three-frame shrink, then deactivates and calls onClose only once that animation finishes.
 * While active it draws a darkening overlay under its children, blocks scrolling on each update,
 * and consumes touches and taps, swallowing them during animation. Static helpers find a dialog by
 * its stored name, and doAction dispatches named actions from a map.
 */
package jp.brilavia.opengl.object;

import java.util.Map;

import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Scale;

public class GuiDialog extends Object2DGroup {
	
	/**
	 * Sound effect ids shared by every dialog; zero means no sound is played on show or close.
	 */
	public static int showSE = 0;
	
	public static int closeSE = 0;
	
	private Object2D darken;
	private static final int CLOSE_ANIM_FRAMES = 3;
	private static final int SHOW_ANIM_FRAMES = 5;	
	private final Animation animClose = Animation.Merge(
			new FadeAlpha(1, 0, CLOSE_ANIM_FRAMES),
			new Scale(1, 0, CLOSE_ANIM_FRAMES),
			new Move(Vector2.Zero, Const.SCREEN_CENTER, CLOSE_ANIM_FRAMES));
	private final Animation animShow = Animation.Merge(
			new FadeAlpha(0, 1, SHOW_ANIM_FRAMES),
			new Scale(0, 1, SHOW_ANIM_FRAMES),
			new Move(Const.SCREEN_CENTER, Vector2.Zero, SHOW_ANIM_FRAMES));
	
	private Map<String, GuiAction> actionMap;

	/**
	 * Both constructors start the dialog inactive, so Touch and Tap return false until Show is
	 * called.
	 */
	public GuiDialog(String pageName, ObjectFactory objectFactory, Map<String, GuiAction> actionMap) {
		super(LayoutManager.getInstance().getPage(pageName), objectFactory);
		this.actionMap = actionMap;
		darken = objectFactory.CreateDarken();
		SetActive(false);
	}
	
	public GuiDialog(LayoutManager.Layout layout, ObjectFactory objectFactory, Map<String, GuiAction> actionMap) {
		super(layout, objectFactory);
		this.actionMap = actionMap;
		darken = objectFactory.CreateDarken();
		SetActive(false);
	}
	
	public static GuiDialog ShowDialog(String dialogName) {
		GuiDialog dialog;
		Object2D object = App.GetState().getStoredObject(dialogName);
		if (object != null && object instanceof GuiDialog) {
			dialog = (GuiDialog) object;
			dialog.Show();
		} else {
			Log.w("storedObject", "Dialog not found:" + dialogName);
			dialog = null;
		}
		return dialog;
	}
	
	public static GuiDialog ShowDialog(String dialogName, Action.A0 onClose) {
		GuiDialog dialog = ShowDialog(dialogName);
		if (dialog != null) {
			dialog.onClose = onClose;
		}
		return dialog;
	}
	
	public static GuiDialog CloseDialog(String dialogName) {
		GuiDialog dialog;
		Object2D object = App.GetState().getStoredObject(dialogName);
		if (object != null && object instanceof GuiDialog) {
			dialog = (GuiDialog) object;
			dialog.Close();
		} else {
			Log.w("storedObject", "Dialog not found:" + dialogName);
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Returns false and logs when the name has no entry in the map.
	 */
	public Boolean doAction(String actionName, Object2D obj, Vector2 pos) {
		Boolean result;
		GuiAction action = actionMap.get(actionName);
		if (action != null) {
			result = action.Exec(obj, pos);
		} else {
			Log.d("GuiDialog", "Action not found for:" + actionName);
			result = false;
		}
		return result;
	}
	
	/**
	 * Alpha is zeroed before activating so the dialog starts transparent and the show animation
	 * fades it in.
	 */
	public void Show() {
		SetColorAlpha(0f);
		SetActive(true);
		if (showSE != 0) {
			SoundManager.getInstance().playSE(showSE);
		}
		if (onShow != null) {
			onShow.Exec();
		}
		animShow.setEase(Animation.EASING.EASE_OUT_BOUNCE);
		SetAnimation(animShow);
	}
	
	public void Close() {
		UserOperations userOperations = App.GetActivity().getUserOperations();
		userOperations.resetTapTrigger();
		userOperations.resetTouchTrigger();
		if (closeSE != 0) {
			SoundManager.getInstance().playSE(closeSE);
		}
		// The finish callback is replaced on every Close. Deactivation and onClose run only when
		// the three-frame animation ends, so the dialog stays active and keeps blocking scroll
		// until then.
		animClose.setOnFinish(new Action.A0() {
			
			@Override
			public void Exec() {
				SetActive(false);
				if (onClose != null) {
					onClose.Exec();
				}
			}
		});
		SetAnimation(animClose);
	}
	

	@Override
	public void Draw(GLRenderer renderer) {
		if (darken != null) {
			darken.Draw(renderer);
		}
		super.Draw(renderer);
	}

	public Action.A0 onClose;
	
	public Action.A0 onShow;
	
	@Override
	public void Update() {
		super.Update();
		// Scroll is blocked on every frame the dialog is active, including during the close
		// animation.
		if (IsActive()) {
			App.GetActivity().getUserOperations().blockScroll();
		}
	}

	@Override
	public boolean Touch(Vector2 pos) {
		boolean result;
		if (IsAnimation()) {
			result = true;
		} else if (!IsActive()) {
			result = false;
		} else {
			if (closeOnTouch) {
				// Touch cancels the coming tap before closing, while Tap closes directly; children
				// still receive the event after Close starts.
				App.GetActivity().getUserOperations().cancelNextTap();
				Close();
			}
			super.Touch(pos);
			result = true;
		}
		return result;
	}

	@Override
	public boolean Tap(Vector2 pos) {
		boolean result;
		if (IsAnimation()) {
			result = true;
		} else if (!IsActive()) {
			result = false;
		} else {
			if (closeOnTouch) {
				Close();
			}
			super.Tap(pos);
			result = true;
		}
		return result;
	}

	@Override
	public boolean IsContain(Vector2 pos) {
		// Ignores pos: an active, non-animating dialog counts as containing every point.
		return IsActive() && GetAnimation() == null;
	}

	private boolean closeOnTouch;
	
	
	/**
	 * @return the closeOnTouch
	 */
	public boolean isCloseOnTouch() {
		return closeOnTouch;
	}

	/**
	 * @param closeOnTouch the closeOnTouch to set
	 */
	public void setCloseOnTouch(boolean closeOnTouch) {
		this.closeOnTouch = closeOnTouch;
	}

	/**
	 * Replaces the whole action map with the factory's, dropping the one passed to the
	 * constructor.
	 */
	public void setActionFactory(ActionFactory actionFactory) {
		actionMap = actionFactory.getActionMap();
	}

}
