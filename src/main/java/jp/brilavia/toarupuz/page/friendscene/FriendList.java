/*
 * Scene listing the player's friends. InitializeObject is called repeatedly: the first call starts
 * init, which fetches page 1 on the game thread and loads the leader thumbnails. Later calls do
 * nothing until cardTextureLoaded is set, then build the layout objects and let assign stack one
 * FriendItem per friend in the scroll group. Tapping an item stores that friend in the Friend
 * state and opens the info dialog. The remove action cancels the friendship through the API, and
 * RequireReinitializeObject clears both flags so the next InitializeObject fetches the list again.
 * An empty list switches to the search page instead.
 */
package jp.brilavia.toarupuz.page.friendscene;

import java.util.HashSet;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.SceneManager;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.FriendListInfo;
import jp.brilavia.toarupuz.page.Friend;

/** フレンドリスト */
public class FriendList extends Scene
{
	/** テクスチャ名 */
	public String textureName = "friend_set";
	/** フレンド情報 */
	private FriendListInfo friendListInfo;

	/** カードテクスチャ読み込み完了フラグ */
	private boolean cardTextureLoaded = false;
	/** カードテクスチャ読み込み中フラグ */
	private boolean cardTextureLoading = false;

	private Friend friendState;
	
	/**
	 * @param pageName 自身のページ名
	 * @param sceneManager シーン管理
	 * @param state フレンド画面のステート
	 */
	public FriendList(String pageName, SceneManager sceneManager, Friend state)
	{
		super(pageName, state);
		this.friendState = state;
	}

	@Override
	protected void RequireReinitializeObject(Object object)
	{
		super.RequireReinitializeObject(object);
		// Clearing both flags makes the next InitializeObject call start a fresh fetch rather than
		// reuse the old list.
		cardTextureLoading = false;
		cardTextureLoaded = false;
	}

