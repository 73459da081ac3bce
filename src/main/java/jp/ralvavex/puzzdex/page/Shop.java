/*
 * Shop page state. It builds the coin shop scene, web dialogs for two content pages and the
 * card-limit expansion button, and provides static helpers that other screens can call.
 * createBuyButtons starts billing setup with an inventory query and wires each payment item's
 * button to a server check followed by the purchase flow, guarded by a shared trigger. Expansion
 * starts at the extend button, which draws a nonce and shows the confirmation dialog; sp:expand
 * then passes that nonce to Expand, which calls the server and shows the limit before and after.
 * The age-choice actions set limit, which getLimit returns.
 */
package jp.ralvavex.puzzdex.page;

import java.security.SecureRandom;

import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.WebViewDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.menuscene.ShopScene;
import jp.brilavia.android.Log;
import jp.brilavia.android.payment.IabHelper;
import jp.brilavia.android.payment.IabResult;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.Trigger;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

import org.json.JSONObject;

public class Shop extends Menu {
	/** Base URL of the shop's legal pages, set by the system property puzzdex.web. */
	private static final String WEB_URL = System.getProperty("puzzdex.web", "http://shop.example/");

	public Shop(String scene) {
		super("shop", scene);
	}

	/**
	 * Stays -1 until an age action runs: sp:o20 sets it to Integer.MAX_VALUE, while sp:u16 and
	 * sp:u20 set it later to their cap minus the monthly amount.
	 */
	private int limit = -1;

	/**
	 * Shows a dialog whose action moves to the coin shop scene; Expand calls it when the server
	 * error message is ShortOfStone.
	 */
	public static void ShortOfStone() {
		CommonDialog.ShowDialog("確認",
			"ゲコ太メダルが足りません。",new Action.A0()
			{@Override
			public void Exec() {
				App.SetState("shop", "p8_coin", null);}
//				p8	アイテム購入(p8_coin)
			}
		);
	}

