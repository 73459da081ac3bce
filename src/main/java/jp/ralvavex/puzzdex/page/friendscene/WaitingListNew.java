/*
 * Shows the pending friend requests in a scroll list and lets the user accept or reject each one
 * through confirmation dialogs. The list is fetched on the game thread. Leader-card thumbnails are
 * then packed into atlas textures of 25 items each, one each for the block before, at and after
 * the last visible item. Update tracks that item, reloads atlases when it crosses into another
 * block, and pushes the new texture names onto the items once all three load flags are set.
 * Accepting or rejecting calls RequireReinitializeObject, which clears this state so the list is
 * fetched again.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class WaitingListNew extends Scene {
	/** テクスチャ本体名 */
	private static final String TEXTURE_NAME_FRIEND = "waitList_set";

	/** フレンド一人分のサイズ */
	private static final MutableVector2 FRIEND_ITEM_DIFF = new MutableVector2(0, 114);

	/** 一度あたりの読み込み数 */
	private static final int READ_NUM = 25;

	/**
	 * Set when new atlases are requested or the scene is reinitialized; Update waits for all three
	 * load flags, then calls assingTexture, which clears it.
	 */
	boolean assignFlag;
	/** テクスチャ１の読み込み完了フラグ（未読み込み時はfalse、読み込み時はtrue) */
	boolean[] cardTextureLoaded1 = { false };
	/** テクスチャ２の読み込み完了フラグ（未読み込み時はfalse、読み込み時はtrue) */
	boolean[] cardTextureLoaded2 = { false };
	/** テクスチャ３の読み込み完了フラグ（未読み込み時はfalse、読み込み時はtrue) */
	boolean[] cardTextureLoaded3 = { false };
	/** フレンド本体 */
	Friend friendState;
	/** テクスチャ名１ */
	String textureName1;
	/** テクスチャ名２ */
	String textureName2;
	/** テクスチャ名３ */
	String textureName3;

	/** アサイン開始ID */
	int assignStartId;
	/**
	 * Index of the last active item in the scroll group, refreshed each Update; divided by
	 * READ_NUM it gives the block whose atlases should be loaded.
	 */
	int currentIds;
	/**
	 * Block index of the atlases currently requested; -1 means none, so the next checkLoadFiles
	 * always differs and loads.
	 */
	int currentTexture;
	/**
	 * Keeps InitializeObject from offering a new fetch on each call while the first fetch and
	 * loads are still pending; RequireReinitializeObject clears it.
	 */
	boolean cardTextureLoading;

	/** フレンドリスト */
	FriendListInfo friendListinfo;
	/** 現在の対象フレンド情報 */
	FriendInfo currentFriendInfo;

	public WaitingListNew(String name, Friend state) {
		super(name, state);
		this.friendState = state;
		currentIds = 0;
		currentTexture = -1;
	}

	@Override
	public void InitializeObject() {
		// While every flag is false nothing has loaded yet, so the scene only starts the fetch and
		// keeps the empty-list notice hidden; it builds the list only once at least one atlas has
		// finished or the list came back empty.
		if ((cardTextureLoaded1[0] == false) && (cardTextureLoaded2[0] == false) && (cardTextureLoaded3[0] == false)) {
			if (cardTextureLoading == false) {
				// Fetches up to 100 requests starting at 1.
				Init(1, READ_NUM * 4);
				cardTextureLoading = true;
			}
			Object2D.SetActive("no_request", false);
			return;
		}
		super.InitializeObject();
		// リスト数を確認
		Object2D.SetActive("no_request", friendListinfo.getInfo().size() == 0);

		assign();

		String count;
		// Caps the shown count, so 150 requests display as "99+".
		if (friendListinfo.getInfo().size() <= 99) {
			count = String.format("%d", friendListinfo.getInfo().size());
		} else {
			count = "99+";
		}
		Text.SetText("friendnumber01", String.format("申請数 %s", count));
	}

	@Override
	public void Update() {
		super.Update();

		// The scan keeps overwriting currentIds, so it ends holding the highest index among active
		// nodes; with items 0 to 40 where 30 is the last active one, currentIds becomes 30.
		Object2DGroup group = (Object2DGroup) getStoredObject("p5-2_waiting2_scroll");
		final int[] index = { 0 };
		group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

			@Override
			public void Exec(Object2D obj) {
				if (obj.IsActive()) {
					currentIds = index[0];
				}
				index[0]++;
			}
		});

		checkLoadFiles();
		// Texture names are applied only after every one of the three atlases reports loaded, so
		// items never point at an atlas still loading.
		if (cardTextureLoaded1[0] && cardTextureLoaded2[0] && cardTextureLoaded3[0]) {
			if (assignFlag) {
				assingTexture();
			}
		}
	}

	@Override
	public void Draw(GLRenderer gl) {
		super.Draw(gl);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();

		// フレンド申請の承認
		actionFactory.registerAction("show:p5-2-1_friendapproval", new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				// Remembers which request the dialog is about; the OK actions below read this
				// field when they send the request.
				currentFriendInfo = ((FriendItem) obj).getFriendInfo();

				GuiDialog.ShowDialog("p5-2-1_friendapproval");
				return true;
			}
		});

		// フレンド申請のキャンセル
		actionFactory.registerAction("show:p5-2-3_requestcancel", new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
				currentFriendInfo = ((FriendItem) obj).getFriendInfo();

				GuiDialog.ShowDialog("p5-2-3_requestcancel");
				return true;
			}
		});

		// フレンド申請の承認 OK
		actionFactory.registerAction("ok:p5-2-1_friendapproval", new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
			    // Marks the scene as loading until the task's finally block runs, whether the call
			    // succeeds or throws.
			    setLoaded(false);
			    GameApi.Offer(new GameApi.Task() {
					public void Exec(GameApi api) throws ApiException {
						try {
							api.FriendAccept(currentFriendInfo.getUser().getUserId());
							// 自分のユーザ情報を更新
							User.UpdateUser();
							// Only reached after a successful accept; the list is then fetched
							// again so the accepted request disappears.
							WaitingListNew.this.RequireReinitializeObject(null);
						} catch (GameException e) {
							// The two full-friend-slot errors get their own dialog; any other
							// GameException is caught here with no message shown.
							if (e.getMessage().equals("MaxFriend")) {
								CommonDialog
										.ShowDialog("フレンド枠いっぱい", "フレンド枠がいっぱいのため承認できません。\nフレンド枠はランクアップで解放することがあります", null);
							} else if (e.getMessage().equals("MaxFriendOther")) {
								CommonDialog.ShowDialog("相手のフレンド枠いっぱい", "相手のフレンド枠がいっぱいのため承認できません。", null);
							}
						} finally {
						    setLoaded(true);
						}
					}
				});
				// The dialog is closed right after the task is offered, not after the server call
				// returns.
				GuiDialog.CloseDialog("p5-2-1_friendapproval");
				return true;
			}
		});

		// フレンド申請のキャンセル OK
		actionFactory.registerAction("ok:p5-2-3_requestcancel", new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) {
			    setLoaded(false);
			    GameApi.Offer(new GameApi.Task() {
					public void Exec(GameApi api) throws ApiException {
						try {
							api.FriendReject(currentFriendInfo.getUser().getUserId());

							// 自分のユーザ情報を更新
							User.UpdateUser();
						} finally {
							setLoaded(true);
						}
						// Placed after the finally block, so it runs only when the reject call and
						// the user update do not throw.
						WaitingListNew.this.RequireReinitializeObject(null);

					}
				});
				GuiDialog.CloseDialog("p5-2-3_requestcancel");
				return true;
			}
		});

		// Wraps the parent factory so layouts named p5-2_waiting2_item produce nothing; those rows
		// are built by assign instead, one per request. The context is copied to the parent before
		// each delegated Create.
		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = this.context;
				if (layout.getLayoutName().equals("p5-2_waiting2_item")) {
					return null;
				}
				return parent.Create(layout);
			}
		};
	}

	/**
	 * Rebuilds every row from friendListinfo, placing them in one column 114 units apart, and
	 * gives each the atlas of the block its index falls in, or null when that block's name is
	 * unset.
	 */
	private void assign() {
		assignFlag = false;
		LayoutManager lm = LayoutManager.getInstance();
		Object2DGroup list = (Object2DGroup) getStoredObject("p5-2_waiting2_scroll");
		list.Clear();
		ObjectFactory fac = getObjectFactory();

		// With currentTexture 1 the blocks are 0 to 24, 25 to 49 and 50 to 74, matching
		// checkLoadFiles.
		int startId = currentTexture * READ_NUM;
		int idMax1 = (currentTexture * READ_NUM) + READ_NUM;
		int idMax2 = (currentTexture * READ_NUM) + (READ_NUM * 2);

		int index = 0;
		List<FriendInfo> friendListinfo2 = friendListinfo.getInfo();
		GridLayout layout = new GridLayout(1, FRIEND_ITEM_DIFF, Vector2.Zero);
		for (FriendInfo friend : friendListinfo2) {
			FriendItem item = new FriendItem(friend, lm.getPage("p5-2_waiting2_item"), fac, index);
			item.SetPos(layout.getNextPos());
			item.setApprovalAction(new GuiAction() {
				@Override
				public Boolean Exec(Object2D obj, Vector2 pos) {
					// Each row's buttons forward to the registered show actions, which set
					// currentFriendInfo and open the dialog.
					return getObjectFactory().getAction(null, "show:p5-2-1_friendapproval").Exec(obj, pos);
				}
			});
			item.setRejectAction(new GuiAction() {
				@Override
				public Boolean Exec(Object2D obj, Vector2 pos) {
					return getObjectFactory().getAction(null, "show:p5-2-3_requestcancel").Exec(obj, pos);
				}
			});

			if ((index >= startId - READ_NUM) && (index < startId) && (textureName1 != null)) {
				item.setLeaderCardTexture(textureName1);
			} else if ((index >= startId) && (index < idMax1) && (textureName2 != null)) {
				item.setLeaderCardTexture(textureName2);
			} else if ((index >= idMax1) && (index < idMax2) && (textureName3 != null)) {
				item.setLeaderCardTexture(textureName3);
			} else {
				item.setLeaderCardTexture(null);
			}
			index++;

			list.Add(item);
		}		
	}
	
	/**
	 * Applies freshly loaded atlases to existing rows by item id without rebuilding them; a null
	 * name leaves that block's rows with their current texture.
	 */
	private void assingTexture() {
	    assignFlag = false;
        Object2DGroup list = (Object2DGroup) getStoredObject("p5-2_waiting2_scroll");

        final int startId = currentTexture * READ_NUM;
        final int idMax1 = (currentTexture * READ_NUM) + READ_NUM;
        final int idMax2 = (currentTexture * READ_NUM) + (READ_NUM * 2);

        list.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

            @Override
            public void Exec(Object2D obj) {
                FriendItem item = (FriendItem) obj;
                int index = item.getItemId();
                if ((index >= startId - READ_NUM) && (index < startId)) {
                    if (textureName1 != null) {
                        item.setLeaderCardTexture(textureName1);
                    }
                } else if ((index >= startId) && (index < idMax1)) {
                    if (textureName2 != null) {
                        item.setLeaderCardTexture(textureName2);
                    }
                } else if ((index >= idMax1) && (index < idMax2)) {
                    if (textureName3 != null) {
                        item.setLeaderCardTexture(textureName3);
                    }
                }
            }
        });
        		
	}

	/**
	 * フレンド申請リストを取得し、テクスチャの読み込みを開始する
	 */
	private void Init(final int start, final int limit) {
		// Drops every atlas with the shared prefix before fetching, so no texture from an earlier
		// list is reused.
		TextureManager.getInstance().DeleteStartWith(TEXTURE_NAME_FRIEND);
		friendListinfo = null;
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				try {
					// Resetting to -1 forces checkLoadFiles to treat the new list as an unseen
					// block.
					currentTexture = -1;
					friendListinfo = GameApi.GetInstance().GetFriendRequestList(start, limit);
					// An empty result sets all flags so InitializeObject proceeds and shows the
					// no-request notice, with no atlas loads.
					if ((friendListinfo == null) || (friendListinfo.getCount() == 0)) {
						cardTextureLoaded1[0] = true;
						cardTextureLoaded2[0] = true;
						cardTextureLoaded3[0] = true;
						assignFlag = false;
					} else {
						checkLoadFiles();
					}
				} catch (ApiException e) {
					App.Exception(e);
				}
			}
		});

	}

	private void checkLoadFiles() {
		// For example, currentIds 30 gives block 1; if currentTexture was 0 the user scrolled down
		// and the three atlases for blocks 0, 1 and 2 are requested.
		int nowTex = currentIds / READ_NUM;
		if (currentTexture != nowTex) {
			cardTextureLoaded1[0] = false;
			cardTextureLoaded2[0] = false;
			cardTextureLoaded3[0] = false;
			assignFlag = true;

			// スクロールの位置を検出
			boolean down;
			if (currentTexture < nowTex) {
				down = true;
			} else {
				down = false;
			}
			int oldTexture = currentTexture;
			currentTexture = nowTex;

			List<String> list1 = new ArrayList<>();
			List<String> list2 = new ArrayList<>();
			List<String> list3 = new ArrayList<>();
			int startId = currentTexture * READ_NUM;
			int idMax1 = (currentTexture * READ_NUM) + READ_NUM;
			int idMax2 = (currentTexture * READ_NUM) + (READ_NUM * 2);
			int index = 0;
			List<FriendInfo> friendListinfo2 = friendListinfo.getInfo();
			for (FriendInfo friend : friendListinfo2) {
				CardInfo card = friend.getUser().getLeader();
				// Sorts thumbnail names into the previous, current and next block; items outside
				// these 75 indices get no texture. At block 0 the previous range is negative, so
				// list1 stays empty and its flag is not set.
				if ((index >= startId - READ_NUM) && (index < startId)) {
					list1.add(card.getThumbnailTextureName());
				} else if ((index >= startId) && (index < idMax1)) {
					list2.add(card.getThumbnailTextureName());
				} else if ((index >= idMax1) && (index < idMax2)) {
					list3.add(card.getThumbnailTextureName());
				}
				index++;
			}
			if (down) {
				if (list1.size() > 0) {
					textureName1 = registTexture(currentTexture - 1, list1, cardTextureLoaded1);
				}
				if (list2.size() > 0) {
					textureName2 = registTexture(currentTexture, list2, cardTextureLoaded2);
				}
				if (list3.size() > 0) {
					// Scrolling down, the atlas two blocks behind the new next one is deleted
					// before loading; scrolling up, the one ahead is deleted instead.
					checkDeleteTexture(oldTexture - 1);
					textureName3 = registTexture(currentTexture + 1, list3, cardTextureLoaded3);
					assignStartId = idMax1;
				}
			} else {
				if (list1.size() > 0) {
					checkDeleteTexture(oldTexture + 1);
					textureName1 = registTexture(currentTexture - 1, list1, cardTextureLoaded1);
					assignStartId = startId;
				}
				if (list2.size() > 0) {
					textureName2 = registTexture(currentTexture, list2, cardTextureLoaded2);
				}
				if (list3.size() > 0) {
					textureName3 = registTexture(currentTexture + 1, list3, cardTextureLoaded3);
				}
			}
		}
	}

	private void checkDeleteTexture(int index) {
		if (TextureManager.getInstance().isTextureRegistering(String.format("%s%d", TEXTURE_NAME_FRIEND, index))) {
			TextureManager.getInstance().DeleteTexture(String.format("%s%d", TEXTURE_NAME_FRIEND, index));
		}
	}

	/**
	 * Starts loading the atlas named by the prefix plus the block number and returns that name; if
	 * it is already registered it marks the flag loaded and returns null, so callers keep the
	 * texture already on the rows.
	 */
	private String registTexture(int nowTex, List<String> file, boolean[] loaded) {
		String paths = String.format("%s%d", TEXTURE_NAME_FRIEND, nowTex);
		if (!TextureManager.getInstance().isTextureRegistering(paths)) {
			// テクスチャ読み込み予約
			LoadTextures(paths, file, loaded);
		} else {
			loaded[0] = true;
			paths = null;
		}
		return paths;
	}

	private void LoadTextures(String textureName, List<String> file, final boolean[] loaded) {
		TextureManager texMan = TextureManager.getInstance();
		TextureMessage message = new TextureMessage(textureName, file.toArray(new String[file.size()]));
		// Removes any texture of the same name first so the new atlas replaces it; the callback
		// sets the flag once loading completes.
		texMan.DeleteTexture(textureName);
		texMan.LoadTexturesDirect(new Action.A0() {
			@Override
			public void Exec() {
				loaded[0] = true;
			}
		}, message);
	}

	@Override
	protected void RequireReinitializeObject(Object param) {
		super.RequireReinitializeObject(param);
		// Clearing the flags and cardTextureLoading makes the next InitializeObject start a fresh
		// fetch; assignFlag is set so new atlases get applied once loaded.
		cardTextureLoaded1[0] = false;
		cardTextureLoaded2[0] = false;
		cardTextureLoaded3[0] = false;
		textureName1 = null;
		textureName2 = null;
		textureName3 = null;
		assignFlag = true;
		cardTextureLoading = false;
		TextureManager.getInstance().DeleteStartWith(TEXTURE_NAME_FRIEND);
	}

	@Override
	public void DeleteObject() {
		super.DeleteObject();
		// Releases every friend-list atlas along with the scene.
		TextureManager.getInstance().DeleteStartWith(TEXTURE_NAME_FRIEND);
	}

}
