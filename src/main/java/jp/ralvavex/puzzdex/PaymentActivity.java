/*
 * Runs an in-app purchase screen on an OpenGL surface: the PaymentPage scene fetches a product
 * list from the game server, turns it into PaymentItem entries and image buttons, then sets up
 * IabHelper and queries purchases already owned. Tapping a product runs a server pre-check whose
 * returned value is passed as the payload to launchPurchaseFlow, and the purchase listener hands
 * the result through consumeHandler to consumeAsync. consumeAsync reports each purchase to the
 * server, retrying on a shared counter, and calls IabHelper's consume only when the reply matches
 * none of the known status words. The back button ends the activity through finishHandler with a
 * RESULT_OK intent.
 */
package jp.ralvavex.puzzdex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.lib.GameApiImpl;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.android.payment.IabHelper;
import jp.brilavia.android.payment.IabResult;
import jp.brilavia.android.payment.Inventory;
import jp.brilavia.android.payment.Purchase;
import jp.brilavia.core.Action;
import jp.brilavia.core.StringUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.Version;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;

import org.json.JSONObject;

public class PaymentActivity extends OpenGLSurfaceActivity {
	public static final String TAG = "dbg";
	public static final String PAYMENT_VERSION = "2";
	/**
	 * Created in PaymentPage.setList rather than in onCreate, and set back to null in onDestroy;
	 * every listener below checks it for null first, so callbacks that arrive after disposal are
	 * dropped.
	 */
	public IabHelper mHelper = null;
	/**
	 * Filled by setList from the server reply and read by TouchProc and the inventory listener to
	 * match layout names and product ids.
	 */
	protected List<PaymentItem> items = new ArrayList<PaymentItem>();

    private boolean IS_DEBUG	= true;	//＠＠＠ リリース時には必ずfalse

    @Override
	public Version GetVersion() { return InitJson.GetInstance(); }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GameApi.ActionLog("Trace", "onCreate", "");

		super.onCreate(savedInstanceState);

		// ウィンドウの設定
		InitWindow();

		App.SetActivity(this);
		InitGLES20();

		// The no-argument Handler binds to the Looper of the thread running onCreate, so both
		// handlers run their messages on that thread whatever thread sends them.
		finishHandler = new Handler(){	// 購入終了
			public void handleMessage(Message msg) {
				{
					Intent i = new Intent();
					i.putExtra("payment", true);
					setResult(Activity.RESULT_OK, i);
					finish();
				 }
			}
		};
		consumeHandler = new Handler(){
			public void handleMessage(Message msg) {
				consumeAsync((Purchase)msg.obj, false);
			}
		};

