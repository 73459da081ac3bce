/*
 * Looks up one user by the ID stored on the Friend state, loads the leader thumbnails for that
 * result, and lists the matches in a scroll view. The loader calls the API only for a nonzero ID
 * and a non-empty result; otherwise it publishes an empty FriendListInfo. assign either shows a
 * "no match" dialog that returns to the ID search scene, or builds a FriendItem per user. Tapping
 * an item opens the request dialog unless the entry is the player or is both accepted and
 * proposed. OK sends the proposal on the game thread and, on success, returns to the ID search
 * scene.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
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
 * ユーザIDをもとに検索を実行する
 * 
 */
public class SearchList extends Scene {
	private FriendItem friendItem;
	private LayoutManager.Layout friendItemLayout;
	/**
	 * 検索結果の一覧を取得するためのAPI
	 */
	private final LoadOnce<FriendListInfo> friendListInfo = new LoadOnceFromApi<FriendListInfo>() {
		@Override
		protected void loader(GameApi gameApi) throws ApiException {
			// Written by SearchForm before it switches to this scene.
			long searchId = ((Friend) App.GetState()).getSearchId();
			// An ID of 0 skips the API call altogether.
			if (searchId == 0) {
				setResult(new FriendListInfo());
			} else {
				final FriendListInfo result = gameApi.GetFriendUserById(searchId);

				// An empty result publishes immediately, with no texture load.
				if (result.getInfo().size() == 0) {
					setResult(new FriendListInfo());
				} else {
					String[] files = DeckUtils.extractLeaderThumbnails(result.getInfo());

					// テクスチャをロードする
					TextureManager textureManager = TextureManager.getInstance();
					TextureMessage args = new TextureMessage(textureName, files);
					textureManager.DeleteTexture(textureName);
					// The result is published only from the load callback, so assign runs after
					// the thumbnails are ready.
					textureManager.LoadTextures(new Action.A0() {
						@Override
						public void Exec() {
							setResult(result);
						}
					}, args);
				}
			}
		}
	};
	
	/**
	 * Differs from RecommendedList's set name, so deleting this set by name leaves the other
	 * scene's thumbnails alone.
	 */
	public String textureName = "friend_search_id_set";
	private FriendInfo currentFriendInfo;

	public SearchList(String pageName, State context) {
		super(pageName, context);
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
		actionFactory.registerAction("show:p5-3-1_requestconfirm",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D object, Vector2 touchPos) {
						User currentUser = User.GetCurrentUser();
						FriendItem friendItem = (FriendItem) object;
						// Stored before the checks below, so the OK action sends the proposal to
						// the last tapped entry.
						currentFriendInfo = friendItem.getFriendInfo();

						// Tapping the player's own entry never opens the dialog.
						if (currentUser.getUserId() == currentFriendInfo.getUser()
								.getUserId()) {
							return true;
						}

						// An entry that is both accepted and proposed gets no dialog. Either flag
						// alone still opens it.
						if (currentFriendInfo.isAccepted() && currentFriendInfo.isProposed()) {
							return true;
						}

						// The dialog is fetched from the current state's stored objects and shown
						// directly.
						GuiDialog dialog = (GuiDialog) App.GetState()
								.getStoredObject("p5-3-1_requestconfirm");
						dialog.Show();
						return true;
					}
				});
		actionFactory.registerAction("ok:p5-3-1_requestconfirm",
				new GuiAction() {
					@Override
					public Boolean Exec(Object2D object, Vector2 touchPos) {
						// Cleared before queuing and set back in the finally block, whatever the
						// outcome.
						setLoaded(false);
						App.gameThread.Offer(new Runnable() {
							@Override
							public void run() {
								try {
									GameApi.GetInstance().FriendPropose(
											currentFriendInfo.getUser().getUserId());
									
									// A successful proposal leaves this scene for the ID search
									// scene.
									App.SetState("friend", "p5-3-3_idsearch2", null);
								} catch (ApiException e) {
									App.Exception(e);
								} catch (GameException e) {
									// フレンド枠が充足している場合
									if (e.getMessage().equals("MaxFriend")) {
										// For "MaxFriend" the player's own slots are full.
										// "MaxFriendOther", on the next branch, means the other
										// user's slots are full.
										CommonDialog.ShowDialog(
												"フレンド枠",
												"フレンド枠上限のため申請できません。\n"
														+ "フレンド枠はランクアップで解放することがあります",
												null);
									} else if (e.getMessage().equals("MaxFriendOther")) {
										CommonDialog.ShowDialog(
												"相手のフレンド枠いっぱい",
												"相手のフレンド枠がいっぱいのため承認できません。",
												null);
									}
								} finally {
									setLoaded(true);
								}
							}
						});
						GuiDialog dialog = (GuiDialog) App.GetState()
								.getStoredObject("p5-3-1_requestconfirm");
						// Closed as soon as the request is queued, before the game thread runs it.
						dialog.Close();
						return true;
					}
				});
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;

				// This layout is not created as part of the page. assign builds each item from the
				// page info of the same name.
				if (layout.getLayoutName().equals(
						"p5-3-4_idsearchresult2_item")) {
					return null;
				}

				return parent.Create(layout);
			}
		};
	}

	/**
	 * サーバから帰ってきたユーザの一覧をリストに展開する
	 */
	private void assign(FriendListInfo result) {
		// With no matches, closing the dialog returns to the ID search scene.
		if (result.getCount() == 0) {
			// 対象なし
			CommonDialog.ShowDialog("ユーザー検索",
					"指定の条件に一致するユーザは存在しません", new Action.A0() {
						@Override
						public void Exec() {
							App.SetState("friend", "p5-3-3_idsearch2", null);
						}
					});
		} else {
			// 展開処理

			LayoutManager layoutManager = LayoutManager.getInstance();

			// テクスチャ読み込み済み
			Object2DGroup scrollView = (Object2DGroup) getStoredObject("p5-3-4_idsearchresult2_scroll");
			// Cleared so that repeated loads do not stack items.
			scrollView.Clear();

			GridLayout gridLayout = new GridLayout(1, Friend.FRIEND_ITEM_DIFF,
					Vector2.Zero);
			LayoutManager.PageInfo pageInfo = layoutManager
					.getPage("p5-3-4_idsearchresult2_item");
			ObjectFactory objectFactory = getObjectFactory();
			// Fetched once and shared by every item, so all items open the same confirm handler.
			GuiAction requestAction = objectFactory.getAction(null,
					"show:p5-3-1_requestconfirm");

			for (FriendInfo friendInfo : result.getInfo()) {
				FriendItem friendItem = new FriendItem(friendInfo,
						pageInfo, objectFactory);
				friendItem.SetPos(gridLayout.getNextPos());
				friendItem.setLeaderCardTexture(textureName);
				friendItem.setRequestAction(requestAction);
				scrollView.Add(friendItem);
			}
		}
	}
}
