/*
 * Runs the quest menu page, which walks the player from stage to area to a quest-list dialog, then
 * to helper and deck selection and a challenge button; missions, raids and dungeon runs enter
 * through the same challenge flow. The selected stage, area, quest, mission, raid id, dungeon,
 * helper and deck are held as fields, set by the scene objects and custom buttons, and read when
 * the challenge is pressed. EnterToQuestOrMission checks stamina and picks one target, quest
 * first, then mission, raid and dungeon. Each Enter method calls the server on the game thread and
 * switches the app to the game state with a QuestInfo. The page also keeps the Play Games sign-in
 * buttons and leaderboard score current and warns once when the card box is full.
 */
package jp.ralvavex.puzzdex.page;

import com.google.android.gms.games.Games;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.AreaInfo;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.Deck;
import jp.ralvavex.puzzdex.model.EnterToRaidResponse;
import jp.ralvavex.puzzdex.model.FoeMaster;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.model.LayerInfo;
import jp.ralvavex.puzzdex.model.MissionInfo;
import jp.ralvavex.puzzdex.model.MissionMaster;
import jp.ralvavex.puzzdex.model.Progress;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.ralvavex.puzzdex.model.RaidBattle;
import jp.ralvavex.puzzdex.model.RaidBossMaster;
import jp.ralvavex.puzzdex.model.StageMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserQuestInfo;
import jp.ralvavex.puzzdex.model.UserStatus;
import jp.ralvavex.puzzdex.page.cardscene.CardDetail;
import jp.ralvavex.puzzdex.page.questscene.AreaList;
import jp.ralvavex.puzzdex.page.questscene.DungeonTop;
import jp.ralvavex.puzzdex.page.questscene.MissionTop;
import jp.ralvavex.puzzdex.page.questscene.QuestTop;
import jp.ralvavex.puzzdex.page.questscene.SelectDeck;
import jp.ralvavex.puzzdex.page.questscene.SelectFriend;
import jp.brilavia.android.GoogleGameHelper;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.GoogleSigninButton;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class Quest extends Menu implements GoogleGameHelper.GameHelperListener {

	/**
	 * Same texture name that the helpers loader deletes and reloads with deck and helper
	 * thumbnails.
	 */
	public final static String DECK_TEXTURE_NAME = "chara";

	/**
	 * Default scene when the caller passes none; the Play Games button group is shown only on this
	 * scene.
	 */
	private static final String INITIAL_SCENE = "p2_questTop";

	/**
	 * Chosen quest; when set it wins over mission, raid and dungeon in both the stamina check and
	 * the entry dispatch.
	 */
	private QuestMaster selectedQuest;

	private ArrayList<CardInfo> selectedDeck;

	/**
	 * Deck id sent to the server; set together with selectedDeck in setSelectedDeck.
	 */
	private int selectedDeckId;

	private Helper helper;

	private AreaInfo selectedArea;

	/**
	 * Passed to CreateRepeat as the offset argument for the repeated quest buttons.
	 */
	private static final MutableVector2 QUEST_LIST_DIFF = new MutableVector2(0, 115);

	/**
	 * Cleared to make Update run the card-limit check again on its next call.
	 */
	private boolean isCardChecked = false;

	private StageMaster selectedStage;

	/**
	 * Page name of the quest-list dialog, also used as the key it is stored under so close buttons
	 * can find it.
	 */
	private static final String P211_AREA = "p2-1-1_area";

	private MissionInfo selectedMission;

	/**
	 * Set to true only when an enter request is started; read through isEntering.
	 */
	private boolean entering = false;

	/**
	 * Dungeon progress chosen for a dungeon run; it has the lowest priority in the entry dispatch.
	 */
	private Progress _selectedDungeon;

	/**
	 * Filled as a side effect of the helpers loader, so it stays null until that loader has run.
	 */
	private List<Deck> allDeck;

	/**
	 * Raid chosen from the friend scene's raid variant; zero means no raid is selected.
	 */
	private long selectedRaidId;

	public Quest(String scene, Object arg) {
		// A null scene falls back to the quest top scene; arg becomes param, which CreateScene
		// reads.
		super("quest", scene != null ? scene : INITIAL_SCENE, arg);
	}

	/**
	 * Refreshes the sign-in buttons, then submits the user's rank as the leaderboard score, but
	 * only while the game helper is signed in.
	 */
	private void submitRank() {
		OpenGLSurfaceActivity activity = App.GetActivity();
		GoogleGameHelper gameHelper = activity.getGameHelper();
		updateGoogleButtons();

		if (gameHelper.isSignedIn()) {
			Games.Leaderboards.submitScore(gameHelper.getApiClient(),
					activity.getString(jp.ralvavex.puzzdex.R.string.leaderboard_clear_areas), User.GetCurrentUser().getRank());
		}
	}

	/**
	 * Shows the leaderboard and sign-out buttons only while signed in; runs on every Update, so it
	 * follows sign-in changes without any callback.
	 */
	private static void updateGoogleButtons() {
		OpenGLSurfaceActivity activity = App.GetActivity();
		GoogleGameHelper gameHelper = activity.getGameHelper();

		boolean active = gameHelper.isSignedIn();
		Object2D.SetActive("btn_lb", active);
		Object2D.SetActive("google_signout", active);
		GoogleSigninButton.UpdateEnable("google_signin");
	}

	@Override
	protected Scene CreateScene(String name) {

		Scene result;

		// With a start parameter the top scene is skipped and the stage scene is built at once, so
		// the parameter is parsed there.
		if (name.equals(INITIAL_SCENE)) {
			if (param != null) {
				result = CreateScene("p2-1_stage");
			} else {
				result = new QuestTop(this);
			}

		} else if (name.equals("p2-1_stage")) {
			// The parameter has the form "stage-area", such as "3-12", which selects stage master
			// 3 and opens area 12; with no dash, parsing null throws, so the stage is still chosen
			// but areaId stays 0.
			int areaId = 0;
			if (param != null) {
				String[] split = ((String) param).split("-");
				String stageId = split[0];
				String areaIdStr = null;
				if (split.length > 1) {
					areaIdStr = split[1];
				}
				try {
					int stageMasterId = Integer.parseInt(stageId);
					// Scans every active stage; if more than one has the id, the last match is
					// kept.
					for (StageMaster stage : User.GetCurrentUser().getActiveStage()) {
						if (stage.getStageMasterId() == stageMasterId) {
							selectedStage = stage;
						}
					}
					areaId = Integer.parseInt(areaIdStr);
				} catch (NumberFormatException e) {
				}
				// Cleared so that rebuilding this scene later does not parse the parameter again.
				param = null;
			}
			result = new AreaList(this, areaId);
		} else {
			if (name.equals("p2-1-3_selectFriend")) {
				result = new SelectFriend(this);
			} else if (name.equals("p2-1-3_selectFriend_raid")) {
				// The raid variant carries the raid id as a decimal string; a non-numeric string
				// throws here.
				selectedRaidId = Long.parseLong((String) param);
				result = new SelectFriend(this);
			} else if (name.equals("tutorial_selectFriend")) {
				// The tutorial passes its quest in directly, skipping area selection.
				this.selectedQuest = (QuestMaster) param;
				result = new SelectFriend(this);
			} else if (name.equals("p2-1-4_selectDeck")) {
				result = new SelectDeck(this);
			} else if (name.equals("p7_mission")) {
				result = new MissionTop(this);
			} else if (name.equals("dungeonTop")) {
				result = new DungeonTop(this);
			} else {
				// Any other scene name is handled by the parent menu.
				return super.CreateScene(name);
			}
		}
		return result;
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
		// Rank is submitted after the page objects exist, since submitRank also toggles buttons by
		// name.
		submitRank();
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();

		// One nonce per factory; it is passed to the card-box expansion request.
		final String nonce = "" + new Random().nextInt();

		// Expands the card box: the button is disabled and both dialogs are closed first, so it
		// cannot be pressed again while the request runs.
		actionFactory.registerAction("sp:expand", new GuiAction() {
			@Override
			public Boolean Exec(Object2D self, Vector2 mutableVector2) {
				((IButton) self).setEnabled(false);
				((GuiDialog) self.getParent()).Close();
				GuiDialog.CloseDialog("card_limit");
				GetObjManager().ShowLoading(true);
				Shop.Expand(nonce, GetObjManager(), new Action.A0() {
					@Override
					public void Exec() {
						MypageHeader.UpdateUser(new Action.A0() {

							@Override
							public void Exec() {
								// After the user data is refreshed, the card count is checked
								// again on the next Update, so the warning comes back if the box
								// is still full.
								isCardChecked = false;
								GetObjManager().ShowLoading(false);
							}
						});
					}
				});
				return true;
			}
		});

		actionFactory.registerAction("lb:submitRank", new GuiAction() {
			@Override
			public Boolean Exec(Object2D self, Vector2 mutableVector2) {
				submitRank();
				return true;
			}
		});

		actionFactory.registerAction("sp:googleSignout", new GuiAction() {
			@Override
			public Boolean Exec(Object2D self, Vector2 mutableVector2) {
				OpenGLSurfaceActivity activity = App.GetActivity();
				activity.getGameHelper().signOut();
				GoogleSigninButton.SignOut();
				updateGoogleButtons();
				return true;
			}
		});

		return new ObjectFactory(actionFactory) {

			@Override
			public Object2D Create(final LayoutManager.Layout layout) {

				// Shares this factory's context with the parent so objects the parent creates for
				// this page use the same context.
				parent.context = this.context;

				Object2D object = null;
				final String name = layout.getLayoutName();
				String page = layout.getPageName();
				// The quest-list dialog's parts read selectedArea, which selectArea sets before it
				// builds the dialog.
				if (page.equals(P211_AREA)) {
					if (name.equals("area_name")) {

						object = new Text(layout.getLayoutName(), layout, App.TextSettings.DefaultTextColor, true);
						((Text) object).SetText(selectedArea.getAreaMaster().getAreaName());
						return object;

					} else if (name.equals("txt_area_description")) {
						object = CreateText(layout);
						((Text) object).SetText(selectedArea.getAreaMaster().getDescription(), 0, GameConst.TextColorWhite);
						return object;
					} else if (name.equals("navi")) {
						// The navigator image is a part of the stage's texture, named by the area.
						layout.setTextureName(AreaList.getTextureName(selectedStage));
						layout.setPartName(selectedArea.getAreaMaster().getNaviFileName());
						object = new Static2DObject(layout);
						return object;
					} else if (name.equals("quest1")) {
						// Without a chosen area the list cannot be built, so the page goes back to
						// the stage scene and no object is created.
						if (selectedArea == null) {
							Log.ToDo("Set selectedArea");
							sceneManager.ChangeScene("p2-1_stage");
							return null;
						} else {
							object = createQuestButton(layout);
							return object;
						}
					} else if (name.equals("btn_close_questlist")) {
						object = parent.Create(layout);
						IButton button = (IButton) object;
						button.SetOnTouch(new GuiAction() {
							@Override
							public Boolean Exec(Object2D self, Vector2 mutableVector2) {
								// Finds the quest-list dialog through the name it was stored under
								// in selectArea.
								Object2D parent = getStoredObject(P211_AREA);
								if (parent != null && parent instanceof GuiDialog) {
									((GuiDialog) parent).Close();
								}
								return true;
							}
						});
						return object;
					}

				}

				// The back button leads to the mission list when a mission is chosen and to the
				// raid list when a raid is chosen; otherwise it keeps the parent's default action.
				if (page.equals("p2-1-3_selectFriend") && name.equals("btn_back")) {
					ImageButton button = parent.CreateButton(layout);
					if (getSelectedMission() != null) {
						button.SetOnTouch(new GuiAction() {
							@Override
							public Boolean Exec(Object2D self, Vector2 mutableVector2) {
								App.SetState("quest", "p7_mission", null);
								return true;
							}
						});
					} else if(selectedRaidId != 0 ){
						button.SetOnTouch(new GuiAction()  {
							@Override
							public Boolean Exec(Object2D self, Vector2 v)
							{
								App.SetState("event", "p20_raidlist", null);
								return true;
							}
						});

					}
					object = button;
				} else if (name.equals("btn_challenge")) {
					// The nonce is made when the button is created, so repeated presses of this
					// button send the same value.
					final String nonce = "" + new Random().nextInt();
					GuiAction onTouch = new GuiAction() {
						@Override
						public Boolean Exec(Object2D self, Vector2 v) {
							// With nothing chosen there is nothing to enter, so the player is sent
							// back to the quest top scene.
							if(selectedQuest != null || selectedMission != null || selectedRaidId != 0 || _selectedDungeon != null) {
								((IButton) self).setEnabled(false);
								EnterToQuestOrMission(nonce);
							} else {
								App.SetState("quest", INITIAL_SCENE, null);
							}
							return true;
						}
					};

					// クエスト挑戦ボタン
					object = new ImageButton(layout, onTouch);
					((IButton)object).setEnabled(false);
				} else if (page.equals("p2-1-2-1_nostamina") && name.equals("btn_use")) {
					// Nonce shared by the stamina refill and the entry that follows it.
					final String nonce = "" + new Random().nextInt();
					// スタミナ回復ボタン
					GuiAction onTouch = new GuiAction() {
						@Override
						public Boolean Exec(Object2D self, Vector2 v) {
							// With zero or less gold the player is sent to the shop instead of
							// sending a refill request.
							if (User.GetCurrentUser().getUserStatus().getGoldPoint() <= 0) {
								App.SetState("shop");
							} else {
								// The refill request runs through the API queue, which then enters
								// the battle itself; the dialog is closed at once, without waiting
								// for the result.
								useGoldRefresh(nonce);
								GuiDialog dialog = (GuiDialog) self.getParent();
								dialog.Close();
							}
							return true;
						}
					};
					object = new ImageButton(layout, onTouch);
				} else if (name.equals("p3-3-1_Carddetails")) {
					object = new CardDetail(layout, this);
				} else {
					object = parent.Create(layout);
				}

				return object;
			}

			// Builds one button per opened quest, filling in name, stamina cost, new and cleared
			// badges from the player's quest records.
			private Object2DGroup createQuestButton(final LayoutManager.Layout layout) {

				List<UserQuestInfo> userQuestInfo = selectedArea.getUserQuestInfo();

				// Player records keyed by quest master id; null entries are skipped, and for a
				// duplicate id the later record wins.
				HashMap<Integer, UserQuestInfo> userQuestInfoMap = new HashMap<Integer, UserQuestInfo>();
				for (UserQuestInfo u : userQuestInfo) {
					if (u != null) {
						userQuestInfoMap.put(u.getQuestMasterId(), u);
					}
				}

				List<QuestMaster> quests = getOpenedQuests(userQuestInfoMap);

				@SuppressWarnings("unchecked")
				Collection<Object2D> result = CreateRepeat(layout, quests, QUEST_LIST_DIFF, new Action.A2<Object2D, Object>() {

					@Override
					public void Exec(Object2D button, Object q) {

						final QuestMaster quest = (QuestMaster) q;

						// Null when the player has no record for this quest, which counts as new
						// and not cleared.
						final UserQuestInfo userQuestInfo = userQuestInfoMap.get(quest.getQuestMasterId());

						ComposedButton composedButton = (ComposedButton) button;

						composedButton.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

							@Override
							public void Exec(Object2D item) {
								String s;
								if ((s = item.getName()) != null) {
									if (s.equals("txt_quest_name")) {
										((Text) item).SetText(quest.getQuestName(), 0, App.TextSettings.ButtonTextColor);
									}
									if (s.equals("txt_quest_stamina")) {
										((Text) item).SetText("消費ST:" + quest.getSt(), 0, App.TextSettings.ButtonTextColor);
									}
									if (s.equals("new")) {
										// New is shown when there is no record or the quest has
										// never been challenged.
										item.SetActive(userQuestInfo == null || userQuestInfo.getChallengeCount() == 0);
									}
									if (s.equals("clear")) {
										// Cleared is shown only when a record exists with at least
										// one clear.
										item.SetActive(userQuestInfo != null && userQuestInfo.getClearCount() > 0);
									}
								}
							}
						});

						// クエストボタン
						composedButton.SetOnTouch(new GuiAction() {
							@Override
							public Boolean Exec(Object2D self, Vector2 v) {
								// Stores the quest, closes the list dialog and goes on to helper
								// selection.
								setSelectedQuest(quest);

								Object2D parent = Quest.this.getStoredObject(Quest.P211_AREA);
								if (parent != null && parent instanceof GuiDialog) {
									((GuiDialog) parent).Close();
								}

								sceneManager.ChangeScene("p2-1-3_selectFriend");

								return true;
							}
						});
						// A quest that costs more than the player's maximum stamina is disabled;
						// for example, cost 30 with maximum 25 can never be paid.
						composedButton.setEnabled(quest.getSt() <= User.GetCurrentUser().getUserStatus().getMaxSt());
					}

				});

				Object2DGroup list = new Object2DGroup(true);
				// The group takes the layout's priority so the list draws at that layout's level
				// inside the dialog.
				list.SetPriority(layout.getPri());
				list.AddAll(result);
				return list;
			}
		};

	}

	/**
	 * Returns the area's quests in reverse of the master order, keeping those whose id is at most
	 * the player's highest opened id, plus free-access quests.
	 */
	private List<QuestMaster> getOpenedQuests(Map<Integer, UserQuestInfo> userQuestInfoMap) {
		int maxOpenQuestId = User.GetCurrentUser().getUserStatus().getMaxOpenQuestId();

		List<QuestMaster> all = selectedArea.getAreaMaster().getQuests();

		List<QuestMaster> opened = new ArrayList<QuestMaster>();

		// These three quests are chained: 30002 and 30003 stay hidden until 30001 has been
		// cleared, and 30003 also needs a clear of 30002; a missing record counts as not cleared.
		UserQuestInfo q30001 = userQuestInfoMap.get(30001);
		UserQuestInfo q30002 = userQuestInfoMap.get(30002);
		UserQuestInfo q30003 = userQuestInfoMap.get(30003);

		for (int i = all.size() - 1; i >= 0; i--) {
			QuestMaster q = all.get(i);

			if (q30001 == null) {
				if (q.getQuestMasterId() == 30002 || q.getQuestMasterId() == 30003) {
					continue;
				}
			} else {
				if (q30001.getClearCount() == 0) {
					if (q.getQuestMasterId() == 30002 || q.getQuestMasterId() == 30003) {
						continue;
					}
				}
			}
			if (q30002 == null) {
				if (q.getQuestMasterId() == 30003) {
					continue;
				}
			} else {
				if (q30002.getClearCount() == 0) {
					if (q.getQuestMasterId() == 30003) {
						continue;
					}
				}
			}

			// For example, with a highest opened id of 20005, quest 20006 is kept only when it is
			// free access.
			if (q.getQuestMasterId() <= maxOpenQuestId || q.isFreeAccess()) {
				opened.add(q);
			}
		}

		return opened;
	}

	@Override
	public void Update() {
		super.Update();
		updateGoogleButtons();

		// Runs once until isCardChecked is cleared again, as the card-box expansion does.
		if (!isCardChecked) {
			isCardChecked = true;

			UserStatus userStatus = User.GetCurrentUser().getUserStatus();
			int count = User.GetCurrentUser().getCardCount();
			int limit = userStatus.getCardLimit();
			// A full box shows the warning; for example, 100 cards against a limit of 100
			// qualifies, and the counts are pushed to the dialog's number fields first.
			if (count >= limit) {
				jp.brilavia.opengl.object.Number.SetNum("cardcount", count);
				jp.brilavia.opengl.object.Number.SetNum("cardlimit", limit);
				GuiDialog.ShowDialog("card_limit", null);
			}
		}
	}

	/**
	 * Sends the refill with the nonce plus a suffix so it differs from the entry request, then
	 * enters the battle with the plain nonce.
	 */
	private void useGoldRefresh(final String nonce) {
		GameApi.Offer(new GameApi.Task() {

			@Override
			public void Exec(GameApi api) throws ApiException {
				try {
					api.UseGoldRefresh(nonce + "refresh");
					// Request API
					EnterToQuestOrMission(nonce);
				} catch (GameException e) {
					// Full stamina and no medals each get their own dialog; the medal case leads
					// to the coin shop, and any other game error is rethrown as an API error.
					if (e.getMessage().equals("MaxSt")) {
						CommonDialog.ShowDialog("回復できませんでした", "スタミナはすでに全開です", null);
					} else if (e.getMessage().equals("NoStone")) {
						CommonDialog.ShowDialog("回復できませんでした", "ゲコ太メダルがありません", new Action.A0() {

							@Override
							public void Exec() {
								App.SetState("shop", "p8_coin", null);
							}
						});
					} else {
						throw new ApiException(e);
					}
				}
			}
		});
	}

	// Quest or Mission challenge press button
	protected void EnterToQuestOrMission(final String nonce) {

		// Entry point for the challenge button and the stamina refill; stamina is checked on the
		// client before any request.
		UserStatus userStatus = User.GetCurrentUser().getUserStatus();

		// A raid is not counted by getRequiredSt, which returns 0 for it, so raids always pass
		// this check.
		if (userStatus.getSt() < getRequiredSt()) {
			// After the no-stamina dialog the challenge button is re-enabled so the player can try
			// again.
			GuiDialog.ShowDialog("p2-1-2-1_nostamina", new Action.A0() {

				@Override
				public void Exec() {
					((IButton) App.GetState().getStoredObject("btn_challenge")).setEnabled(true);
				}
			});
		} else {
			entering = true;
			// Only one target is entered, in priority order quest, mission, raid, dungeon.
			if (selectedQuest != null) {
				EnterToQuest(nonce);
			} else if (selectedMission != null) {
				EnterToMission(nonce);
			}
			else if (selectedRaidId > 0) {
				EnterToRaid(nonce);
			}
			else if (_selectedDungeon != null) {
				EnterToDungeon(nonce);
			}
		}

	}

	// request api and change to the first scene : puzzle
	protected void EnterToQuest(final String nonce) {
		// The request and the state change run on the game thread, so the calling UI action
		// returns at once.
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				try {
					// The server returns the quest data; deck and helper are attached on the
					// client because the puzzle needs them.
					QuestInfo stage = GameApi.GetInstance().EnterToQuest(selectedQuest, helper, getSelectedDeckId(), nonce);
					stage.setDeck(getSelectedDeck());
					stage.setHelper(getHelper());
					SoundManager sound = SoundManager.getInstance();
					
					//BGM status
					sound.stopBGM();
					
					// The run is a tutorial when the user is still in the tutorial or the quest
					// master id is 100001.
					if (User.GetCurrentUser().isTutorial() || stage.getQuestMasterId() == 100001) {
						stage.setTutorial(true);
					} else {
						stage.setTutorial(false);
					}

					// The tutorial quest is led in by the puzzle how-to, which then enters it.
					PagePath path = stage.getTutorial() ? new PagePath("puzzleTutorial", null, stage)
							: new PagePath("game", "puzzle", stage);
					// Tutorial runs open the puzzle tutorial page; all others open the game page's
					// puzzle scene.
					App.SetState(path);

				} catch (ApiException e) {
					App.Exception(e);
				} catch (GameException e) {
					// Known server error codes come back as the GameException message and are
					// matched as strings.
					if (e.getMessage().equals("DeckCostOver")) {
						// When the deck cost is over its limit the challenge button stays
						// disabled, so the player must choose another deck first.
						CommonDialog.ShowDialog("デッキコスト上限",
								"選択したデッキのデッキコストが\n上限を越えています。",
								new Action.A0() {
									@Override
									public void Exec() {
										((IButton) getStoredObject("btn_challenge")).setEnabled(false);
									}
								});
					} else if (e.getMessage().equals("ShortOfSt")) {
						GuiDialog.ShowDialog("p2-1-2-1_nostamina", new Action.A0() {

							@Override
							public void Exec() {
								((IButton) App.GetState().getStoredObject("btn_challenge")).setEnabled(true);
							}
						});
					} else if (e.getMessage().equals("Closed")) {
						// A closed quest sends the player back to the menu once the dialog is
						// dismissed.
						CommonDialog.ShowDialog("クエスト", "このクエストは終了しています。", new Action.A0() {
							@Override
							public void Exec() {
								App.SetState("menu");
							}
						});
					} else {
						// Any other game error is logged with the server stack and shown in an
						// alert that returns to my page.
						Log.e("WebAPI", e.getServerStack(), e);

						UIManager.Alert(e.getMessage(), e.getServerStack(), new Runnable() {
							@Override
							public void run() {
								App.SetState("menu", "p1_mypage", null);
							}
						});
					}
				}
			}
		});
	}

	// request api and change to the first scene : puzzle
	private void EnterToMission(final String nonce) {
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {
				try {
					// The server response is not used; the battle data is built on the client from
					// the chosen mission.
					GameApi.GetInstance().EnterToMission(selectedMission.getMission(), helper, selectedDeckId, nonce);
					QuestInfo result = CreateQuestInfoForMission(selectedMission);

					// Missions open their own battle scene, not the puzzle scene.
					PagePath path = new PagePath("game", "p17_missionbattle", result);
					App.SetState(path);

				} catch (ApiException e) {
					Log.e("WebAPI", e);
					App.Exception(e);
				} catch (GameException e) {
					if (e.getMessage().equals("DeckCostOver")) {
						CommonDialog.ShowDialog("デッキコスト上限",
								"選択したデッキのデッキコストが\n上限を越えています。",
								new Action.A0() {
									@Override
									public void Exec() {
										((IButton) getStoredObject("btn_challenge")).setEnabled(false);
									}
								});
					} else if (e.getMessage().equals("ShortOfSt")) {
						GuiDialog.ShowDialog("p2-1-2-1_nostamina", new Action.A0() {

							@Override
							public void Exec() {
								((IButton) App.GetState().getStoredObject("btn_challenge")).setEnabled(true);
							}
						});
					} else {
						Log.e("WebAPI", e.getServerStack(), e);
						// Errors other than deck cost and stamina are passed to the app's general
						// exception handler.
						App.Exception(e);
					}
				}
			}
		});
	}

	// request api and move to the first scene : puzzle
	private void EnterToRaid(final String nonce) {
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {

					// The raid response carries the battle and history ids that
					// CreateQuestInfoForRaid reads.
					EnterToRaidResponse res = GameApi.GetInstance().EnterToRaid(selectedRaidId, helper, selectedDeckId, nonce);
					QuestInfo result = CreateQuestInfoForRaid(res);

					PagePath path = new PagePath("game", "puzzle", result);
					App.SetState(path);

				} catch (ApiException e) {
					Log.e("WebAPI", e);
					App.Exception(e);
				} catch (GameException e) {
					if (e.getMessage().equals("DeckCostOver")) {
						CommonDialog.ShowDialog("デッキコスト上限",
								"選択したデッキのデッキコストが\n上限を越えています。",
								new Action.A0() {
									@Override
									public void Exec() {
										((IButton) getStoredObject("btn_challenge")).setEnabled(false);
									}
								});
					} else if (e.getMessage().equals("ShortOfSt")) {
						GuiDialog.ShowDialog("p2-1-2-1_nostamina", new Action.A0() {

							@Override
							public void Exec() {
								((IButton) App.GetState().getStoredObject("btn_challenge")).setEnabled(true);
							}
						});
					} else if(e.getMessage().equals("Full") || e.getMessage().equals("TimeUp") || e.getMessage().equals("RaidNotFound")) {
						String title = "";
						String text = "この強敵には挑戦できません。";
						CommonDialog.ShowDialog(title, text, new Action.A0() {
							@Override
							public void Exec() {
								App.SetState("event", "p20_raidlist", null);

							}
						});
					} else {
						Log.e("WebAPI", e.getServerStack(), e);
						App.Exception(e);
					}
				}
			}
		});
	}

	private void EnterToDungeon(final String nonce) {
		// Clears the first-challenge flag on the progress object on the calling thread, before the
		// request is queued.
		_selectedDungeon.setIsFirstChallenge(0);
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					// The dungeon's floor and score are copied onto the quest data so the puzzle
					// can carry on the run.
					QuestInfo stage = GameApi.GetInstance().EnterToDungeon(_selectedDungeon, helper, getSelectedDeckId(), nonce);
					stage.setDeck(getSelectedDeck());
					stage.setHelper(getHelper());
					stage.setDungeon(true);
					stage.setFloorOnDungeon(_selectedDungeon.getFloor());
					stage.setScoreForDungeon(_selectedDungeon.getScore());
					stage.getQuestMaster().setDungeon(true);
					
					SoundManager sound = SoundManager.getInstance();
					
					//BGM status
					sound.stopBGM();
					
					PagePath path = new PagePath("game", "puzzle", stage);
					App.SetState(path);

				} catch (ApiException e) {
					App.Exception(e);
				} catch (GameException e) {
					if (e.getMessage().equals("DeckCostOver")) {
						CommonDialog.ShowDialog("デッキコスト上限",
								"選択したデッキのデッキコストが\n上限を越えています。",
								new Action.A0() {
									@Override
									public void Exec() {
										((IButton) getStoredObject("btn_challenge")).setEnabled(false);
									}
								});
					} else if (e.getMessage().equals("ShortOfSt")) {
						GuiDialog.ShowDialog("p2-1-2-1_nostamina", new Action.A0() {

							@Override
							public void Exec() {
								((IButton) App.GetState().getStoredObject("btn_challenge")).setEnabled(true);
							}
						});
					} else if (e.getMessage().equals("Closed")) {
						CommonDialog.ShowDialog("クエスト", "このクエストは終了しています。", new Action.A0() {
							@Override
							public void Exec() {
								App.SetState("menu");
							}
						});
					} else {
						Log.e("WebAPI", e.getServerStack(), e);
						UIManager.Alert(e.getMessage(), e.getServerStack(), new Runnable() {
							@Override
							public void run() {
								App.SetState("menu", "p1_mypage", null);
							}
						});
					}
				}
			}
		});
	}

	// mission info to quest info (puzzle info)
	protected QuestInfo CreateQuestInfoForMission(MissionInfo mission) {
		// Builds battle data for a mission on the client: a single layer holding the mission's one
		// foe.
		MissionMaster missionMaster = mission.getMission();

		QuestInfo result = new QuestInfo();

		// Missions have no separate quest instance, so the mission master id fills both the quest
		// id and the quest master id.
		result.setQuestId(mission.getMissionMasterId());
		result.setQuestMasterId(mission.getMissionMasterId());

		result.setDeck(getSelectedDeck());

		// Same six-value colour rate list the raid setup uses.
		result.setColRate(Arrays.asList(new Integer[] { 100, 100, 100, 100, 100, 5 }));

		result.setQuestMaster(CreateQuestMasterForMission(missionMaster));
		result.setLayers(CreateLayerInfoForMission(missionMaster));
		result.getQuestMaster().setMissionCutin(mission.getMission().getCutinFilename());

		FoeMaster foe = missionMaster.getFoe();
		// Single-item lists, since a mission has exactly one foe.
		result.getQuestMaster().setAllFoeDeformIds(Arrays.asList(new Integer[] { foe.getDeformId() }));
		result.getQuestMaster().setAllThumbnails(Arrays.asList(new String[] { foe.getCardInfo().getThumbnailTextureName() }));

		return result;
	}

	/**
	 * Marks the quest master as a mission and copies cost, name and background from the mission
	 * master.
	 */
	private QuestMaster CreateQuestMasterForMission(MissionMaster missionMaster) {
		QuestMaster result = new QuestMaster();
		result.setQuestMasterId(missionMaster.getMissionMasterId());
		result.setMission(true);
		result.setSt(missionMaster.getSt());
		result.setQuestName(missionMaster.getMissionName());
		result.setBgFilename(missionMaster.getBgFilename());

		return result;
	}

	private List<LayerInfo> CreateLayerInfoForMission(MissionMaster missionMaster) {
		List<LayerInfo> result = new ArrayList<LayerInfo>();

		LayerInfo layer = new LayerInfo();
		// Card index 0 and layer 1 for the single mission layer; the raid builder uses card index
		// -1 instead.
		layer.setCardIndex(0);
		layer.setLayer(1);

		List<FoeMaster> foes = new ArrayList<FoeMaster>();
		foes.add(missionMaster.getFoe());

		layer.setFoes(foes);
		result.add(layer);

		return result;
	}

	/**
	 * Builds raid battle data: the history id becomes the quest id, the boss master id the quest
	 * master id, and the battle's current HP the starting HP.
	 */
	protected QuestInfo CreateQuestInfoForRaid(EnterToRaidResponse raidInfo) {
		RaidBattle raidBattle = raidInfo.getRaidBattle();
		RaidBossMaster raidBossMaster = raidBattle.getRaidBossMaster();

		QuestInfo result = new QuestInfo();
		result.setQuestId(raidInfo.getRaidHistoryId());
		result.setQuestMasterId(raidBattle.getRaidBossMasterId());
		result.setDeck(getSelectedDeck());
		result.setColRate(Arrays.asList(new Integer[] { 100, 100, 100, 100, 100, 5 }));
		result.setQuestMaster(CreateQuestMasterForRaid(raidBossMaster));
		result.setLayers(CreateLayerInfoForRaid(raidBossMaster));
		result.setRaid(true);
		result.setBattleId(raidBattle.getRaidBattleId());
		result.setStartHp(raidBattle.getHp());

		FoeMaster foe = raidBossMaster.getFoeMaster();
		result.getQuestMaster().setAllFoeDeformIds(Arrays.asList(new Integer[] { foe.getDeformId() }));
		result.getQuestMaster().setAllThumbnails(Arrays.asList(new String[] { foe.getCardInfo().getThumbnailTextureName() }));

		return result;
	}

	private QuestMaster CreateQuestMasterForRaid(RaidBossMaster raidBossMaster) {
		QuestMaster result = new QuestMaster();
		result.setQuestMasterId(raidBossMaster.getRaidBossMasterId());
		result.setRaid(true);
		result.setSt(raidBossMaster.getSt());
		result.setQuestName(raidBossMaster.getName());
		result.setBgFilename(raidBossMaster.getBg());
		// The colour rate list is set here on the quest master as well as on the QuestInfo.
		result.setColRate(Arrays.asList(new Integer[] { 100, 100, 100, 100, 100, 5 }));
		return result;
	}

	/**
	 * One layer with the boss as its only foe.
	 */
	private List<LayerInfo> CreateLayerInfoForRaid(RaidBossMaster raidBoss) {
		List<LayerInfo> result = new ArrayList<LayerInfo>();

		LayerInfo layer = new LayerInfo();
		layer.setCardIndex(-1);
		layer.setLayer(1);

		List<FoeMaster> foes = new ArrayList<FoeMaster>();
		foes.add(raidBoss.getFoeMaster());

		layer.setFoes(foes);
		result.add(layer);

		return result;
	}

	/**
	 * Get require ST for quest or mission
	 *
	 * @return ST required.
	 */
	private int getRequiredSt() {
		// Same priority as the entry dispatch except raids, which cost 0 here.
		if (selectedQuest != null) {
			return selectedQuest.getSt();
		} else if (selectedMission != null) {
			return selectedMission.getMission().getSt();
		} else if(_selectedDungeon != null) {
			return _selectedDungeon.getSt();
		} else {
			return 0;
		}
	}

	public List<StageMaster> getStageList() throws ApiException {
		return User.GetCurrentUser().getActiveStage();
	}

	public void loadAreaList(Action.A1<List<AreaInfo>> onLoaded) {
		// Loads the areas of the selected stage; with no stage selected the user loader receives
		// null.
		User.GetCurrentUser().loadActiveArea(this.selectedStage, onLoaded);
	}

	/**
	 * Throws when no area has been selected yet.
	 */
	public List<QuestMaster> getQuestList() {
		return selectedArea.getAreaMaster().getQuests();
	}

	public StageMaster getSelectedStage() {
		return selectedStage;
	}

	/**
	 * Loads helper candidates once, then loads every deck and helper thumbnail into the shared
	 * texture before handing the list over.
	 */
	public final LoadOnce<List<Helper>> helpers = new LoadOnceFromApi<List<Helper>>() {
		@Override
		protected void loader(GameApi api) throws ApiException {
			final List<Helper> candidates = api.GetQuestHelpers();
			final String[] helperThumbs = DeckUtils.extractHelperThumbnails(candidates);
			allDeck = User.GetCurrentUser().getAllDeck();
			// The set removes thumbnails shared by decks and helpers, so each file is loaded once.
			final Set<String> files = DeckUtils.extractThumbnails(allDeck);
			files.addAll(Arrays.asList(helperThumbs));
			final TextureMessage message = new TextureMessage("chara", files.toArray(new String[files.size()]));
			final TextureManager textureManager = TextureManager.getInstance();
			// The old texture is dropped first so the new one holds exactly the current set of
			// files.
			textureManager.DeleteTexture("chara");
			textureManager.LoadTexturesDirect(new Action.A0() {
				@Override
				public void Exec() {
					// The result is published only after the textures load, so consumers never see
					// helpers whose images are missing.
					setResult(candidates);
				}
			}, message);
		}
	};

	/**
	 * Fetches the mission list from the server once and keeps it for the mission scene.
	 */
	public final LoadOnce<List<MissionInfo>> missionInfo = new LoadOnceFromApi<List<MissionInfo>>() {
		@Override
		protected void loader(GameApi api) throws ApiException {
			setResult(api.GetMissionInfo());
		}
	};

	public void selectStage(StageMaster stage) {
		this.selectedStage = stage;
		// A null stage returns to the quest top scene.
		this.ChangeScene(stage != null ? "p2-1_stage" : "p2_questTop");
	}

	@Override
	public void ChangeScene(String state, Object arg) {
		// The Play Games group is visible only on the quest top scene.
		Object2D.SetActive("quest_google", state.equals(INITIAL_SCENE));
		super.ChangeScene(state, arg);
	}

	public QuestMaster getSelectedQuest() {
		return this.selectedQuest;
	}

	public void setSelectedQuest(QuestMaster quest) {
		this.selectedQuest = quest;
	}

	/**
	 * Defaults the chosen quest to the area's first quest, so an area with no quests throws here.
	 */
	public void selectArea(AreaInfo area) {
		this.selectedArea = area;
		selectedQuest = selectedArea.getAreaMaster().getQuests().get(0);
		// Creates the quest-list dialog through this page's factory, so its parts are built by the
		// custom Create above.
		GuiDialog dialog = new GuiDialog(P211_AREA, getObjectFactory(), new HashMap<>());
		dialog.SetPriority(80);

		{
			// Stored before the title lookup so close buttons and quest buttons can find the
			// dialog.
			storeObject(P211_AREA, dialog);

			try {
				Object2D obj = getStoredObject("area_title");
				String file = AreaList.getTextureName(selectedStage);
				TextureInfo texture = TextureManager.getInstance().getTexture(file);
				// The title image is a part of the stage texture, named by the area; if the
				// texture file is missing the error is logged and the dialog is still shown.
				obj.SetTextureWithNewSprite(texture.getTexturePart(area.getAreaMaster().getTitleImage()));
			} catch (FileNotFoundException e) {
				Log.e("Texture", e);
			}
		}

		this.Add(dialog);
		dialog.Show();
	}

	public Helper getHelper() {
		return helper;
	}

	/**
	 * Choosing a helper also moves the flow on to deck selection.
	 */
	public void setHelper(Helper helper) {
		this.helper = helper;
		this.ChangeScene("p2-1-4_selectDeck");
	}

	/**
	 * Deck id and card list are set together so the request and the battle data use the same deck.
	 */
	public void setSelectedDeck(int deckId, ArrayList<CardInfo> selectedDeck) {
		this.selectedDeckId = deckId;
		this.selectedDeck = selectedDeck;
	}

	public ArrayList<CardInfo> getSelectedDeck() {
		return selectedDeck;
	}

	public MissionInfo getSelectedMission() {
		return selectedMission;
	}

	public void setSelectedMission(MissionInfo mission) {
		this.selectedMission = mission;
	}

	public int getSelectedDeckId() {
		return selectedDeckId;
	}

	public AreaInfo getSelectedArea() {
		return selectedArea;
	}

	/**
	 * true to if request entering to server for enter battle
	 */
	public boolean isEntering() {
		return entering;
	}

	@Override
	public void onSignInFailed() {
		updateGoogleButtons();
	}

	@Override
	public void onSignInSucceeded() {
		// A successful sign-in submits the rank at once, which also refreshes the buttons.
		submitRank();
	}

	/**
	 * Null until the helpers loader has run.
	 */
	public List<Deck> getAllDeck() {
		return allDeck;
	}

	public void setSelectedDungeon(Progress selectedDungeon) {
		_selectedDungeon = selectedDungeon;
	}
}
