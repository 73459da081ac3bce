package jp.ralvavex.puzzdex.page;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardMaster;
import jp.ralvavex.puzzdex.model.EffectMaster;
import jp.ralvavex.puzzdex.model.FoeMaster;
import jp.ralvavex.puzzdex.model.Progress;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.ralvavex.puzzdex.model.QuestPrizeInfo;
import jp.ralvavex.puzzdex.model.Received;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.gamescene.CharaBattle;
import jp.ralvavex.puzzdex.page.gamescene.DungeonInterval;
import jp.ralvavex.puzzdex.page.gamescene.IPuzzle;
import jp.ralvavex.puzzdex.page.gamescene.MissionScene;
import jp.ralvavex.puzzdex.page.gamescene.NewExpMeterQuestResult;
import jp.ralvavex.puzzdex.page.gamescene.ObjectDrop;
import jp.ralvavex.puzzdex.page.gamescene.OptionScene;
import jp.ralvavex.puzzdex.page.gamescene.Puzzle;
import jp.ralvavex.puzzdex.page.gamescene.PuzzleChara;
import jp.ralvavex.puzzdex.page.gamescene.PuzzleFoe;
import jp.ralvavex.puzzdex.page.gamescene.QuestEnd;
import jp.ralvavex.puzzdex.page.gamescene.SkillCutin;
import jp.ralvavex.puzzdex.page.gamescene.SkillDialog;
import jp.ralvavex.puzzdex.page.gamescene.SkillManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.object.Animation2DObject;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.puzzle.Board;

/**
 * Battle page (state "game") for one entered quest, mission, raid or dungeon run. It owns the
 * logical board, the six ally and five foe slots, the textures of the deck and of the quest, and
 * talks to the server about the entry, continues and the result.
 */
public class Game extends Menu {

	/** Texture with the deck cards' sheets and special-skill cut-ins. */
	public static final String CHARA_TEXTURE_NAME = "charaBattle";
	/** Texture with the deck cards' second sheets, fever cut-ins and skill effects. */
	public static final String CHARA2_TEXTURE_NAME = "charaBattle2";
	/** Effect every normal attack plays (CharaBattle reads it from CHARA2_TEXTURE_NAME). */
	private static final String NORMAL_ATTACK_EFFECT = "effect/27normalAttack_test.png";

	public static final int CHARA_NUM = 6;
	/**
	 * Damage and recovery numbers per pool. A hit on every ally (or foe) at once needs one each.
	 */
	private static final int DAMAGE_NUM_POOL = 6;

	// Group layouts (objType "group") of the battle scenes. Their child pages hold chara0..chara5
	// and foe0..foe4.
	private static final String CHARACTER_GROUP = "characters";
	private static final String FOE_GROUP = "foes";

	// Dialogs on the game page
	private static final String QUEST_MENU = "p11-1_questmenu";
	private static final String CONTINUE_DIALOG = "p11_confirm_continue_2";
	private static final String SKILL_DIALOG = "p11_confirm_skill";
	private static final String OPTION_DIALOG = "p11-1-1_option";
	private static final String NO_STAMINA_DIALOG = "p2-1-2-1_nostamina";

	private QuestInfo questInfo;
	/**
	 * Kept apart from the quest info, because posting a result clears the quest info's deck.
	 */
	private final List<CardInfo> deck;
	private final Board board;

	private final PuzzleChara[] charas = new PuzzleChara[CHARA_NUM];
	private final PuzzleFoe[] foes = new PuzzleFoe[Puzzle.FOE_NUM];
	private final Object2DGroup characterGroup = new Object2DGroup(true);
	private final Object2DGroup foeGroup = new Object2DGroup(true);

	private Puzzle puzzle;
	private CharaBattle charaBattle;

	private int usedReserveCount = 0;
	private int clearNumCounter = 0;
	private final ArrayList<CardInfo> dropCards = new ArrayList<CardInfo>();

	/** Rewards of the last dungeon result. */
	private volatile List<Received> receiveds = new ArrayList<Received>();
	/** Dungeon progress of the last dungeon result; the next ten floors are entered from it. */
	private Progress dungeonProgress;
	/** Nonce of the last next-floors entry, reused when the entry is retried after a refresh. */
	private String dungeonNonce;

