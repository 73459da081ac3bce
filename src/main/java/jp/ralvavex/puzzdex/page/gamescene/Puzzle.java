/*
 * Runs one quest's puzzle battle as a per-frame state machine. Update switches on puzzleState,
 * moving from START_WAIT through BATTLE and CLEAN_UP to TOUCH_WAIT, where a touched drop is
 * dragged and swapped across the board; after release the turn passes through the break check,
 * REMOVE, REMOVED and PUT_DOWN until no more groups break and the battle turn runs. The public
 * callbacks BreakDrop, NewDrops and Filled read the board's broken groups and changes and set the
 * next state, while the REMOVE, REMOVED and PUT_DOWN branches wait on drop animations before
 * calling board.Remove, board.Fill and board.CheckBreak. Each board Drop is tied to its ObjectDrop
 * sprite by a local id assigned in CreateDropObjects, and sprite lookups go through that id. A
 * scripted tutorial reuses the same loop, adding talk, touch-wait and clear states that limit
 * which drop may be picked and where it may go. Dungeon mode changes the visible header objects,
 * the score and the scene that follows a clear.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.CustomVoiceManager;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.SystemVoiceManager;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.QuestLogInfo;
import jp.ralvavex.puzzdex.page.Game;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.core.ExternalStringManager;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Animation2DObject;
import jp.brilavia.opengl.object.AnimationNumber;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.SpriteSetContainer;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TouchBlockObject;
import jp.brilavia.puzzle.Board;
import jp.brilavia.puzzle.Broken;
import jp.brilavia.puzzle.Change;
import jp.brilavia.puzzle.Drop;

public class Puzzle extends Scene implements IPuzzle {

	private static final boolean ENABLE_WILDCARD = true;
	private static final boolean ENABLE_WILDCARD_ON_FILL = false;

	//アイテム設定////////////////////////////////////////////////////////////////////
	public enum KIND_ITEM {
		COIN, CARD, NONE
	}

	/**
	 * Sprite layout used only by DecideItem when it builds a COIN item: a 100 by 100 image from
	 * the puzzle_pre texture set, placed at 400, 400.
	 */
	private static LayoutManager.Layout coin = new LayoutManager.Layout(
			"", 2, "", "puzzle_pre",
			"puzzle/puz_rainbow.png",
			400.0f, 400.0f, 100.0f, 100.0f, "static",
			null, null, null);

	///////////////////////////////////////////////////////////////////////////////

	/** 暗幕レイアウト */
	private static LayoutManager.Layout darken = new LayoutManager.Layout(
			"", 2, "", "splash_set", "darken",
			0.0f, 581.0f, 640.0f, 555.0f, "static",
			null, null, null);

	/**
	 * Length of one drag in update frames. touchCheck sets dragTimeLimit to the current frame
	 * count plus this value, and Release refills the time gauge to it.
	 */
	public static final long DRAG_TIME_LIMIT = 150L;
	public static final int FOE_NUM = 5;
	/** 暗転アニメーション */
	private static final Animation FADE_IN = new FadeAlpha(0, 1, 20);
	private static final Animation FADE_IN_HALF = new FadeAlpha(0, 0.5f, 20);
	private static final Animation FADE_OUT = new FadeAlpha(1, 0, 20);
	private static final Animation FADE_OUT_HALF = new FadeAlpha(0.5f, 0, 20);

	/**
	 * Frames for the additive light that flashes over each removed drop before its vanishing
	 * effect starts.
	 */
	private static final int OVARLIGHT_ANIM_FRAME = 5;
	/**
	 * The vanishing sprite sheet has this many frames across one row; multiplied by
	 * NUM_INTERVAL_VANISHING it gives the length of the fade and scale, 2 * 3 = 6 frames.
	 */
	static final int NUM_ANIMATION_VANISHING = 3;
	static final int NUM_INTERVAL_VANISHING = 2;
	/**
	 * Distance in GL units between the selected drop's cell centre and the pointer that counts as
	 * a move; shorter offsets give MOVE_DIRECTION.NONE.
	 */
	private static final float MOVE_DETECTION_THRESHOLD = 54.0f;
	/**
	 * Frames between the removal of successive broken groups in REMOVE. CLEAN_UP preloads the
	 * counter with this value so the first group goes at once.
	 */
	private static final int NEXT_REMOVEANIMATION = 8;
	private static final int PUTDOWN_TO_REMOVE = 2;
	/**
	 * Colour multiplier given to drop sprites when they are created and again when InitializeData
	 * resets them.
	 */
	private static final float GRAYOUT_DROP_COLOR = 0.5f;
	/**
	 * Upper bound for the vanishing effect's end scale, which otherwise grows by 0.15 per combo.
	 */
	private static final float SCALE_VANISHING_MAX = 2.5f;
	/**
	 * Upper bound for the combo counter's pop-in scale of 0.8 plus 0.1 per combo, reached at combo
	 * 10.
	 */
	private static final float SCALE_COMBO_MAX = 1.8f;
	/**
	 * Broken groups waiting for their removal effect. BreakDrop fills it in board order, and
	 * DoRemoveAnimationQue takes one group per pass.
	 */
	private final LinkedList<Broken> brokenQueue = new LinkedList<Broken>();
	private int removeAnimationFrameCounter = 0;
	private int putdownAnimationFrameCounter = 0;
	final private Board board;
	private final Game game;
	/**
	 * Drop sprites in creation order; GetObjectDropFor and IsAllDropsWait iterate over it.
	 */
	private ArrayUtil<ObjectDrop> objDrops;
	private IPuzzle.PUZZLE_STATE oldState;
	/**
	 * Drop picked by NewDrag and moved by Drag; Release clears it once its sprite has been
	 * released.
	 */
	private Drop selected;
	private long dragTimeLimit;
	private IPuzzle.PUZZLE_STATE puzzleState = IPuzzle.PUZZLE_STATE.START_WAIT;
	/**
	 * True until the first swap of a turn. Drag then calls board.NextStep once and clears it, a
	 * release treats false as the board having moved, and CLEAN_UP sets it back to true.
	 */
	private boolean nextStep = true;
	private boolean pause = false;
	private CharaBattle charaBattle;
	/**
	 * Groups removed so far this turn. It drives the removal sound, the effect strength and the
	 * combo counter, and CLEAN_UP zeroes it.
	 */
	private int combo;
	/**
	 * Frames spent in CLEAR; the scene changes once this passes 90.
	 */
	private int clearCountDown = 0;
	/**
	 * Bonus panels crossed during the current drag. Each panel counts once because IsBonusPanel
	 * hides it, and three or more make BreakDrop pass true to DoAttack.
	 */
	private int bonusCount;
	private Object2D bonusPanel[] = new Object2D[3];
	/**
	 * Percent chance, rolled in each CLEAN_UP outside the tutorial, that three bonus panels are
	 * placed for the next turn.
	 */
	private int bonusRate = 10;
	private static LayoutManager.Layout windowHorizon;
	private static LayoutManager.Layout windowCorner;
	private static LayoutManager.Layout windowVertical;
	private Object2DGroup messageWindow;
	/**
	 * April Fool stage flags: isAction is set once the foe skill has been started, and actioned
	 * once its colour change has run. CLEAN_UP clears both when it completes.
	 */
	private boolean actioned = false;
	private boolean isAction = false;
	/**
	 * tutorialTalkTurn picks the next line in tutorialTalk. tutorialMoveTurn counts the guided
	 * moves and picks the allowed drop, path and arrow.
	 */
	private int tutorialTalkTurn = 0;
	private int tutorialMoveTurn = 0;
	/**
	 * Set by the tutorial touch blockers' callbacks so that TUTORIAL_TOUCH_WAIT treats a touch on
	 * the dimmed area like a tap.
	 */
	private boolean isTouchBlockObject = false;
	private TouchBlockObject tutorialBG;
	private TouchBlockObject tutorialBGDOWN;
	private TouchBlockObject tutorialBGUP;
	private static LayoutManager.Layout staticTalkName;
	/**
	 * Horizontal scale of the one-pixel-wide tutorial arrow line. moveArrowX and moveArrowY grow
	 * it each frame, and hideTutorialItem puts it back to 10.
	 */
	private float moveArrowScale = 10.0f;
	private Static2DObject arrowLine;
	private boolean bTutorialBoss = false;
	private boolean bTutorialClear = false;
	private boolean touched = false;
	/**
	 * alertInterval counts frames since the last time-limit flash, and intervalTimer is the gap
	 * between flashes. Starting at 999 makes the first flash of a drag fire at once.
	 */
	private int alertInterval = 999;
	private int intervalTimer = 11;
	private Background darkenObj;
	/**
	 * Set on the frames where the remaining drag time reaches 89 or 44, so the gauge colour
	 * changes once at each of those points.
	 */
	private boolean colChange = false;
	/**
	 * True while the tutorial text and guides are hidden during a guided drag; TOUCH_WAIT then
	 * keeps them hidden instead of drawing the arrow.
	 */
	private boolean bTutorialItemHide = false;
	/**
	 * Pools of 30 effect slots each; the n-th drop of a broken group uses slot n.
	 */
	private Static2DObject[] overLight = new Static2DObject[30];
	private Animation2DObject[] vanishing = new Animation2DObject[30];
	private static LayoutManager.Layout overLightLayout;
	private static LayoutManager.Layout vanishingLayout;
	private int tutorialClearTurn = 0;
	/**
	 * Frames spent in TUTORIAL_TOUCH_WAIT since it was entered; reset when a tap is taken.
	 */
	private int touchWaitCount = 0;
	private LayoutManager.Layout titlelayoutForDungeon;
	private final QuestLogInfo questLog = new QuestLogInfo();
	private boolean isDungeonMode = false;
	/**
	 * Set from quest info and, on a clear, from the battle's floor number; it decides which scene
	 * follows.
	 */
	private long clearedFloor = 0;
	private int clearTurn = 0;
	private int maxCombo = 0;
	private long dungeonScore = 0;
	private int valEnterToDungeonNum = 0;
	/**
	 * Set by RequireResetTexture and handled at the start of the next Update that runs past the
	 * load checks, so the dungeon layer and title are rebuilt on the update loop.
	 */
	private boolean hasResetTextureRequest = false;
	private boolean comboOverFive = false;

	/**
	 * Links this scene to the game's board through SetPuzzle. The dungeon flag is read only here
	 * and is kept for the life of the scene.
	 */
	public Puzzle(Game game) {
		super("puzzle", game);
		this.game = game;
		this.board = game.GetBoard();
		assert board != null;
		board.SetPuzzle(this);

		this.isDungeonMode = game.getQuestInfo().isDungeon();
	}

	public static void setTalkName(LayoutManager.Layout talkName) {
		staticTalkName = talkName;
	}

	/**
	 * Resumes a paused battle: the battle continues and runs its queued tasks, and only then does
	 * Update start stepping the state machine again.
	 */
	@Override
	public void Continue() {
		charaBattle.Continue();
		charaBattle.DoTask();
		setPause(false);
	}

	public int getClearTurn() {
		return clearTurn;
	}

	public void setClearTurn(int clearTurn) {
		this.clearTurn = clearTurn;
	}

	public int getMaxCombo() {
		return maxCombo;
	}

	public void setMaxCombo(int maxCombo) {
		this.maxCombo = maxCombo;
	}

	public long getDungeonScore() {
		return dungeonScore;
	}

	public void setDungeonScore(long dungeonScore) {
		this.dungeonScore = dungeonScore;
	}

	public int getValEnterToDungeonNum() {
		return valEnterToDungeonNum;
	}

	public void setValEnterToDungeonNum(int valEnterToDungeonNum) {
		this.valEnterToDungeonNum = valEnterToDungeonNum;
	}

	public void setTitlelayoutForDungeon(LayoutManager.Layout titlelayoutForDungeon) {
		this.titlelayoutForDungeon = titlelayoutForDungeon;
	}

	/**
	 * Builds all scene objects. It returns early until quest info exists, the game is initialized,
	 * the scene is loaded and the charaBattle2 texture is registered; a call before then does
	 * nothing, so it can simply be repeated.
	 */
	@Override
	protected void CreateObject() {
		final QuestInfo questInfo = game.getQuestInfo();

		// クエスト情報が届くまではオブジェクトの生成を行わない
		if (questInfo == null || !game.isInitialized() || !isLoaded()
				|| !TextureManager.getInstance().isTextureRegistered("charaBattle2")) {
			return;
		}
		// Both character groups are emptied before the base class creates the stored objects, so
		// repeated creation does not keep earlier members.
		game.getCharacterGroup().Clear();
		game.getFoeGroup().Clear();

		super.CreateObject();
		// If the game's shared objects are not ready, the method stops after the base creation,
		// and the drop sprites, effects and state below are not built.
		if (!game.isObjectCreated()) {
			return;
		}
		// Drop sprites must exist before InitializeData at the end, which looks up every coloured
		// drop by its local id.
		CreateDropObjects();

		// Counters and the selection are cleared and the state returns to START_WAIT, so the first
		// Update pass plays the start sequence.
		oldState = null;
		removeAnimationFrameCounter = 0;
		putdownAnimationFrameCounter = 0;
		selected = null;
		dragTimeLimit = 0;
		puzzleState = IPuzzle.PUZZLE_STATE.START_WAIT;
		nextStep = true;

		// A new CharaBattle is made on each creation and shared with the game, and its fever is
		// reset before play starts.
		charaBattle = new CharaBattle(game);
		game.setCharaBattle(charaBattle);
		charaBattle.ResetFever();
		clearCountDown = 0;

		// Three bonus panels share one texture and start at the origin. SetBonus or
		// SetTutorialBonus place them, and UnSetBonus hides them; a missing texture is reported
		// through App.Exception.
		try {
			TexturePart texturePartWhite = TextureManager.getInstance()
					.getTexturePart("puzzle", "puzzle/panel_critical.png");
			for (int i = 0; i < 3; i++) {
				bonusPanel[i] = new Static2DObject(true, Vector2.Zero, ObjectDrop.DropSize, texturePartWhite);
				bonusPanel[i].SetPriority(1);
				Add(bonusPanel[i]);
			}
		} catch (FileNotFoundException e) {
			App.Exception(e);
		}

		// Additive light flashes drawn above the drops at priority 2 and kept hidden until
		// DoRemoveAnimationQue uses them.
		for (int i = 0; i < 30; i++) {
			overLight[i] = new Static2DObject(overLightLayout, true);
			if (overLight[i] != null) {
				overLight[i].SetPriority(2);
				overLight[i].SetActive(false);
				overLight[i].SetRenderModeAdditional(true);
				Add(overLight[i]);
			}
		}

		// Vanishing effects use a 3 by 1 sprite sheet centred on their position; they also stay
		// hidden until a removal.
		for (int i = 0; i < 30; i++) {
			vanishing[i] = new Animation2DObject(vanishingLayout, new MutableVector2(
					NUM_ANIMATION_VANISHING, 1), 2,
					SpriteNormal.SPRITE_NORMAL.SPRITE_CONTROL_POINT_CENTER.ordinal(), 0);
			if (vanishing[i] != null) {
				vanishing[i].SetPriority(2);
				vanishing[i].SetActive(false);
				vanishing[i].SetRenderModeAdditional(true);
				Add(vanishing[i]);
			}
		}

		/*
		 * 暗幕オブジェクトの生成
		 */
		darkenObj = new Background(darken);
		darkenObj.SetActive(false);
		darkenObj.SetActive(false);
		Add(darkenObj);

		// The tutorial text is cleared for every quest; the message window and touch blockers are
		// built only for the tutorial.
		Text.SetText("tutorial_text", "");
		if (questInfo.getTutorial()) {
			try {
				CreateMassageWindow();
			} catch (FileNotFoundException e) {
				App.Exception(e);
			}
		}

		// The quest log starts from the quest info and is attached back to it; BreakDrop then adds
		// each turn's broken groups.
		questLog.setInitialData(questInfo);
		questInfo.setQuestLogInfo(questLog);

		// Resets the drop sprites and, in dungeon mode, the dungeon data, leaving the state at
		// START_WAIT.
		InitializeData();
	}

	/**
	 * Builds the tutorial message window from the static corner, horizontal and vertical layouts,
	 * which must be set through their setters before this runs. It then adds the three touch
	 * blockers, the guide arrow line and the hand.
	 */
	private void CreateMassageWindow() throws FileNotFoundException {

		messageWindow = new Object2DGroup(true);
		TexturePart wc = windowCorner.getTexturePart();
		int cpLU = SpriteNormal.SPRITE_NORMAL.SPRITE_CONTROL_POINT_LEFT_UP.ordinal();
		Vector2 wcSize = windowCorner.getSize();
		// The window size comes from its pieces: the width is one corner plus two edge widths, and
		// the height is one corner plus one vertical side, less 2. For a 20-wide corner and a
		// 300-wide edge, the right corners start at x 619, one pixel left of 620, so the pieces
		// overlap.
		float width = windowCorner.getWidth() + (windowHorizon.getWidth() * 2);
		float height = windowCorner.getHeight() + windowVertical.getHeight() - 2;
		Static2DObject cornerLU = new Static2DObject(new SpriteNormal(wc, cpLU,
				new MutableVector2(0, 0), wcSize, 0));
		Static2DObject cornerRU = new Static2DObject(new SpriteNormal(wc, cpLU,
				new MutableVector2(width - 1, 0), wcSize, 1));
		Static2DObject cornerLD = new Static2DObject(new SpriteNormal(wc, cpLU,
				new MutableVector2(0, height), wcSize, 2));
		Static2DObject cornerRD = new Static2DObject(new SpriteNormal(wc, cpLU,
				new MutableVector2(width - 1, height), wcSize, 3));
		cornerLU.SetPriority(2);
		cornerRU.SetPriority(2);
		cornerLD.SetPriority(2);
		cornerRD.SetPriority(2);

		// The vertical sides start one pixel above the corner's bottom edge so they overlap the
		// top corners; the right side uses the same x offset minus 1.
		TexturePart wv = windowVertical.getTexturePart();
		Vector2 wvSize = windowVertical.getSize();
		width = windowVertical.getWidth() + (windowHorizon.getWidth() * 2);
		height = windowCorner.getHeight() - 1;
		Static2DObject verticalL = new Static2DObject(new SpriteNormal(wv, cpLU,
				new MutableVector2(0, height), wvSize, 0));
		Static2DObject verticalR = new Static2DObject(new SpriteNormal(wv, cpLU,
				new MutableVector2(width - 1, height),
				wvSize, 1));
		verticalL.SetPriority(1);
		verticalR.SetPriority(1);

		TexturePart wh = windowHorizon.getTexturePart();
		Vector2 whSize = windowHorizon.getSize();
		// Two edge pieces run along the top and two along the bottom. The first starts one pixel
		// inside the left corner, and the second starts one edge width further.
		width = windowCorner.getWidth() + windowHorizon.getWidth();
		height = windowCorner.getHeight() + windowVertical.getHeight() - 2;
		Static2DObject horizontalLU = new Static2DObject(
				new SpriteNormal(wh, cpLU, new MutableVector2(windowCorner.getWidth() - 1, 0), whSize, 0));
		Static2DObject horizontalRU = new Static2DObject(new SpriteNormal(wh, cpLU,
				new MutableVector2(width - 1, 0), whSize, 1));
		Static2DObject horizontalLD = new Static2DObject(new SpriteNormal(wh, cpLU,
				new MutableVector2(windowCorner.getWidth() - 1, height), whSize, 2));
		Static2DObject horizontalRD = new Static2DObject(new SpriteNormal(wh, cpLU,
				new MutableVector2(width - 1, height), whSize, 3));
		horizontalLU.SetPriority(1);
		horizontalRU.SetPriority(1);
		horizontalLD.SetPriority(1);
		horizontalRD.SetPriority(1);



		// A half-transparent black fill, inset 5 pixels into the corners and 10 pixels larger than
		// the edges, drawn under the frame at priority 0.
		TexturePart texturePartWhite = TextureManager.getInstance().getTexturePart("splash_set", "white");
		Static2DObject base = new Static2DObject(new SpriteNormal(texturePartWhite, cpLU, new MutableVector2(
				windowCorner.getWidth() - 5, windowCorner.getHeight() - 5),
				new MutableVector2((windowHorizon.getWidth() * 2)
						+ 10, windowVertical.getHeight() + 10),
				0));
		base.SetColorRGBA(0.0f, 0.0f, 0.0f, 0.5f);
		base.SetPriority(0);




		messageWindow.Add(cornerLU);
		messageWindow.Add(cornerRU);
		messageWindow.Add(cornerLD);
		messageWindow.Add(cornerRD);

		messageWindow.Add(verticalL);
		messageWindow.Add(verticalR);
		messageWindow.Add(horizontalLU);
		messageWindow.Add(horizontalRU);
		messageWindow.Add(horizontalLD);
		messageWindow.Add(horizontalRD);
		messageWindow.Add(base);
		// Priority 101 puts the window above the blockers at 100; the tutorial text goes higher
		// still, at 105.
		messageWindow.SetPriority(101);


		// The name plate sits 65 units above the window. The whole window starts hidden and fully
		// transparent until a tutorial text shows it.
		Static2DObject talk = new Static2DObject(staticTalkName);
		talk.SetPos(new MutableVector2(0, -65));
		talk.SetPriority(1);
		messageWindow.Add(talk);
		messageWindow.SetPos(new MutableVector2(15, 265));
		messageWindow.SetActive(false);
		messageWindow.SetColorAlpha(0);
		Add(messageWindow);
		getStoredObject("tutorial_text").SetPriority(105);

		// Three half-transparent blockers at priority 100 cover the full 640 by 1136 screen, the
		// top 544 rows, and the area from y 598 down; the text helpers switch between them.
		tutorialBG = new TouchBlockObject(false, new MutableVector2(0, 0), new MutableVector2(640, 1136),
				texturePartWhite, 100);
		tutorialBGUP = new TouchBlockObject(false, new MutableVector2(0, 0), new MutableVector2(640, 544),
				texturePartWhite, 100);
		tutorialBGDOWN = new TouchBlockObject(false, new MutableVector2(0, 598), new MutableVector2(640, 538),
				texturePartWhite, 100);
		tutorialBG.SetColorRGBA(0.0f, 0.0f, 0.0f, 0.5f);
		tutorialBGUP.SetColorRGBA(0.0f, 0.0f, 0.0f, 0.5f);
		tutorialBGDOWN.SetColorRGBA(0.0f, 0.0f, 0.0f, 0.5f);
		tutorialBG.SetPriority(100);
		tutorialBGUP.SetPriority(100);
		tutorialBGDOWN.SetPriority(100);

		// A touch on any blocker only raises isTouchBlockObject; TUTORIAL_TOUCH_WAIT reads and
		// clears it.
		tutorialBG.SetOnTouch(new Action.A1<Vector2>() {
			@Override
			public void Exec(Vector2 pos) {

				isTouchBlockObject = true;

			}
		});
		tutorialBGUP.SetOnTouch(new Action.A1<Vector2>() {
			@Override
			public void Exec(Vector2 pos) {

				isTouchBlockObject = true;

			}
		});
		tutorialBGDOWN.SetOnTouch(new Action.A1<Vector2>() {
			@Override
			public void Exec(Vector2 pos) {


				isTouchBlockObject = true;

			}
		});
		Add(tutorialBG);
		Add(tutorialBGUP);
		Add(tutorialBGDOWN);
		tutorialBG.SetActive(false);
		tutorialBGUP.SetActive(false);
		tutorialBGDOWN.SetActive(false);

		// A 1 by 12 white bar whose X scale moveArrowX and moveArrowY stretch to the arrow's
		// length.
		arrowLine = new Static2DObject(false, new MutableVector2(0, 0), new MutableVector2(1, 12),
				texturePartWhite);
		arrowLine.SetPriority(101);
		arrowLine.SetActive(false);
		Add(arrowLine);

		// Hand pointer used by tutorialTalk, shown at half size.
		getStoredObject("tutorial_hand").SetScale(0.5f);
		getStoredObject("tutorial_hand").SetActive(false);

	}

	/**
	 * アイテムの種類に応じたオブジェクトを生成する。
	 */
	private Static2DObject DecideItem(KIND_ITEM kind) {
		// Returns a new sprite only for COIN; CARD and NONE both give null.
		Static2DObject item;

		switch (kind) {
		case COIN:
			item = new Static2DObject(coin);
			break;
		case NONE:
			item = null;
			break;
		default:
			item = null;
			break;
		}
		return item;
	}

	/** 移動位置にボーナスパネルが存在するか判定する */
	private boolean IsBonusPanel(Vector2 pos) {
		// Finds the first visible bonus panel that contains pos and hides it, so each panel counts
		// only once per placement. Returns false when no panel contains pos.
		boolean result = false;
		for (int i = 0; i < 3; i++) {
			if (bonusPanel[i].IsActive() && bonusPanel[i].IsContain(pos)) {
				bonusPanel[i].SetActive(false);
				result = true;
				break;
			}
		}
		return result;
	}

	/** ボーナス表示を消す */
	private void UnSetBonus() {
		// Hides every bonus panel and parks it at -1000, -1000, off the screen.
		for (int i = 0; i < 3; i++) {
			bonusPanel[i].SetPos(new MutableVector2(-1000, -1000));
			bonusPanel[i].SetActive(false);
		}
	}

	/** ボーナスをセットする */
	private void SetBonus() {
		// For each of the three panels, draws random cells from 0 to 55 until board.CanMove holds,
		// then shows the panel at that cell's screen position.
		Random r = new Random();
		for (int i = 0; i < 3; i++) {
			int pos = 0;
			while (!board.CanMove(pos)) {
				pos = r.nextInt(56);
			}
			bonusPanel[i].SetPos(ObjectDrop.BoardPosToGLPos(pos));
			bonusPanel[i].SetActive(true);
		}
	}

	/** チュートリアル専用のボーナスセットをする */
	private void SetTutorialBonus() {
		// Fixed tutorial panels on cells 34, 26 and 18, the path that tutorialDropNoEntry allows
		// on the fifth guided move; tutorialDropReleaseCheck then requires all three to be
		// crossed.
		bonusPanel[0].SetPos(ObjectDrop.BoardPosToGLPos(34));
		bonusPanel[0].SetActive(true);
		bonusPanel[1].SetPos(ObjectDrop.BoardPosToGLPos(26));
		bonusPanel[1].SetActive(true);
		bonusPanel[2].SetPos(ObjectDrop.BoardPosToGLPos(18));
		bonusPanel[2].SetActive(true);
	}

	private void CreateDropObjects() {
		// Creates one ObjectDrop per non-wall board drop, links each to its Drop by local id, and
		// hands them all to one touch-disabled sprite container. The array has 30 entries, so the
		// board must hold at most 30 non-wall drops.
		final Drop[] drops = board.GetBoard();

		// チュートリアルなら初期ドロップを上書きする。
		if (game.getQuestInfo().getTutorial()) {
			createTutorialFirstDrop(drops);
		}

		int i = 0;
		ObjectDrop[] objectDrops = new ObjectDrop[30];
		for (final Drop drop : drops) {
			assert drop != null;
			// 999 は壁
			if (drop.GetCol() == 999) {
				continue;
			}

			ObjectDrop objDrop = ObjectDrop.Create(drop);
			int id = objDrop.GetID();
			assert id != 0;
			// The sprite's id is written back into the Drop; GetObjectDropFor relies on this link
			// for every later lookup.
			drop.SetLocalId(id);
			objDrop.SetSpriteColor(GRAYOUT_DROP_COLOR);
			objectDrops[i++]= objDrop;
		}
		SpriteSetContainer container = SpriteSetContainer.createFromObjects(objectDrops);
		container.disableTouch();
		Add(container);
		objDrops = new ArrayUtil<ObjectDrop>(objectDrops);
	}

	/**
	 * Overwrites colours for the tutorial's fixed layout: five rows of six cells (9-14, 17-22,
	 * 25-30, 33-38 and 41-46) with colours 1 to 5. It runs before the sprites are created and
	 * recoloured.
	 */
	private void createTutorialFirstDrop(final Drop[] drops) {
		// チュートリアル用の固定配置
		drops[9].SetCol(1);
		drops[10].SetCol(2);
		drops[11].SetCol(3);
		drops[12].SetCol(4);
		drops[13].SetCol(5);
		drops[14].SetCol(3);

		drops[17].SetCol(1);
		drops[18].SetCol(2);
		drops[19].SetCol(3);
		drops[20].SetCol(4);
		drops[21].SetCol(5);
		drops[22].SetCol(3);

		drops[25].SetCol(3);
		drops[26].SetCol(1);
		drops[27].SetCol(2);
		drops[28].SetCol(3);
		drops[29].SetCol(4);
		drops[30].SetCol(5);

		drops[33].SetCol(4);
		drops[34].SetCol(5);
		drops[35].SetCol(1);
		drops[36].SetCol(3);
		drops[37].SetCol(1);
		drops[38].SetCol(1);

		drops[41].SetCol(5);
		drops[42].SetCol(4);
		drops[43].SetCol(4);
		drops[44].SetCol(2);
		drops[45].SetCol(3);
		drops[46].SetCol(2);
	}

	/** ボード上のドロップの色表示を更新する */
	public void OnChangeColor() {
			// Refreshes the sprite colour of every drop, skipping colour 999 walls and colour 0.
			for (final Drop drop : board.GetBoard()) {
				if (drop.GetCol() == 999 || drop.GetCol() == 0) {
					continue;
				}
				final ObjectDrop objDrop = GetObjectDropFor(drop);
					objDrop.UpdateCol();
			}
	}

	/**
	 * Handles a refill. It switches to PUT_DOWN, which plays the landing sound, and starts the
	 * put-down movement of each drop whose Change is a ChangeDrop; other drops keep their place,
	 * and the count is only logged.
	 */
	public void Filled() {
		setPuzzleState(IPuzzle.PUZZLE_STATE.PUT_DOWN);

		final Drop[] drops = board.GetBoard();
		assert new ArrayUtil<Drop>(drops).All(new Action.F1<Boolean, Drop>() {
			@Override
			public Boolean Exec(final Drop x) {
				return x != null;
			}
		});

		int dropCount = 0;
		for (final Drop drop : drops) {
			final Change change = drop.GetChange();
			if (change == null
					|| change.GetChangeType() != Change.ChangeType.ChangeDrop) {
				continue;
			}
			++dropCount;
			ObjectDrop objectDrop = GetObjectDropFor(drop);
			objectDrop.SetPutDown((Change.DropChange) change);
		}
		Log.d("PuzzleState", "dropCount:" + dropCount);
	}

	/**
	 * After a removal, if the board still reports broken groups, each broken drop's sprite takes
	 * its new colour and is set to UPDATE_POS, and REMOVED waits for them. With no groups, the
	 * turn goes straight to CLEAN_UP.
	 */
	public void NewDrops() {
		final Broken[] brokenList = board.GetBroken();
		if (0 < brokenList.length) {
			setPuzzleState(IPuzzle.PUZZLE_STATE.REMOVED);
			for (final Broken broken : brokenList) {
				for (final Drop drop : broken.drops) {
					final ObjectDrop removeDrop = GetObjectDropFor(drop);
					removeDrop.UpdateCol();
					removeDrop.SetObjDropState(ObjectDrop.OBJ_DROP_STATE.UPDATE_POS);
				}
			}


		} else {
			setPuzzleState(IPuzzle.PUZZLE_STATE.CLEAN_UP);
		}
	}

	/**
	 * Reads the broken groups after a break check and logs them as one turn. With groups, it
	 * queues them for REMOVE; with none, the chain is over and the party attacks.
	 */
	public void BreakDrop() {
		final Broken[] brokenList = board.GetBroken();
		questLog.addTurn(brokenList);
		if (0 < brokenList.length) {
			brokenQueue.addAll(Arrays.asList(brokenList));
			setPuzzleState(IPuzzle.PUZZLE_STATE.REMOVE);
		} else { // 消えるドロップがなかった
			// The attack is critical when three or more bonus panels were crossed in this drag,
			// and it also receives the board's combo count.
			charaBattle.DoAttack(bonusCount >= 3, board.getCombo());
			// Combos of 1 to 4 fade the counter out over 30 frames right away; from 5 on, the fade
			// waits until the flip animation set in DoRemoveAnimationQue finishes.
			if (combo > 0 && combo < 5) {
				jp.brilavia.opengl.object.Number.SetNum("puzzle_combo", 0);
				game.getStoredObject("puzzle_combo").SetAnimation(
						new FadeAlpha(1, 0, 30));
			} else if (combo >= 5) {
				jp.brilavia.opengl.object.Number.SetNum("puzzle_combo", 0);
				game.getStoredObject("puzzle_combo").setOnFinishAnimation(
						new Action.A0() {
							@Override
							public void Exec() {
								game.getStoredObject("puzzle_combo").SetAnimation(
										new FadeAlpha(1, 0,
												30));
							}
						});
			}
			setPuzzleState(PUZZLE_STATE.BATTLE);
		}
	}

	/**
	 * Every state change goes through here except the direct resets in CreateObject and
	 * InitializeData; only PUT_DOWN plays a sound.
	 */
	private void setPuzzleState(PUZZLE_STATE newState) {
		this.puzzleState = newState;
		SoundManager soundManager = SoundManager.getInstance();

		switch (newState) {
		case PUT_DOWN:
			soundManager.playSE(R.raw.se30_panel_rakka);
			break;
		default:
			break;
		}
	}

	/**
	 * Run from Update when a texture reset was requested: it sets the dungeon layer display to 1
	 * and re-textures the quest titles.
	 */
	private void ResetQuestTexture() {
		QuestInfo questInfo = game.getQuestInfo();
		this.charaBattle.SetUpDungeonLayer(1);
		SetUpDungeonTitle();
	}

	// ダンジョン用にオブジェクトのactiveを切り替える
	private void InitializeObjectsActiveForDungeon() {
		// Shows the dungeon header, effect text and score, hides the card counters and the normal
		// header, then shows the character group.
		Object2D.SetActive("text_dungeon_effect", true);
		Object2D.SetActive("bg_head_dungeon", true);
		Object2D.SetActive("text_score", true);

		Object2D.SetActive("text_card", false);
		Object2D.SetActive("text_card_new", false);
		Object2D.SetActive("bg_head", false);

		game.getCharacterGroup().SetActive(true);
	}

	/**
	 * Prepares dungeon play: it picks a random dungeon effect, loads the score from quest info,
	 * and records the floor before the current one as cleared, so on floor 3 clearedFloor is 2.
	 */
	private void InitializeDataForDungeon() {

		charaBattle.setDungeonMode(true);
		charaBattle.ChangeDungeonEffectAtRandom();
		charaBattle.SetDungeonEffectParam();

		dungeonScore = game.getQuestInfo().getScoreForDungeon();
		charaBattle.setScoreForDungeon(game.getQuestInfo().getScoreForDungeon());
		clearedFloor = game.getQuestInfo().getFloorOnDungeon() - 1;
		charaBattle.setClearedFloor(game.getQuestInfo().getFloorOnDungeon() - 1);
		charaBattle.setScoreCurrentFloor(0);

		Object2D dungeonHead = getStoredObject("bg_head_dungeon");
		if (dungeonHead != null)
			dungeonHead.SetPos(Vector2.Zero);

		// The score text moves to x 13, keeps its y, shows the carried-over score, and gets zero
		// padding below.
		final AnimationNumber obj = (AnimationNumber) getStoredObject("text_score");
		if (obj != null) {
			obj.SetPos(new MutableVector2(13, obj.GetPos().getY()));
			obj.SetNumLong(dungeonScore);
		}

		// ステータスボタンを無効化
		IButton checkButton = (IButton) getStoredObject("btn_status");
		if (checkButton != null)
			checkButton.setEnabled(false);

		// ダンジョンのリタイアでのテキストのデフォルト設定
		Text.SetText("quest_retire", "クエストをリタイアしますか？\n(獲得したスコアは反映されません)");

		final AnimationNumber number = (AnimationNumber) getStoredObject("text_score");
		// スコアをゼロ詰めで表示
		if (number != null) {
			number.setZeroPadding(true);
		}

		// maxCombo and clearTurn restart here in dungeon mode; outside it, only their setters
		// change them.
		maxCombo = 0;
		clearTurn = 0;

		// テクスチャの再設定を要求する
		RequireResetTexture();
	}

	// クエストタイトルの画像を敵画像に合わせて変更する
	private void SetUpDungeonTitle() {
		// Uses the foe image name as the texture of the title layout and puts that texture on the
		// three quest_title objects. Without a title layout nothing changes, and a missing texture
		// is logged.
		if (titlelayoutForDungeon != null) {
			titlelayoutForDungeon.setTextureName(game.getQuestFoeImageName());
			try {
			final TexturePart titleTex = titlelayoutForDungeon.getTexturePart();
			getStoredObject("p11-1-2_getinfo.quest_title").SetTextureWithNewSprite(titleTex);
			getStoredObject("p11-1-3_questretire.quest_title").SetTextureWithNewSprite(titleTex);
			getStoredObject("p11-1_questmenu.quest_title").SetTextureWithNewSprite(titleTex);
			} catch (final FileNotFoundException e) {
				Log.e("textureNotFound", e);
				e.printStackTrace();
			}
			}
		}

	/**
	 * Resets each coloured drop sprite (colour refresh, position update, gray tint and full
	 * opacity), then restarts at START_WAIT with the clear countdown at zero. Null drops are
	 * logged and skipped.
	 */
	public void InitializeData() {

		if (isDungeonMode) {
			InitializeDataForDungeon();
		}

		pause = false;

		for (final Drop drop : board.GetBoard()) {
			if (drop == null) {
				Log.e("Puzzle", "board contains null drop.");
				continue;
			}
			if (drop.GetCol() != 0
					&& drop.GetCol() != 999) {
				ObjectDrop objDrop = GetObjectDropFor(drop);
				assert objDrop != null;

				objDrop.UpdateCol();

				objDrop.SetObjDropState(ObjectDrop.OBJ_DROP_STATE.UPDATE_POS);
				objDrop.SetSpriteColor(GRAYOUT_DROP_COLOR);
				objDrop.SetAlpha(1);

			}
		}
		clearCountDown = 0;
		puzzleState = IPuzzle.PUZZLE_STATE.START_WAIT;
	}

	@Override
	public void InitializeObject() {

		// Returns until the board is prepared and the drop sprites exist, so repeated calls do
		// nothing before then.
		if (!board.Prepared() || objDrops == null) {
			return;
		}

		// ダンジョンではテクスチャーがゲーム中に読み込まれるのでフラグを監視する
		if (isDungeonMode) {

			TextureManager textureManager = TextureManager.getInstance();
			if ((!textureManager.isTextureRegistered(game.getQuestFoeImageName())) || !isTextureLoaded()) {
				return;
			}
		}

		super.InitializeObject();
		jp.brilavia.opengl.object.Object.SetActive("bg_skill_blackout", false);
		jp.brilavia.opengl.object.Object.SetActive("puzzle_combo", false);
		jp.brilavia.opengl.object.Object.SetActive("effect_clear", false);
		jp.brilavia.opengl.object.Object.SetActive("effect_bad", false);
		jp.brilavia.opengl.object.Object.SetActive("effect_start", false);
		Object2D.SetActive("bg_critical", false);

		// The layer text is hidden in both modes; dungeon mode also hides the layer counters,
		// while the normal mode shows the slash and max layer.
		if (isDungeonMode) {
			Object2D.SetActive("text_layer", false);
			Object2D.SetActive("text_slash_layer", false);
			Object2D.SetActive("max_layer", false);
			InitializeObjectsActiveForDungeon();

		} else {
			Object2D.SetActive("text_layer", false);
			Object2D.SetActive("slash_layer", true);
			Object2D.SetActive("max_layer", true);
			Object2D.SetActive("text_dungeon_effect", false);
			Object2D.SetActive("bg_head_dungeon", false);
			Object2D.SetActive("bg_head", true);
			Object2D.SetActive("text_score", false);
			Object2D.SetActive("text_card", true);
			Object2D.SetActive("text_card_new", true);
		}

		// タッチトラッカーを無効化する
		App.GetActivity().getUserOperations().getTouchTracker().SetActive(false);

		// 新ゲージがある場合は旧フィーバー表示を隠す
		if (getStoredObject("time_gauge_new") != null && getStoredObject("fever_gauge_new") != null) {
			Object2D.SetActive("bg_fever_bg", false);
			Object2D.SetActive("fever_gauge", false);
			Object2D.SetActive("fever_gauge_max", false);
			Object2D.SetActive("fever_waku", false);
			Object2D.SetActive("text_fever", false);
			Object2D.SetActive("text_fever_max", false);
		}

		if (game.getQuestInfo().getTutorial()) {
			tutorialBG.SetActive(false);
			tutorialBGUP.SetActive(false);
			tutorialBGDOWN.SetActive(false);

		}

		//消しエフェクトアニメーション初期化
		for (final Animation2DObject obj: vanishing) {
			// Any vanishing or light effect still active is hidden, so none shows when play
			// begins.
			if (obj.IsActive()) {
				obj.SetActive(false);
			}
		}
		//光エフェクトアニメーション初期化
		for (final Static2DObject obj: overLight) {
			if (obj.IsActive()){
				obj.SetActive(false);
			}
		}
		charaBattle.UpdateFever();
	}

	@Override
	public void setPause(boolean pause) {
		this.pause = pause;
	}

	@Override
	public void Update() {

		// While paused, even super.Update is skipped, so scene objects and animations stand still
		// until Continue or setPause(false).
		if (pause)
			return;
		// Until the scene is loaded and drawn once, only the base update runs and the state
		// machine does not advance.
		if (!isLoaded() || !isFirstFrameDrawn()) {
			super.Update();
			return;
		}

		// Handled once per request, before any state logic.
		if (hasResetTextureRequest) {
			ResetQuestTexture();
			hasResetTextureRequest = false;
		}

		final OpenGLSurfaceActivity act = App.GetActivity();
		final UserOperations userOperations = act.getUserOperations();
		final SoundManager soundManager = SoundManager.getInstance();


		Text layer = (Text) getStoredObject("text_layer");

		// In dungeon mode with no current_layer object, the layer text is moved to 320, 25 on
		// every frame.
		if (game.getStoredObject("current_layer") == null && layer!=null && isDungeonMode){
			layer.SetPos(new MutableVector2(320, 25));

		}


		switch (puzzleState) {
		// Waits for battle tasks and character animations to finish before accepting touches;
		// meanwhile darkenObj is still cleared each frame, but no input is read.
		case TOUCH_WAIT:
			darkenObj.SetActive(false);
			if (charaBattle.hasQueue() || charaBattle.isCharaHasAnimation()) {
				break;
			}
			// Resets the character group's position and the whiteout alpha before input starts.
			game.getCharacterGroup().SetPos(Vector2.Zero);
			game.getStoredObject("whiteout").SetColorAlpha(0.0f);

			// チュートリアル中は移動ガイドの矢印を表示する
			if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {

				// During a guided drag the tutorial items stay hidden and the arrow cycle
				// restarts; otherwise the guide arrow is drawn.
				if (bTutorialItemHide) {
					hideTutorialItem();
					moveWaitCount = 0;
				} else {
					viewArrow();
				}
			}

			touchCheck(userOperations);

			break;
		// Runs while a drag lasts; a timeout ends the drag even if the finger is still down.
		case TOUCH_AND_MOVE:
			final long frame = App.updateThread.GetFrameCount();
			// Example: a drag that began at frame 1000 has a limit of 1150; at frame 1151 it is
			// treated as released.
			final boolean isDragTimeout = frame > dragTimeLimit;
			if (userOperations.isTouchFlag() && !isDragTimeout) {
				Log.d("Puzzle", "Drag");

				final Meter timeGauge = (Meter) game.getStoredObject("time_gauge_new");
				// The gauge shows the remaining frames only after the first swap. With val in
				// whole frames, at 89 colChange is set and at once turns the gauge yellow; at 44
				// it is set again and, since 44 is below 52.5, turns the gauge red.
				if (timeGauge != null && !nextStep) { /*
														 * nextStep is false
														 * once the board
														 * has been moved.
														 */
					final long val = dragTimeLimit - frame;
					timeGauge.SetValueDirect(val);

					if ((val < 90.0f && val > 88.5f) || (val < 45.0f && val > 43.5f)) {
						colChange = true;
					}
					if (val < 90.0f && val > 45.0f && colChange) {
						timeGauge.SetColorRGBA(1.1f, 1.1f, 0.5f, 1.0f);
						colChange = false;
					}
					// Below 52.5 frames the alert flashes: first at once, since alertInterval
					// starts at 999, then whenever more than 11 frames have passed, fading in over
					// 5 frames and out over 11.
					if (val < 52.5f) {
						++alertInterval;
						if (alertInterval > intervalTimer) {
							final Static2DObject alert = (Static2DObject) getStoredObject("time_limit_alert");
							if (alert != null) {
								Animation animationAlert = new FadeAlpha(0,
										0.35f, (int) (intervalTimer * 0.5f));
								animationAlert = Animation.Join(
										animationAlert, new FadeAlpha(0.35f, 0,
												intervalTimer));
								alert.SetAnimation(animationAlert);
								alert.SetActive(true);
								alertInterval = 0;
							}
						}
						if (colChange) {
							timeGauge.SetColorRGBA(1.0f, 0.5f, 0.5f, 1.0f);
							colChange = false;
						}
					}
				}

				// Drag still runs on frames where the gauge is missing or the board has not moved
				// yet.
				Drag(userOperations.getLastPos());
			} else {
				// A tutorial release checks the guided target instead of ending the turn normally.
				if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {
					tutorialDropReleased(tutorialMoveTurn);
				} else {
					Log.d("Puzzle", "Release");
					Release();
					// A moved board counts a turn and checks for breaks; a drag that never swapped
					// returns to TOUCH_WAIT.
					if (!nextStep) {
						/*
						 * 盤面を動かしたので消去判定を行う
						 */
						board.AddTurn();
						board.CheckBreak(true);
					} else {
						setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_WAIT);
					}
				}
			}
			break;
		/*
		 * Drop is in broken
		 */
		case REMOVE:

			// Every 8 frames, one queued group is removed with its effect; once the queue is
			// empty, the same interval calls board.Remove.
			removeAnimationFrameCounter++;
			if (removeAnimationFrameCounter >= NEXT_REMOVEANIMATION) {
				if (brokenQueue.size() > 0) {
					DoRemoveAnimationQue();
				} else {
					board.Remove();
				}
				removeAnimationFrameCounter = 0;
			}
			break;
		/*
		 * After they had been removed
		 */
		case REMOVED:
			// Waits until every sprite is idle, resets them all, then lets the board refill.
			if (IsAllDropsWait()) {
				for (ObjectDrop drop: objDrops.GetTarget()) {
					drop.Reset();
				}
				board.Fill();
			}
			break;
		case PUT_DOWN:
			// Once the refilled drops have landed, the board is checked again for a chain.
			if (IsAllDropsWait()) {
				board.CheckBreak(true);
			}
			break;
		// The menu is disabled and the screen darkened while the battle runs. The state moves on
		// only when no battle task or character animation remains, after checking turn-based
		// special skills.
		case BATTLE:
			((IButton) getStoredObject("btn_menu")).setEnabled(false);
			darkenObj.SetActive(true);
			if (charaBattle.hasQueue()
					|| charaBattle.isCharaHasAnimation()) {
				break;
			}
			charaBattle.getSkillManager().checkTurnSpecialSkillCondition();
			setPuzzleState(PUZZLE_STATE.CLEAN_UP);
			break;
		case CLEAN_UP:
			// Counted once per turn: passes that wait on the foe skill below do not count again.
			if (!isAction) clearTurn++;
			// エイプリルフール限定
			if (game.getQuestInfo().getQuestMasterId() >= 30001
					&& game.getQuestInfo().getQuestMasterId() <= 30003) {
				// The April Fool stages hold the state here while the foe skill plays; once it is
				// done, AprilFoolStage returns false and the clean-up goes on.
				if (AprilFoolStage()) {
					break;
				}
			}
			charaBattle.refreshFoe();
			((IButton) getStoredObject("btn_menu")).setEnabled(true);
			Object2D.SetActive("drop_card", false);
			// Setting nextStep to true lets the next drag call board.NextStep again.
			nextStep = true;
			combo = 0;
			Object2D.SetActive("puzzle_combo", false);

			// In the tutorial, panels appear only for the fifth guided move. They are set here
			// while tutorialMoveTurn is still 4, because TUTORIAL_TALK raises it afterwards.
			if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {
				if (tutorialMoveTurn == 4) {
					SetTutorialBonus();
				} else {
					UnSetBonus();
				}
			} else {
				// Example with the default rate of 10: a roll of 0 to 9 out of 100 places panels,
				// and 10 to 99 hides them.
				if (new Random().nextInt(100) < bonusRate) {
					SetBonus();
				} else {

					UnSetBonus();
				}
			}

			isAction = false;
			actioned = false;

			/*
			 * 次の消去アニメーションをすぐに開始させる
			 */
			removeAnimationFrameCounter = NEXT_REMOVEANIMATION;

			// Tutorial turns go back to talk before the next input, until the boss part starts.
			if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {
				setPuzzleState(IPuzzle.PUZZLE_STATE.TUTORIAL_TALK);
			} else {
				setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_WAIT);
			}
			break;
		// With the menu disabled, it waits until clearCountDown reaches 91, on the 92nd CLEAR
		// frame. It then counts the clear, changes scene once and sets CLOSE_WAIT.
		case CLEAR:
			((IButton) getStoredObject("btn_menu")).setEnabled(false);
			if (clearCountDown > 90) {
				final int clearCount = game.getClearNumCounter() + 1;
				game.setClearNumCounter(clearCount);
				// レイド戦ならイベントページへ飛ぶ
				if (game.getQuestInfo().isRaid()) {
					App.SetState("event", "p20-2_raidresult", game.getQuestInfo().getBattleId() + "");
				}// ダンジョン
				 // 動作: 最終フロアのクリアか否かでクエストリザルトに飛ぶか次のダンジョンに飛ぶか
				else if (isDungeonMode) {
					clearedFloor = charaBattle.getDungeonFloor();

					game.getCharacterGroup().SetActive(false);
					// The floor number taken from the battle decides the dungeon's next scene:
					// below 103000 it is dungeonInterval, otherwise the quest result.
					if (clearedFloor < 103000) {
						game.ChangeScene("dungeonInterval");
					} else {
						game.ChangeScene("p11-2_questresult");
					}
				}
				// 通常のクエストのリザルトに飛ぶ
				else {
					game.ChangeScene("p11-2_questresult");
				}

				setPuzzleState(PUZZLE_STATE.CLOSE_WAIT);
			}
			++clearCountDown;
			break;
		// Runs once: it plays the start sounds and the quest-start voice, starts the timer and
		// deck skills, then moves to BATTLE so the battle's first tasks finish before input.
		case START_WAIT:

			darkenObj.SetActive(true);
			userOperations.resetTouchTrigger();

			soundManager.stopBGM();
			soundManager.playSE(R.raw.se65_stagestart);

			String voiceFileName = CustomVoiceManager.getInstance().getCustomVoiceScene(CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal());
			// A voice setting of default plays the system voice, none plays nothing, and any other
			// value is a custom voice file name.
			if (voiceFileName.equals("default")) {
				SystemVoiceManager.getInstance().playSystemVoice(SystemVoiceManager.SYSTEM_VOICE_SCENE.QuestStart.ordinal(), false);
			} else if (!voiceFileName.equals("none")) {
				CustomVoiceManager.getInstance().playCustomVoice(voiceFileName, false);
			}
			// 2000ミリ秒後にBGMを再生する
			App.updateThread.OfferDelayTask(2000L, new Action.A0() {
				@Override
				public void Exec() {
					charaBattle.playBGM();
				}
			});
			board.StartTimer();
			game.Enter2Confirm();
			charaBattle.CheckReserve();
			charaBattle.getSkillManager().DetectDeckSkill();
			charaBattle.DoTask();
			setPuzzleState(IPuzzle.PUZZLE_STATE.BATTLE);

			break;
		// Each pass shows one talk step and advances tutorialTalkTurn. A step that ends in a
		// guided move goes to TOUCH_WAIT with the screen darkened and tutorialMoveTurn raised; any
		// other step waits for a tap.
		case TUTORIAL_TALK:

			isTouchBlockObject = false;
			darkenObj.SetActive(false);

			boolean bStateChange = false;

			bStateChange = tutorialTalk();
			tutorialTalkTurn++;
			if (bStateChange) {
				setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_WAIT);
				darkenObj.SetActive(true);
				tutorialMoveTurn++;
			} else {
				setPuzzleState(IPuzzle.PUZZLE_STATE.TUTORIAL_TOUCH_WAIT);
			}
			break;
		case TUTORIAL_TOUCH_WAIT:
			touchWaitCount++;
			// The first 15 frames drop any tap or blocker touch, so the tap that closed the last
			// step cannot also skip the next one.
			if (touchWaitCount > 15) {

				// After that, the touch icon toggles every 20 frames, and a tap moves on to the
				// next talk, or to TUTORIAL_CLEAR once setCleared has run.
				this.frame++;
				if (this.frame % 20 == 0) {
					getStoredObject("tutorial_touch_icon").SetActive(
							!getStoredObject("tutorial_touch_icon").IsActive());
				}
				if (bTutorialClear) {
					if (App.GetActivity().getUserOperations().isTapTrigger() || isTouchBlockObject) {

						getStoredObject("tutorial_touch_icon").SetActive(false);
						isTouchBlockObject = false;
						setPuzzleState(IPuzzle.PUZZLE_STATE.TUTORIAL_CLEAR);
						App.GetActivity().getUserOperations().resetTapTrigger();
						touchWaitCount = 0;
						break;
					}
				} else {
					if (App.GetActivity().getUserOperations().isTapTrigger() || isTouchBlockObject) {

						getStoredObject("tutorial_touch_icon").SetActive(false);
						isTouchBlockObject = false;
						setPuzzleState(IPuzzle.PUZZLE_STATE.TUTORIAL_TALK);
						App.GetActivity().getUserOperations().resetTapTrigger();
						touchWaitCount = 0;
						break;
					}
				}
			} else {
				isTouchBlockObject = false;
				App.GetActivity().getUserOperations().resetTapTrigger();
			}

			break;
		// Three passes: two closing texts, each followed by a touch wait, and then the clear is
		// counted and the result scene opened.
		case TUTORIAL_CLEAR:
			boolean bStateChange2 = false;
			isTouchBlockObject = false;
			switch (tutorialClearTurn) {
			case 0:
				tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
				tutorialDownText("これで任務成功(クエストクリア)です。\nこの調子でたくさんのクエストを\nクリアしていきましょう。\n");

				getStoredObject("tutorial_hand").SetActive(false);
				break;
			case 1:
				final String fmtClearText = ExternalStringManager.get("puzzle.tutorial_text");
				tutorialDownText(fmtClearText);

				getStoredObject("tutorial_hand").SetActive(false);
				break;
			case 2:
				bStateChange2 = true;
				break;
			default:
				break;
			}
			tutorialClearTurn++;

			if (bStateChange2) {
				// Counted as CLEAR counts it: the result page pays the prize per clear.
				game.setClearNumCounter(game.getClearNumCounter() + 1);
				game.ChangeScene("p11-2_questresult");
				setPuzzleState(IPuzzle.PUZZLE_STATE.CLOSE_WAIT);
			} else {
				setPuzzleState(IPuzzle.PUZZLE_STATE.TUTORIAL_TOUCH_WAIT);
			}
			break;
		default:
			break;
		}



		// The tutorial disables the menu on every frame, overriding CLEAN_UP, which enables it.
		if (game.getQuestInfo().getTutorial()) {
			((IButton) getStoredObject("btn_menu")).setEnabled(false);
		}

		super.Update();

		// State changes are logged once, after the frame's work is done.
		if (oldState != puzzleState) {
			this.oldState = puzzleState;
			Log.d("PuzzleState", "" + puzzleState);
		}


	}

	/**
	 * Handles input in TOUCH_WAIT. A new touch selects a drop; a held touch that reaches 54 units
	 * from the selected cell starts TOUCH_AND_MOVE with a fresh 150-frame limit; a release after
	 * holding ends the selection.
	 */
	private void touchCheck(final UserOperations userOperations) {

		// タッチがあった
		if (userOperations.isTouchTrigger()) {

			if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {

				// In the tutorial, only the drop on the expected cell for this guided move can be
				// picked; touches elsewhere are ignored, and the touch trigger stays set.
				if (tutorialSelectDrop(ObjectDrop.GLPosToBoardPos(userOperations.getLastPos()))) {

					bTutorialItemHide = true;
					hideTutorialItem();
					getStoredObject("tutorial_text").SetActive(false);
					bonusCount = 0;
					userOperations.resetTouchTrigger();
					NewDrag(userOperations.getLastPos());
				}
			} else {

				bonusCount = 0;
				userOperations.resetTouchTrigger();
				NewDrag(userOperations.getLastPos());
			}
		} else if (userOperations.isTouchFlag()) {
			touched = true;

			final Vector2 pos = userOperations.getLastPos();

			if (selected != null) {
				final int curPos = selected.GetPos();
				final Vector2 curGLPos = ObjectDrop.BoardPosToGLPos(curPos);

				ObjectDrop.MOVE_DIRECTION move = DetectMoveDirection(curGLPos, pos);

				if (move != ObjectDrop.MOVE_DIRECTION.NONE) {
					// The selected drop's own cell is checked for a bonus panel here, since Drag
					// only checks the cells the pointer reaches.
					if (IsBonusPanel(curGLPos)) {
						++bonusCount;
					}
					/*
					 * A new drag starts when the pos is moved
					 */
					dragTimeLimit = App.updateThread.GetFrameCount() + DRAG_TIME_LIMIT;
					setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_AND_MOVE);
				}
			}

		}  // TOUCHED
		else if (touched) {

			// On a release without a move, the tutorial runs its guided check first, then the
			// selection is released.
			bTutorialItemHide = false;

			if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {

				tutorialDropReleased(tutorialMoveTurn);
			}
			Release();

			touched = false;
		}
	}

	/**
	 * Returns true while CLEAN_UP must wait. The first call starts the skill motion of the first
	 * living foe; when that motion ends, colours 1 to 6 change to one random colour from 1 to 5,
	 * the darkening is removed and actioned is set. Until then later calls return true, and
	 * afterwards they return false.
	 */
	private boolean AprilFoolStage() {

		if (actioned) {
			return false;
		}

		if (isAction) {
			return true;
		}

		// 生存している最初の敵がスキルを打ち、盤面の色を変える(エイプリルフール限定)
		for (int i = 0; i < FOE_NUM; i++) {
			// isAction is set before the alive check, so a later call returns true at once instead
			// of starting a second skill.
			isAction = true;
			final Object2D foe = game.GetFoe(i);
			boolean isAlive = foe != null && ((PuzzleFoe) foe).isAlive();
			if (foe != null && isAlive) {
				foe.SetColorRGBA(1, 1, 1, 1);
				final int index = i;
				((PuzzleFoe) foe)
						.setMotion(Chara.Motion.Skill, new Action.A0() {
							@Override
							public void Exec() {
								Random r = new Random();
								final int color = r.nextInt(5) + 1;
								board.ChangeColor(1, color);
								board.ChangeColor(2, color);
								board.ChangeColor(3, color);
								board.ChangeColor(4, color);
								board.ChangeColor(5, color);
								board.ChangeColor(6, color);
								game.GetFoe(index)
										.setMotion(Chara.Motion.Wait, null);
								darkenObj.SetActive(false);
								actioned = true;
							}
						});
				break;
			}
		}
		return true;
	}

	@Override
	public int getBGM() {
		return 0;
	}

	public void setBonusRate(final int rate) {
		this.bonusRate = rate;
	}

	/**
	 * Takes the next broken group, raises combo, plays the combo sound and starts a light flash on
	 * each of the group's drops. When a flash ends, that drop's remove animation and a vanishing
	 * effect start. The first drop of the group also places and animates the combo counter.
	 */
	private void DoRemoveAnimationQue() {
		// The sound uses combo before the increment: the first group plays se08, the fifth plays
		// se12, and every later group repeats se12.
		switch (combo + 1) {
		case 0:
			SoundManager.getInstance().playSE(R.raw.se07_panel_0);
			break;
		case 1:
			SoundManager.getInstance().playSE(R.raw.se08_panel_1);
			break;
		case 2:
			SoundManager.getInstance().playSE(R.raw.se09_panel_2);
			break;
		case 3:
			SoundManager.getInstance().playSE(R.raw.se10_panel_3);
			break;
		case 4:
			SoundManager.getInstance().playSE(R.raw.se11_panel_4);
			break;
		case 5:
			SoundManager.getInstance().playSE(R.raw.se12_panel_5);
			break;
		default:
			SoundManager.getInstance().playSE(R.raw.se12_panel_5);
			break;
		}
		++combo;
		final Broken broken = brokenQueue.poll();
		// The battle receives each group with its combo number, so the first group is combo 1.
		charaBattle.AddBroken(broken, combo);
		boolean isFirst = true;
		int i = 0;
		for (final Drop drop : broken.drops) {
			final ObjectDrop removeDrop = GetObjectDropFor(drop);
			removeDrop.removeAnimation();


			// From combo 2 on, each value grows by 0.15 per combo. Example at combo 3: flash alpha
			// 0.75, vanish scale 1.65, end alpha 0.55. At combo 5 the end alpha of 0.85 is cut to
			// 0.7, and from combo 9 the scale of 2.55 is cut to 2.5.
			Animation overlight;
			float overlightAlphaMax = 0.3f;
			float workScaleMax = 1.2f;
			float workAlphaMin = 0.1f;
			if (combo>1) {
				overlightAlphaMax += combo * 0.15f;
				workScaleMax += combo * 0.15f;
				workAlphaMin += combo * 0.15f;
				if (workAlphaMin > 0.7f) {
					workAlphaMin = 0.7f;
				}
			}

			if (workScaleMax >= SCALE_VANISHING_MAX) {
				workScaleMax = SCALE_VANISHING_MAX;
			}

			// The flash fades in while growing from 1 to 1.5 over 5 frames.
			overlight = new FadeAlpha(0, overlightAlphaMax, OVARLIGHT_ANIM_FRAME);
			overlight = Animation.Merge(overlight,new Scale(1, 1.5f, OVARLIGHT_ANIM_FRAME));
			final int index = i;
			final float vanishingAlphaMax = overlightAlphaMax;
			final float vanishingScaleMax = workScaleMax;
			final float vanishingAlphaMin = workAlphaMin;
			// The values are copied into finals so that the callback, which runs later, uses this
			// drop's numbers and slot.
			overlight.setOnFinish(new Action.A0() {
				@Override
				public void Exec() {
					if (overLight[index] != null) {
						overLight[index].SetActive(false);
						overLight[index].SetColorAlpha(0);
					}

					//消しドロップオブジェクトにアニメーションをセットする処理
					removeDrop.SetRemoveAnimation();

					// The vanishing effect fades and grows over 6 frames at the drop's position,
					// and hides itself when finished.
					if (vanishing[index] != null) {
						Animation animationVanishing = new FadeAlpha(vanishingAlphaMax,
								vanishingAlphaMin, NUM_INTERVAL_VANISHING * NUM_ANIMATION_VANISHING);
						animationVanishing = Animation.Merge(animationVanishing,
								new Scale(1, vanishingScaleMax, NUM_INTERVAL_VANISHING * NUM_ANIMATION_VANISHING));
						vanishing[index].SetAnimation(animationVanishing);
						vanishing[index].SetPos(removeDrop.GetPos());
						vanishing[index].SetActive(true);
						vanishing[index].Start(false);
						vanishing[index].setOnFinish(new Action.A0() {

							@Override
							public void Exec() {
								vanishing[index].SetActive(false);

							}
						});
					}

				}
			});

			// Slot i follows the drop's order inside the group, so every group uses slots from 0
			// upward.
			if (overLight[i] != null) {
				overLight[i].SetActive(true);
				overLight[i].SetPos(removeDrop.GetPos());
				overLight[i].SetAnimation(overlight);

			}
			i++;

			// Done once per group: records maxCombo and sets the counter's pop-in scale to 0.8 +
			// 0.1 × combo, so at combo 3 it scales to 1.1 over 10 frames.
			if (isFirst) {
				maxCombo = Math.max(combo, maxCombo);

				float scaleComboAnim;
				Animation comboAnim;
				final Object2DGroup puzzleCombo = (Object2DGroup) game.getStoredObject("puzzle_combo");
				scaleComboAnim = 0.8f + (combo * 0.1f);
				if (scaleComboAnim > SCALE_COMBO_MAX) {
					scaleComboAnim = SCALE_COMBO_MAX;
				}

				comboAnim = new Scale(0, scaleComboAnim, 10);
				puzzleCombo.SetAnimation(comboAnim);

				puzzleCombo.SetColorAlpha(1);

				//combo5超えたら付加演出
				if (combo>=5) {
					// From combo 5 on, the counter plays a 6-frame flip after the pop-in, scaling
					// from the mirrored X back to its own scale; BreakDrop fades it only after
					// this.
					comboOverFive = true;
					puzzleCombo.setOnFinishAnimation(new Action.A0() {

						@Override
						public void Exec() {
								Animation reverse = new Scale (
										new MutableVector2(-puzzleCombo.GetScale().getX(),puzzleCombo.GetScale().getY()),
										new MutableVector2(puzzleCombo.GetScale()),6);
								puzzleCombo.SetAnimation(reverse);
						}
					});
				}

				//ドロップが繋がった位置にコンボ数表示
				MutableVector2 pos;
				// The counter is placed on the group's first drop, then kept inside the screen. It
				// stays at least 70% of its scaled width plus 20 from the left edge and 50% plus
				// 20 from the right, and vertically at least 600 plus 30% of its scaled height
				// plus 20, and 70% plus 20 above the bottom.
				pos = new MutableVector2(removeDrop.GetPos());
				if (pos.x - ((puzzleCombo.GetSize().getX()*scaleComboAnim)*0.7f + 20) < 0) {
					pos.x = (puzzleCombo.GetSize().getX()*scaleComboAnim)*0.7f + 20;
				} else if (pos.x + ((puzzleCombo.GetSize().getX()*scaleComboAnim)*0.5f + 20) > Const.SCREEN_SIZE.getX()) {
					pos.x = Const.SCREEN_SIZE.getX() - ((puzzleCombo.GetSize().getX()*scaleComboAnim)*0.5f + 20);
				}
				//上下余白調整
				if(pos.y < 600f + ((puzzleCombo.GetSize().getY()*scaleComboAnim)*0.3f + 20)) {
					pos.y = 600f + ((puzzleCombo.GetSize().getY()*scaleComboAnim)*0.3f + 20);
				} else if (pos.y > Const.SCREEN_SIZE.getY() - ((puzzleCombo.GetSize().getY()*scaleComboAnim)*0.7f + 20)) {
					pos.y = Const.SCREEN_SIZE.getY() - ((puzzleCombo.GetSize().getY()*scaleComboAnim)*0.7f + 20);
				}
				puzzleCombo.SetPos(pos);
				puzzleCombo.SetActive(true);
				// num_combo shows the number of groups removed so far.
				jp.brilavia.opengl.object.Number.SetNum("num_combo", combo);
				isFirst = false;
			}
		}

	}

	/**
	 * Selects the touched drop only when it is the current selection or every sprite is idle, so a
	 * new drop cannot be taken while others still animate. In the tutorial, the sprite is told the
	 * guided move number.
	 */
	private void NewDrag(Vector2 pos) {
		int i = ObjectDrop.GLPosToBoardPos(pos);
		Log.d("Pos:", "(" + Board.Pos2X(i) + "," + Board.Pos2Y(i) + ")");
		Drop selected = GetDropForGLPos(pos);
		if (selected != null) {

			if (selected == this.selected /* selectionはまだ動いていない */
					|| IsAllDropsWait()) { // selectionはもう動いていない
				ObjectDrop objectDrop = GetObjectDropFor(selected);
				if (objectDrop != null) {
					if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {
						objectDrop.Selected(tutorialMoveTurn);
					} else {
						objectDrop.Selected();
					}
				}
				this.selected = selected;
			}
		}
	}

	/**
	 * True when every drop sprite is in IS_ON_WAIT.
	 */
	private boolean IsAllDropsWait() {
		return objDrops.All(new Action.F1<Boolean, ObjectDrop>() {
			@Override
			public Boolean Exec(final ObjectDrop objDrop) {
				return objDrop.GetObjDropState() == ObjectDrop.OBJ_DROP_STATE.IS_ON_WAIT;
			}
		});
	}

	/**
	 * Maps a screen position to its board drop, returning null outside the board array or on a
	 * cell where board.CanMove is false.
	 */
	private Drop GetDropForGLPos(Vector2 glPos) {
		final Drop[] drops = board.GetBoard();
		assert new ArrayUtil<Drop>(drops).All(new Action.F1<Boolean, Drop>() {
			@Override
			public Boolean Exec(final Drop x) {
				return x != null;
			}
		});
		final int boardPos = ObjectDrop.GLPosToBoardPos(glPos);
		if (boardPos < 0 || drops.length <= boardPos
				|| !board.CanMove(boardPos)) {
			return null;
		}
		return drops[boardPos];
	}

	/**
	 * Linear search of the drop sprites by the Drop's local id. An id of 0 means no sprite was
	 * linked, and an unmatched id also gives null.
	 */
	private ObjectDrop GetObjectDropFor
	(final Drop drop) {

		final int id = drop.GetLocalId();
		if (id == 0) {
			return null;
		}
		for (final ObjectDrop objDrop: objDrops.GetTarget()) {
			if (objDrop.GetID() == id) {
				return objDrop;
			}
		}
		return null;
	}

	/**
	 * Refills the time gauge to 150 in green and fades the alert over 3 frames, resetting
	 * alertInterval so the next drag's first alert comes at once; then it releases the selected
	 * sprite.
	 */
	private void Release() {

		/*
		 * Release
		 */

		final Meter timeGauge = (Meter) game.getStoredObject("time_gauge_new");

		if (timeGauge != null) {
			timeGauge.SetValueDirect(DRAG_TIME_LIMIT);
			timeGauge.SetColorRGBA(0.7f, 1.1f, 0.7f, 1.0f);
			timeGauge.SetActive(true);
			final Static2DObject alert = (Static2DObject) getStoredObject("time_limit_alert");
			final Animation alertOut = new FadeAlpha(alert.GetColorAlpha(), 0,
					3);
			alertOut.setOnFinish(new Action.A0() {
				@Override
				public void Exec() {
					alert.SetActive(false);
					alertInterval = 999;
				}
			});
			alert.SetAnimation(alertOut);
		}
		// If the selection has no sprite, the selection is kept and the state goes back to
		// TOUCH_WAIT; otherwise the sprite is released and the selection cleared.
		if (selected != null) {

			ObjectDrop objectDrop = GetObjectDropFor(selected);
			if (objectDrop == null) {
				setPuzzleState(PUZZLE_STATE.TOUCH_WAIT);
			} else {
				objectDrop.Released();
				selected = null;
			}
		}

	}

	/**
	 * Moves the selected drop one cell toward the pointer when the pointer is at least 54 units
	 * from the drop's current cell. It is called once per frame, so a fast pointer moves the drop
	 * at most one cell per frame.
	 */
	private void Drag(Vector2 pos) {
		if (selected == null) {
			return;
		}

		// A selection without a sprite ends the turn through CLEAN_UP.
		ObjectDrop selectedDropObject = GetObjectDropFor(selected);
		if (selectedDropObject == null) {
			setPuzzleState(PUZZLE_STATE.CLEAN_UP);
			return;
		}

		// Any bonus panel under the pointer is counted and hidden.
		if (IsBonusPanel(pos)) {
			++bonusCount;
		}
		final int curPos = selected.GetPos();
		final Vector2 curGLPos = ObjectDrop.BoardPosToGLPos(curPos);

		ObjectDrop.MOVE_DIRECTION move = DetectMoveDirection(curGLPos, pos);

		if (move != ObjectDrop.MOVE_DIRECTION.NONE) {

				// On the first swap of the turn, the board is told that a new step starts; this
				// happens only once per turn.
				if (nextStep) {
				nextStep = false;
				board.NextStep();
			}

			int newPos = GetNewPos(curPos, move);
			final Drop[] drops = board.GetBoard();

			assert new ArrayUtil<Drop>(drops)
					.All(new Action.F1<Boolean, Drop>() {
						@Override
						public Boolean Exec(Drop x) {
							return x != null;
						}
					});

			// The sprite at the target cell gets IS_ON_MOVE and SetMove with the old cell and the
			// direction, and the board swaps the two cells.
			final Drop moveTo = drops[newPos];
			ObjectDrop movementPlaceDrop = GetObjectDropFor(moveTo);
			if (movementPlaceDrop != null) {
				movementPlaceDrop.SetObjDropState(ObjectDrop.OBJ_DROP_STATE.IS_ON_MOVE);
				SoundManager.getInstance().playSE(R.raw.se06_panel_move);
				// In the tutorial, the swap happens only when tutorialDropNoEntry allows the
				// target cell.
				if (game.getQuestInfo().getTutorial() && !bTutorialBoss) {
					if (!tutorialDropNoEntry(tutorialMoveTurn, curPos, newPos)) {
						board.Swap(curPos, newPos);
						movementPlaceDrop.SetMove(curPos, move);
					}
				} else {
					board.Swap(curPos, newPos);
					movementPlaceDrop.SetMove(curPos, move);
				}
			}
		}
	}

	/**
	 * Neighbour index from the Board helpers. NONE throws, so callers check for NONE first.
	 */
	private int GetNewPos(int curPos, ObjectDrop.MOVE_DIRECTION move) {
		int newPos;
		switch (move) {
		case MOVE_UP:
			newPos = Board.Up(curPos);
			break;
		case MOVE_DOWN:
			newPos = Board.Dw(curPos);
			break;
		case MOVE_LEFT:
			newPos = Board.Lf(curPos);
			break;
		case MOVE_RIGHT:
			newPos = Board.Ri(curPos);
			break;
		default:
			throw new RuntimeException();
		}
		return newPos;
	}

	/**
	 * Picks the direction by the larger axis of the difference, and gives NONE below 54. Example:
	 * an offset of 40, 30 has length 50 and gives NONE, while 60, 20 has length about 63 and is
	 * horizontal. Equal axes count as vertical.
	 */
	private ObjectDrop.MOVE_DIRECTION DetectMoveDirection(Vector2 from,
			Vector2 to) {

		Vector2 diff = from.Diff(to);

		ObjectDrop.MOVE_DIRECTION result;

		if (diff.Length() < MOVE_DETECTION_THRESHOLD) {
			result = ObjectDrop.MOVE_DIRECTION.NONE;
		} else {
			float absDiffX = Math.abs(diff.getX());
			float absDiffY = Math.abs(diff.getY());

			if (absDiffX > absDiffY) {

				if (diff.getX() > 0) {
					result = ObjectDrop.MOVE_DIRECTION.MOVE_RIGHT;
				} else {
					result = ObjectDrop.MOVE_DIRECTION.MOVE_LEFT;
				}
			} else {
				if (diff.getY() > 0) {
					result = ObjectDrop.MOVE_DIRECTION.MOVE_DOWN;
				} else {
					result = ObjectDrop.MOVE_DIRECTION.MOVE_UP;
				}
			}

		}

		return result;
	}

	/**
	 * A tutorial clear waits for taps in TUTORIAL_TOUCH_WAIT, which bTutorialClear turns toward
	 * TUTORIAL_CLEAR; other quests go to CLEAR.
	 */
	@Override
	public void setCleared() {
		if (game.getQuestInfo().getTutorial()) {
			setPuzzleState(IPuzzle.PUZZLE_STATE.TUTORIAL_CLEAR);
			bTutorialClear = true;

		} else {
			setPuzzleState(IPuzzle.PUZZLE_STATE.CLEAR);
		}
	}

	@Override
	public PUZZLE_STATE getPuzzleState() {
		return this.puzzleState;
	}


	/**
	 * The three window layouts must be set before a tutorial scene's CreateObject, which builds
	 * the message window from them.
	 */
	public static void setWindowHorizon(
			LayoutManager.Layout w) {
		windowHorizon = w;
	}

	public static void setWindowCorner(
			LayoutManager.Layout w) {
		windowCorner = w;
	}

	public static void setWindowVertical(
			LayoutManager.Layout w) {
		windowVertical = w;
	}


	public Game getGame() {
		return this.game;
	}

