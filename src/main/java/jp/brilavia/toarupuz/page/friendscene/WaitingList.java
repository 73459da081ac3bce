/*
 * Shows the player's incoming friend requests as a scrolling list of items, each with approve and
 * reject buttons. InitializeObject runs in two phases. While cardTextureLoaded is false it calls
 * init once, guarded by cardTextureLoading, and returns without building anything. init queues an
 * API task that fetches the request list and loads the requesters' leader-card thumbnails, and the
 * load callback sets cardTextureLoaded. The next InitializeObject then fills the scroll group.
 * Approve and reject open a confirmation dialog; its OK handler queues the API call and then
 * RequireReinitializeObject, which clears both flags so the list is fetched again.
 */
package jp.brilavia.toarupuz.page.friendscene;

import java.util.HashMap;
import java.util.HashSet;

import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.FriendListInfo;

/**
 * フレンドのリクエスト申請状況
 */
public class WaitingList extends Scene
{

	/**
	 * Name of the texture set shared by LoadCardTexture, DeleteTexture and each item's
	 * setLeaderCardTexture.
	 */
	public String textureName = "friend_waiting_set"; // フレンドの一覧に使うカードのテクスチャーのハンドル
	/**
	 * Set only by the load-completion callback; InitializeObject builds the list only when this is
	 * true.
	 */
	public boolean cardTextureLoaded = false; // カードのテクスチャーが読み込まれたか
	/**
	 * Keeps init from being queued again while a fetch is pending; RequireReinitializeObject
	 * resets it.
	 */
	private boolean cardTextureLoading; // カードのテクスチャーを読み込み中か
	/**
	 * True once a set has been loaded under textureName, so the next fetch deletes it before
	 * loading again.
	 */
	private boolean cardTextureHeld; // 読み込み済みのテクスチャーセットがあるか
	/**
	 * Set to null at the start of init and filled by the queued API task; LoadCardTexture and
	 * InitializeObject read it after that.
	 */
	private FriendListInfo friendListInfo; 
	/**
	 * Assigned when the factory creates the "p5-2_waiting_scroll" layout; InitializeObject clears
	 * and refills it.
	 */
	private ScrollGroup group; 
	/** 選択したフレンド */
    private jp.brilavia.toarupuz.model.FriendInfo currentFriendInfo;

	/**
	 * Built in getObjectFactory; the per-item approve and reject actions look their handlers up
	 * through it.
	 */
	private ActionFactory actionFactory;
	
	public WaitingList(String layoutname, SceneManager sceneManager,
			State baseState) {
		super(layoutname, baseState);
		
	}

	private void init()
	{
		// Cleared first so no list from an earlier fetch is used while the new request is in
		// flight.
		friendListInfo = null;

		// フレンドの一覧データを取得する
		GameApi.Offer(new GameApi.Task() {
			// Runs as a queued GameApi task: it fetches the list first, then loads textures,
			// because LoadCardTexture needs the fetched list.
			public void Exec(GameApi api) throws ApiException {
				// フレンドのリストを取得する
				friendListInfo = api.GetFriendRequestList(1, 10, 0, false);

				// カードのテクスチャーを読み込む
				if (cardTextureHeld) {
					// Deletes the previously loaded set under the same name before loading the new
					// thumbnails.
					TextureManager.getInstance().DeleteTexture(textureName);
					cardTextureHeld = false;
				}
				// Cleared before the load so InitializeObject keeps waiting until the callback
				// below sets it again.
				cardTextureLoaded = false;
				LoadCardTexture(new Action.A0() {
					public void Exec() {
						cardTextureHeld = true;
						cardTextureLoaded = true;
					}
				});
			}
		});
	}