	private LayoutManager.Layout dropCardTextLayout;
	private LayoutManager.Layout maxLayerLayout;
	private LayoutManager.Layout particleCommonLayout;
	private LayoutManager.Layout maxExpLayout;
	private LayoutManager.Layout lockLayout;
	private LayoutManager.Layout titleLayout;

	private ArrayList<Number> criticalDamageNum;
	private ArrayList<Number> halfDamageNum;
	private ArrayList<Number> attackDamageNum;
	private ArrayList<Number> recoverDamageNum;

	private boolean battleTexturesRenewed = false;

	/**
	 * @param questInfo the entered quest; a mission starts with its tap battle, everything else
	 * with the puzzle
	 */
	public Game(QuestInfo questInfo) {
		super("game", questInfo.getQuestMaster().isMission() ? "p17_missionbattle" : "puzzle", questInfo);
		this.questInfo = questInfo;
		this.deck = questInfo.getDeck() != null ? questInfo.getDeck() : new ArrayList<CardInfo>();

		// Missions carry their colour rates on the quest info only; the board reads the master's.
		QuestMaster questMaster = questInfo.getQuestMaster();
		if (questMaster.getColRate() == null) {
			questMaster.setColRate(questInfo.getColRate());
		}
		board = new Board(questMaster);
	}

	@Override
	protected Scene CreateScene(String name) {
		if (name.equals("puzzle")) {
			puzzle = new Puzzle(this);
			if (titleLayout != null) {
				puzzle.setTitlelayoutForDungeon(titleLayout);
			}
			return puzzle;
		} else if (name.equals("p17_missionbattle")) {
			return new MissionScene(this);
		} else if (name.equals("dungeonInterval")) {
			return new DungeonInterval(this);
		} else if (name.equals("p11-2_questresult")) {
			return new QuestEnd(this);
		}
		return super.CreateScene(name);
	}

	/**
	 * The deck and quest textures keep fixed names, so copies left by an earlier battle are dropped
	 * before this page loads its own.
	 */
	@Override
	public void InitializeGL(GLRenderer renderer) {
		if (!battleTexturesRenewed) {
			battleTexturesRenewed = true;
			TextureManager textureManager = TextureManager.getInstance();
			textureManager.DeleteTexture(CHARA_TEXTURE_NAME);
			textureManager.DeleteTexture(CHARA2_TEXTURE_NAME);
			textureManager.DeleteTexture(getQuestFoeImageName());
		}
		super.InitializeGL(renderer);
	}

	/**
	 * The page's own server textures plus the deck textures and the quest's foe texture.
	 */
	@Override
	protected TextureMessage[] UsingServerTexture() {
		LinkedHashSet<String> charaFiles = new LinkedHashSet<String>();
		LinkedHashSet<String> chara2Files = new LinkedHashSet<String>();
		chara2Files.add(NORMAL_ATTACK_EFFECT);
		for (CardInfo card : deck) {
			if (card == null) {
				continue;
			}
			charaFiles.add(card.getCharaFilename());
			chara2Files.add(card.getChara2Filename());
			CardMaster cardMaster = card.getCardMaster();
			if (cardMaster != null) {
				addFile(charaFiles, cardMaster.getSpecialSkillCutin());
				addFile(chara2Files, cardMaster.getFeverSkillCutin());
				addEffectFile(chara2Files, cardMaster.getSpecialSkillEffect());
				addEffectFile(chara2Files, cardMaster.getFeverSkillEffect());
			}
		}
		return TextureMessage.CreateArray(super.UsingServerTexture(),
				new TextureMessage(CHARA_TEXTURE_NAME, charaFiles.toArray(new String[charaFiles.size()])),
				new TextureMessage(CHARA2_TEXTURE_NAME, chara2Files.toArray(new String[chara2Files.size()])),
				createQuestFoeTextureMessage(questInfo.getQuestMaster()));
	}

	private static void addFile(Collection<String> files, String file) {
		if (file != null && file.length() > 0) {
			files.add(file);
		}
	}

	private static void addEffectFile(Collection<String> files, EffectMaster effect) {
		if (effect != null) {
			addFile(files, effect.getImageFilename());
		}
	}

	/**
	 * Name of the texture with a quest's own images (foes, drop thumbnails, title, background and
	 * mission cut-in).
	 */
	private static String getQuestFoeImageName(QuestMaster qm) {
		String kind = qm.isRaid() ? "raid" : qm.isDungeon() ? "dungeon" : qm.isMission() ? "mission" : "quest";
		return "foe_" + kind + qm.getQuestMasterId();
	}

