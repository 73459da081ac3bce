/*
 * Turns an image button into a Google sign-in control. Touching it starts a user-initiated sign-in
 * through the activity's game helper, and the button registers itself as that helper's listener. A
 * successful sign-in stores the auto-signin flag in GameConfig and then runs the onConnected
 * action, so a later construction with the flag set reconnects without a touch. SetOnTouch is
 * redirected to replace that success action, because the touch handler stays fixed to sign-in.
 */
package jp.brilavia.opengl.object;

import jp.brilavia.android.GoogleGameHelper;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.Vector2;

public class GoogleSigninButton extends ImageButton implements GoogleGameHelper.GameHelperListener {
	
	private GuiAction onConnected;

	public static final String GOOGLE_AUTO_SIGNIN = "GOOGLE_AUTO_SIGNIN";
	
	public GoogleSigninButton(LayoutManager.Layout layout, GuiAction onConnected) {
		super(layout, null);
		this.onConnected = onConnected;
		final GoogleGameHelper gameHelper = App.GetActivity().getGameHelper();
        gameHelper.setListener(this);
		// Calls the parent's SetOnTouch directly, because this class overrides it to change
		// onConnected instead.
		super.SetOnTouch(new GuiAction() {
				
				@Override
				public Boolean Exec(Object2D obj, Vector2 pos) {
					gameHelper.beginUserInitiatedSignIn();
					return true;
				}
			});
		if (canAutoSignin()) {
			gameHelper.reconnectClient();
		}
	}
	
	public static boolean canAutoSignin() {
		return GameConfig.Get(GOOGLE_AUTO_SIGNIN);
	}
	
	public static void UpdateEnable(String name) {
		OpenGLSurfaceActivity activity = App.GetActivity();
		GoogleGameHelper gameHelper = activity.getGameHelper();
		Object2D obj = App.GetState().getStoredObject(name);
		if (obj != null && obj instanceof IButton) {
			((IButton) obj).setEnabled(!gameHelper.isSignedIn() && !gameHelper.isConnecting());
		}
	}

	@Override
	public void SetOnTouch(GuiAction onTouch) {
		onConnected = onTouch;
	}

	@Override
	public void onSignInFailed() {
		// ログインに失敗した時
	}

	@Override
	public void onSignInSucceeded() {
		// ログインに成功した時
		GameConfig.Set(GOOGLE_AUTO_SIGNIN, true);
		if (onConnected != null) {
			onConnected.Exec(this, Vector2.Zero);
		}
	}

	public static void SignOut() {
		GameConfig.Set(GOOGLE_AUTO_SIGNIN, false);
	}
}
