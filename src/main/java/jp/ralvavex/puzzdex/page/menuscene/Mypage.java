/*
 * Runs the my-page scene. It loads the deck and leader card textures and builds the chara sprites,
 * leader panel and notice dialog through its own object factory. On each entry it checks
 * achievements, queues the user's recent notices and shows pending news. Notices are shown one
 * dialog at a time: informations, informationIndex and nextInfoTrigger are shared by
 * SetUpInformation, Update and ShowNewsDialog, and each dialog's close handler sets the trigger so
 * a later Update opens the next one. Chara slots live in charList and the chars group, and a
 * change of selection runs scale animations whose finish handlers switch the charas' motions.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Vibrator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.FooterSubmenu;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.AchievementStatus;
import jp.ralvavex.puzzdex.model.Achievements;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.InformationInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserNews;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.LoadOnceTextures;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.object.GraphicContentDialog;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class Mypage extends Scene {
	// ------------------------------------------
	// マイページ
	// ------------------------------------------
	final static private int NUM_DISPLAY_RECENT_INFO = 5;	// 表示するお知らせ数のMAX値
	/**
	 * Start and end of the right-hand animations; both are the same vector, so those animations
	 * keep the scale at Vector2.E for their run.
	 */
	final static private Vector2 CharScaleSelectedUnit = Vector2.E;
	final static private Vector2 CharScaleDefaultUnit = Vector2.E;
	/**
	 * The -1 in x gives the sign-reversed scale used for left-facing charas; both constants are
	 * equal, so the L animations hold that scale rather than change it.
	 */
	final static private MutableVector2 CharScaleSelected = new MutableVector2(-1, 1);
	final static private MutableVector2 CharScaleDefault = new MutableVector2(-1, 1);

	// キャラ画像が切り替わるときのアニメーション
	private final Animation deselectedAnimationR = new Scale(CharScaleSelectedUnit, CharScaleDefaultUnit, 10L);
	/**
	 * The scale does not change over these 10-unit runs, so their visible work is done by the
	 * onFinish handlers set in CreateObject, which switch the chara's motion when the run ends.
	 */
	private final Animation selectedAnimationR = new Scale(CharScaleDefaultUnit, CharScaleSelectedUnit, 10L);
	// 左向きのキャラのために符号が逆のアニメーションも用意する
	private final Animation deselectedAnimationL = new Scale(CharScaleSelected, CharScaleDefault, 10L);
	private final Animation selectedAnimationL = new Scale(CharScaleDefault, CharScaleSelected, 10L);
	
	/**
	 * Texture set built once for the scene: a single "chara" message holding the file names of the
	 * first nine deck cards plus the leader.
	 */
	private final LoadOnceTextures deckTextures = new LoadOnceTextures() {
		@Override
		protected TextureMessage[] getTextureMessages(GameApi gameApi) throws ApiException {
			User user = User.GetCurrentUser();
			List<CardInfo> deck = user.getDeck();
			// At most nine deck slots are read; a deck of 12 loads entries 0 to 8, and a shorter
			// deck loads all of its entries.
			int size = Math.min(deck.size(), 9);
			// カードとリーダーが重複しても１回しか読み込まない
			HashSet<String> files = new HashSet<String>();
			for(int i=0; i<size; i++) {
				CardInfo card = deck.get(i);
				// Empty deck slots are null and add no file.
				if(card != null) {
					files.add(card.getCharaFilename());
				}
			}
			// The leader's file is added even when a deck card already named it; the set keeps one
			// copy.
			files.add(user.getLeader().getLeaderFilename());
			TextureMessage textureMessageForDeck = new TextureMessage("chara", files.toArray(new String[files.size()]));
			return new TextureMessage[] {textureMessageForDeck,};
		}
	};
	
	// CreateObjectで初期化されるまでの仮の値として99をセット
	private int selectedCharId = 99;
	/**
	 * Id of the previously selected chara; onDeselectedSetWait reads it after SelectChara has
	 * already moved selectedCharId on.
	 */
	private int lastSelected;

	/**
	 * Runs when a "selected" animation finishes; by then selectedCharId holds the new chara, so
	 * that chara switches to Clear motion.
	 */
	private Action.A0 onSelectedSetSkill = new Action.A0() {
		@Override
		public void Exec() {
			MypageChara chara = getChara(selectedCharId);
			if(chara != null) chara.setMotion(Chara.Motion.Clear, null);
		}
	};
	/**
	 * Runs when a "deselected" animation finishes and puts the chara that lost the selection back
	 * into Wait motion.
	 */
	private Action.A0 onDeselectedSetWait = new Action.A0() {
		@Override
		public void Exec() {
			MypageChara chara = getChara(lastSelected);
			if(chara != null) chara.setMotion(Chara.Motion.Wait, null);
		}
	};
	
	/**
	 * Holds every MypageChara built by the object factory; CreateObject adds it to the scene at
	 * priority 4.
	 */
	private final Object2DGroup chars = new Object2DGroup(true);
	/**
	 * Slot N is filled from deck entry N-1; a null card or a failed texture leaves the slot null,
	 * which getChara returns and each of its callers checks.
	 */
	private final MypageChara[] charList = new MypageChara[6];
	
	/**
	 * Notices still to show; rebuilt on each InitializeObject, and ShowNewsDialog removes each one
	 * it shows except the last.
	 */
	private ArrayList<InformationInfo> informations;
	/** Where the layout puts the raid button; ShowNews moves it on screen from there. */
	private Vector2 raidButtonPos;
	/**
	 * Set when the next notice may be shown; Update consumes it and each notice dialog's close
	 * handler sets it again.
	 */
	private boolean nextInfoTrigger = false;
	/**
	 * Position of the last pending notice; -1 means none remain, and ShowNewsDialog then does
	 * nothing.
	 */
	private int informationIndex = 0;
	
	/**
	 * CreateObject checks load() on the textures registered here before building anything.
	 */
	public Mypage(Menu menu) {
		super("mypage", menu);

		// リーダとカードのテクスチャを読み込む
		addToLoad(deckTextures);
	}
	
	@Override
	public int getBGM(){
		return R.raw.bgm01_maintheme;
	}
	
	/**
	 * Polled every frame, so a notice opens only after the previous dialog's close handler has set
	 * the trigger and notices appear one after another.
	 */
	@Override
	public void Update() {
		// トリガーが立っていれば次のお知らせを表示する
		if (informations != null && informations.size() > 0 && nextInfoTrigger) {
			ShowInfomation();
		}
	}

	@Override
	protected void CreateObject() {
		// Without the chara textures the scene builds nothing; the factory's leader and chara
		// objects use them.
		if(!deckTextures.load()) return;
		super.CreateObject();
		
		chars.SetPriority(4);
		Add(chars);
		
		// Chara 1 starts as the selected one, replacing the placeholder value.
		selectedCharId = 1;

		// アニメーション終了時にモーションを切り替えるハンドラをセット
		selectedAnimationL.setOnFinish(onSelectedSetSkill);
		// Both direction variants share one handler pair, since they differ only in the scale
		// sign.
		selectedAnimationR.setOnFinish(onSelectedSetSkill);
		deselectedAnimationL.setOnFinish(onDeselectedSetWait);
		deselectedAnimationR.setOnFinish(onDeselectedSetWait);
		
		// リーダー背景はあらかじめ無効にしておく
		Object2D.SetActive("bg_leader", false);
	}

	@Override
	public void InitializeObject() {
		final User user = User.GetCurrentUser();
		String username = user.getName();
		// チュートリアル中のユーザーはトップページへ遷移させる
		if(username.equals("チュートリアル中")) {
			// Users whose name is the tutorial marker string go to the top page, and none of the
			// setup below runs.
			App.SetState("topPage");
		} else {
			// ログインボーナス用のテクスチャを解放する
			TextureManager.getInstance().DeleteTexture("loginBonus_set");
			TextureManager.getInstance().DeleteTexture("loginbonus");
			
			// Stored objects such as headerMenu are looked up only after the base initialization;
			// if it did not complete, the rest is skipped.
			super.InitializeObject();
			if(IsInitialized() == false) return;
			final MypageHeader header = (MypageHeader)getStoredObject("headerMenu");
			header.HideOldTimerActive();
			header.SetNextRecoverTime();
			
			// 実績確認
			AchievementCheck();
			// The leader panel, bubble and voice button start hidden, while the bubble is still
			// bound to chara 1.
			ShowLeader(false);
			
			// お知らせ一覧を作り直す
			informations = new ArrayList<InformationInfo>();
			SetUpInformation(user);
			
			if (getStoredObject("mypage_info_picture") != null) {
				// Centres the picture button horizontally and puts the large dialog frame at x 10,
				// keeping each object's current y.
				getStoredObject("mypage_info_picture").SetPos(new ReadOnlyVector2(Const.SCREEN_CENTER.getX(), App.GetState().getStoredObject("mypage_info_picture").GetPos().getY()));
				getStoredObject("information_dialog_l").SetPos(new ReadOnlyVector2(10, App.GetState().getStoredObject("information_dialog_l").GetPos().getY()));
			}
			// Runs after SetUpInformation, so the trigger and notice index are already set when it
			// picks a dialog.
			ShowNews();
		}
	}
	
	// 実績確認
	private void AchievementCheck()
	{
		// The server check runs in a GameApi task, so the dialogs below are raised from that task,
		// not from InitializeObject.
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi gameApi) throws ApiException {
				Achievements data = gameApi.checkAchievement();
				//1件も無い場合処理しない
				if(data != null && data.getAchievementStatuses().size() != 0) {
					int oldCategoryId = 0;
					String categoryName = null;
					String title = null;
					String bonus = null;
					int dialogCnt = 0;
					//もらった実績をループで処理 ダイアログをまとめる
					oldCategoryId = data.getAchievementStatuses().get(0).getAchievementTitleMaster().getCategoryId();
					for (AchievementStatus aStatus : data.getAchievementStatuses()) {
						// A change of category ends the previous run and shows its dialog before
						// the new status is counted.
						if (oldCategoryId != aStatus.getAchievementTitleMaster().getCategoryId()) {
							if(dialogCnt == 1) {
								achievementDialog(categoryName, title, bonus, -1);
							} else if (dialogCnt > 1) {
								achievementDialog(categoryName, title, bonus, dialogCnt);
							}
							dialogCnt = 0;
						}
						dialogCnt++;
						oldCategoryId = aStatus.getAchievementTitleMaster().getCategoryId();
						categoryName = getCategoryName(oldCategoryId);
						title = aStatus.getAchievementTitleMaster().getAchievementTitle();
						bonus = aStatus.getAchievementTitleMaster().getMessage();
					}
					// The last run has no following category change, so it is shown here.
					if(dialogCnt == 1) {
						achievementDialog(categoryName, title, bonus, -1);
					} else if (dialogCnt > 1) {
						achievementDialog(categoryName, title, bonus, dialogCnt);
					}
				}
			}
		});
	}

	/**
	 * OtherCnt -1 means the run had a single title; any other value is the run length, added as an
	 * extra line.
	 */
	private void achievementDialog(String categoryName, String title, String bonus, int OtherCnt) {
		String str = "「" + categoryName + "」称号：「" + title + "」獲得！\n報酬：" + bonus + "獲得！";
		if(OtherCnt != -1) {
			str += "\n他　「" + categoryName + "」称号を" + OtherCnt + "件獲得!!";
		}
		CommonDialog.ShowDialog("称号獲得", str, null);
	}
	
	// 実績のカテゴリ名を取得する
	private String getCategoryName(int id) {
		String rtn = null;
		// Only ids 1, 4 and 9 have names; any other id returns null.
		switch (id) {
		case 1:
			rtn = "ランク";
			break;
		case 4:
			rtn = "図鑑";
			break;
		case 9:
			rtn = "ゴールド";
			break;
		}
		return rtn;
	}
	
	// お知らせ一覧を準備する
	private void SetUpInformation(final User user) {
		// Appends to the list InitializeObject has just created; a null recent list leaves it
		// empty.
		if(informations != null && user.getRecentInfoList() != null) informations.addAll(user.getRecentInfoList());
		if(informations.size() > 0) {
			// The footer stays disabled while notices are pending; the last notice's close handler
			// turns it back on.
			MyPageFooter footer = (MyPageFooter)getStoredObject("footerMenu");
			footer.footerEnable(false);
		}
		
		// 表示上限を超えたお知らせは既読にして取り除く
		if (informations.size() > NUM_DISPLAY_RECENT_INFO) {
			// Example: 8 notices drop list positions 7, 6 and 5, each marked read on the server,
			// and leave index 4 for the 5 that remain.
			RemoveInformationOverDisps();
			informationIndex = NUM_DISPLAY_RECENT_INFO-1;
		} else {
			// With no notices this is -1, so ShowNewsDialog shows nothing.
			informationIndex = informations.size()-1;
		}
		nextInfoTrigger = true;
	}
	
	private void RemoveInformationOverDisps() {
		// Walks backwards so a removal does not shift the elements still to visit; it drops the
		// list's tail by position, not by id.
		for(int i=informations.size()-1; i>=NUM_DISPLAY_RECENT_INFO; i--) {
			// Copied into a final local so the task can read it after the element is removed.
			final int informationId = informations.get(i).getInformationId();
			informations.remove(i);
			GameApi.Offer(new GameApi.Task() {
				@Override
				public void Exec(GameApi gameApi) throws ApiException {
					gameApi.ReadInfo(informationId);
				}
			});
		}
	}
	
	private void ShowInfomation() {
		// Cleared first so Update opens no other dialog before this one closes.
		nextInfoTrigger = false;
		ShowNewsDialog();
	}
	
	/**
	 * Picks at most one popup. Without a stored mypage_dialog, pending notices or a new mission
	 * give a plain dialog; with it, the notice sequence, the new-mission dialog or a jump to the
	 * raid-ready page, in that order. It then refreshes the mission, raid and present badges.
	 */
	private void ShowNews() {
		final User user = User.GetCurrentUser();
		HashMap<String, UserNews> userNewsMap = user.getUserNewsMap();

		// お知らせ・新ミッションのダイアログを出す
		if(getStoredObject("mypage_dialog") == null) {
			// Without a dialog object, pending notices send the user to the notice page.
			if(informations != null && informations.size() > 0) {
				// Confirming this dialog opens the notice list page of the menu state.
				CommonDialog.ShowDialog("お知らせ", "新しいお知らせがあります。", new Action.A0() {
					@Override
					public void Exec() {
						App.SetState("menu", "p9_information", null);
					}
				});
			} else if(userNewsMap.get("new_mission") != null) {
				// Removed from the local map before the server is told, so a later ShowNews on
				// this visit does not show it again.
				userNewsMap.remove("new_mission");
				GameApi.Offer(new GameApi.Task() {
					@Override
					public void Exec(GameApi gameApi) throws ApiException {
						GameApi.GetInstance().ReadNews("new_mission");
					}
				});
				Resources resources = App.GetActivity().getResources();
				CommonDialog.ShowDialog(
						resources.getString(R.string.mypage_newMissionTitle),
						resources.getString(R.string.mypage_newMissionBody), null);
			}
		} else {
			if(informations != null && informations.size() > 0 && nextInfoTrigger) {
				ShowInfomation();
			} else if(userNewsMap.get("new_mission") != null) {
				// Sets the trigger as the notice dialogs do; Update still needs a non-empty notice
				// list to act on it.
				nextInfoTrigger = true;
				userNewsMap.remove("new_mission");
				GameApi.Offer(new GameApi.Task() {
					@Override
					public void Exec(GameApi gameApi) throws ApiException {
						GameApi.GetInstance().ReadNews("new_mission");
					}
				});
				Resources resources = App.GetActivity().getResources();
				CommonDialog.ShowDialog(
						resources.getString(R.string.mypage_newMissionTitle),
						resources.getString(R.string.mypage_newMissionBody), null);
			} else if(userNewsMap.get("new_raid") != null) {
				// Passes the raid news count to the raid-ready page as a string.
				App.SetState("event", "p20-1_raidready", userNewsMap.get("new_raid").getCount() + "");
			}
		}
				
		// ミッション
		UserNews userNews = userNewsMap.get("mission");
		// The new-mission badge shows only for a positive mission count.
		Object2D.SetActive("new_mission", (userNews != null && userNews.getCount()>0));
		userNews = userNewsMap.get("raid");
		
		// レイドがある場合はレイドボタンの位置を移動する
		if (userNews != null && userNews.getCount() > 0) {
			Object2D obj = getStoredObject("btn_raid");
			// Places the button 640 to the right of its layout place, kept at the first visit.
			if (raidButtonPos == null) {
				raidButtonPos = new ReadOnlyVector2(obj.GetPos());
			}
			// Example: a layout position of (20, 300) becomes (660, 300) on every visit, since the
			// base is the cached layout position and not the current one.
			obj.SetPos((new MutableVector2(640, 0)).Add(raidButtonPos));
			Object2D.SetActive("btn_raid", (userNews != null && userNews.getCount() > 0));
		}
		// プレゼント
		userNews = userNewsMap.get("present");
		// A missing present entry counts as 0 for the badge.
		UserNews.setNews("new_present", "new_bg",(userNews != null) ? userNews.getCount() : 0);
	}
	
	/**
	 * Shows one notice per call: the smallest id while two or more remain, then the last one by
	 * position. Example: ids 7, 3, 5 (index 2) show 3, then 5, then 7, and only closing 7 calls
	 * ReadInfo with no id and re-enables the footer.
	 */
	private void ShowNewsDialog() {
		// An index of 1 or more means at least two notices remain.
		if(informationIndex+1 > 1) {
			// IDの小さいお知らせから順に表示する
			int tempId = 999999;
			// Finds the smallest id among the remaining notices.
			for(final InformationInfo information : informations) {
				tempId = Math.min(tempId, information.getInformationId());
			}
			int removeId = tempId;
			for(final InformationInfo information : informations) {
				if(information.getInformationId() == removeId) {
					informations.remove(information);
					SetInfoContents(information);
					// Counts down with each removal so the index stays at size minus 1.
					informationIndex--;
					ChangeContents(information);
					// On close, the dialog's scroll is reset for the next notice, the trigger is
					// set and this notice is marked read by id.
					GraphicContentDialog.ShowDialog(information, getObjectFactory(), "mypage_dialog", (ImageButton) getStoredObject("mypage_info_picture"), new Action.A0() {
						@Override
						public void Exec() {
							((ScrollGroup)getStoredObject("mypage_dialog_scroll")).ResetScroll();
							nextInfoTrigger = true;
							GameApi.Offer(new GameApi.Task() {
								@Override
								public void Exec(GameApi gameApi) throws ApiException {
									gameApi.ReadInfo(removeId);
								}
							});
						}
					});
					// Stops after the first match, because the list was changed inside the loop
					// and iteration must not go on.
					return;
				}
			}
		} else if(informationIndex+1 == 1) {
			// The last notice is shown by position and not removed; the index drops to -1, so no
			// further dialog follows.
			final InformationInfo information = informations.get(informationIndex);
			SetInfoContents(information);
			informationIndex--;
			ChangeContents(information);
			GraphicContentDialog.ShowDialog(information, getObjectFactory(), "mypage_dialog", (ImageButton) getStoredObject("mypage_info_picture"), new Action.A0() {
				@Override
				public void Exec() {
					nextInfoTrigger = true;
					GameApi.Offer(new GameApi.Task() {
						@Override
						public void Exec(GameApi gameApi) throws ApiException {
							// The footer is re-enabled inside the GameApi task, only once the
							// final notice closes.
							MyPageFooter footer = (MyPageFooter)getStoredObject("footerMenu");
							footer.footerEnable(true);
							gameApi.ReadInfo();
						}
					});
				}
			});
		}
	}
	
	// 画像の有無に応じてお知らせダイアログの表示を切り替える
	private void ChangeContents(InformationInfo information) {
		Object2D closeBtn = getStoredObject("btn_close_pop_info");
		// A notice with a picture uses the large frame and puts the close button at y 875; a plain
		// notice uses the small frame with the button at y 670. Without a close button object
		// nothing changes.
		if (closeBtn != null && information.getPicture() != null) {
			MutableVector2 pos = new MutableVector2(closeBtn.GetPos());
			pos.y = 875;
			closeBtn.SetPos(pos);
			Object2D.SetActive("mypage_info_picture", true);
			Object2D.SetActive("information_dialog_l", true);
			Object2D.SetActive("information_dialog", false);
		} else if(closeBtn != null && information.getPicture() == null){
			MutableVector2 pos = new MutableVector2(closeBtn.GetPos());
			pos.y = 670;
			closeBtn.SetPos(pos);
			Object2D.SetActive("mypage_info_picture", false);
			Object2D.SetActive("information_dialog", true);
			Object2D.SetActive("information_dialog_l", false);
		}
	}
	
	private void SetInfoContents(InformationInfo information) {
		Text.SetText("information_title", information.getSubject());
		Text contentText = (Text)getStoredObject("information_content");
		// Line breaking is turned on before the body text is set.
		contentText.setBreakLine(true);
		Text.SetText("information_content", information.getBody());
		contentText.SetActive(true);
	}
	
	private void ShowLeader(boolean val) {
		// 吹き出しにキャラ情報をセットする
		MypageChara mc = getChara(1);
		// Binds the bubble to chara 1, the chara selected after CreateObject.
		CharaMessage oc = (CharaMessage)getStoredObject("bg_fukidashi");
		if (mc != null && oc != null) {
			oc.SetChara((CardInfo)mc.getCharaInfo());
		}
		
		// The voice button is hidden whatever val is.
		Object2D.SetActive("btn_voice", false);
		Object2D.SetActive("bg_leader", val);
		Object2D.SetActive("leader", val);
		Object2D.SetActive("bg_fukidashi", val);
		Object2D.SetActive("txt_fukidashi", val);
	}
	
	/**
	 * Builds the chara from the layout's position and size and records it in its slot; a missing
	 * texture is logged and gives null, leaving the slot unset.
	 */
	private MypageChara createCharaObject(final int charId, LayoutManager.Layout l, final CardInfo card) {
		MypageChara obj; try {
			obj = new MypageChara(l.getPos(), l.getSize(), card);
			obj.SetPriority(l.getPri());
			charList[charId] = obj;
		} catch (FileNotFoundException e) {
			Log.e("Texture", e);
			return null;
		}
		
		return obj;
	}
	
	/**
	 * Ignores the call while either chara is missing or animating. Picking the selected chara
	 * plays Drag; otherwise both charas walk while their animations run, the direction is chosen
	 * by whether the new id is higher, and the bubble switches to the new card.
	 */
	private void SelectChara(int id) {
		final MypageChara newChar = getChara(id);
		final MypageChara lastChar = getChara(selectedCharId);
		if(newChar == null || lastChar == null) return;
		if(newChar.IsAnimation() || lastChar.IsAnimation()) return;
		
		if(id == selectedCharId) {
			newChar.setMotion(Chara.Motion.Drag, null);
			return;
		}
		
		// Example: moving from 1 to 3 gives the old chara the right-hand deselect and the new one
		// the sign-reversed select; moving from 3 to 1 uses the opposite pair.
		if(id > selectedCharId) {
			lastChar.SetAnimation(deselectedAnimationR);
			newChar.SetAnimation(selectedAnimationL);
		} else {
			lastChar.SetAnimation(deselectedAnimationL);
			newChar.SetAnimation(selectedAnimationR);
		}
		lastChar.setMotion(Chara.Motion.Walk, null);
		newChar.setMotion(Chara.Motion.Walk, null);
		
		final CharaMessage oc = (CharaMessage)getStoredObject("bg_fukidashi");
		oc.SetChara((CardInfo)newChar.getCharaInfo());
		// Both ids change now, before the animations end, because the finish handlers read them.
		lastSelected = selectedCharId;
		selectedCharId = id;
		
		Vibrator vib = (Vibrator)App.GetActivity().getSystemService(Activity.VIBRATOR_SERVICE);
		// バイブ再生 （0.003 秒）
		vib.vibrate(3);
	}
	
	/**
	 * Valid ids are 0 to 5, the length of charList; an empty slot gives null.
	 */
	private MypageChara getChara(int id) {
		return charList[id];
	}
	
	@Override
	protected ObjectFactory getObjectFactory() { 
		// Registers the footer submenu action on the parent's action factory, then wraps the
		// parent so my-page layouts get their own object types.
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory act = parent.getActionFactory(); 
		act.registerAction("show:p6_footerSubmenu",new GuiAction(){
			@Override
			public Boolean Exec(Object2D obj, Vector2 position) {
				FooterSubmenu.ShowSubmenu();
				return true;
			}});
		
		return new ObjectFactory(act) {
			@Override
			public Object2D Create(LayoutManager.Layout l) {
				Object2D rtn = null;
				// Hands this factory's context to the parent before any fallback creation.
				parent.context = context;
				final String key = l.getLayoutName();
				
				// カードのアニメーション
				if(key.startsWith("card") && !key.startsWith("cardbase")) {
					// Keys starting with "card" become MypageCard, except those starting with
					// "cardbase", which go on to the later checks.
					rtn = new MypageCard(l);
				// キャラの吹き出し
				} else if (key.equals("bg_fukidashi")) {
					rtn = new CharaMessage(l);
				} else if(key.equals("text_checktext")) {
					// 生成しない
				// リーダのカード挿入
				} else if (key.equals("leader")) {
					// The leader image is the part of the chara texture (deckTextures) named by
					// the leader's file name.
					l.setTextureName("chara");
					l.setPartName(User.GetCurrentUser().getLeader().getLeaderFilename());
					rtn = new Static2DObject(l);
				} else if(key.equals("mypage_dialog")){
					// Built hidden; GraphicContentDialog.ShowDialog opens it for each notice.
					final Map<String, GuiAction> actions = CreateDialogActionMap(l, context);
					GraphicContentDialog graphicContentDialog = new GraphicContentDialog(l, context, actions);
					graphicContentDialog.SetActive(false);
					rtn = graphicContentDialog;
					
				} else if (l.getObjType().equals("chara")) {
					// The key's last character picks the slot: a key ending in 3 fills charList[3]
					// from deck entry 2, if the deck has at least 3 entries.
					final int charId = Integer.parseInt(key.substring(key.length()-1));
					final List<CardInfo> deckList = User.GetCurrentUser().getDeck();
					if(deckList.size() >= charId)
					{
						final CardInfo card = deckList.get(charId-1);
						if(card != null) {
							// The chara goes into the chars group and rtn stays null, so the
							// caller gets no object for this layout.
							chars.Add(createCharaObject(charId, l, card));
						}
					}
				}
				// 上記で見つからなければ汎用的なObjectFactoryから取得
				else {
					rtn = parent.Create(l);
				}
				
				// Null for text_checktext and chara layouts.
				return rtn;
			}
		};
	}
}
