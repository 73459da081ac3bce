package jp.ralvavex.puzzdex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.ExternalStringManager;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.ralvavex.puzzdex.common.Loading;
import jp.ralvavex.puzzdex.common.TouchTracker;
import jp.ralvavex.puzzdex.lib.GameApi;

/**
 * The launcher activity: starts the engine, holds the Android widgets drawn over the GL surface
 * (one EditText, one WebView) and posts notifications.
 */
public class MainActivity extends PaymentActivity {
	/** Medal counts on sale; button "geko"+n+"_buy", product id "medal"+n. */
	public static final int[] PAYMENT_ITEMS = { 1, 6, 12, 30, 60 };
	/** Price of each item of PAYMENT_ITEMS, in the same order. */
	public static final int[] PAYMENT_PRICES = { 100, 500, 1000, 2400, 4800 };
	/** Loop end of the placeholder background music, in milliseconds. */
	private static final int BGM_LOOP_END = 100;

	public boolean isLastPurchaseFinished = true;

	private EditText editText;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		App.SetActivity(this);
		App.InitThread();
		UIManager.Init();
		App.SetStateFactory(new AppStateFactory());
		App.exceptionHandler = new Action.A1<Throwable>() {
			@Override
			public void Exec(Throwable t) {
				ExceptionHandler(t);
			}
		};
		App.DefaultBGM = R.raw.bgm01_maintheme;
		App.TextSettings.typeface = Typeface.createFromAsset(getAssets(), "TT_Skip-B.ttf");
		GameConfig.Init(this);
		InitSound();
		for (int num : PAYMENT_ITEMS) {
			PaymentItem item = new PaymentItem();
			item.purchaseId = "medal" + num;
			items.add(item);
		}

		// The version and the server API must be there before PaymentActivity checks them.
		final CountDownLatch versionLoaded = new CountDownLatch(1);
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					InitJson.Init();
				} catch (ApiException e) {
					Log.e("MainActivity", e);
				} finally {
					versionLoaded.countDown();
				}
			}
		});
		App.gameThread.Start();
		try {
			versionLoaded.await();
		} catch (InterruptedException e) {
			Log.e("MainActivity", e);
		}

		super.onCreate(savedInstanceState);
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				TextureManager.Init();
				LayoutManager.Init();
				// The texts of the layouts take their words from the server's external strings.
				try {
					ExternalStringManager.Init(GameApi.GetInstance().GetExternalStrings());
				} catch (ApiException e) {
					Log.e("MainActivity", e);
				}
				try {
					getUserOperations().setTouchTracker(new TouchTracker());
				} catch (java.io.FileNotFoundException e) {
					Log.e("MainActivity", e);
				}
				App.SetState("topPage");
			}
		});
		InitOverlay();
	}

	/**
	 * Registers every sound effect, and the loop of every background music, of the raw resources.
	 */
	private void InitSound() {
		List<Integer> seList = new ArrayList<Integer>();
		List<Integer> bgmList = new ArrayList<Integer>();
		for (Field field : R.raw.class.getFields()) {
			try {
				(field.getName().startsWith("bgm") ? bgmList : seList).add(field.getInt(null));
			} catch (IllegalAccessException e) {
				Log.e("MainActivity", e);
			}
		}
		int[] ses = new int[seList.size()];
		for (int i = 0; i < ses.length; i++) {
			ses[i] = seList.get(i);
		}
		SoundManager.getInstance().init(this, ses);
		for (int bgm : bgmList) {
			SoundManager.getInstance().setBgmInfo(bgm, 0, BGM_LOOP_END);
		}
		ImageButton.tapSE = R.raw.se01_button_forward;
		GuiDialog.showSE = R.raw.se05_window_open;
		GuiDialog.closeSE = R.raw.se02_button_backwav;
	}

	private void InitOverlay() {
		editText = new EditText(this);
		editText.setVisibility(View.GONE);
		addContentView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.setVisibility(View.GONE);
		addContentView(webView, new FrameLayout.LayoutParams(0, 0));
	}

	@Override
	public String[] getDefaultTextureNames() {
		return new String[] { "splash_set" };
	}

	@Override
	public Object2D createLoading() {
		return new Loading();
	}

	@Override
	public Object2D createDarken() {
		try {
			Background darken = new Background(TextureManager.getInstance().getTexturePart("splash_set", "white"));
			darken.SetColorRGBA(0f, 0f, 0f, 0.5f);
			return darken;
		} catch (java.io.FileNotFoundException e) {
			Log.e("MainActivity", e);
			return null;
		}
	}

	public EditText GetEditText() {
		return editText;
	}

	public void ShowEditText(boolean show) {
		editText.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			editText.requestFocus();
		}
	}

	/**
	 * A new state leaves the page that laid the field or the web view over the screen: both are
	 * hidden, and the field is left empty and taking input for the next page that shows it.
	 */
	@Override
	public void onChangeState() {
		editText.setText("");
		editText.setEnabled(true);
		ShowEditText(false);
		ShowWebView(false);
	}

	public void ShowWebView(boolean show) {
		webView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void SetWebUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Lays the WebView over a rectangle given in GL coordinates.
	 */
	public void SetWebViewPosition(Rectangle glRect) {
		WindowMetrics metrics = getWindowMetrics();
		Vector2 pos = metrics.GLPos2DevicePixcel(glRect.p0.getX(), glRect.p0.getY());
		Vector2 size = metrics.GLSize2DevicePixcel(glRect.p1.getX() - glRect.p0.getX(), glRect.p1.getY() - glRect.p0.getY());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) size.getX(), (int) size.getY());
		params.leftMargin = (int) pos.getX();
		params.topMargin = (int) pos.getY();
		webView.setLayoutParams(params);
	}

	/**
	 * Registers for push messages; GCMIntentService sends the registration id to the server.
	 */
	public void InitGCM() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}

	/**
	 * Posts a push message as a notification.
	 */
	public static void onGCMMessage(Context context, String message) {
		sendNotify(context, 0, android.R.drawable.stat_notify_chat, message,
				context.getString(R.string.app_name), message, new Intent(context, MainActivity.class));
	}

	/**
	 * Receiver of an alarm that posts a notification with the texts of the subclass.
	 */
	public static abstract class Notifier extends BroadcastReceiver {
		public abstract String getTickerText();

		public abstract String getContentTitle();

		public abstract String getContentText();

		@Override
		public void onReceive(Context context, Intent intent) {
			sendNotify(context, 1, android.R.drawable.stat_notify_more, getTickerText(), getContentTitle(),
					getContentText(), new Intent(context, MainActivity.class));
		}
	}
}
