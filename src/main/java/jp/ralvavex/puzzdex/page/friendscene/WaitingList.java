/*
 * Shows the player's friend request list in a scroll group, fetched once through the API together
 * with the leaders' thumbnail textures. Each item's approve and cancel buttons record the chosen
 * friend and open a confirmation dialog. The dialog's OK action queues an accept or reject call,
 * then calls RequireReinitializeObject, which refreshes the loader so the list is fetched and
 * rebuilt. InitializeObject builds nothing until the loader has a result.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserNews;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.ActionFactory;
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
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Text;

public class WaitingList extends Scene{

	/**
	 * Assigned only by the factory when the "p5-2_waiting_scroll" layout is created;
	 * InitializeObject expects it to exist by then.
	 */
	private ScrollGroup group;
	/**
	 * Set by the show actions and read later by the queued API task, so it holds the friend whose
	 * dialog was last opened.
	 */
	private FriendInfo currentFriendInfo;

	/**
	 * Key of the texture set holding the leader thumbnails; each item is pointed at this same set.
	 */
	public String textureName = "friend_waiting_set";

	/**
	 * When thumbnails exist, the result is set only in the texture-load callback, so load() stays
	 * false until the textures are ready.
	 */
	private final LoadOnceFromApi<FriendListInfo> friendListInfo = new LoadOnceFromApi<FriendListInfo>() {

		@Override
		protected void loader(GameApi gameApi) throws ApiException {
			final FriendListInfo response = gameApi.GetFriendRequestList(1, 30, 0, false);
			final String[] files = DeckUtils.extractLeaderThumbnails(response.getInfo());

			if (files.length > 0) {
				final TextureManager textureManager = TextureManager.getInstance();
				final TextureMessage message = new TextureMessage(textureName, files);

				// Drops the previous set under the same name so thumbnails from an earlier load
				// are replaced.
				textureManager.DeleteTexture(textureName);

				textureManager.LoadTexturesDirect(new Action.A0(){

					@Override
					public void Exec() {
						setResult(response);
					}
				}, message);
			} else {
				setResult(response);
			}
		}

	};

	public WaitingList(String pageName, State parent) {
		super(pageName, parent);
	}

	@Override
	protected ObjectFactory getObjectFactory(){
		final ObjectFactory parent = super.getObjectFactory();
		final ActionFactory actionFactory = parent.getActionFactory();
		actionFactory.registerAction("show:p5-2-1_friendapproval", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				// The action is only given to FriendItem objects, which makes this cast valid.
				FriendItem item = (FriendItem) target;
				currentFriendInfo = item.getFriendInfo();
				GuiDialog.ShowDialog("p5-2-1_friendapproval");
				return true;
			}
		});
		actionFactory.registerAction("show:p5-2-3_requestcancel", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				FriendItem item = (FriendItem) target;
				currentFriendInfo = item.getFriendInfo();
				GuiDialog.ShowDialog("p5-2-3_requestcancel");
				return true;
			}
		});
		actionFactory.registerAction("ok:p5-2-1_friendapproval", new GuiAction() {

			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				// Marked not loaded until the queued API call finishes; both the success and the
				// game error paths set it back to true.
				setLoaded(false);
				// The task runs later, while the dialog below closes at once without waiting for
				// it.
				GameApi.Offer(new GameApi.Task() {
					@Override
					public void Exec(GameApi gameApi) throws ApiException {
						try{
							gameApi.FriendAccept(currentFriendInfo.getUser().getUserId());
							User.UpdateUser();
							setLoaded(true);
							RequireReinitializeObject(null);
						}catch(GameException ge){
							setLoaded(true);
							// Only these two messages get a dialog; any other GameException just
							// restores the loaded state.
							if(ge.getMessage().equals("MaxFriend")) {	// 自分の最大フレンド数を超えている
								CommonDialog.ShowDialog("フレンド枠いっぱい", "フレンド枠がいっぱいのため承認できません。\nフレンド枠はランクアップで解放することがあります", null);
							} else if (ge.getMessage().equals("MaxFriendOther")) {	// 相手の最大フレンド数を超えている
								CommonDialog.ShowDialog("相手のフレンド枠いっぱい", "相手のフレンド枠がいっぱいのため承認できません。", null);
							}
						}
					}
				});
				GuiDialog.CloseDialog("p5-2-1_friendapproval");
				return true;
			}
		});
		actionFactory.registerAction("ok:p5-2-3_requestcancel", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				setLoaded(false);
				// This task has no GameException handling, so setLoaded(true) follows only a
				// successful reject and user update.
				GameApi.Offer(new GameApi.Task() {

					@Override
					public void Exec(GameApi gameApi) throws ApiException {
						gameApi.FriendReject(currentFriendInfo.getUser().getUserId());
						User.UpdateUser();
						setLoaded(true);
						RequireReinitializeObject(null);
					}
				});

				GuiDialog.CloseDialog("p5-2-3_requestcancel");
				return true;
			}
		});
		return new ObjectFactory(actionFactory){
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Shares this factory's context with the parent before delegating, so objects the
				// parent creates use the same context.
				parent.context = context;

				Object2D object;
				String layoutName = layout.getLayoutName();
				if(layoutName.equals("p5-2_waiting_scroll")){
					WaitingList.this.group = new ScrollGroup(layout, this);
					object = group;
				}else if(layoutName.equals("p5-2_waiting_item")){
					object = super.Create(layout);
					// The template item stays hidden; the visible items are built in
					// InitializeObject.
					object.SetActive(false); // 非表示にする
				}else{
					object = parent.Create(layout);
				}
				return object;
			}
		};
	}

	@Override
	protected void RequireReinitializeObject(Object param) {
		super.RequireReinitializeObject(param);
		// Clears the cached list so the next load() fetches it again.
		friendListInfo.refresh();
	}

	@Override
	public void InitializeObject() {
		// Hidden first so the empty-list notice doesn't show while loading.
		Object2D.SetActive("no_request", false);
		if (friendListInfo.load()) {
			super.InitializeObject();

			LayoutManager layoutmanager = LayoutManager.getInstance();

			// Shown only when the request list is empty.
			Object2D.SetActive("no_request", friendListInfo.getResult().getInfo().size() == 0);

			group.Clear();
			// One column, each item offset by FRIEND_ITEM_DIFF from the one before, starting at
			// the origin.
			GridLayout layout = new GridLayout(1, Friend.FRIEND_ITEM_DIFF, Vector2.Zero);
			LayoutManager.PageInfo page = layoutmanager.getPage("p5-2_waiting_item");
			ObjectFactory factory = getObjectFactory();

			// Fetched once and shared by every item in the loop.
			GuiAction approveAction = factory.getAction(null, "show:p5-2-1_friendapproval");
			GuiAction rejectAction = factory.getAction(null, "show:p5-2-3_requestcancel");

			for (FriendInfo info : friendListInfo.getResult().getInfo()) {
				FriendItem item = new FriendItem(info, page, factory);
				item.SetPos(layout.getNextPos());
				item.setLeaderCardTexture(textureName);
				item.setApprovalAction(approveAction);
				item.setRejectAction(rejectAction);
				group.Add(item);
			}

			// Runs only when the scene holds the "new_number4" object; the badge count comes from
			// the "friendRequest" news, or 0 when there is none.
			if(getStoredObject("new_number4") != null){
				UserNews requestNews = User.GetCurrentUser().getUserNewsMap().get("friendRequest");
				UserNews.setNews("new_number4","new_icon4", requestNews == null ? 0 : requestNews.getCount());
				// フレンド人数の更新
				Text.SetText("friendnumber1", String.format("フレンド数 %d/%d", friendListInfo.getResult().getTotal(), User.GetCurrentUser().getUserStatus().getMaxFriends()));
			}
		}
	}
}