//////////////////////////////////

	private int moveWaitCount = 0;
	/**
	 * Counts TUTORIAL_TOUCH_WAIT frames after the first 15, to time the icon blink.
	 */
	private int frame = 0;
	/**
	 * True when the guided move may not enter newDrop. Turn 1 allows cells 25 to 30, turns 2 and 3
	 * cells 45 and 46, turn 4 cells 34 to 36, and turn 5 only 42, 34, 26 and 18; other turns have
	 * no limit.
	 */
	private boolean tutorialDropNoEntry(final int turn, final int oldDrop, final int newDrop) {

		boolean noEntry = false;
		switch (turn) {
		case 1:
			if (newDrop < 25 || newDrop > 30) {
				noEntry =  true;
			}
			break;
		case 2:
		case 3:
			if (newDrop < 45 || newDrop > 46) {
				noEntry =  true;
			}
			break;
		case 4:
			if (newDrop < 34 || newDrop > 36) {
				noEntry =  true;
			}
			break;
		case 5:
			if (newDrop != 42 && newDrop != 34 && newDrop != 26 && newDrop != 18) {
				noEntry =  true;
			}
			break;
		default:
			break;
		}
		return noEntry;
	}

	/**
	 * Checks a tutorial release against the start and goal cells of the guided move; with no
	 * selection, it just returns to TOUCH_WAIT.
	 */
	private void tutorialDropReleased(final int turn) {


		if (selected == null) {
			setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_WAIT);
		} else {
			switch (turn) {
			case 1:
				tutorialDropReleaseCheck(25, 30);
				break;
			case 2:
				tutorialDropReleaseCheck(45, 46);
				break;
			case 3:
				tutorialDropReleaseCheck(46, 45);
				break;
			case 4:
				tutorialDropReleaseCheck(36, 34);
				break;
			case 5:
				tutorialDropReleaseCheck(42, 18);
				break;
			default:
				break;

			}
		}

	}



	/**
	 * Same as the normal release in TOUCH_AND_MOVE: if the board moved, it counts a turn and
	 * checks for breaks; otherwise it goes back to TOUCH_WAIT.
	 */
	private void BreakCheck() {

		Log.d("Puzzle", "Release");
		Release();
		if (!nextStep) {
			/*
			 * 盤面を動かしたので消去判定を行う
			 */
			board.AddTurn();
			board.CheckBreak(true);
		} else {
			setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_WAIT);
		}
	}


	/**
	 * Shows the text for tutorialTalkTurn and positions the hand. It returns true on the steps
	 * that hand control to a guided move (13, 17, 19, 25 and 30) and at 36, which ends the guided
	 * part.
	 */
	private boolean tutorialTalk() {


		boolean bStateChange = false;
		bTutorialItemHide = false;
		messageWindow.SetActive(true);
		getStoredObject("tutorial_text").SetActive(true);
		final Static2DObject hand = (Static2DObject) getStoredObject("tutorial_hand");
		hand.SetActive(false);
		switch (tutorialTalkTurn) {
		case 0:
			tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
			tutorialUpTextFullBack("クエストバトルへようこそ!\nここでは敵との戦い方を説明します。\n");
			break;

		case 1:
			tutorialDownText(
					"上の画面には、\nあなたの仲間のキャラクターと\n倒すべき敵キャラクターが表示されます。\n");
			break;

		case 2:
			tutorialDownText("画面左側に表示されるのが味方、\n");
			hand.SetActive(true);
			MutableVector2 pos = new MutableVector2(
					game.GetChara(1).GetPos());
			pos.Add(51, 100);
			hand.SetPos(pos);
			break;

		case 3:
			tutorialDownText("画面右側に表示されるのが敵\nとなります。\n");
			hand.SetActive(true);
			pos = new MutableVector2(
					game.GetFoe(0).GetPos());
			pos.Add(51, 100);
			hand.SetPos(pos);
			break;
		case 4:
			tutorialDownText("それぞれのキャラクターには\nHPゲージが存在します。\n");
			hand.SetActive(true);
			pos = new MutableVector2(
					game.GetFoe(0).GetPos());
			pos.Add(51, 0);
			hand.SetPos(pos);
			break;
		case 5:
			tutorialDownText("敵のHPゲージを\n攻撃によって0にすると、\nその敵を倒す事ができます。\n");
			hand.SetActive(true);
			pos = new MutableVector2(
					game.GetFoe(0).GetPos());
			pos.Add(51, 0);
			hand.SetPos(pos);
			break;
		case 6:
			tutorialDownText(
					"味方や敵といったキャラクターには\n必ず属性が存在しており、\n属性には相性が存在します。\n");
			break;
		case 7:
			tutorialDownText("相性が良い相手に攻撃すると、\n大きなダメージを与える事ができますが、\n");
			break;
		case 8:
			tutorialDownText("相性が悪い相手に攻撃すると、\n与えるダメージが減ってしまいます。\n");
			break;
		case 9:
			tutorialDownText("画面に表示される相性の相関図を確認し、\n敵の弱点を見極めましょう。\n");
			hand.SetActive(true);
			hand.SetPos(new MutableVector2(550, 130));
			break;
		case 10:
			tutorialDownText(
					"次に、敵に攻撃するための\n手段を紹介します。\n");
			break;

		case 11:
			tutorialUpText(
					"下側の画面には、\nパズルピースがたくさん存在します。\n");
			hand.SetPos(ObjectDrop.BoardPosToGLPos(27));
			break;

		case 12:
			tutorialUpText(
					"このパズルピースは三つ揃えると\n消す事ができ、消したパネルに応じて\n味方キャラクターが攻撃を行います。\n");
			break;

		case 13:
			bStateChange = true;
			tutorialUpText(
					"では、実際にパネルを揃えてみましょう。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(25));
			break;
		case 14:
			tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
			tutorialDownText(
					"このようにパネルを揃え、\n味方を攻撃させ、敵を全て倒すと\n次の階層へ進む事ができます。\n");
			break;
		// drag
		case 15:
			tutorialDownText(
					"しかし、敵も攻撃を仕掛けてきます。\n"
					+ "敵のHPゲージの横にある数字に\n注目してください。\n");
			hand.SetActive(true);
			hand.SetPos(game.GetFoe(0).GetPos());
			break;
		case 16:
			tutorialDownText(
					"この数字はあなたがパネルを\n動かす度に減少していきます。\n");
			hand.SetActive(true);
			hand.SetPos(game.GetFoe(0).GetPos());
			break;

		case 17:
			bStateChange = true;
			tutorialUpText("実際にパネルを動かしてみてください。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(45));
			break;
		case 18:
			tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
			tutorialDownText("このように、数字が減少しました。\n");
			hand.SetActive(true);
			hand.SetPos(game.GetFoe(0).GetPos());
			break;


		case 19:
			bStateChange = true;
			tutorialUpText(
					"もう一度パネルを動かしてください。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(46));
			break;
		case 20:
			tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
			tutorialUpText(
					"このように、数字が0になった敵は\n"
					+ "攻撃を仕掛けてきます。\n");
			break;
		case 21:
			tutorialUpText(
					"敵の攻撃によって\n味方のHPゲージが0になると、\n"
					+ "戦闘不能になってしまいます。\n");
			break;
		case 22:
			tutorialUpText(
					"味方全てが戦闘不能になると\nゲームオーバーですので、\n"
					+ "味方のHPには注意しましょう。\n");
			break;

		// bonus
		case 23:
			tutorialUpText("次にオールパネルを紹介します。\n");

			break;
		case 24:
			tutorialUpText(
					"オールパネルとは、\nこの黄色いパネルの事で、\n"
					+ "どの色のパネルとも揃える事ができる\n特殊なパネルとなっています。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(36));
			break;
		case 25:
			bStateChange = true;
			tutorialUpText("実際に複数のパネルと揃えてみましょう。\n");

			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(36));
			break;
		case 26:
			tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
			tutorialUpText(
					"オールパネルを上手く使えば、\n攻撃回数を増やす事ができるので、\n"
					+ "見かけたらどんどん消していきましょう。\n");
			break;

		// mighty
		case 27:
			tutorialUpText("最後に会心攻撃を紹介します。\n");
			break;
		case 28:
			tutorialUpText(
					"パネルの中に枠に囲まれたパネルが\n出現する事があります。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(26));
			break;
		case 29:
			tutorialUpText(
					"この全てのパネルを一筆書きのように、\n一回で全てなぞる事ができると\n"
					+ "会心攻撃が発動します。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(26));
			break;
		case 30:
			bStateChange = true;
			tutorialUpText("実際に会心攻撃を発動してみましょう。\n");
			hand.SetActive(true);
			hand.SetPos(ObjectDrop.BoardPosToGLPos(42));
			break;



		case 31:

			tutorialTextGroupSetFade(FADE_IN, FADE_IN_HALF);
			tutorialUpText(
					"会心攻撃が発動すると、\nそのターン中のみ味方の攻撃力が\n2倍になります。\n");
			break;
		case 32:
			tutorialUpText("上手く使用し、チャンスに繋げましょう。\n");
			break;


		// bossBattle
		case 33:
			tutorialDownText(
					"各クエストの最後には、\n"
					+ "このようにボスキャラクターが登場します。\n");
			hand.SetActive(true);
			pos = new MutableVector2(
					game.GetFoe(0).GetPos());
			pos.Add(51, 100);
			hand.SetPos(pos);
			break;
		case 34:
			tutorialDownText(
					"ボスキャラクターを倒す事ができると、\n任務成功(クエストクリア)となります。\n");
			hand.SetActive(true);
			pos = new MutableVector2(
					game.GetFoe(0).GetPos());
			pos.Add(51, 100);
			hand.SetPos(pos);
			break;
		case 35:
			tutorialDownText(
					"では、実際にあなたの手で、\nボスキャラクターを倒してみましょう。\n自由に攻撃をしてみてください。\n");
			break;
		// Step 36 fades the window and blockers out, hides all tutorial items when the fades end,
		// and sets bTutorialBoss so that later turns play normally.
		case 36:

			final Animation anim = FADE_OUT;
			anim.setOnFinish(new Action.A0() {

				@Override
				public void Exec() {
					hideTutorialItem();
				}
			});
			final Animation half = FADE_OUT_HALF;
			half.setOnFinish(new Action.A0() {

				@Override
				public void Exec() {
					hideTutorialItem();
				}

			});
			tutorialTextGroupSetFade(anim, half);
			bStateChange = true;
			bTutorialBoss = true;

			break;
		default:
			break;
		}
		return bStateChange;
	}

	/**
	 * Only the start cell of the current guided move can be picked: 25, 45, 46, 36 or 42 for moves
	 * 1 to 5.
	 */
	private boolean tutorialSelectDrop(final int pos) {

		boolean bSelect = false;
		switch (tutorialMoveTurn) {
		case 1:
			if (pos == 25) {
				bSelect = true;
			}
			break;
		case 2:
			if (pos == 45) {
				bSelect = true;
			}
			break;
		case 3:
			if (pos == 46) {
				bSelect = true;
			}
			break;
		case 4:
			if (pos == 36) {
				bSelect = true;
			}
			break;
		case 5:
			if (pos == 42) {
				bSelect = true;
			}
			break;
		default:
			break;
		}

		return bSelect;
	}

	/**
	 * Hides the window, blockers, hand, arrows, text and touch icon, and resets the arrow length.
	 */
	private void hideTutorialItem() {
		tutorialBG.SetActive(false);
		tutorialBGUP.SetActive(false);
		tutorialBGDOWN.SetActive(false);
		messageWindow.SetActive(false);
		getStoredObject("tutorial_hand").SetActive(false);
		getStoredObject("tutorial_arrow_end").SetActive(false);
		getStoredObject("tutorial_arrow_start").SetActive(false);
		getStoredObject("tutorial_text").SetActive(false);
		getStoredObject("tutorial_touch_icon").SetActive(false);
		arrowLine.SetActive(false);
		moveArrowScale = 10;
	}

	/**
	 * The start and goal cells match tutorialDropReleased; move 5 points along the vertical path,
	 * and the others point horizontally.
	 */
	private void viewArrow() {

		switch (tutorialMoveTurn) {
		case 1:
			moveArrowX(25, 30);
			break;
		case 2:
			moveArrowX(45, 46);
			break;
		case 3:
			moveArrowX(46, 45);
			break;
		case 4:
			moveArrowX(36, 34);
			break;
		case 5:
			moveArrowY(42, 18);
			break;
		default:
			break;
		}

	}

	/**
	 * While moveWaitCount is 0, grows the arrow from curPos toward nextPos by len / 30 each frame.
	 * When its head passes nextPos, the arrow restarts from plus or minus 15 after a pause.
	 */
	private void moveArrowX(final int curPos, final int nextPos) {
		if (moveWaitCount == 0) {

			final Static2DObject arrowEnd = (Static2DObject) getStoredObject("tutorial_arrow_end");
			final Static2DObject arrowStart = (Static2DObject) getStoredObject("tutorial_arrow_start");
			arrowEnd.SetActive(true);
			arrowStart.SetActive(true);
			arrowLine.SetActive(true);

			// len is the signed X distance between the two cells, so a leftward guide shrinks the
			// scale through zero to negative values and flips the head.
			final float len = ObjectDrop.BoardPosToGLPos(nextPos).getX()
					- ObjectDrop.BoardPosToGLPos(curPos).getX();
			moveArrowScale += (len / 30.0f);
			Vector2 pos = ObjectDrop.BoardPosToGLPos(curPos);
			arrowLine.SetScale(new MutableVector2(moveArrowScale, 1));

			arrowLine.SetPos(new MutableVector2(pos.getX(), pos
					.getY()
					- (arrowLine.GetSize().getY() / 2)));
			arrowEnd.SetPos(pos);
			if (len < 0) { // 矢印の向きを変える処理

				arrowStart.SetPos(new MutableVector2(pos
						.getX()
						+ arrowLine.GetSize().getX() * moveArrowScale,
						pos.getY()));
				arrowStart.SetScale(new MutableVector2(-1, 1));
				if (arrowStart.GetPos().getX() < ObjectDrop
						.BoardPosToGLPos(nextPos).getX()) { // やじるしのさきっちょが移動位置に到着
					++moveWaitCount;
					moveArrowScale = -15.0f;
				}
			} else { // 矢印の向きを戻す、あるいは変えない処理

				arrowStart.SetPos(new MutableVector2(pos
						.getX()
						+ arrowLine.GetSize().getX() * moveArrowScale,
						pos.getY()));
				arrowStart.SetScale(new MutableVector2(1, 1));
				if (arrowStart.GetPos().getX() > ObjectDrop
						.BoardPosToGLPos(nextPos).getX()) { // やじるしのさきっちょが移動位置に到着
					++moveWaitCount;

					moveArrowScale = 15.0f;
				}
			}

		} else {
			// The pause counts from 1 to 29 and wraps to 0 on the next frame, giving 29 paused
			// frames before growth resumes.
			++moveWaitCount;

			moveWaitCount = moveWaitCount % 30;
		}

	}

	/**
	 * Vertical version of moveArrowX: the head and line are rotated a quarter turn, and len is the
	 * Y distance.
	 */
	private void moveArrowY(final int curPos, final int nextPos) {

		if (moveWaitCount == 0) {

			final Static2DObject arrowEnd = (Static2DObject) getStoredObject("tutorial_arrow_end");
			final Static2DObject arrowStart = (Static2DObject) getStoredObject("tutorial_arrow_start");
			arrowEnd.SetActive(true);
			arrowStart.SetActive(true);
			arrowLine.SetActive(true);

			final float len = ObjectDrop.BoardPosToGLPos(nextPos).getY()
					- ObjectDrop.BoardPosToGLPos(curPos).getY();
			moveArrowScale += (len / 30.0f);
			arrowStart.SetRotate((float)Math.PI / 2);
			arrowLine.SetRotate((float)Math.PI / 2);
			Vector2 pos = ObjectDrop.BoardPosToGLPos(curPos);
			arrowLine.SetScale(new ReadOnlyVector2(moveArrowScale, 1));

			arrowLine.SetPos(new ReadOnlyVector2(pos.getX() + (arrowLine.GetSize().getY() / 2), pos
					.getY()
					- (arrowLine.GetSize().getY() / 2)));
			arrowEnd.SetPos(pos);

			if (len < 0) { // 矢印の向きを変える処理

				arrowStart.SetPos(new ReadOnlyVector2(pos
						.getX(), pos
						.getY()
						+ arrowLine.GetSize().getX() * moveArrowScale));
				arrowStart.SetScale(new ReadOnlyVector2(-1, 1));

				if (arrowStart.GetPos().getY() < ObjectDrop.BoardPosToGLPos(nextPos).getY()) { // やじるしのさきっちょが移動位置に到着
					++moveWaitCount;
					moveArrowScale = -15.0f;
				}
			} else { // 矢印の向きを戻す、あるいは変えない処理

				arrowStart.SetPos(new ReadOnlyVector2(pos
						.getX(), pos
								.getY()
								+ arrowLine.GetSize().getX() * moveArrowScale));
				arrowStart.SetScale(new ReadOnlyVector2(1, 1));

				if (arrowStart.GetPos().getY() > ObjectDrop.BoardPosToGLPos(nextPos).getY()) { // やじるしのさきっちょが移動位置に到着
					++moveWaitCount;

					moveArrowScale = 15.0f;
				}
			}

		} else {
			++moveWaitCount;

			moveWaitCount = moveWaitCount % 30;
		}

	}


	/**
	 * Compares the selected drop's cell with the guided start and goal. If the drop is still at
	 * the start, it restores the tutorial display and returns to TOUCH_WAIT. If it is elsewhere
	 * but not at the goal, it drags one cell back toward the start and stays in TOUCH_AND_MOVE, so
	 * the next frames pull it back cell by cell. At the goal, the move is accepted.
	 */
	private void tutorialDropReleaseCheck(final int curPos, final int nextPos) {
		int selectPos = selected.GetPos();
		if (selectPos == curPos) {

			// チュートリアルの表示を戻す処理
			messageWindow.SetActive(true);
			tutorialBGUP.SetActive(true);
			getStoredObject("tutorial_text").SetActive(true);
			getStoredObject("tutorial_hand").SetActive(true);
			bTutorialItemHide = false;

			if (tutorialMoveTurn == 5) {
				SetTutorialBonus();
			} else {
				UnSetBonus();
			}
				setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_WAIT);
				Release();
		} else if (selectPos != nextPos) {

			messageWindow.SetActive(true);
			tutorialBGUP.SetActive(true);
			getStoredObject("tutorial_text").SetActive(true);
			getStoredObject("tutorial_hand").SetActive(true);
			bTutorialItemHide = false;


			Drag(ObjectDrop.BoardPosToGLPos(curPos));
			setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_AND_MOVE);
		} else {

			// Move 5 also needs all three bonus panels on its path crossed; otherwise the drop is
			// pulled back as if it had missed the goal.
			if (tutorialMoveTurn == 5) {
				if (bonusCount != 3) {

					// チュートリアルの表示を戻す処理
					messageWindow.SetActive(true);
					tutorialBGUP.SetActive(true);
					getStoredObject("tutorial_text").SetActive(true);
					getStoredObject("tutorial_hand").SetActive(true);
					bTutorialItemHide = false;


					Drag(ObjectDrop.BoardPosToGLPos(curPos));
					setPuzzleState(IPuzzle.PUZZLE_STATE.TOUCH_AND_MOVE);
					return;
				}
			}

			BreakCheck();
		}
	}


	/**
	 * Shows str in the window at y 265 with the touch icon below it, dimming only the upper
	 * blocker.
	 */
	private void tutorialUpText(String str) {
		messageWindow.SetActive(true);
		getStoredObject("tutorial_text").SetActive(true);

				messageWindow.SetPos(messageWindow.GetPos().getX(),265);
				getStoredObject("tutorial_text").SetPos(
						new ReadOnlyVector2(
								messageWindow.GetPos().getX() + 20,
								messageWindow.GetPos().getY() + 20));

				Text.SetText("tutorial_text", str);
				getStoredObject("tutorial_touch_icon").SetPos(new ReadOnlyVector2(550, 518));
				tutorialBG.SetActive(false);
				tutorialBGUP.SetActive(true);
				tutorialBGDOWN.SetActive(false);
				tutorialBGUP.SetColorAlpha(0.5f);
				tutorialBGDOWN.SetColorAlpha(0);
	}

	/**
	 * Shows str in the window at y 650 with the icon at 550, 890, dimming only the lower blocker.
	 */
	private void tutorialDownText(String str) {

		messageWindow.SetPos(messageWindow.GetPos().getX(),650);
		getStoredObject("tutorial_text").SetPos(
				new MutableVector2(
						messageWindow.GetPos().getX() + 20,
						messageWindow.GetPos().getY() + 20));

		Text.SetText("tutorial_text", str);

		getStoredObject("tutorial_touch_icon").SetPos(new MutableVector2(550, 890));
		messageWindow.SetActive(true);
		getStoredObject("tutorial_text").SetActive(true);


		tutorialBG.SetActive(false);
		tutorialBGUP.SetActive(false);
		tutorialBGDOWN.SetActive(true);
		tutorialBGUP.SetColorAlpha(0);
		tutorialBGDOWN.SetColorAlpha(0.5f);

	}

	/**
	 * Like tutorialUpText, but dims the whole screen.
	 */
	private void tutorialUpTextFullBack(String str) {
		messageWindow.SetActive(true);
		getStoredObject("tutorial_text").SetActive(true);

				messageWindow.SetPos(messageWindow.GetPos().getX(),265);
				getStoredObject("tutorial_text").SetPos(
						new ReadOnlyVector2(
								messageWindow.GetPos().getX() + 20,
								messageWindow.GetPos().getY() + 20));

				Text.SetText("tutorial_text", str);
				getStoredObject("tutorial_touch_icon").SetPos(new ReadOnlyVector2(550, 518));
				tutorialBG.SetActive(true);
				tutorialBGUP.SetActive(false);
				tutorialBGDOWN.SetActive(false);

	}

	/**
	 * Like tutorialDownText, but dims the whole screen.
	 */
	private void tutorialDownTextFullBack(String str) {

		messageWindow.SetActive(true);
		getStoredObject("tutorial_text").SetActive(true);

				messageWindow.SetPos(messageWindow.GetPos().getX(),650);
				getStoredObject("tutorial_text").SetPos(
						new ReadOnlyVector2(
								messageWindow.GetPos().getX() + 20,
								messageWindow.GetPos().getY() + 20));

				Text.SetText("tutorial_text", str);
				getStoredObject("tutorial_touch_icon").SetPos(new ReadOnlyVector2(550, 890));
				tutorialBG.SetActive(true);
				tutorialBGUP.SetActive(false);
				tutorialBGDOWN.SetActive(false);

	}

	/**
	 * The window and the text share one animation, and all three blockers share the other.
	 */
	private void tutorialTextGroupSetFade(Animation animMessage, Animation animBG ){
		messageWindow.SetAnimation(animMessage);
		tutorialBG.SetAnimation(animBG);
		tutorialBGDOWN.SetAnimation(animBG);
		tutorialBGUP.SetAnimation(animBG);
		getStoredObject("tutorial_text").SetAnimation(animMessage);

	}

	/**
	 * overLightLayout and vanishingLayout must be set before CreateObject builds the 30 effect
	 * slots.
	 */
	public static void setOverLightObject
		(final LayoutManager.Layout l) {
		overLightLayout = l;
	}

	public static void setVanishing
		(final LayoutManager.Layout l) {
			vanishingLayout = l;
	}

	/**
	 * Only raises the flag; Update performs the reset on its next pass.
	 */
	public void RequireResetTexture() {
		hasResetTextureRequest = true;
	}

}
