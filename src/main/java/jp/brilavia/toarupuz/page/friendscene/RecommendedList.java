/*
 * Scene listing recommended players, each with a button to send a friend request. As with the
 * friend list, the first InitializeObject call runs init on the API task queue to fetch the list
 * and load the leader thumbnails. Once cardTextureLoaded is set, a later call builds the page,
 * clears the ScrollGroup made by the custom factory and adds one FriendItem per entry. The request
 * button stores currentFriendInfo and shows the confirm dialog. Its OK action proposes friendship
 * through the API and then reinitializes the scene, which refetches the list.
 */
package jp.brilavia.toarupuz.page.friendscene;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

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

/** おすすめ画面のフレンドリスト */
public class RecommendedList extends Scene
{
	/** テクスチャ公開名 */
	public String textureName = "friend_search_set";
	/** フレンド情報 */
	private FriendListInfo friendListInfo;
	/** カードテクスチャ読み込み完了フラグ */
	private boolean cardTextureLoaded = false;
	/** カードテクスチャ読み込み中フラグ */
	private boolean cardTextureLoading = false;
	/** 選択中のフレンド */
	private jp.brilavia.toarupuz.model.FriendInfo currentFriendInfo;
	/**
	 * Holds the factory from the latest getObjectFactory call; item request actions look their
	 * target up through it when tapped.
	 */
	private ActionFactory actionFactory;
	
	/** スクロールグループ */
	private ScrollGroup group;

	public RecommendedList(String pageName, SceneManager sceneManager, State state)
	{
		super(pageName, state);
	}

	/** 情報読み込み */
	private void init()
	{
		friendListInfo = null;
		// API スレッドで実行
		GameApi.Offer(new GameApi.Task()
		{
			public void Exec(GameApi api) throws ApiException
			{
				friendListInfo = api.GetRecommendedList(1, 3, 0, false);


				// テクスチャ読み込み
				// 既存のテクスチャ削除
				TextureManager.getInstance().DeleteTexture(textureName);
				cardTextureLoaded = false;
				List<jp.brilavia.toarupuz.model.FriendInfo> infoList = friendListInfo.getInfo();
				// A null list ends the task by throwing. The loading flag is cleared, so the next
				// InitializeObject call fetches the list again.
				if (infoList == null)
				{
					cardTextureLoading = false;
					throw new NullPointerException("friendInfo not found.");
				}

				// Duplicate thumbnail names collapse to one entry, so each texture is loaded once.
				HashSet<String> textures = new HashSet<String>();

				for (final jp.brilavia.toarupuz.model.FriendInfo info : infoList) {
					CardInfo leaderCard = info.getUser().getLeader();
					textures.add(leaderCard.getThumbnailTextureName());
				}

				// 読み込むテクスチャがあれば読み込み
				if (textures.size() > 0)
				{
					// テクスチャ読み込み
					TextureManager textureManager = TextureManager.getInstance();
					TextureMessage message = new TextureMessage(textureName, //
							textures.toArray(new String[textures.size()]));
					// The callback only raises the flag; a later InitializeObject call sees it and
					// builds the items.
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
					// すでにロード済みとする
					cardTextureLoaded = true;
				}
			}
		});
	}