	/**
	 * フレンドの一覧に使うカードのテクスチャーを読み込む。 リーダーカードのサムネイル画像。
	 * @param action 読み込みの完了時に処理されるアクション
	 */
	private void LoadCardTexture(Action.A0 action)
	{
		// A set removes duplicate thumbnail names. For example, three requests whose leaders share
		// one thumbnail produce a single file name.
		final HashSet<String> files = new HashSet<String>();
		for (jp.brilavia.toarupuz.model.FriendInfo friendInfo : friendListInfo.getInfo()) {
			CardInfo card = friendInfo.getUser().getLeader();
			files.add(card.getThumbnailTextureName());
		}
		// With no requests there is nothing to load, so the action runs at once; cardTextureLoaded
		// still becomes true and the empty-list message can show.
		if (files.size() > 0) {
			// テクスチャを非同期で読み込む
			TextureManager textureManager = TextureManager.getInstance();
			final TextureMessage message = new TextureMessage(textureName,
					files.toArray(new String[files.size()]));
			// The load is queued on the game thread; the action runs when TextureManager finishes,
			// as the javadoc states.
			App.gameThread.Offer(new Runnable() {
				public void run() {
					textureManager.LoadTextures(action, message);
				}
			});
		} else {
			action.Exec();
		}
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		// "show:" keys open a confirmation dialog for the tapped item; "ok:" keys perform the
		// matching API call.
		HashMap<String, GuiAction> userActions = new HashMap<String, GuiAction>();
		// Casts the tapped object to FriendItem, so this handler expects to be triggered from a
		// FriendItem.
		userActions.put("show:p5-2-1_friendapproval", new GuiAction(){
			public Boolean Exec(Object2D me, Vector2 pos) {
                // アイテムに設定されているフレンド情報を取得する
                FriendItem item = (FriendItem) me;
                currentFriendInfo = item.getFriendInfo();

                // フレンド申請の承認を確認するダイアログを表示する
                GuiDialog dialog = (GuiDialog) App.GetState().getStoredObject("p5-2-1_friendapproval");
                dialog.Show();
                return true;
            }
		});
		userActions.put("show:p5-2-3_requestcancel", new GuiAction(){
			public Boolean Exec(Object2D me, Vector2 pos) {
                // アイテムに設定されているフレンド情報を取得する
                FriendItem item = (FriendItem) me;
                currentFriendInfo = item.getFriendInfo();

                // フレンド申請の拒否を確認するダイアログを表示する
                GuiDialog dialog = (GuiDialog) App.GetState().getStoredObject("p5-2-3_requestcancel");
                dialog.Show();
                return true;
            }
		});
		// Queues FriendAccept for the stored friend, then requests reinitialization. The dialog
		// closes right away, without waiting for the API task.
		userActions.put("ok:p5-2-1_friendapproval", new GuiAction(){
			public Boolean Exec(Object2D me, Vector2 pos) {
                // フレンド申請の承認を行う
                GameApi.Offer(new GameApi.Task() {
                    public void Exec(GameApi api) throws ApiException {
                        GameApi.GetInstance().FriendAccept(
                        		currentFriendInfo.getUser()
								.getUserId());
                        // フレンドリストを再表示する
                         RequireReinitializeObject(null);
                     }
                 });

                // フレンド申請の承認を確認するダイアログを隠す
                GuiDialog dialog = (GuiDialog) App.GetState().getStoredObject("p5-2-1_friendapproval");
                dialog.Close();
                return true;
            }
		});
		// Same pattern as approval, except that it calls FriendReject through the task's api
		// parameter.
		userActions.put("ok:p5-2-3_requestcancel", new GuiAction(){
			public Boolean Exec(Object2D me, Vector2 pos) {
                // フレンド申請の拒否を行う
                GameApi.Offer(new GameApi.Task() {
                    public void Exec(GameApi api) throws ApiException {
                        api.FriendReject(
								currentFriendInfo.getUser().getUserId());
                        // フレンドリストを再表示する
                         RequireReinitializeObject(null);
                     }
                 });

                // フレンド申請の拒否を確認するダイアログを隠す
                GuiDialog dialog = (GuiDialog) App.GetState().getStoredObject("p5-2-3_requestcancel");
                dialog.Close();
                return true;
            }
		});
		
		actionFactory = new ActionFactory(userActions);

		return new ObjectFactory(actionFactory) {
            public Object2D Create(LayoutManager.Layout layout) {
                Object2D me;
                String name = layout.getLayoutName();

                // フレンド一覧を表示するためのスクロールボックスを作成した場合は、後で使えるようにキャッシュする
                if (name.equals("p5-2_waiting_scroll")) {
                    // Cached so InitializeObject can clear it and add items to it.
                    group = new ScrollGroup(layout, this);
                    me = group;
                }
                // フレンド一覧に表示されるアイテムを作成した場合は、非表示にしておく
                else if (name.equals("p5-2_waiting_item")) {
                    me = super.Create(layout);
                    // The layout template item stays hidden; the visible rows are FriendItem
                    // instances built in InitializeObject.
                    me.SetActive(false);
                }
                // それ以外のオブジェクトは通常通り
                else {
                	me = super.Create(layout);
                }

                return me;
            }
        };
	}