	/**
	 * Texture of everything a quest shows of its own: the foe sheets of all its deform ids, the
	 * thumbnails of the cards its foes drop, its title, its background and its mission cut-in.
	 */
	public static TextureMessage createQuestFoeTextureMessage(QuestMaster qm) {
		LinkedHashSet<String> files = new LinkedHashSet<String>();
		if (qm.getAllFoeDeformIds() != null) {
			for (Integer deformId : qm.getAllFoeDeformIds()) {
				files.add(String.format(Locale.US, "foe/%d.png", deformId));
			}
		}
		if (qm.getAllThumbnails() != null) {
			for (String thumbnail : qm.getAllThumbnails()) {
				addFile(files, thumbnail);
			}
		}
		addFile(files, qm.getTitleImage());
		addFile(files, qm.getBgFilename());
		addFile(files, qm.getMissionCutin());
		return new TextureMessage(getQuestFoeImageName(qm), files.toArray(new String[files.size()]));
	}

	public String getQuestFoeImageName() {
		return getQuestFoeImageName(questInfo.getQuestMaster());
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		ActionFactory actionFactory = parent.getActionFactory();

		// Menu button: pauses the board and opens the quest menu
		actionFactory.registerAction("sp:questmenu", new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 position) {
				final IPuzzle scene = (IPuzzle) getSceneManager().GetScene();
				scene.setPause(true);
				GuiDialog.ShowDialog(QUEST_MENU, new Action.A0() {
					@Override
					public void Exec() {
						scene.setPause(false);
					}
				});
				return true;
			}
		});

		// Continue paid with medals
		actionFactory.registerAction("sp:continue", new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 position) {
				if (User.GetCurrentUser().getUserStatus().getGoldPoint() <= 0) {
					Shop.ShortOfStone();
				} else {
					((IButton) sender).setEnabled(false);
					ContinueWithMedal((IButton) sender, "" + new Random().nextInt());
				}
				return true;
			}
		});

		// Retire
		actionFactory.registerAction("sp:retire", new GuiAction() {
			@Override
			public Boolean Exec(Object2D sender, Vector2 position) {
				Retire();
				return true;
			}
		});

		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;

				final String layoutName = layout.getLayoutName();
				final String pageName = layout.getPageName();
				Object2D result = null;
				int slot;

				// Layouts read by the battle code only: nothing is drawn for them.
				if (layoutName.equals("base_drop")) {
					ObjectDrop.InitLayout(layout);
				} else if ((slot = getSlot(layoutName, "drop")) >= 0) {
					try {
						ObjectDrop.SetDrop(slot, layout.getTexturePart());
					} catch (FileNotFoundException e) {
						App.Exception(e);
					}
				} else if (layoutName.equals("talk_name")) {
					Puzzle.setTalkName(layout);
				} else if (layoutName.equals("window_horizon")) {
					Puzzle.setWindowHorizon(layout);
				} else if (layoutName.equals("window_corner")) {
					Puzzle.setWindowCorner(layout);
				} else if (layoutName.equals("window_vertical")) {
					Puzzle.setWindowVertical(layout);
				} else if (layoutName.equals("over_light")) {
					Puzzle.setOverLightObject(layout);
				} else if (layoutName.equals("vanishing")) {
					Puzzle.setVanishing(layout);
				} else if (layoutName.equals("pct_skill")) {
					PuzzleChara.SetSoulEffectLayout(layout);
				} else if (layoutName.equals("particle_common")) {
					particleCommonLayout = layout;
				} else if (layoutName.equals("foe_lock")) {
					lockLayout = layout;
				} else if (layoutName.equals("num_next_max_result")) {
					maxExpLayout = layout;

				// Damage and recovery number pools, added to the page itself
				} else if (layoutName.equals("num_damage_critical")) {
					criticalDamageNum = createNumberPool(layout, this);
				} else if (layoutName.equals("num_damage_half")) {
					halfDamageNum = createNumberPool(layout, this);
				} else if (layoutName.equals("num_damage")) {
					attackDamageNum = createNumberPool(layout, this);
				} else if (layoutName.equals("num_recover")) {
					recoverDamageNum = createNumberPool(layout, this);

				// Allies and foes
				} else if (layoutName.startsWith(CHARACTER_GROUP)) {
					result = fillGroup(characterGroup, layout, this);
				} else if (layoutName.startsWith(FOE_GROUP)) {
					result = fillGroup(foeGroup, layout, this);
				} else if (pageName.startsWith(CHARACTER_GROUP) && (slot = getSlot(layoutName, "chara")) >= 0
						&& slot < CHARA_NUM) {
					result = createChara(layout, slot);
				} else if (pageName.startsWith(FOE_GROUP) && (slot = getSlot(layoutName, "foe")) >= 0
						&& slot < Puzzle.FOE_NUM) {
					result = createFoe(layout, slot);

				// Images of this quest
				} else if (layoutName.equals("quest_title")) {
					LayoutManager.Layout title = questImageLayout(layout, questInfo.getQuestMaster().getTitleImage());
					if (questInfo.isDungeon()) {
						titleLayout = title;
						if (puzzle != null) {
							puzzle.setTitlelayoutForDungeon(title);
						}
					}
					result = new Static2DObject(title);
				} else if (layoutName.equals("bg_quest")) {
					result = new Static2DObject(questImageLayout(layout, questInfo.getQuestMaster().getBgFilename()));
				} else if (layoutName.equals("mission_cutin")) {
					result = new Static2DObject(questImageLayout(layout, questInfo.getQuestMaster().getMissionCutin()));
					// The clear animation fades it in.
					result.SetColorAlpha(0f);

				// Battle objects
				} else if (layoutName.equals("effect_boss")) {
					result = createAnimation(layout);
					// The boss entry fades it in.
					result.SetColorAlpha(0f);
				} else if (layoutName.equals("skillcutin")) {
					result = new SkillCutin(layout);
				} else if (layoutName.equals(SKILL_DIALOG)) {
					result = new SkillDialog(layout, context);
				} else if (layoutName.equals(OPTION_DIALOG)) {
					result = new OptionScene(layout, context, CreateDialogActionMap(layout, context));
				} else if (layoutName.equals("timer_bar")) {
					// The mission's touch time, in ms
					result = new Meter(layout, null, 10000f);
				} else if (layoutName.equals("time_gauge_new")) {
					// The frames left to drag a piece
					result = new Meter(layout, null, Puzzle.DRAG_TIME_LIMIT);
				} else if (layoutName.equals("fever_gauge_new")) {
					result = new Meter(layout, null, SkillManager.FEVER_MAX);
				} else if (layoutName.equals("exp_bar_02")) {
					result = new NewExpMeterQuestResult(layout);
				} else if (pageName.equals(NO_STAMINA_DIALOG) && layoutName.equals("btn_use")) {
					result = new ImageButton(layout, new GuiAction() {
						@Override
						public Boolean Exec(Object2D sender, Vector2 position) {
							GuiDialog.CloseDialog(NO_STAMINA_DIALOG);
							RefreshStaminaAndEnter();
							return true;
						}
					});
				} else {
					if (layoutName.equals("max_layer")) {
						maxLayerLayout = layout;
					} else if (layoutName.equals("text_card_new")) {
						dropCardTextLayout = layout;
					}
					result = parent.Create(layout);
				}
				return result;
			}
		};
	}

	/**
	 * @return the number after the prefix ("drop3" gives 3), or -1 when the rest is not a number
	 */
	private static int getSlot(String name, String prefix) {
		if (!name.startsWith(prefix) || name.length() == prefix.length()) {
			return -1;
		}
		try {
			return Integer.parseInt(name.substring(prefix.length()));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A copy of the layout showing the given part of this quest's texture.
	 */
	private LayoutManager.Layout questImageLayout(LayoutManager.Layout layout, String partName) {
		LayoutManager.Layout result = new LayoutManager.Layout(layout);
		result.setTextureName(getQuestFoeImageName());
		result.setPartName(partName);
		return result;
	}

	/**
	 * Animated sprite. The action reads "cols-rows|frames" as for the engine's "anim" objects,
	 * e.g. "4-2|5"; without one the image is a single cell.
	 */
	private static Animation2DObject createAnimation(LayoutManager.Layout layout) {
		MutableVector2 split = new MutableVector2(1, 1);
		int interval = 1;
		String action = layout.getAction();
		if (action != null && action.contains("|")) {
			String[] parts = action.split("\\|");
			String[] cells = parts[0].split("-");
			split = new MutableVector2(Integer.parseInt(cells[0]), Integer.parseInt(cells[1]));
			interval = Integer.parseInt(parts[1]);
		}
		return new Animation2DObject(layout, split, interval);
	}

	private ArrayList<Number> createNumberPool(LayoutManager.Layout layout, ObjectFactory factory) {
		ArrayList<Number> pool = new ArrayList<Number>();
		for (int i = 0; i < DAMAGE_NUM_POOL; i++) {
			Number number = factory.CreateNumber(layout);
			number.SetActive(false);
			Add(number);
			pool.add(number);
		}
		return pool;
	}

	/**
	 * Refills one of the kept groups from the child page named by the group layout.
	 */
	private Object2DGroup fillGroup(Object2DGroup group, LayoutManager.Layout layout, ObjectFactory factory) {
		group.Clear();
		group.AddAll(factory.CreateAll(LayoutManager.getInstance().getPageLayouts(layout.getLayoutName())));
		group.SetPriority(layout.getPri());
		return group;
	}

	/**
	 * Ally slot: 0 is the helper, 1 the leader, 2 to 5 the rest of the deck.
	 */
	private PuzzleChara createChara(LayoutManager.Layout layout, int slot) {
		PuzzleChara chara = PuzzleChara.CreatePlaceHolder(layout, slot);
		if (chara != null) {
			try {
				CardInfo card = deck.size() > slot ? deck.get(slot) : null;
				chara.setCharaInfo(card, CHARA_TEXTURE_NAME);
				if (card != null) {
					chara.setSprite2(CHARA2_TEXTURE_NAME);
				}
			} catch (FileNotFoundException e) {
				App.Exception(e);
			}
		}
		charas[slot] = chara;
		return chara;
	}

	/**
	 * Foe slot, hidden until a layer puts a foe in it.
	 */
	private PuzzleFoe createFoe(LayoutManager.Layout layout, int slot) {
		PuzzleFoe foe = null;
		try {
			foe = new PuzzleFoe(layout, slot);
			foe.setLock(new Static2DObject(lockLayout, true));
			foe.SetActive(false);
		} catch (FileNotFoundException e) {
			App.Exception(e);
		}
		foes[slot] = foe;
		return foe;
	}

	/**
	 * Puts the layer's foes into the slots in order. Slots without a foe are hidden.
	 */
	public void setFoes(List<FoeMaster> foeMasters) {
		for (int i = 0; i < foes.length; i++) {
			PuzzleFoe foe = foes[i];
			if (foe == null) {
				continue;
			}
			FoeMaster foeMaster = (foeMasters != null && foeMasters.size() > i) ? foeMasters.get(i) : null;
			foe.setBoss(false);
			if (foeMaster == null) {
				foe.SetActive(false);
				continue;
			}
			try {
				foe.setCharaInfo(foeMaster, getQuestFoeImageName());
				// A raid boss fights on from the HP the raid is at.
				if (questInfo.isRaid() && questInfo.getStartHp() > 0) {
					foe.setHp(questInfo.getStartHp());
				}
			} catch (FileNotFoundException e) {
				App.Exception(e);
			}
		}
	}

	/**
	 * Confirms the entry with the server once the battle starts.
	 */
	public void Enter2Confirm() {
		final QuestInfo qi = questInfo;
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				if (qi.isRaid()) {
					api.RaidConfirm(qi);
				} else if (qi.isDungeon()) {
					api.EnterToDungeonConfirm(qi);
				} else {
					api.Enter2Confirm(qi);
				}
			}
		});
	}

	/**
	 * End of the battle: the result is posted for the mode, and the prize is stored in the quest
	 * info, which the result scenes wait for; the battle scene is told it is cleared. A raid also
	 * ends here when the player leaves it.
	 */
	public void Cleared() {
		final QuestInfo qi = questInfo;
		boolean foeAlive = false;
		int foeHp = 0;
		for (PuzzleFoe foe : foes) {
			if (foe != null && foe.HasMaster()) {
				foeAlive |= foe.isAlive();
				foeHp += foe.getHp();
			}
		}
		qi.setResult(foeAlive ? 0 : 1);
		qi.setPoint(board.GetPoint());
		if (qi.isRaid()) {
			qi.setEndHp(foeHp);
		}
		if (qi.isDungeon()) {
			int numAlive = 0;
			for (PuzzleChara chara : charas) {
				if (chara != null && chara.isAlive()) {
					numAlive++;
				}
			}
			qi.setNumAlive(numAlive);
			qi.setMaxCombo(puzzle.getMaxCombo());
			qi.setClearTurn(puzzle.getClearTurn());
			qi.setScoreCurrentFloor(charaBattle.getScoreCurrentFloor());
		}

		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				if (qi.isRaid()) {
					qi.setPrize(api.PostRaidResult(qi));
				} else if (qi.getQuestMaster().isMission()) {
					qi.setPrize(api.PostMissionResult(qi));
				} else if (qi.isDungeon()) {
					QuestPrizeInfo.DungeonResultResponse response = api.PostDungeonResult(qi);
					dungeonProgress = response.getProgress();
					receiveds = response.getReceived() != null ? response.getReceived() : new ArrayList<Received>();
					qi.setPrize(response.getPrize());
				} else {
					qi.setPrize(api.PostQuestResult(qi));
				}
			}
		});
		// The battle scene leaves for the result once it knows the battle is over.
		((IPuzzle) getSceneManager().GetScene()).setCleared();
	}

	/**
	 * Pays the continue and, once the server agrees, revives the team in the battle scene.
	 */
	private void ContinueWithMedal(final IButton button, final String nonce) {
		final QuestInfo qi = questInfo;
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				try {
					api.UseGoldContinue("" + qi.getQuestMasterId(), qi.getQuestId(), nonce);
				} catch (GameException e) {
					button.setEnabled(true);
					if (e.getMessage().equals("NoStone") || e.getMessage().equals("ShortOfStone")) {
						Shop.ShortOfStone();
						return;
					}
					throw new ApiException(e);
				}
				qi.setContinueCount(qi.getContinueCount() + 1);
				User.UpdateUser();
				App.updateThread.Offer(new Runnable() {
					@Override
					public void run() {
						button.setEnabled(true);
						// The battle queue is restarted by Continue, not by the dialog.
						GuiDialog dialog = (GuiDialog) getStoredObject(CONTINUE_DIALOG);
						dialog.onClose = null;
						dialog.Close();
						((IPuzzle) getSceneManager().GetScene()).Continue();
					}
				});
			}
		});
	}

	/**
	 * Leaves the battle without a result, back to where the quest was chosen.
	 */
	private void Retire() {
		if (questInfo.getQuestMaster().isMission()) {
			App.SetState("quest", "p7_mission", null);
		} else if (questInfo.isRaid()) {
			App.SetState("event", "p20-1_raidready", "" + questInfo.getBattleId());
		} else if (questInfo.isDungeon()) {
			App.SetState("quest", "dungeonTop", null);
		} else {
			App.SetState("quest", "p2_questTop", null);
		}
	}

	/**
	 * Enters the next ten dungeon floors from the last dungeon result, keeping the team as it is,
	 * and goes back to the puzzle. Short of stamina, the stamina dialog is shown.
	 */
	public void EnterToNextTenLayerOnDungeon(final String nonce) {
		dungeonNonce = nonce;
		final Progress progress = dungeonProgress;
		final QuestInfo current = questInfo;
		progress.setIsFirstChallenge(0);
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					final QuestInfo stage = GameApi.GetInstance().EnterToDungeon(progress, current.getHelper(),
							current.getDeckId(), nonce);
					stage.setDeck(deck);
					stage.setHelper(current.getHelper());
					stage.setDungeon(true);
					stage.setFloorOnDungeon(progress.getFloor());
					stage.setScoreForDungeon(progress.getScore());
					stage.setQuestLogInfo(current.getQuestLogInfo());
					stage.getQuestMaster().setDungeon(true);
					App.updateThread.Offer(new Runnable() {
						@Override
						public void run() {
							StartNextDungeonFloors(stage);
						}
					});
				} catch (ApiException e) {
					App.Exception(e);
				} catch (GameException e) {
					if (e.getMessage().equals("ShortOfSt")) {
						GuiDialog.ShowDialog(NO_STAMINA_DIALOG, null);
					} else {
						App.Exception(e);
					}
				}
			}
		});
	}

	/**
	 * The floor result screen dropped the battle textures; they are loaded again (the foe texture
	 * for the new floors) before the puzzle restarts.
	 */
	private void StartNextDungeonFloors(QuestInfo stage) {
		TextureManager textureManager = TextureManager.getInstance();
		textureManager.DeleteTexture(getQuestFoeImageName());
		questInfo = stage;
		receiveds = new ArrayList<Received>();

		String[] assetTextures = UsingTexture();
		if (assetTextures != null) {
			ArrayList<TextureInfo> textures = new ArrayList<TextureInfo>();
			for (String name : assetTextures) {
				if (name != null && name.length() > 0) {
					textures.add(textureManager.getTexture(name));
				}
			}
			textureManager.LoadTextures((Action.A0) null, textures.toArray(new TextureInfo[textures.size()]));
		}
		textureManager.LoadTextures(new Action.A0() {
			@Override
			public void Exec() {
				// The team still stands in its clear pose from the last floor.
				for (PuzzleChara chara : charas) {
					if (chara != null && chara.isAlive()) {
						chara.setMotion(Chara.Motion.Wait, null);
					}
				}
				puzzle.InitializeData();
				ChangeScene("puzzle");
			}
		}, UsingServerTexture());
	}

	/**
	 * btn_use of the stamina dialog: refreshes the stamina with medals, then enters again.
	 */
	private void RefreshStaminaAndEnter() {
		final String nonce = dungeonNonce;
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				try {
					api.UseGoldRefresh(nonce + "refresh");
					EnterToNextTenLayerOnDungeon(nonce);
				} catch (GameException e) {
					Action.A0 enableButtons = new Action.A0() {
						@Override
						public void Exec() {
							((IButton) getStoredObject("btn_next_layer")).setEnabled(true);
							((IButton) getStoredObject("btn_discontinuation")).setEnabled(true);
						}
					};
					if (e.getMessage().equals("MaxSt")) {
						CommonDialog.ShowDialog("回復できませんでした", "スタミナはすでに全開です", enableButtons);
					} else if (e.getMessage().equals("NoStone")) {
						enableButtons.Exec();
						Shop.ShortOfStone();
					} else {
						throw new ApiException(e);
					}
				}
			}
		});
	}

	/**
	 * The battle is left only through its own menu.
	 */
	@Override
	protected boolean OnBackKey() {
		return true;
	}

	@Override
	protected boolean OnMenuKey() {
		return true;
	}

	public QuestInfo getQuestInfo() {
		return questInfo;
	}

	public Board GetBoard() {
		return board;
	}

	/**
	 * Some callers walk the slots up to CHARA_NUM inclusive; past the last slot there is nobody.
	 */
	public PuzzleChara GetChara(int i) {
		return i < CHARA_NUM ? charas[i] : null;
	}

	public PuzzleFoe GetFoe(int i) {
		return foes[i];
	}

	public Object2DGroup getCharacterGroup() {
		return characterGroup;
	}

	public Object2DGroup getFoeGroup() {
		return foeGroup;
	}

	/**
	 * The whole deck, reserves included.
	 */
	public List<CardInfo> getDeck() {
		return deck;
	}

	public void setUsedReserveCount(int usedReserveCount) {
		this.usedReserveCount = usedReserveCount;
	}

	public Collection<Received> getReceiveds() {
		return receiveds;
	}

	public int getClearNumCounter() {
		return clearNumCounter;
	}

	public void setClearNumCounter(int clearNumCounter) {
		this.clearNumCounter = clearNumCounter;
	}

	public int CountDropCard() {
		return dropCards.size();
	}

	public ArrayList<CardInfo> getDropCard() {
		return dropCards;
	}

	public void AddDropCard(CardInfo card) {
		if (card != null) {
			dropCards.add(card);
		}
	}

	public LayoutManager.Layout getDropCardTextLayout() {
		return dropCardTextLayout;
	}

	public LayoutManager.Layout getMaxLayerLayout() {
		return maxLayerLayout;
	}

	public LayoutManager.Layout getParticleCommonLayout() {
		return particleCommonLayout;
	}

	public LayoutManager.Layout getMaxExpLayout() {
		return maxExpLayout;
	}

	public ArrayList<Number> getCriticalDamageNum() {
		return criticalDamageNum;
	}

	public ArrayList<Number> getHalfDamageNum() {
		return halfDamageNum;
	}

	public ArrayList<Number> getAttackDamageNum() {
		return attackDamageNum;
	}

	public ArrayList<Number> getRecoverDamageNum() {
		return recoverDamageNum;
	}

	public IPuzzle getPuzzle() {
		return puzzle;
	}

	public void setCharaBattle(CharaBattle charaBattle) {
		this.charaBattle = charaBattle;
	}

	public CharaBattle getCharaBattle() {
		return charaBattle;
	}
}