	/**
	 * 購入ボタンを初期化して返す
	 * @param purchaseTrigger 購入処理中フラグ
	 * @param afterPurchase 購入処理後に実行する処理
	 * @return 購入ボタンの配列
	 */
	public static IButton[] createBuyButtons(final Trigger purchaseTrigger, final Action.A0 afterPurchase) {

		// 初期化
		final MainActivity activity = ((MainActivity) App.GetActivity());
		// 購入アイテム数
		int[] nums = MainActivity.PAYMENT_ITEMS;

		// One button per entry of PAYMENT_ITEMS, in the same order.
		final IButton[] buttons = new IButton[nums.length];

		// ヘルパを生成する
		activity.mHelper = new IabHelper(activity);
		// セットアップ処理
		activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			/**
			 * セットアップ完了後のコールバック
			 * @param result セットアップ結果
			 */
			@Override
			public void onIabSetupFinished(IabResult result) {
				// On setup failure only a log entry is written and no inventory is queried.
				if (!result.isSuccess()) {
					Log.e("Shop", result.getMessage());
					// エラー時処理
					return;
				}
				// The helper field may have been cleared by the time this callback runs; the query
				// is skipped in that case.
				if (activity.mHelper == null) {
					return;
				}

				// 在庫リストを取得する
				try {
					activity.mHelper.queryInventoryAsync(activity.mGotInventoryListener);
				} catch (IllegalStateException e) {
					Log.e("Shop", e);
				}
			}
		});

		// ボタンの初期化（押下可否）
		for (int i = 0; i < nums.length; i++) {
			final int num = nums[i];
			// Example: an item count of 50 maps to button "geko50_buy" and to product id
			// "medal50".
			String btnName = "geko" + num + "_buy";
			buttons[i] = (IButton)App.GetState().getStoredObject(btnName);
			if (buttons[i] == null) {
				Log.e("Shop", "ButtonNotFound:" + btnName);
			}
			GuiAction action = new GuiAction() {
				@Override
				public Boolean Exec(Object2D sender, Vector2 position) {
					// While a purchase is in progress, further taps on any button sharing this
					// trigger are ignored; the trigger is cleared only in the finally block below.
					if (purchaseTrigger.on()) {
						return true;
					}

					purchaseTrigger.set(true);
					App.gameThread.Offer(new Runnable() {
						@Override
						public void run() {
							try {
								((MainActivity) App.GetActivity()).isLastPurchaseFinished = false;
								// The server check returns a JSON object whose "v" string is
								// passed to the purchase flow as its extra payload.
								JSONObject jsonObject = GameApi.GetInstance().CheckPayment("medal" + num);
								Log.w("payment", "response: " + jsonObject.toString());
								String val = jsonObject.getString("v");
								activity.mHelper.launchPurchaseFlow(
										activity,
										"medal" + num,
										10001,
										activity.mPurchaseFinishedListener,
										val);
							} catch (Exception e) {
								// Any failure, including a missing "v" key, shows an alert; the
								// finally block still runs after this return.
								UIManager.Alert("購入に失敗しました。時間をおいてから再度お試しください。");
								return;
							} finally {
								// After 100 ms the header user data is refreshed; only then does
								// afterPurchase run and the trigger get released, on success and
								// on failure alike.
								App.updateThread.OfferDelayTask(100L, new Action.A0() {
									@Override
									public void Exec() {
										MypageHeader.UpdateUser(new Action.A0() {
											@Override
											public void Exec() {
												if (afterPurchase != null) {
													afterPurchase.Exec();
												}
												purchaseTrigger.set(false);
											}
										});
									}
								});
							}
						}
					});
					return true;
				}
			};
			buttons[i].SetOnTouch(action);
			// Every button starts disabled; this method never enables them.
			buttons[i].setEnabled(false);
		}

		return buttons;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Scene CreateScene(String newSceneName) {
		return newSceneName.equals("p8_coin") ? new ShopScene(this) : super.CreateScene(newSceneName);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();
		// Closes the dialog that contains the tapped object and expands using the nonce drawn when
		// the extend button was tapped; closing the done dialog moves to the coin scene.
		actionFactory.registerAction("sp:expand", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 pos) {
				GuiDialog dialog = (GuiDialog)obj.getParent();
				dialog.Close();
				Shop.Expand(nonce, GetObjManager(), new Action.A0() {
					public void Exec() {
						App.SetState("shop", "p8_coin", null);} } );
				return true;
			}
		});
		actionFactory.registerAction("sp:u16", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 pos) {
				// The cap is 5000 for sp:u16 and 20000 for sp:u20; both actions then show the same
				// under-20 dialog.
				CalcLimitation(5000);
				GuiDialog dialog = (GuiDialog)obj.getParent();
				dialog.Close();
				GuiDialog.ShowDialog("p8-6-1_under20", null);
				return true;
			}
		});
		actionFactory.registerAction("sp:u20", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 pos) {
				CalcLimitation(20000);
				GuiDialog dialog = (GuiDialog)obj.getParent();
				dialog.Close();
				GuiDialog.ShowDialog("p8-6-1_under20", null);
				return true;
			}
		});
		actionFactory.registerAction("sp:o20", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 pos) {
				limit = Integer.MAX_VALUE;
				GuiDialog dialog = (GuiDialog)obj.getParent();
				dialog.Close();
				return true;
			}
		});
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;

				Object2D d;
				String name = layout.getLayoutName();
				if (name.equals("p8-4_kessai")) {
					d = new WebViewDialog(layout, context, CreateDialogActionMap(layout, context),
							WEB_URL + "Contents/kessai.html");
				} else if (name.equals("p8-5_tokusho")) {
					d = new WebViewDialog(layout, context, CreateDialogActionMap(layout, context),
							WEB_URL + "Contents/tokusho.html");
				} else if (name.equals("btn_coin_extend")) {
					d = new ImageButton(layout, new GuiAction() {
						@Override
						public Boolean Exec(Object2D sender, Vector2 position) {
							// A fresh nonce is drawn on each tap of the extend button, and
							// sp:expand sends this value.
							nonce = "" + (new SecureRandom()).nextInt();
							GuiDialog.ShowDialog("p8-2_expand", null);
							return true;
						}
					});
				} else {
					d = parent.Create(layout);
				}
				return d;
			}
		};
	}

	private String nonce;

	private void CalcLimitation(final int max) {
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				int account = api.MonthlyAccount();
				// Example: max 5000 with a monthly account of 1200 gives a limit of 3800; the
				// value is written only when the task finishes, so getLimit can return the earlier
				// value until then.
				limit = max - account;
			}
		});
	}


	public static void Expand(final String nonce, final ObjectManager objectManager, final Action.A0 onClose) {
		// The loading indicator stays on until the request fails or the refresh after success
		// completes.
		objectManager.ShowLoading(true);
		MypageHeader.UpdateUser(new Action.A0() {
			@Override
			public void Exec() {
				App.gameThread.Offer(new Runnable() {
					@Override
					public void run() {
						// Read before the request so that the done message can show the old limit.
						final int before = User.GetCurrentUser().getUserStatus().getCardLimit();
						try {
							GameApi.GetInstance().Expand(nonce);
						} catch (ApiException e) {
							objectManager.ShowLoading(false);
							// A ShortOfStone message gets the shop dialog; any other API error
							// goes to App.Exception.
							if (e.getMessage().equals("ShortOfStone")) {
								ShortOfStone();
							} else {
								App.Exception(e);
							}
							return;
						}
						// The loading indicator is hidden and the done dialog shown once the
						// request succeeds and the user has been refreshed.
						MypageHeader.UpdateUser(new Action.A0() {
							@Override
							public void Exec() {
								objectManager.ShowLoading(false);
								// The new limit is computed as before plus 5, not read from the
								// refreshed user: before 100 gives 105.
								int after  = before + 5;
								String msg = String.format(App.GetActivity().getString(jp.ralvavex.puzzdex.R.string.p821_expand_done_confirm_text), before, after);
								Text.SetText("confirm_text", msg);
								GuiDialog.ShowDialog("p8-2-1_expand_done", onClose);
							}
						});
					}
				});
			}
		});
	}

	public int getLimit() {
		return limit;
	}


}
