/*
 * Drives the title screen as a state machine over Scene: a notice shows first, then the page waits
 * for the version, checks whether an update is required and logs in on the game thread, ending in
 * Ready, Tutorial, Error or Update. Update runs each frame, turns touches into scene moves and
 * calls UpdateSceneView whenever SetScene has raised sceneChanged. A touch in the lower right
 * corner instead opens a dialog where a code is typed and confirmed to move an account onto this
 * device. The sp:* actions registered in getObjectFactory carry that dialog flow.
 */
package jp.ralvavex.puzzdex.page;

import android.widget.EditText;

import java.util.Random;

import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.android.Device;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.AsyncCallback;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.Version;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.LoopScale;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class TopPage extends State {
	/**
	 * Static, so it outlives each TopPage instance: once the notice has been shown, later title
	 * pages skip straight to Loading.
	 */
	static boolean isAttentionView = false;
	/**
	 * SetScene is also called from tasks offered to App.gameThread, so scene and sceneChanged are
	 * volatile so that the thread running Update sees the change.
	 */
	private volatile boolean sceneChanged = false;
	private volatile Scene scene = Scene.Loading;

	private Static2DObject button;
	private Static2DObject image;

	/**
	 * Written by enterRebind and read by confirmRebind when the account move is sent.
	 */
	private String secretCode;

	/**
	 * Keeps the corner touch from opening dialog_secret again while it is open; cleared by
	 * closeRebind and confirmRebind.
	 */
	private boolean isDialogShown = false;

	/**
	 * Set once Ready or Tutorial is reached, after which touches stay live whatever the scene.
	 */
	private boolean isReadyFlag = false;
	

	/**
	 * Lets the title call play at most once per instance, in whichever of Ready or Tutorial comes
	 * first.
	 */
	private boolean isPlayVoice = true;

	/**
	 * App time at which the notice appeared; Update leaves Attention once 4000 ms have passed
	 * since then.
	 */
	private long attentionViewTimer = 0;
	/**
	 * When true, reaching Ready goes to the menu without waiting for a touch.
	 */
	private boolean directLogin;

	public TopPage(boolean directLogin) {
		super("p0_topPage", true);
		this.directLogin = directLogin;
		Log.d("TopPage.Trace","TopPage()");
		// Every page starts in Attention; UpdateSceneView turns it into Loading if the notice was
		// already shown.
		SetScene(Scene.Attention);
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		ObjectFactory parent = super.getObjectFactory();

		// アクションの登録
		ActionFactory actionFactory = parent.getActionFactory();

		// Reads the typed code and asks for confirmation.
		actionFactory.registerAction("sp:enter",new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D object, Vector2 point) {
				enterRebind();
				return true;
			}
		});

		// Closes the dialog that holds the pressed object and shows the text field again so input
		// can resume.
		actionFactory.registerAction("sp:cancel",new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D object, Vector2 point) {
				cancelRebind(object);
				return true;
			}
		});
		// Closes the dialog, hides the text field and allows the corner touch to open it again.
		actionFactory.registerAction("sp:close",new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D object, Vector2 point) {
				closeRebind(object);
				return true;
			}
		});
		actionFactory.registerAction("sp:confirm",new GuiAction() {
			
			@Override
			public Boolean Exec(Object2D object, Vector2 point) {
				// The move asks the server, so it runs on the game thread like Login.
				App.gameThread.Offer(new Runnable() {
					@Override
					public void run() {
						confirmRebind();
					}
				});
				return true;
			}
		});

		// Builds the page's special objects itself and hands every other layout to the parent
		// factory.
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				Object2D result = null;

				// ParentType をセット
				parent.context = context;

				String layoutName = layout.getLayoutName();

				// Layouts named button and image create no object here and return null.
				if(layoutName.equals("button")){
				}
				else if(layoutName.equals("image")){
				}
				else if(layoutName.equals("button2")){
					Static2DObject btn = new Static2DObject(layout,true);
					// The start button pulses and stays hidden until a scene that accepts touches
					// turns it on.
					btn.SetAnimation(new LoopScale(30L, 0.03f));
					button = btn;
					button.SetActive(false);
					button.SetPriority(3);
					result = button;
				}
				else if(layoutName.equals("image2")){
					ImageButton imageButton = new ImageButton(layout,new GuiAction() {
						
						@Override
						public Boolean Exec(Object2D object, Vector2 point) {
							return true;
						}
					});
					// The image is disabled and its action does nothing, so it only displays.
					imageButton.setEnabled(false);
					imageButton.SetColorRGBA(1, 1, 1, 1);
					image = imageButton;
					image.SetPriority(2);
					result = image;
				}
				else if(layoutName.equals("fadebg")){
					Static2DObject object = new Static2DObject(layout);
					result = object;
					// An opaque black cover, hidden until the notice is shown.
					object.SetColorRGBA(0, 0, 0, 1);
					object.SetPriority(14);
					object.SetActive(false);
				}
				else if(layoutName.equals("attention")){
					Static2DObject object = new Static2DObject(layout);
					result = object;
					// The notice fades in and sits at priority 15, one above the black cover's 14.
					object.SetAnimation(new FadeAlpha(0,1,20));
					object.SetPriority(15);
					object.SetActive(false);
				}
				else {
					result = parent.Create(layout);
				}
				return result;
			}
		};
	}

	/**
	 * Runs on the game thread. On success both code dialogs close and the title page is set again.
	 * On failure the server message picks the error text, and closing the error dialog also
	 * reloads the title page.
	 */
	private void confirmRebind() {
		try {
			Device.GetInstance().ChangeDevice(secretCode);
			GuiDialog.CloseDialog("dialog_secret");
			GuiDialog.CloseDialog("dialog_secret_confirm");
			App.SetState("topPage");
			isDialogShown = false;
		} catch (ApiException e) {
			if(e.getMessage().equals("Already registered.")){
				CommonDialog.ShowDialog("エラー", "一つの端末に引き継げるのは1ユーザまでです。", new Action.A0() {
					@Override
					public void Exec() {
						App.SetState("topPage");
					}
				});
			}
			else if(e.getMessage().equals("encedUid")){
				CommonDialog.ShowDialog("エラー", "不正な操作です。", new Action.A0() {
					@Override
					public void Exec() {
						App.SetState("topPage");
					}
				});
			}
			else if(e.getMessage().equals("authCode")){
				CommonDialog.ShowDialog("エラー", "不正な値です。もう一度コードを入力してください。", new Action.A0() {
					@Override
					public void Exec() {
						App.SetState("topPage");
					}
				});
			}
			else if(e.getMessage().equals("InvalidSecret")){
				CommonDialog.ShowDialog("エラー", "不正な値です。もう一度コードを入力してください。", new Action.A0() {
					@Override
					public void Exec() {
						App.SetState("topPage");
					}
				});
			}
			else {
				CommonDialog.ShowDialog("エラー", "エラーです。もう一度入力してください。", new Action.A0() {
					@Override
					public void Exec() {
						App.SetState("topPage");
					}
				});
			}
		}
		// Reached on both success and failure, so the corner touch works again afterwards.
		isDialogShown = false;
	}

	/**
	 * Used to leave the code flow entirely.
	 */
	private void closeRebind(Object2D object) {
		((GuiDialog) object.getParent()).Close();
		UIManager.Queue(new Runnable(){
			@Override
			public void run() {
				((MainActivity)App.GetActivity()).ShowEditText(false);
			}
		});
		isDialogShown = false;
	}

	private void cancelRebind(Object2D object) {
		((GuiDialog) object.getParent()).Close();
		UIManager.Queue(new Runnable(){
			@Override
			public void run() {
				((MainActivity)App.GetActivity()).ShowEditText(true);
			}
		});
	}

	/**
	 * The text is read before the field is hidden; it is kept in secretCode and echoed in
	 * txt_confirm so the user can check it before sp:confirm.
	 */
	private void enterRebind() {
		final MainActivity act = (MainActivity) App.GetActivity();
		final EditText text = act.GetEditText();
		
		final String secret = text.getText().toString();
		Object2D.SetActive("txt_error", false);
		UIManager.Queue(new Runnable(){
			@Override
			public void run() {
				act.ShowEditText(false);
			}
			
		});
		secretCode = secret;
		Text.SetText("txt_confirm", secretCode + " ですね。\nよろしいですか?");
		GuiDialog.ShowDialog("dialog_secret_confirm", null);
	}

	/**
	 * Runs on the game thread and reports only through SetScene, which Update picks up on the next
	 * frame. An unregistered device first gets an auth code, then the user logs in. A tutorial
	 * user, or a device the server does not know, goes to Tutorial; other users register push
	 * messaging and go to Ready.
	 */
	private void Login() {
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					Device device = Device.GetInstance();
					// デバイスが未登録の場合
					if (!device.IsRegistered()) {
						device.UpdateAuthCode();
					}
					User.Login();
					// The tutorial is chosen either by the placeholder name or by the user's
					// tutorial flag.
					if (User.GetCurrentUser().getName().equals("チュートリアル中")
							|| User.GetCurrentUser().isTutorial()
							) {
						SetScene(Scene.Tutorial);
					} else {

						MainActivity act = (MainActivity)App.GetActivity();
						act.InitGCM();

						SetScene(Scene.Ready);
					}

				} catch (ApiException e) {
					// A required version up shows a dialog whose button starts VersionUp; the
					// scene is left unchanged.
					if (e.getMessage().equals("RequireVersionUp")) {
						CommonDialog.ShowDialog("更新", "新しいバージョンがあります。\nGoogle Playで更新してください。",new Action.A0() {
							@Override
							public void Exec() {
								VersionUp();
							}
						});						
						return;
					}
					else{
						Log.e("Login", e);
						SetScene(Scene.Error);
						return;
					}
				}
					catch (GameException e) {
					// Both messages mean the device has no account yet, so the user is sent to the
					// tutorial.
					if (e.getMessage().equals(
							"Device Not registered. RegisterDevice first.")) {
						SetScene(Scene.Tutorial);
						return;
					} else if (e.getMessage().equals("Not Registered")) {
						SetScene(Scene.Tutorial);
						return;
					}
					else
					{
						Log.e("Exception", e);
						SetScene(Scene.Error);
						return;
					}
				}
					
				 catch (Throwable e) {
					// The message is compared with the constant first, so a null message falls
					// through to Error.
					if ("Invalid auth.".equals(e.getMessage())) {
						SetScene(Scene.Tutorial);
						return;
					}
					Log.e("Exception", e);
					SetScene(Scene.Error);
				}
					finally {
					// Keeps the splash for at least 2000 ms after start. For example, 500 ms
					// elapsed gives a 1500 ms delay, and 3000 ms elapsed gives max(0, -1000) = 0,
					// so the splash clears at once.
					long ms = Math.max(0, 2000 - (App.getTime() - App.getStartTime()));
					App.updateThread.OfferDelayTask(ms, new Action.A0() {
						@Override
						public void Exec() {
							App.GetActivity().GetRenderer().setSplash(null);
						}
					});
				}
			}
		});

	}

	@Override
	public void InitializeGL(GLRenderer renderer) {
		Log.d("TopPage.Trace","InitializeGL");
		super.InitializeGL(renderer);
		// New GL objects need their view rebuilt, so the current scene is replayed on the next
		// Update.
		sceneChanged = true;
		UIManager.Queue(new Runnable(){
			@Override
			public void run() {
				((MainActivity)App.GetActivity()).ShowEditText(false);
			}
			
		});
	}

	@Override
	public void InitializeData() {
		Log.d("TopPage.Trace","InitializeData");
		super.InitializeData();

		SoundManager.getInstance().playBGM(R.raw.bgm01_maintheme);

		// Re-issues the current scene so its view is applied to the freshly loaded data.
		SetScene(scene);
	}

	/**
	 * The effect depends on the scene. In Attention the touch skips the notice early, fading it
	 * out and leaving Loading.
	 */
	private boolean OnTouchButton() {
		switch (scene) {
		case Update:
			VersionUp();
			break;
		case Attention:
			// The notice object may be absent from the layout, so it is checked before it is
			// faded.
			if(getStoredObject("attention") != null){
				getStoredObject("attention").SetAnimation(new FadeAlpha(1,0,20));
			}
			Object2D.SetActive("fadebg", false);
			SetScene(Scene.Loading);
			break;
		case Ready:
			App.SetState("menu");
			break;
		case Tutorial:
			App.SetState("Tutorial", "tutorialScene_set",null);
			break;
		case Error:
			requireDataInitialize();
			break;
		}
		return true;
	}

	/**
	 * Hides the button so it can't be pressed twice. Only a failure of the update is reported, by
	 * moving to Error.
	 */
	private void VersionUp() {
		button.SetActive(false);
		OpenGLSurfaceActivity act = App.GetActivity();
			Version version = act.GetVersion();
			version.Update(new AsyncCallback<Void>() {
				@Override
				public void Finish(Void result) {
				}

				@Override
				public void Exception(java.lang.Exception e) {
					Log.e("Update", e);
					SetScene(Scene.Error);
				}
			});
	}

	@Override
	public void Update() {
		super.Update();
		final MainActivity act = (MainActivity)App.GetActivity();
		// Touch is handled during the notice, in Error and Update, or once Ready or Tutorial has
		// set isReadyFlag.
		// A touch with x > 288 and y > 1020 opens the code dialog instead of acting as the button.
		// isDialogShown keeps it from opening twice.
		if((scene == Scene.Attention) || (scene == Scene.Error) || (scene == Scene.Update) || isReadyFlag){
			if(App.GetActivity().getUserOperations().isTouchTrigger()){
				Vector2 pos = App.GetActivity().getUserOperations().getLastPos();
				if(pos.getX() > 288 && pos.getY() > 1020){
					if(!isDialogShown){
						UIManager.Queue(new Runnable(){
							@Override
							public void run() {
								act.ShowEditText(true);	
							}
							
						});
						GuiDialog.ShowDialog("dialog_secret");
						isDialogShown = true;
					}
				}
				else{
					OnTouchButton();
				}
			}
		}
		// Runs every frame, not just on change. Loading polls until the activity has a Version,
		// and Ready keeps the button and touch handling on.
		switch (scene) {
		case Loading:
			Version version = App.GetActivity().GetVersion();
			if (version != null) {
				SetScene(Scene.VersionLoaded);
			}
			break;
		case Ready:
			button.SetActive(true);
			isReadyFlag = true;
			break;

		case Error:
			button.SetActive(true);
			break;
		case NewDevice:
			button.SetActive(true);
			break;
		}

		// Views are rebuilt only after SetScene, and a case of UpdateSceneView that leaves
		// sceneChanged set is retried next frame.
		if (sceneChanged) {
			UpdateSceneView();
		}
		// The notice times out after 4000 ms with the same steps a touch takes in OnTouchButton.
		if(App.getTime() - attentionViewTimer >= 4000 && scene == Scene.Attention){
			if(getStoredObject("attention") != null){
				getStoredObject("attention").SetAnimation(new FadeAlpha(1,0,20));
			}
			Object2D.SetActive("fadebg", false);
			SetScene(Scene.Loading);
		}
		
	}

	@Override
	protected boolean OnBackKey() {
		UIManager.exitCheck();
		return true;
	}

	private void UpdateSceneView() {
		Log.d("TopPage.Trace","UpdateSceneView:"+scene.name());
		switch (scene) {
		case Loading:
			sceneChanged = false;
			button.SetActive(false);
			break;
		case Update:
			sceneChanged = false;
			VersionUp();
			break;
		case Attention:
			// Skips the notice if any earlier TopPage has already shown it.
			if(isAttentionView){
				SetScene(Scene.Loading);
				break;
			}
			// SetScene raises sceneChanged again, so it is cleared at the end of this case to
			// avoid replaying the notice.
			SetScene(Scene.Attention);
			isAttentionView = true;
			attentionViewTimer = App.getTime();
			Object2D.SetActive("fadebg", true);
			Object2D.SetActive("attention", true);
			sceneChanged = false;
			break;
		case VersionLoaded:
			// Until GL is ready, sceneChanged stays set and this case is retried each frame.
			if (isGLInitialized()) {
				sceneChanged = false;

				Version version = ShowVersion();

				// An update check goes before login, so an outdated app never logs in.
				if (version.IsRequiresVersionUp()) {
					SetScene(Scene.Update);
					break;
				}

				SetScene(Scene.LoggingIn);

				Login();
			}
			break;
		case NewDevice:
			sceneChanged = false;
			break;
		case Ready:
			sceneChanged = false;
			assert (User.GetCurrentUser() != null);
			User user = User.GetCurrentUser();
			if(isPlayVoice){
				// nextInt(2) returns 0 or 1, so each title call plays with equal chance; default
				// only shares case 0's code.
				int r = new Random(System.currentTimeMillis()).nextInt(2);
				switch (r) {
				default:
				case 0:
					isPlayVoice = false;
					SoundManager.getInstance().playSE(
							R.raw.se68_titlecall_index);
					break;
				case 1:
					isPlayVoice = false;
					SoundManager.getInstance().playSE(
							R.raw.se69_titlecall_mikoto);
					break;
				}
			}

			String userName = user.getName();
			Log.d("UserName",userName);
			ShowVersion();
			if(directLogin){
				App.SetState("menu");
			}
			
			break;
		case Tutorial:
			sceneChanged = false;
			// Enables touch handling, which lets the next tap open the tutorial through
			// OnTouchButton.
			isReadyFlag = true;
			if(!isPlayVoice){
			}
			else {
				int r = new Random(System.currentTimeMillis()).nextInt(2);
				switch (r) {
				default:
				case 0:
					isPlayVoice = false;
					SoundManager.getInstance().playSE(
							R.raw.se68_titlecall_index);
					break;
				case 1:
					isPlayVoice = false;
					SoundManager.getInstance().playSE(
							R.raw.se69_titlecall_mikoto);
					break;
				}
			}
			button.SetActive(true);
			break;
		case LoggingIn:
		default:
			sceneChanged = false;
			break;
		}
	}

	private Version ShowVersion() {
		Version version = App.GetActivity().GetVersion();
		return version;
	}

	public enum Scene {
		Attention,Loading, VersionLoaded, Update, NewDevice, Ready, Error, LoggingIn, Tutorial
	}

	/**
	 * Only records the scene and flags it. The view changes on the next Update, on whichever
	 * thread runs it.
	 */
	public void SetScene(Scene newScene) {
		Log.d("TopPage.Trace","SetScene:"+newScene.name());
		Log.d("Puz","setScene:"+newScene.name());
		scene = newScene;
		sceneChanged = true;
	}
}