		// The two handlers are created before this check, so the back button and purchase handling
		// still have their handlers even after the alert.
		if(!App.CheckInitialized()){
			UIManager.Alert("データが見つかりません、アプリを終了して再起動してください");
			return;
		}
	}


	protected void ExceptionHandler(final Throwable t) {
		Log.e("ExceptionHandler", t.getMessage(), t);
		// Handler の登録
		App.updateThread.Offer(new Runnable(){ public void run(){
			String title = "エラーが発生しました";

			//Exceptionの種類からエラーメッセージを取得する
			Resources res = getResources();
			String message = t.getMessage();
			if(message == null) { message = ""; }
			// "a b c" => "error.abc"
			String resName = "error." + message.replace(" ", "");

			// getIdentifier returns 0 when no string resource has that name, which selects the
			// generic fallback text. For example, the message "Bad Request" looks up
			// "error.BadRequest".
			int resId = res.getIdentifier(resName, "string", getPackageName());
			String body;
			if(resId != 0){
				body = res.getString(resId);
			}else{
				body = "不明なエラー:" + message;
			}

			// Both branches send the app back to the "menu" state once the dialog is closed; only
			// the dialog type depends on whether the layout system is ready.
			if(LayoutManager.isInitialized()){
				jp.ralvavex.puzzdex.common.CommonDialog.ShowDialog(title, body,
					new Action.A0(){public void Exec(){
						App.SetState("menu");
				}});
			}else{
				UIManager.Alert(title, body, new Runnable(){public void run(){
					App.SetState("menu");
				}});
			}
		}	});
	}


	///////////////////////////////////////////////////////////////////////////////////
	private void InitWindow() {
		// Window 設定
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SetScreenOn(true);
		// requestWindowFeature has to run before any content view is set, so this method must stay
		// ahead of any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	// 購入処理
    public static final int RC_REQUEST = 10001;
    /**
     * One product row from the server list; imageName is also the layout name of its button, which
     * is how TouchProc maps a tap to a product.
     */
    static class PaymentItem{
    	String imageName;
    	String displayName;
    	String purchaseId;
    	int price;
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a helper the result is neither handled here nor passed to the superclass.
        if (mHelper == null) return;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onResume(){
		super.onResume();
		SoundManager.getInstance().replayBGM();
	}

	@Override
	public String getLaunchUri() {
		return null;
	}

	@Override
	public void onPause(){
		SoundManager.getInstance().stopBGM();
		super.onPause();
	}

	@Override
    public void onDestroy() {
        if (mHelper != null) {
        	mHelper.dispose();
        	mHelper = null;
        }
        super.onDestroy();
    }

    /******************************************
     *
     * 購入部分
     *
     ******************************************/
    public static class PaymentPage extends Scene {
    	private volatile PaymentActivity activity;
    	public PaymentPage(Menu menuButtons){
    		super("payment", menuButtons);
    	}

    	@Override
    	protected ObjectFactory getObjectFactory(){
			final ObjectFactory parent = super.getObjectFactory();
    		return new ObjectFactory(parent.getActionFactory()) {
    			@Override
    			public Object2D Create(final LayoutManager.Layout layout){
    				// The shared context is copied into the parent factory before every Create
    				// call, so layouts it builds see the current scene context.
    				parent.context = context;
    				final String layoutName = layout.getLayoutName();

    				if(isButtonName(layoutName))	// ここに屈指そ対象のボタン名を追加します
    					return new ImageButton(layout, new GuiAction() {
							public Boolean Exec(Object2D object, Vector2 pos) {
								return TouchProc(layoutName, (IButton)object, pos);
						}});
    				else
    					// デフォルトで指定されたレイアウトから生成する
    					return parent.Create(layout);
    			}
    		};
    	}

    	private boolean isButtonName(String layoutName){
    		// Matches "stone" anywhere in the name, so "stone3" and "mystones" both become
    		// buttons, while "back" needs an exact match.
    		return (layoutName.contains("stone")	// "stoneX" がボタンかどうか判定
    			|| layoutName.equals("back")
    		);
    	}

		@Override
		public void InitializeObject() {
			activity = (PaymentActivity)App.GetActivity();

			// リストの取得
			JSONObject responseJson = null;
			try {
				// On any exception responseJson stays null, and setList then closes the activity.
				responseJson = GameApi.GetInstance().GetPaymentListA(PaymentActivity.PAYMENT_VERSION);
			} catch (Exception ex) {
				UIManager.Alert("ネットワークに接続できません");
				if(activity.IS_DEBUG) Log.w(TAG, ex);
			}

			setList(responseJson);
			super.InitializeObject();
		}

		@Override
		public int getBGM()	{ return R.raw.bgm01_maintheme; }

		private void setList(JSONObject responseJson) {
			if (responseJson == null) {
				UIManager.Alert("通信エラーです");
				// Returning here skips the IabHelper setup, so mHelper stays null and product taps
				// are ignored.
				activity.finish();
				return;
			}
			if (!App.CheckInitialized()) {
				UIManager.Alert("データが見つかりません、アプリを終了して再起動してください");
				return;
			}

			try {
				// Keys are indexed from 0, so a paymentCount of 2 reads img0, disp0, pid0, price0
				// and then img1, disp1, pid1, price1.
				for (int i = 0, count = responseJson.getInt("paymentCount"); i < count; ++i) {
					PaymentItem pi = new PaymentItem();
					pi.imageName = responseJson.getString("img" + i);
					pi.displayName = responseJson.getString("disp" + i);
					pi.purchaseId = responseJson.getString("pid" + i);
					pi.price = responseJson.getInt("price" + i);
					activity.items.add(pi);
				}
			} catch (Exception ex) {
				// Items parsed before the failure stay in the list, and the helper setup below
				// still runs.
				UIManager.Alert("サーバー　エラー");
				if(activity.IS_DEBUG) Log.w(TAG, ex);
			}

			activity.mHelper = new IabHelper(activity);
			activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// On a failed setup no inventory query is made, and mSetupDone is what
					// TouchProc checks before starting a purchase.
					if (!result.isSuccess()) {
						return;
					}

					if (activity.mHelper != null) {
						activity.mHelper.queryInventoryAsync(activity.mGotInventoryListener);
					}
				}
			});
		}


    	protected Boolean TouchProc(String layoutName, IButton butten, Vector2 pos) {
			// The loop has no break, so every item whose imageName equals the tapped layout name
			// starts its own purchase flow.
			for (PaymentItem pi : activity.items)
			{
				if( layoutName.equals( pi.imageName ) )
				{
					// データバージョンチェック
					if(!App.CheckInitialized()){
						activity.alert("データが見つかりません、アプリを終了して再起動してください");
						return true;
					}

					// セットアップ未完了
					if(null == activity.mHelper || !activity.mHelper.mSetupDone) return true;
					// 事前チェック
					String extra;
					{
						GameApiImpl api = (GameApiImpl) GameApi.GetInstance();
						if (api == null) throw new RuntimeException("can't create game");	// 起こりえないはず

						try {
							JSONObject json = api.Get("/Payment/Check?dc=1&av=2&pid=1");
							// The "v" field of the check reply becomes the extra payload for
							// launchPurchaseFlow; any failure to fetch or read it stops the
							// purchase before the flow starts.
							extra = json.getString("v");
						} catch (Exception ex) {
							activity.alert("ネットワークに接続できません");
							if(activity.IS_DEBUG) Log.w(TAG, ex);
							return true;
						}
					}

					// 購入処理
					activity.mHelper.launchPurchaseFlow(activity, pi.purchaseId, RC_REQUEST,
							activity.mPurchaseFinishedListener, extra);
				}
			}

    		if( layoutName.equals( "back" ) )
    		{
    			Message msg = new Message();
    			activity.finishHandler.sendMessage(msg);
				return true;
    		}

    		// Every path returns true, including taps that match no item.
    		return true;
    	}
    }
    public IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			for (PaymentItem pi : items)
			{
				// Only products in the current item list are checked; each owned purchase found is
				// reported and consumed at once, with isOK false.
				Purchase purchaes = inventory.getPurchase(pi.purchaseId);
				if( purchaes == null ) continue;

				consumeAsync(purchaes, false);
			}
		}
	};
    protected volatile Handler consumeHandler;
    protected volatile Handler finishHandler;

	public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			Message msg = new Message();
			msg.obj = purchase;
			// Sent through the handler so that consumeAsync runs on the thread that created
			// consumeHandler rather than in the callback.
			consumeHandler.sendMessage(msg);
		}
	};

	public void consumeAsync(Purchase purchase, boolean isOK) {
		consumeAsync(purchase, isOK, 0);
	}
	/**
	 * count is one counter shared by every kind of retry. Network failures retry after 100 ms
	 * while count is at most 7, so the alert comes on the ninth failed call. "retry" replies retry
	 * at once until count passes 3, and "error" until count reaches 2. "completed" and "abort" end
	 * the call. Only a reply matching none of these four words reaches mHelper.consumeAsync.
	 */
	public void consumeAsync(Purchase purchase, boolean isOK, int count) {
		final String RETRY = "retry";
		final String COMPLETED = "completed";
		final String ERROR = "error";
		final String ABORT = "abort";

		// 短時間にたくさん呼んで残らないか
		String dtype;
		if(isOK) dtype = "1";	// 正常購入
		else dtype = "3";		// システムevent

		String v;
		GameApiImpl api = (GameApiImpl) GameApi.GetInstance();
		try {
			Properties prop = new Properties();
			prop.put("av", PaymentActivity.PAYMENT_VERSION);
			prop.put("cm", dtype);
			prop.put("d", purchase.getOriginalJson());
			prop.put("sig", purchase.getSignature());
			try {
				v = api.Post("/Payment/OrderA", prop).getString("v");
			} catch (Exception ex) {
				if(7 >= count) {
					// The sleep blocks whichever thread called consumeAsync; an
					// InterruptedException lands in the outer catch and is rethrown as a
					// RuntimeException.
					Thread.sleep(100);
					consumeAsync(purchase, isOK, count+1);
					return;
				}
				UIManager.Alert("ネットワークに接続できません");
				return;
			}

			if     (v.equals(RETRY)){
				// 3回で摂取できないくらいだと何かある
				if(3 < count) {
					// For a normal purchase whose count already passed 7 on earlier network
					// retries, a "retry" reply recurses again instead of alerting.
					if(isOK && 7 < count) {
						consumeAsync(purchase, isOK, count+1);
						return;
					}
					UIManager.Alert("サーバーエラーです");
					return;
				}
				consumeAsync(purchase, isOK, count+1);
				return;
			}else if(v.equals(ERROR)){
				if(1 < count) {
					UIManager.Alert("購入エラーです");
					return;
				}
				consumeAsync(purchase, isOK, count+1);
				return;
			}else if(v.equals(COMPLETED)){
				return;
			}else if(v.equals(ABORT)){
				UIManager.Alert("エラーが発生しました");
				return;
			}
		} catch (Exception ex) {
			if(IS_DEBUG) {}
			throw new RuntimeException(ex);
		}
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	}

	/**
	 * Joins the message and the stack trace with a newline; a null message shows up as the text
	 * "null".
	 */
	static String getStackTrace(Throwable ex) {
		return ex.getMessage() + "\n" + StringUtil.ToStackTraceString(ex);
	}

    void complain(String message) {
    	alert("Error: " + message);
    }

   void alert(String message) {
   }

   /**
    * Only failures are reported; a successful consume needs no further step here.
    */
   IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (!result.isSuccess()) {
				complain("Error while consuming: " + result);
			}
		}
	};
}
