/*
 * Fetches a list of recommended users from the game API once, loads their leader thumbnails into
 * one texture set, and fills a scroll view with one FriendItem per user. The constructor registers
 * the loader and makes assign its completion callback. getObjectFactory holds back the item layout
 * so assign can build every item from it, and it registers the two actions behind the request
 * dialog. Tapping an item stores its FriendInfo in currentFriendInfo, and doRequest reads that
 * field later on the game thread when the dialog's OK is pressed.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;

/**
 * おすすめのユーザを検索する
 * 
 */
public class RecommendedList extends Scene {
	/**
	 * 各おすすめユーザのカードリストを表示する際の間隔
	 */
	private static final MutableVector2 FRIEND_ITEM_DIFF = new MutableVector2(
			0, 114);
	/**
	 * おすすめユーザのカードリストを表示するTextureのid
	 */
	public String textureName = "friend_search_set";
	/**
	 * Set only when the factory is asked to create "p5-3_search2_item"; assign passes it to each
	 * FriendItem, so it must be set before results arrive.
	 */
	private LayoutManager.Layout layoutItem;
	/**
	 * 検索結果の一覧を取得するためのAPI
	 */
	private final LoadOnceFromApi<FriendListInfo> friendListInfo = new LoadOnceFromApi<FriendListInfo>() {
		@Override
		protected void loader(GameApi gameApi) throws ApiException {
			final FriendListInfo result = gameApi.GetRecommendedList(1, 3, 0,
					false);

			// When there are thumbnails, the result is published only from the texture-load
			// callback, so assign never binds items to a texture set that has not finished
			// loading.
			String[] files = DeckUtils.extractLeaderThumbnails(result.getInfo());
			if (files.length > 0) {

				// テクスチャをロードする
				TextureManager textureManager = TextureManager.getInstance();
				TextureMessage args = new TextureMessage(textureName, files);
				// The old set under the same name is dropped first, so a reload replaces the
				// previous thumbnails instead of keeping them.
				textureManager.DeleteTexture(textureName);
				textureManager.LoadTexturesDirect(new Action.A0() {
					@Override
					public void Exec() {
						setResult(result);
					}
				}, args);
			} else {
				setResult(result);
			}
		}
	};
	private FriendInfo currentFriendInfo;

	public RecommendedList(String pageName, State context) {
		super(pageName, context);
		// assign runs on each completed load and rebuilds the list from that result.
		friendListInfo.setOnLoaded(new Action.A1<FriendListInfo>() {
			@Override
			public void Exec(FriendListInfo param) {
				assign(param);
			}
		});
		addToLoad(friendListInfo);
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		if (!IsInitialized()) {

		}
	}

	@SuppressWarnings("serial")
	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();
		// フレンド申請の確認画面を開く
		actionFactory.registerAction("show:p5-3-1_requestconfirm",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D object, Vector2 touchPos) {
						confirmRequest((FriendItem) object);
						return true;
					}
				});
		actionFactory.registerAction("ok:p5-3-1_requestconfirm",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D object, Vector2 touchPos) {
						doRequest();
						return true;
					}
				});
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Copies this scene's state into the parent factory before delegating, so objects
				// the parent creates belong to this scene.
				parent.context = context;

				// The item layout is kept as a template rather than instantiated here. Returning
				// null means no stray item object is created from the page layout.
				if (layout.getLayoutName().equals("p5-3_search2_item")) {
					// フレンドリクエスト用の部品のレイアウトをもっておく
					layoutItem = layout;
					return null;
				} else {
					return parent.Create(layout);
				}
			}
		};
	}

	/**
	 * ユーザの申請を確認するダイアログを開く
	 * 
	 * @param friendItem 申請先のユーザの項目
	 */
	private void confirmRequest(FriendItem friendItem) {
		// Saved for doRequest, because the OK action on the dialog receives the dialog button, not
		// the list item.
		this.currentFriendInfo = friendItem.getFriendInfo();
		GuiDialog.ShowDialog("p5-3-1_requestconfirm");
	}

	/**
	 * フレンド申請をする
	 */
	private void doRequest() {
		// The page is marked not loaded until the request on the game thread ends. The finally
		// block restores it on success or failure. Any game error opens a dialog.
		setLoaded(false);
		// Offer only queues the request, so this method returns before the proposal is sent.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					GameApi.GetInstance().FriendPropose(
							currentFriendInfo.getUser().getUserId());

					// リロード
					RequireReinitializeObject(null);
				} catch (ApiException e) {
					App.Exception(e);
				} catch (GameException e) {
					// フレンド枠が充足している場合
					if ("MaxFriend".equals(e.getMessage())) {
						// This title and text are shown only for the "MaxFriend" message. Any
						// other GameException gets the generic failure dialog on the next branch.
						CommonDialog.ShowDialog("フレンド枠上限",
								"フレンド枠が上限のため申請できません。\n"
										+ "フレンド枠はランクアップで解放することがあります",
								null);
					} else {
						CommonDialog.ShowDialog("エラー",
								"フレンド申請に失敗しました", null);
					}
				} finally {
					setLoaded(true);
				}
			}
		});
		// The dialog closes right away, while the queued request may still be running.
		GuiDialog.CloseDialog("p5-3-1_requestconfirm");
	}

	/**
	 * サーバから帰ってきたユーザの一覧をリストに展開する
	 */
	private void assign(FriendListInfo result) {
		Object2DGroup scrollView = (Object2DGroup) getStoredObject("p5-3_search2_scroll");
		// Clearing first stops a reload from appending a second copy of every user.
		scrollView.Clear();

		// テクスチャ読み込み済み
		GridLayout gridLayout = new GridLayout(1, FRIEND_ITEM_DIFF,
				Vector2.Zero);

		// Each item takes the next position from gridLayout, which is built from the (0, 114) step
		// and a zero origin.
		for (FriendInfo friendInfo : result.getInfo()) {
			FriendItem friendItem = new FriendItem(friendInfo,
					layoutItem, getObjectFactory());
			friendItem.SetPos(gridLayout.getNextPos());
			// The confirm action is looked up on each tap from a fresh factory, and that factory
			// call registers both actions again.
			friendItem.setRequestAction(new GuiAction() {
				@Override
				public Boolean Exec(Object2D object, Vector2 touchPos) {
					return getObjectFactory().getAction(null,
							"show:p5-3-1_requestconfirm").Exec(
							object, touchPos);
				}
			});
			// Every item draws from the single texture set that the loader filled.
			friendItem.setLeaderCardTexture(textureName);
			scrollView.Add(friendItem);
		}
	}
}