	/** フレンドリスト取得 */
	private void init(final int page)
	{
		friendListInfo = null;
		// Captures the requesting call stack so the log call on the game thread can show where
		// this fetch was started.
		final Throwable t = new Throwable().fillInStackTrace();
		// ゲームスレッドで実行
		App.gameThread.Offer(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log.d("Friend", "Trace", t);
					// フレンドリスト取得
					friendListInfo = GameApi.GetInstance().GetFriendList(page, 10, 0, false);

					// フレンドリストがなければ、検索画面へ
					if (friendListInfo.getCount() == 0)
					{
						// With no friends the state moves to the search page. cardTextureLoading
						// stays true, so this scene starts no further fetch until it is
						// reinitialized.
						App.SetState("friend", "p5-3_search", null);
						return;
					}

					// テクスチャ読み込み
					cardTextureLoaded = false;

					// テクスチャ収集
					HashSet<String> textures = new HashSet<String>();

					for (jp.brilavia.toarupuz.model.FriendInfo info : friendListInfo.getInfo()) {
						CardInfo leaderCard = info.getUser().getLeader();
						textures.add(leaderCard.getThumbnailTextureName());
					}

					// 読み込むテクスチャがあれば読み込み
					if (textures.size() > 0)
					{
						TextureManager textureManager = TextureManager.getInstance();
						TextureMessage message = new TextureMessage(textureName, //
								textures.toArray(new String[textures.size()]));
						// 既存のテクスチャ削除
						textureManager.DeleteTexture(textureName);
						// The callback only raises the flag; InitializeObject notices it on a
						// later call and then lays out the list.
						textureManager.LoadTexturesDirect(new Action.A0()
						{
							@Override
							public void Exec()
							{
								cardTextureLoaded = true;
							}
						}, message);
					}
					else
					{
						// Nothing to wait for, so the next InitializeObject call can lay out the
						// list at once.
						cardTextureLoaded = true;
					}
				}
				catch (ApiException e)
				{
					// After an API error cardTextureLoaded stays false and cardTextureLoading
					// stays true, so the scene waits without retrying until
					// RequireReinitializeObject is called.
					App.Exception(e);
				}
			}
		});
	}

	@Override
	protected ObjectFactory getObjectFactory()
	{
		// ユーザーアクション取得
		final ObjectFactory parent = super.getObjectFactory();
		// Both actions are registered on the parent's action factory, which the returned factory
		// also uses, so layouts created through either can find them.
		ActionFactory actionFactory = parent.getActionFactory();

		// フレンドアクション登録
		actionFactory.registerAction("dialog:p5-1-1_friendinfo", new GuiAction()
		{
			public Boolean Exec(Object2D user, Vector2 point)
			{
				return showFriendInfo((FriendItem) user);
			}
		});
		actionFactory.registerAction("sp:removeFriend", new GuiAction()
		{
			public Boolean Exec(Object2D user, Vector2 point)
			{
				return removeFriend();
			}
		});

		// フレンドリスト用の独自ファクトリ作成
		return new ObjectFactory(actionFactory)
		{
			@Override
			public Object2D Create(LayoutManager.Layout layout)
			{
				parent.context = this.context;
				// The parent gets this factory's context before delegating. "p5_friend_item"
				// yields null, so the item template is not built with the page; assign creates the
				// items itself.
				return layout.getLayoutName().equals("p5_friend_item") ? null : parent.Create(layout);
			}
		};
	}

	/** フレンド情報ダイアログを開く */
	private boolean showFriendInfo(FriendItem friendItem)
	{
		// 選択されたフレンドを登録
		friendState.setCurrentFriend(friendItem.getFriendInfo());
		// ダイアログを開く
		GuiDialog.ShowDialog("p5-1-1_friendinfo", null);
		// Returning true reports the tap as handled.
		return true;
	}

	/** フレンド解除 */
	private boolean removeFriend()
	{
		// The cancel runs on the API task queue while both dialogs close right away. The friend is
		// read inside the task, so whichever friend is current when the task runs is removed.
		GameApi.Offer(new GameApi.Task()
		{
			@Override
			public void Exec(GameApi api) throws ApiException
			{
				// フレンド取得
				jp.brilavia.toarupuz.model.FriendInfo friendInfo = friendState.getCurrentFriend();
				api.FriendCancel(friendInfo.getUser().getUserId());
				// 再初期化
				RequireReinitializeObject(null);
			}
		});
		GuiDialog.CloseDialog("p5-1-2_friendremove");
		GuiDialog.CloseDialog("p5-1-1_friendinfo");
		return true;
	}

	@Override
	public void InitializeObject()
	{
		// テクスチャ読み込み待ち
		if (!cardTextureLoaded)
		{
			// シーン読み込み中フラグがたっていなければ、初期化
			if (!cardTextureLoading)
			{
				init(1);
				// The flag is set at once so that calls arriving while the fetch is still running
				// do not start a second one.
				cardTextureLoading = true;
			}
		}
		// テクスチャ読み込みが完了したら
		else
		{
			// The base call builds the page objects, including "p5_friend_scroll", which assign
			// then looks up; assign must not run before it.
			super.InitializeObject();
			assign();
		}
	}

	/** 読み込んだ情報を設定する */
	private void assign()
	{
		// レイアウトマネージャ取得
		LayoutManager layoutManager = LayoutManager.getInstance();
		// スクロールグループ取得
		Object2DGroup scrollGroup = (Object2DGroup) getStoredObject("p5_friend_scroll");
		// スクロールグループをクリア
		scrollGroup.Clear();

		// フレンドアイテム作成
		int count = 0;
		// getObjectFactory registers the two actions again and returns a new factory on each call;
		// one factory is shared by all items built in this pass.
		final ObjectFactory objectFactory = getObjectFactory();
		for (final jp.brilavia.toarupuz.model.FriendInfo info : friendListInfo.getInfo()) {
			// フレンドを扱うグループを初期化
			FriendItem friendItem = new FriendItem(info, layoutManager.getPage("p5_friend_item"), objectFactory);

			// アイテムを縦に並べる
			Vector2 pos = friendItem.GetPos();
			// Each item moves down 114 from its layout position per earlier item, e.g. the third
			// item (count 2) is shifted by 228.
			friendItem.SetPos(pos.Add(0, 114 * count));

			// フレンド01をタッチしたときのアクション
			friendItem.setFriend01Action(new GuiAction()
			{
				public Boolean Exec(Object2D user, Vector2 point)
				{
					// 選択されたフレンドを登録
					friendState.setCurrentFriend(info);
					// The stored friend is set before delegating to the registered dialog action,
					// which casts user to FriendItem and opens "p5-1-1_friendinfo".
					return objectFactory.getAction(null, "dialog:p5-1-1_friendinfo").Exec(user, point);
				}
			});

			// Items draw their thumbnails from the texture set loaded by init under the same
			// textureName.
			friendItem.setLeaderCardTexture(textureName);
			// スクロールグループにフレンドアイテムを追加
			scrollGroup.Add(friendItem);
			count++;
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getBGM()
	{
		return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
	}
}