	/** {@inheritDoc} */
	@Override
	protected ObjectFactory getObjectFactory()
	{
		// A new map and ActionFactory are built on every call and replace the actionFactory field.
		HashMap<String, GuiAction> actions = new HashMap<String, GuiAction>();
		actions.put("show:p5-3-1_requestconfirm", //
				new GuiAction()
				{
					public Boolean Exec(Object2D user, Vector2 point)
					{
						// 選択されたフレンドを登録
						currentFriendInfo = ((FriendItem) user).getFriendInfo();
						GuiDialog dialog = (GuiDialog) App.GetState().getStoredObject("p5-3-1_requestconfirm");
						dialog.Show();
						return true;
					}
				});
		actions.put("ok:p5-3-1_requestconfirm", //
				new GuiAction()
				{
					@Override
					public Boolean Exec(Object2D object, Vector2 point)
					{
						// The proposal runs on the API task queue while the dialog closes
						// immediately. currentFriendInfo is read when the task runs, so a later
						// selection before then would change the target.
						GameApi.Offer(new GameApi.Task()
						{
							@Override
							public void Exec(GameApi api) throws ApiException
							{
								GameApi.GetInstance().FriendPropose(currentFriendInfo.getUser().getUserId());
								// 再初期化
								RequireReinitializeObject(null);
							}
						});
						GuiDialog dialog = (GuiDialog) App.GetState().getStoredObject("p5-3-1_requestconfirm");
						dialog.Close();
						return true;
					}
				});
		actionFactory = new ActionFactory(actions);

		// スクロールグループとアイテムだけ独自に作る
		return new ObjectFactory(actionFactory)
		{
			@Override
			public Object2D Create(LayoutManager.Layout layout)
			{
				Object2D object;
				String createName = layout.getLayoutName();

				if (createName.equals("p5-3_search_scroll"))
				{
					// スクロールグループ作成
					group = new ScrollGroup(layout, this);
					object = group;
				}
				else if (createName.equals("p5-3_search_item"))
				{
					// 非表示で作成
					object = super.Create(layout);
					// The template item in the page layout is created hidden; visible items are
					// built separately in InitializeObject.
					object.SetActive(false);
				}
				else
				{
					object = super.Create(layout);
				}
				return object;
			}
		};
	}

	/** {@inheritDoc} */
	@Override
	protected void RequireReinitializeObject(Object object)
	{
		super.RequireReinitializeObject(object);
		// テクスチャ読み込みフラグをリセット
		cardTextureLoaded = false;
		// Clearing both flags makes the next InitializeObject call fetch the list again.
		cardTextureLoading = false;
	}

	/** {@inheritDoc} */
	@Override
	public void InitializeObject()
	{
		// テクスチャ読み込み待ち
		if (!cardTextureLoaded)
		{
			// シーン読み込み中フラグがたっていなければ、初期化
			if (!cardTextureLoading)
			{
				init();
				// The flag is set immediately so that repeated calls during the fetch do not start
				// another one.
				cardTextureLoading = true;
			}
		}
		// テクスチャ読み込みが完了したら
		else
		{
			// ここでスクロールグループのアイテムを作る
			super.InitializeObject();

			// レイアウトマネージャ取得
			LayoutManager layoutManager = LayoutManager.getInstance();
			// スクロールグループをクリア
			group.Clear();

			// フレンドアイテム作成
			int count = 0;
			for (final jp.brilavia.toarupuz.model.FriendInfo info : friendListInfo.getInfo()) {
				// Each item gets a newly built factory, and each call also replaces the
				// actionFactory field.
				FriendItem friendItem = new FriendItem(info, layoutManager.getPage("p5-3_search_item"),
						getObjectFactory());

				// アイテムを縦に並べる
				Vector2 pos = friendItem.GetPos();
				// Items stack 114 apart; the second item (count 1) moves down by 114.
				friendItem.SetPos(pos.Add(0, 114 * count));

				friendItem.setRequestAction(new GuiAction()
				{
					public Boolean Exec(Object2D user, Vector2 point)
					{
						// The action is looked up through the field at tap time, so it uses
						// whichever factory was built last.
						return actionFactory.getAction(null, "show:p5-3-1_requestconfirm").Exec(user, point);
					}
				});

				// Items draw their thumbnails from the set loaded by init under textureName.
				friendItem.setLeaderCardTexture(textureName);
				// スクロールグループにフレンドアイテムを追加
				group.Add(friendItem);
				count++;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getBGM()
	{
		return jp.brilavia.toarupuz.R.raw.bgm01_maintheme;
	}
}