	@Override
	protected void RequireReinitializeObject(Object arg) {
		// Clearing both flags makes the next InitializeObject call init again instead of reusing
		// the old list.
		super.RequireReinitializeObject(arg);
		
		// フレンド一覧のデータを取得し直す
        cardTextureLoaded = false;
        cardTextureLoading = false;
	}

	@Override
	public void InitializeObject() {
		// フレンドの一覧を取得する
        if (!cardTextureLoaded) {
            // Starts the fetch only once per cycle; every call before loading finishes returns
            // without building.
            if (!cardTextureLoading) {
                init();
                cardTextureLoading = true;
            }
            return;
        }

		// Runs only after the data and textures are ready, so the stored objects and group exist
		// before they are used below.
		super.InitializeObject();

		LayoutManager l = LayoutManager.getInstance();

		// リクエストアイテムを消す
		group.Clear();

		// フレンドの着信申請が無い場合は、メッセージを表示する
		Object2D.SetActive("no_request",
				friendListInfo.getInfo().size() == 0 ? true : false);

		// 全ての着信リクエストを表示する
		int y = 0;
		// Each row is shifted down by its index times 114. For example, the third request (y=2)
		// sits 228 below the template position.
		for (jp.brilavia.toarupuz.model.FriendInfo friendInfo : friendListInfo.getInfo()) {
			// フレンドの着信リクエストを１つ生成する
			FriendItem item = new FriendItem(friendInfo, l
					.getPage("p5-2_waiting_item"), getObjectFactory());

			// プレートの位置を決める
			item.SetPos(item.GetPos().Add(0, y * 114));
			y++;

			// フレンド申請の承認を確認するダイアログを表示し、ＯＫを押されたらフレンド申請の承認を行うアクションを取得する
			item.setApprovalAction(new GuiAction() {

				// Delegates to the "show:" handler with this item as me, so currentFriendInfo is
				// set from this row before the dialog opens.
				public Boolean Exec(Object2D me, Vector2 pos) {
					// フレンド申請の承認を確認するダイアログを表示する
					return actionFactory.getAction(null,
							"show:p5-2-1_friendapproval").Exec(me, pos);
				}
			});

			// フレンド申請の拒否を確認するダイアログを表示し、ＯＫを押されたらフレンド申請の拒否を行うアクションを取得する
			item.setRejectAction(new GuiAction() {

				// Same delegation for the reject dialog.
				public Boolean Exec(Object2D me, Vector2 pos) {
					// フレンド申請の拒否を確認するダイアログを表示する
					return actionFactory.getAction(null,
							"show:p5-2-3_requestcancel").Exec(me, pos);
				}
			});
			
			// Every item uses the shared set loaded in LoadCardTexture.
			item.setLeaderCardTexture(textureName);

			// グループに登録する
			group.Add(item);
		}
	}

    @Override
    public int getBGM() {
	    return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
    }
}
