/*
 * Runs the battle half of a puzzle quest. Cleared panels feed attack points and a fever gauge, and
 * each turn queues the character attacks, foe attacks, reserve entries and the clear or game-over
 * checks. Almost every step is a TaskQueue.Task added to actionQueue, and nothing runs until
 * DoTask appends a closing no-op task and calls NextTask. Each task signals its end through the
 * onFinish callback it is given. Shared state includes the current layer, the locked-on foe, the
 * critical flag, the fever counters kept in SkillManager, and the dungeon-mode effect values that
 * calcAttackDamage reads. Layers advance through SetLayer, and dungeon mode adds a random effect
 * and a capped score.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.Chara.Motion;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.CustomVoiceManager;
import jp.ralvavex.puzzdex.common.CustomVoiceManager.CUSTOM_VOICE_SCENE;
import jp.ralvavex.puzzdex.common.JumpAnimation;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.SeIndex;
import jp.ralvavex.puzzdex.common.SystemVoiceManager;
import jp.ralvavex.puzzdex.common.SystemVoiceManager.SYSTEM_VOICE_SCENE;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.ralvavex.puzzdex.model.EffectMaster;
import jp.ralvavex.puzzdex.model.FeverSkillMaster;
import jp.ralvavex.puzzdex.model.FoeMaster;
import jp.ralvavex.puzzdex.model.LayerInfo;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.SpecialSkillMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Game;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.ralvavex.puzzdex.page.gamescene.TaskQueue.Task;
import jp.ralvavex.puzzdex.page.menuscene.RasterObject;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action.A0;
import jp.brilavia.core.Action.A1;
import jp.brilavia.core.Action.F0;
import jp.brilavia.core.Action.F1;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Animation.EASING;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Rotation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Animation2DObject;
import jp.brilavia.opengl.object.AnimationNumber;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.puzzle.Broken;

/**
 * Holds one battle's state and builds its task chains; constructed once per battle scene from the
 * Game, whose current scene must be an IPuzzle.
 */
public class CharaBattle {

    /**
     * Upper bound for both dungeon score counters; AddDungeonScore clamps to it after every
     * increment.
     */
    private static final long DUNGEON_SCORE_MAX = 9999999999L;
    private static final int VALUE_DUNGEON_SCORE_NORMAL_FOE = 10;
    private static final int VALUE_DUNGEON_SCORE_BOSS_FOE = 100;
    /**
     * Number of foe slots; every foe loop walks slots 0 to FOE_NUM-1 through game.GetFoe.
     */
    public static final int FOE_NUM = 5;
    /**
     * Maximum number of attack motion loops per attack; a smaller combo count lowers it, so combo
     * 3 gives 3 loops and combo 10 gives 6.
     */
    private static final int NUM_ATTACK_LOOP = 6;
    /**
     * Frame count for the fade-out and fade-in animations around skill blackouts.
     */
    private static final int NUM_FADE_FRAME = 15;
    /**
     * Horizontal gap kept between an attacker and its target: the attacker stops 120 px left of a
     * foe or 120 px right of a character.
     */
    private static final float CHARA_ATTACK_MOVE_ADJUST = 120f;
    /**
     * The boss marker fades in to 85% alpha over 30 frames and fades out over 40 frames when the
     * boss dies.
     */
    private static final float EFFECT_BOSS_ALPHA = 0.85f;
    private static final int EFFECT_BOSS_IN_FRAME = 30;
    private static final int EFFECT_BOSS_OUT_FRAME = 40;
    /**
     * Fever points lost per attack turn while fever is inactive and the count is below 50.
     */
    private static final int FEVER_DECREMENT = 2;
    /**
     * A foe becomes the boss only if its boss rate is strictly above this value and is the highest
     * among the active foes.
     */
    private static final float ISBOSS_UNDER_LIMIT = 0.9f;

    private final IPuzzle puzzle;
    final Game game;
    /**
     * Floors cleared before this battle in dungeon mode; added to the layer number for the
     * displayed floor and for getDungeonFloor.
     */
    private long clearedFloor;
    /**
     * Running dungeon score across floors, increased by AddDungeonScore and shown with a count-up
     * animation.
     */
    private long scoreForDungeon;
    /**
     * Score gained on the current floor only; it grows by the same amounts as scoreForDungeon and
     * is capped separately.
     */
    private long scoreCurrentFloor;

    public long getScoreForDungeon() {
        return scoreForDungeon;
    }

    public void setScoreForDungeon(long scoreForDungeon) {
        this.scoreForDungeon = scoreForDungeon;
    }

    public long getScoreCurrentFloor() {
        return scoreCurrentFloor;
    }

    public void setScoreCurrentFloor(long scoreCurrentFloor) {
        this.scoreCurrentFloor = scoreCurrentFloor;
    }

    public long getClearedFloor() {
        return clearedFloor;
    }

    public void setClearedFloor(long clearedFloor) {
        this.clearedFloor = clearedFloor;
    }

    /**
     * Affects SetLayerText and AddDungeonScore, so it should be set before layers are shown or
     * foes are killed.
     */
    public void setDungeonMode(boolean isDungeonMode) {
        this.isDungeonMode = isDungeonMode;
    }

    /**
     * Start point for reserve characters entering the field; they jump from here, left of x=0, to
     * their original slot position.
     */
    private static final MutableVector2 ReservePos = new MutableVector2(-150f, 300f);
    /**
     * Landing point for all-target attacks, and the landing point for all-target foe attacks too.
     */
    private static final MutableVector2 CHARA_ATTACK_POS = new MutableVector2(320f, 340f);

    /**
     * Landing points in mission quests, indexed by the attacker's getCharaPos, so positions must
     * stay within 0 to 5.
     */
    private static final MutableVector2[] MISSION_ATTACK_POS = {
            new MutableVector2(330f, 260f),
            new MutableVector2(375f, 370f),
            new MutableVector2(420f, 417f),
            new MutableVector2(330f, 250f),
            new MutableVector2(375f, 213f),
            new MutableVector2(420f, 176f)};

    /**
     * Frames used by every attack jump and every return jump.
     */
    private static final int attackFrames = 5;

    private static final float JUMP_HEIGHT = 350;

    private static final int reserveInFrames = 30;
    /**
     * One Scale animation shared by the boss intro, quest clear and mission clear effects; each
     * user replaces its onFinish before starting it.
     */
    private final Animation gameClearAnimation;
    /**
     * Moves the character group 640 px to the right over 60 frames when a layer is cleared; its
     * finish handler puts the group back at the origin.
     */
    private final Animation walkToRight;

    /**
     * Ordered queue of battle steps; tasks added during a running task go to the end of the queue,
     * which is how clear and game-over steps append follow-up tasks.
     */
    public final TaskQueue actionQueue;

    /**
     * Foe chosen by tapping; getNextFoe prefers it while it lives and clears it once it dies.
     */
    private PuzzleFoe lockOn;

    /**
     * Slot 1 is the leader and slot 0 the helper; the flags go false only in CheckHelpLeaderAlive
     * and come back only in Continue, and fever can charge only while at least one of them is
     * true.
     */
    private boolean isLeaderAlive = true;
    private boolean isHelperAlive = true;

    /**
     * Count of deck entries after the first six already consumed as reserves, including null
     * entries skipped; capped at 3 by CheckReserve and reset by Continue.
     */
    private int usedReserveCount = 0;

    private HashSet<DeckSkillMaster> activeDeckSkills = new HashSet<DeckSkillMaster>();

    /**
     * 1-based index of the current layer; getCurrentLayer reads layers.get(curLayer - 1).
     */
    private int curLayer;

    /**
     * Set from the bonus flag at the start of DoAttack and cleared inside the queued Clear task,
     * so every attack task queued between them sees it.
     */
    private boolean isCritical;
    /**
     * Prebuilt tasks reused each time the matching step is queued; they only forward to the
     * private methods with the queue's finish callback.
     */
    private final TaskQueue.Task clearQuestTask = new TaskQueue.Task("ClearQuest") {
        @Override
        public void Exec(A0 onFinish) {
            ClearQuest(onFinish);
        }
    };
    private final TaskQueue.Task clearMissionTask = new TaskQueue.Task("ClearMission") {
        @Override
        public void Exec(A0 onFinish) {
            ClearMission(onFinish);
        }
    };
    private final TaskQueue.Task bossTask = new TaskQueue.Task("Boss") {
        @Override
        public void Exec(A0 onFinish) {
            Boss(onFinish);
        }
    };
    private final TaskQueue.Task clearLayerTask = new TaskQueue.Task("ClearLayer") {
        @Override
        public void Exec(A0 onFinish) {
            ClearLayer(onFinish);
        }
    };
    private final TaskQueue.Task continueTask = new TaskQueue.Task("ConfirmContinue") {
        @Override
        public void Exec(A0 onFinish) {
            ConfirmContinue(onFinish);
        }
    };
    /**
     * Drops the bad-end effect from above the screen with a bounce; created in the constructor
     * because it needs the stored effect object.
     */
    private final TaskQueue.Task gameOverTask;
    private final Object2D bgSkillWindow;
    /**
     * Remaining fever turns; a value above zero means fever is on (see isFever), and the widget's
     * active state marks that fever visuals are showing.
     */
    private final Number onFeverCount;

    private boolean isDungeonMode;
    /**
     * Effect chosen by ChangeDungeonEffectAtRandom; None means no per-turn recovery and no stat
     * changes.
     */
    private DungeonEffect dungeonEffect = DungeonEffect.None;
    private String dungeonEffectContent;
    private float dungeonPanelRate;
    private int dungeonPanelColor;
    /**
     * Attack multiplier applied when the attacker's element equals dungeonAttackColor; 1.0 by
     * default, so a match on the default color 0 changes nothing.
     */
    private float dungeonColorAttackRate;
    private int dungeonAttackColor;
    /**
     * Attack multiplier applied when the attacker's side equals dungeonAttackSide; 6 and 7 are the
     * side values calcAttackDamage gives to player characters.
     */
    private float dungeonSideAttackRate;
    private int dungeonAttackSide;
    /**
     * Damage-taken factor (0.75 or 0.5 with a defence effect, else 1.0), read from outside through
     * getDungeonDefenceRate.
     */
    private float dungeonDefenceRate;
    /**
     * Hit points restored to each living character at the start of every turn under a recover
     * effect.
     */
    private int dungeonRecoverValue;

    SkillManager skillManager = null;

    /**
     * Ten sprites reused for the sparkle burst around a dropped card; they are created once in the
     * constructor and only repositioned afterwards.
     */
    private Object2D[] particleList = new Object2D[10];

    /**
     * True while a special skill chain runs; foe taps are ignored so the lock-on cannot change
     * mid-skill.
     */
    private boolean isSkillAnimation = false;
    /**
     * Set while the continue dialog is up; the delayed fail BGM plays only if Continue has not
     * cleared it within 4 seconds.
     */
    private boolean continueConfirming = false;

    /**
     * Per-floor dungeon modifiers: panel rate up for one of five colors, element attack up, side
     * attack up, defence up or recovery, each in two levels.
     */
    public enum DungeonEffect {
        FerventPanelUpLv1, FerventPanelUpLv2,
        CalmPanelUpLv1,    CalmPanelUpLv2,
        MildPanelUpLv1,    MildPanelUpLv2,
        PurePanelUpLv1,    PurePanelUpLv2,
        PridePanelUpLv1,   PridePanelUpLv2,
        FerventAttackUpLv1, FerventAttackUpLv2,
        CalmAttackUpLv1,    CalmAttackUpLv2,
        MildAttackUpLv1,    MildAttackUpLv2,
        PureAttackUpLv1,    PureAttackUpLv2,
        PrideAttackUpLv1,   PrideAttackUpLv2,
        MagicAttackUpLv1,   MagicAttackUpLv2,
        ScienceAttackUpLv1, ScienceAttackUpLv2,
        DefenceUpLv1,       DefenceUpLv2,
        RecoverLv1,        RecoverLv2, None
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    /**
     * Multiplier for incoming damage used by code outside this class; 1.0 unless a DefenceUp
     * effect is active.
     */
    public float getDungeonDefenceRate() {
        return dungeonDefenceRate;
    }

    /**
     * Wiring order matters: skillManager must exist before SetLayer, because SetLayer updates the
     * fever meter, and bgSkillWindow and onFeverCount must be fetched before ResetFever uses them.
     */
    public CharaBattle(Game game) {
        this.game = game;
        puzzle = (IPuzzle) game.getSceneManager().GetScene();
        skillManager = new SkillManager(game, this);
        // Slot 1 is tracked as leader and slot 0 as helper; invokeFeverSkill reads fever skills
        // from those slots.
        isLeaderAlive = game.GetChara(1).isAlive();
        isHelperAlive = game.GetChara(0).isAlive();

        actionQueue = new TaskQueue();

        gameClearAnimation = new Scale(0f, 1f, 30);
        gameClearAnimation.setEase(EASING.EASE_OUT_BOUNCE);

        // The clear and bad-end effects are hidden up front, while the start effect is optional in
        // the layout and checked for null.
        game.getStoredObject("effect_clear").SetActive(false);
        game.getStoredObject("effect_bad").SetActive(false);
        Object2D effectStart = game.getStoredObject("effect_start");
        if (effectStart != null) {
            effectStart.SetActive(false);
        }

        walkToRight = new Move(Vector2.Zero, new MutableVector2(640f, 0), 60);

        Animation gameOverAnimation = new Move(new MutableVector2(320f, -200f), new MutableVector2(320f,
                300f), 30);
        gameOverAnimation.setEase(EASING.EASE_OUT_BOUNCE);

        // Tapping a character opens its special skill dialog; the same handler is reattached in
        // CheckReserve when a reserve takes a slot.
        for (int i = 0; i < Game.CHARA_NUM; i++) {
            final PuzzleChara chara = game.GetChara(i);
            if (chara != null) {
                chara.OnTouch = new A1<Vector2>() {
                    public void Exec(Vector2 touchPos) {
                        confirmSpecialSkill(chara);
                    }
                };
            }
        }
        // Tapping a foe toggles the lock-on, except while a special skill animation runs.
        for (int i = 0; i < FOE_NUM; i++) {
            final PuzzleChara puzzleChara = game.GetFoe(i);
            if (puzzleChara != null) {
                puzzleChara.OnTouch = new A1<Vector2>() {
                    public void Exec(Vector2 touchPos) {
                        if (isSkillAnimation) {
                            return;
                        }
                        LockOn((PuzzleFoe) puzzleChara);
                    }
                };
            }
        }

        // Starts on layer 1; this also loads the first layer's foes and, for a one-layer quest
        // that is not a mission, queues the boss intro.
        SetLayer(1);
        Object2D.SetActive("bg_critical", false);
        gameOverTask = new AnimationTask(game.getStoredObject("effect_bad"), gameOverAnimation);
        bgSkillWindow = game.getStoredObject("bg_skillwindow");
        onFeverCount = Number.getNumber("num_skill");
        // Resets the dropped-card counter display to zero for the new battle.
        Number.SetNum("text_card_new", 0);

        // Particles share a 32x32 centred layout and use additive rendering; they are added to the
        // scene once and switched on only during a drop.
        LayoutManager.Layout par = game.getParticleCommonLayout();
        par.setSize(new MutableVector2(32f, 32f));
        par.setAlign("center");
        for (int i = 0; i < particleList.length; i++) {
            particleList[i] = new Static2DObject(par);
            particleList[i].SetRenderModeAdditional(true);
            game.Add(particleList[i]);
        }

        // Clears any fever state and dungeon modifiers left from an earlier battle.
        ResetFever();
        SetDefaultDungeonValue();
    }

    /**
     * Boss intro task: plays boss music and voice, animates the start effect, and marks the
     * strongest foe as boss. The task finishes when the start effect animation ends, or at once if
     * the layout lacks that effect.
     */
    private void Boss(A0 onFinish) {

        // Music and voice are skipped when curLayer is 0.
        if (curLayer != 0) {
            SoundManager.getInstance().playBGM(R.raw.bgm06_boss_theme1);
            String voiceFilePath = CustomVoiceManager.getInstance()
                    .getCustomVoiceScene(CustomVoiceManager.CUSTOM_VOICE_SCENE.Boss.ordinal());
            // The voice setting is a keyword or a file path: "default" plays the built-in system
            // voice, "none" plays nothing, and anything else is played as a custom voice file.
            if (voiceFilePath.equals("default")) {
                SystemVoiceManager.getInstance().playSystemVoice(SYSTEM_VOICE_SCENE.Boss.ordinal(),
                        false);
            } else if (!voiceFilePath.equals("none")) {
                CustomVoiceManager.getInstance().playCustomVoice(voiceFilePath, false);
            }
        }
        Object2D effectStart = game.getStoredObject("effect_start");
        if (effectStart != null) {
            effectStart.SetActive(true);
            effectStart.SetAnimation(Animation.Join(gameClearAnimation, new FadeAlpha(1f, 0f, 30)));
            effectStart.setOnFinishAnimation(onFinish);

            // Picks the active foe with the highest boss rate above 0.9; for example, rates 0.5,
            // 0.95 and 1.0 choose the 1.0 foe, while rates all at or below 0.9 leave the layer
            // without a boss.
            PuzzleFoe boss = null;
            float maxBossRate = ISBOSS_UNDER_LIMIT;
            for (int i = 0; i < FOE_NUM; i++) {
                PuzzleFoe puzzleFoe = game.GetFoe(i);
                if (puzzleFoe.HasMaster() && puzzleFoe.IsActive()) {
                    float bossRate = puzzleFoe.getBossRate();
                    if (bossRate > maxBossRate) {
                        boss = puzzleFoe;
                        maxBossRate = bossRate;
                    }
                }
            }
            if (boss != null) {
                boss.setBoss(true);
                Animation2DObject effectBoss = (Animation2DObject) game.getStoredObject("effect_boss");
                if (effectBoss != null) {
                    // Offsets the marker from the boss position by half the marker width and its
                    // full height; Attack repeats this offset so the marker can follow a boss that
                    // jumps.
                    MutableVector2 pos = new MutableVector2(boss.GetPos());
                    pos.Add(effectBoss.GetSize().getX() * 0.5f, effectBoss.GetSize().getY());
                    effectBoss.SetPos(pos);
                    effectBoss.SetActive(true);
                    // The marker fades to 85% alpha while scaling from 0.3 to 1 over 30 frames
                    // with an ease-out curve.
                    Animation EffectStart = new FadeAlpha(0f, EFFECT_BOSS_ALPHA, EFFECT_BOSS_IN_FRAME);
                    EffectStart = Animation.Merge(EffectStart, new Scale(0.3f, 1f,
                            EFFECT_BOSS_IN_FRAME));
                    EffectStart.setEase(EASING.EASE_OUT3);
                    effectBoss.SetAnimation(EffectStart);
                    effectBoss.Start();
                }
            }
        } else {
            onFinish.Exec();
        }
    }

    /**
     * Game-over task: stops the music, plays the lose sound, and shows the continue dialog set up
     * for the number of cards dropped so far. The dialog's close handler finishes the task, and
     * Continue restores the party if the player accepts.
     */
    private void ConfirmContinue(A0 onFinish) {
        continueConfirming = true;
        SoundManager.getInstance().stopBGM();
        // Waits 4000 ms before playing the fail BGM, and only if the dialog is still pending, so
        // accepting a continue quickly avoids the track.
        App.updateThread.OfferDelayTask(4000, new A0() {
            @Override
            public void Exec() {
                if (continueConfirming) {
                    SoundManager.getInstance().playBGM(R.raw.bgm11_stagefail);
                }
            }
        });
        SoundManager.getInstance().playSE(R.raw.se67_lose);

        GuiDialog dialog = (GuiDialog) game.getStoredObject("p11_confirm_continue_2");

        if (dialog != null) {
            // In a raid, the retire dialog's yes button marks the game cleared and switches to the
            // raid ready page for the current battle id instead of its normal action.
            if (game.getQuestInfo().isRaid()) {
                Object2DGroup storedObject = (Object2DGroup) game
                        .getStoredObject("p11-1-3_questretire");
                storedObject.ForEachNodeIncludeAdding(new A1<Object2D>() {
                    @Override
                    public void Exec(Object2D node) {
                        if (node.getName().equals("btn_yes")) {
                            ((IButton) node).SetOnTouch(new GuiAction() {
                                @Override
                                public Boolean Exec(Object2D button, Vector2 touchPos) {
                                    // 確認ダイアログ上でレイドを抜けた場合
                                    game.Cleared();
                                    App.SetState("event", "p20-1_raidready",
                                            "" + game.getQuestInfo().getBattleId());
                                    return true;
                                }
                            });
                        }
                    }
                });
            }

            // Continuing requires a gold point balance above zero; otherwise the matching "no
            // stone" notice for the current variant is shown.
            boolean canContinue;
            if (User.GetCurrentUser().getUserStatus().getGoldPoint() > 0) {
                canContinue = true;
            } else {
                canContinue = false;
            }

            // Shown only when no card has dropped yet.
            Object2D.SetActive("text_notyet_continue", game.CountDropCard() == 0);

            // Three dialog variants are chosen by drop count: 0 shows the nodes ending in _cc1, 1
            // to 5 show _cc2, and 6 or more show _cc3; for example, 3 drops hide every _cc1 and
            // _cc3 node.
            if (game.CountDropCard() == 0) {
                dialog.ForEachNodeIncludeAdding(new A1<Object2D>() {
                    @Override
                    public void Exec(Object2D node) {
                        if (node.getName().endsWith("_cc2") || node.getName().endsWith("_cc3")) {
                            node.SetActive(false);
                        } else {
                            node.SetActive(true);
                        }
                    }
                });
                Object2D.SetActive("no_stone_cc1", (!canContinue));
            } else if (game.CountDropCard() >= 1 && game.CountDropCard() <= 5) {
                dialog.ForEachNodeIncludeAdding(new A1<Object2D>() {
                    @Override
                    public void Exec(Object2D node) {
                        if (node.getName().endsWith("_cc1") || node.getName().endsWith("_cc3")) {
                            node.SetActive(false);
                        } else {
                            node.SetActive(true);
                        }
                    }
                });
                Object2D.SetActive("no_stone_cc2", (!canContinue));
            } else {
                dialog.ForEachNodeIncludeAdding(new A1<Object2D>() {
                    @Override
                    public void Exec(Object2D node) {
                        if (node.getName().endsWith("_cc1") || node.getName().endsWith("_cc2")) {
                            node.SetActive(false);
                        } else {
                            node.SetActive(true);
                        }
                    }
                });
                Object2D.SetActive("no_stone_cc3", (!canContinue));
            }

            // Fills up to ten thumbnail slots in drop order and hides the slots past the list's
            // end; for example, 4 drops show slots 0 to 3 and hide 4 to 9.
            ArrayList<CardInfo> dropCards = game.getDropCard();
            for (int i = 0; i < 10; i++) {
                try {
                    CardInfo card;
                    if (dropCards.size() > i) {
                        card = dropCards.get(i);
                    } else {
                        card = null;
                    }

                    ThumbnailCard.setCard("pic_continue" + i, card, game.getQuestFoeImageName());
                    Object2D.SetActive("pic_continue" + i, card != null);
                } catch (FileNotFoundException e) {
                    Log.e("Texture", e);
                    String title = "実行に失敗しました";
                    String body = "時間をおいてから再度お試しください。";
                    CommonDialog.ShowDialog(title, body, null);
                    return;
                }
            }
            // The task completes when the player closes the dialog, so the queue stays paused
            // while it is open.
            dialog.onClose = onFinish;
            dialog.Show();
        } else {
            onFinish.Exec();
        }
    }

    /**
     * Layer transition task: the party walks right while a white overlay fades in over 60 frames.
     * When the fade ends it moves to the next layer, clears skill effects, sets motions back to
     * Wait and finishes the task.
     */
    private void ClearLayer(final A0 onFinish) {
        ForAllChara(new A1<PuzzleChara>() {
            @Override
            public void Exec(PuzzleChara chara) {
                chara.setMotion(Chara.Motion.Walk, null);
            }
        });
        // walkToRight is shared across layers; its finish handler snaps the group back to the
        // origin, and SetLayer also resets the group.
        game.getCharacterGroup().SetAnimation(walkToRight);
        walkToRight.setOnFinish(new A0() {
            public void Exec() {
                game.getCharacterGroup().SetPos(Vector2.Zero);
            }
        });

        Animation fadeout = new FadeAlpha(0f, 1f, 60);
        fadeout.setOnFinish(new A0() {
            public void Exec() {
                // SetLayer sets the whiteout alpha back to 0 and loads the new foes, so the
                // overlay vanishes only once the next layer is ready.
                SetLayer(curLayer + 1);
                ResetEffect();
                ForAllChara(new A1<PuzzleChara>() {
                    @Override
                    public void Exec(PuzzleChara chara) {
                        chara.setMotion(Chara.Motion.Wait, null);
                    }
                });
                onFinish.Exec();
            }
        });
        game.getStoredObject("whiteout").SetAnimation(fadeout);
    }

    /**
     * Quest clear task: stops the music, plays the win sound, switches living characters to the
     * Clear motion, and bounces in the clear effect. Only when that bounce ends does it finish the
     * task and tell the game the quest is cleared.
     */
    private void ClearQuest(final A0 onFinish) {
        SoundManager.getInstance().stopBGM();
        SoundManager.getInstance().playSE(R.raw.se66_win);
        ForAllChara(new A1<PuzzleChara>() {
            public void Exec(PuzzleChara chara) {
                chara.setMotion(Chara.Motion.Clear, null);
            }
        });
        gameClearAnimation.setOnFinish(new A0() {
            public void Exec() {
                onFinish.Exec();
                game.Cleared();
            }
        });
        Object2D effectClear = game.getStoredObject("effect_clear");
        effectClear.SetActive(true);
        effectClear.SetAnimation(gameClearAnimation);
    }

    /**
     * Mission clear task: like ClearQuest, but a mission cut-in plays first, and the clear effect
     * starts only after the cut-in animation finishes.
     */
    private void ClearMission(final A0 onFinish) {
        SoundManager.getInstance().stopBGM();
        SoundManager.getInstance().playSE(R.raw.se66_win);
        ForAllChara(new A1<PuzzleChara>() {
            public void Exec(PuzzleChara chara) {
                chara.setMotion(Chara.Motion.Clear, null);
            }
        });
        Object2D missionCutin = game.getStoredObject("mission_cutin");
        missionCutin.SetAnimation(Animation.Merge(
                new Sleep(60), new Scale(2f, 1f, 10),
                new FadeAlpha(0f, 1f, 10).setEase(EASING.EASE_OUT4)));

        // Chains the second stage: the clear effect begins only when the cut-in finishes, and the
        // task ends when the clear effect ends.
        missionCutin.setOnFinishAnimation(new A0() {
            public void Exec() {
                Object2D effectClear = game.getStoredObject("effect_clear");
                effectClear.setOnFinishAnimation(new A0() {
                    public void Exec() {
                        onFinish.Exec();
                        game.Cleared();
                    }
                });

                effectClear.SetAnimation(gameClearAnimation);
                effectClear.SetActive(true);
            }
        });
    }

    /**
     * Moves the lock-on marker to the tapped foe and clears it on every other living foe; tapping
     * the already locked foe removes the lock altogether.
     */
    private void LockOn(final PuzzleFoe foe) {
        lockOn = foe;
        // One-element array so the anonymous callback can record whether the tapped foe's lock
        // marker was already active before this tap.
        final boolean[] checkActive = {
            false
        };
        ForAllFoe(new A1<PuzzleChara>() {
            public void Exec(PuzzleChara chara) {
                if (chara == lockOn) {
                    checkActive[0] = ((PuzzleFoe) chara).getLock().IsActive();
                    ((PuzzleFoe) chara).setLock(true);
                } else {
                    ((PuzzleFoe) chara).setLock(false);
                }
            }
        });

        // Second tap on the same foe: clears its marker and lockOn, so getNextFoe falls back to
        // the first living foe.
        if (checkActive[0]) {
            lockOn.setLock(false);
            lockOn = null;
        }
    }

    /**
     * Opens the special skill dialog for a character, but only while the puzzle waits for input,
     * no queued battle step is pending, and the character is alive.
     */
    private void confirmSpecialSkill(final PuzzleChara puzzleChara) {
        if (puzzle.getPuzzleState() == IPuzzle.PUZZLE_STATE.TOUCH_WAIT) {
            // Clears pending touch and tap input so the tap that opened the dialog does not also
            // act on the board.
            App.GetActivity().getUserOperations().resetTouchTrigger();
            App.GetActivity().getUserOperations().resetTapTrigger();
            App.GetActivity().getUserOperations().cancelNextTap();

            if (!actionQueue.hasQueue() && puzzleChara.isAlive()) {
                IButton btn = (IButton) game.getStoredObject("btn_skill_exec");
                // The dialog opens even when the skill is not charged, but its execute button is
                // then disabled.
                btn.setEnabled(puzzleChara.skillStandBy());

                SpecialSkillMaster specialSkill = puzzleChara.getSpecialSkill();
                if (specialSkill != null) {

                    SkillDialog confirmSkill = (SkillDialog) game
                            .getStoredObject("p11_confirm_skill");
                    confirmSkill.Show(this, puzzleChara);
                }
            }
        }
    }

    /**
     * Queues and starts a special skill: cut-in, jump to the target, blackout, skill motion, the
     * skill itself via SkillManager, fade-in, jump back, effect cleanup, a clear check, and
     * re-enabling the menu button. It returns without queuing anything if the queue is busy, the
     * character is dead, the skill is not charged, or the character has no skill.
     */
    public void invokeSpecialSkill(final PuzzleChara puzzleChara) {

        // Repeats the dialog's checks because this method is public and can be called when the
        // state has changed since the dialog opened.
        if (actionQueue.hasQueue() || !puzzleChara.isAlive() || !puzzleChara.skillStandBy()) {
            return;
        }
        final SpecialSkillMaster specialSkill = puzzleChara.getSpecialSkill();

        if (specialSkill == null) {
            Log.d("CharaBattle", "Character not has special skill");
            return;
        }

        (((IButton) game.getStoredObject("btn_menu"))).setEnabled(false);

        // SkillManager picks the jump target from the skill type and sets getFoeIsTarget, which
        // both the landing offset and BlackOut rely on.
        final PuzzleChara target = skillManager.getJumpTarget(specialSkill.getSkillType());

        // Zero means no jump; with a target the landing point is 120 px short of it, so a foe at
        // (450, 300) gives (330, 300).
        Vector2 dPos = Vector2.Zero;
        if (target != null) {
            MutableVector2 tmp = new MutableVector2(target.GetPos());
            if (skillManager.getFoeIsTarget()) {
                tmp.x -= CHARA_ATTACK_MOVE_ADJUST;
            } else {
                tmp.x += CHARA_ATTACK_MOVE_ADJUST;
            }
            dPos = tmp;
        }

        Animation attackAnimation = new JumpAnimation(puzzleChara.getOrgPos(), dPos, JUMP_HEIGHT,
                attackFrames);
        Animation returnAnimation = new JumpAnimation(dPos, puzzleChara.getOrgPos(),
                JUMP_HEIGHT, attackFrames);
        // Sound and cut-in step: the effect's sound id maps through SeIndex, falling back to the
        // generic skill sound, and the task ends when the cut-in finishes.
        actionQueue.add(new TaskQueue.Task("special") {
            public void Exec(final A0 onFinish) {

                try {
                    isSkillAnimation = true;
                    int seId = puzzleChara.getSpecialSkillEffect().getSoundId();
                    Integer seResId = SeIndex.map.get(seId);
                    if (seResId == null) {
                        seResId = R.raw.se34_skill_hatsudou;
                    }
                    String voiceFilePath = CustomVoiceManager.getInstance()
                            .getCustomVoiceScene(CUSTOM_VOICE_SCENE.Skill.ordinal());
                    if (voiceFilePath.equals("default")) {
                        SystemVoiceManager.getInstance().playSystemVoice(
                                SYSTEM_VOICE_SCENE.Skill.ordinal(), false);
                    } else if (!voiceFilePath.equals("none")) {
                        CustomVoiceManager.getInstance().playCustomVoice(voiceFilePath, false);
                    }

                    SoundManager.getInstance().playSE(seResId);
                    SkillCutin skillCutin = (SkillCutin) game.getStoredObject("skillcutin");
                    skillCutin.ShowSpecial((CardInfo) puzzleChara.getCharaInfo(), "charaBattle",
                            onFinish);
                } catch (FileNotFoundException e) {
                    Log.e("Texture", e);
                    onFinish.Exec();
                }
            }
        });
        // The jump out and the jump back are queued only when both landing coordinates are
        // non-zero, which skips them when there is no target.
        if (dPos.getX() != 0 && dPos.getY() != 0) {
            actionQueue.add(new AnimationTask(puzzleChara, attackAnimation));
        }

        // Fades out everyone not involved and darkens the backdrop before the skill motion plays.
        actionQueue.add(new TaskQueue.Task("blackOutTask") {
            @Override
            public void Exec(final A0 onFinish) {
                BlackOut(puzzleChara, target, onFinish);
            }
        });

        actionQueue.add(new MotionTask(puzzleChara, Chara.Motion.Skill));

        // Sets the Wait motion right after starting the skill; the task ends when SkillManager
        // calls onFinish.
        actionQueue.add(new TaskQueue.Task("CreateSpecialSkillTask") {
            @Override
            public void Exec(final A0 onFinish) {
                skillManager.SpecialSkill(puzzleChara, specialSkill, onFinish, target);
                puzzleChara.setMotion(Chara.Motion.Wait, null);
            }
        });

        actionQueue.add(new TaskQueue.Task("charactersFadeInTask") {
            @Override
            public void Exec(final A0 onFinish) {
                FadeInChars(onFinish);
            }
        });

        if (dPos.getX() != 0 && dPos.getY() != 0) {
            actionQueue.add(new AnimationTask(puzzleChara, returnAnimation));
        }

        actionQueue.add(new TaskQueue.Task("ClearEffect") {
            @Override
            public void Exec(final A0 onFinish) {
                ResetEffect();
                onFinish.Exec();
            }
        });

        // Queued after the cleanup so the clear and game-over checks see the result of the skill's
        // damage or healing.
        CheckClear();

        // Last step of the chain: unblocks foe taps and the menu button.
        actionQueue.add(new TaskQueue.Task("isButtonEnableTask") {
            @Override
            public void Exec(final A0 onFinish) {
                isSkillAnimation = false;
                (((IButton) game.getStoredObject("btn_menu"))).setEnabled(true);
                onFinish.Exec();
            }
        });

        // Starts the queue; the steps above were only enqueued.
        DoTask();
    }

    /**
     * Hides skill effects on every living character and foe; dead ones are skipped by ForAllChara
     * and ForAllFoe.
     */
    public void ResetEffect() {
        ForAllChara(new A1<PuzzleChara>() {
            @Override
            public void Exec(PuzzleChara chara) {
                chara.hideSkillEffect();
            }
        });
        ForAllFoe(new A1<PuzzleChara>() {
            @Override
            public void Exec(PuzzleChara chara) {
                chara.hideSkillEffect();
            }
        });
    }

    /**
     * Appends a task that only finishes, then starts the queue; every public entry point that
     * builds a chain calls this last.
     */
    public void DoTask() {
        actionQueue.add(new TaskQueue.Task("Banpei") {
            @Override
            public void Exec(A0 onFinish) {
                onFinish.Exec();
            }
        });
        actionQueue.NextTask();
    }

    /**
     * Public entry for dungeon mode to reload a floor; it goes through SetLayer, so the boss intro
     * is queued when the layer equals the layer count.
     */
    public void SetUpDungeonLayer(int layer) {
        SetLayer(layer);
    }

    /**
     * Skill blackout: fades out everyone not involved over 15 frames, deactivating each at the
     * end, and fades a dark backdrop in to 70% alpha. onFinish runs when the backdrop fade ends.
     */
    private void BlackOut(final PuzzleChara skillOwner, final PuzzleChara target, final A0 onFinish) {
        Animation fadeOut = new FadeAlpha(1f, 0f, NUM_FADE_FRAME);

        final ArrayList<PuzzleChara> chars = new ArrayList<PuzzleChara>();
        for (int i = 0; i < Game.CHARA_NUM; i++) {
            chars.add(game.GetChara(i));
        }
        final ArrayList<PuzzleFoe> foes = new ArrayList<PuzzleFoe>();
        for (int i = 0; i < FOE_NUM; i++) {
            foes.add(game.GetFoe(i));
        }
        final ArrayList<PuzzleChara> allChar = new ArrayList<PuzzleChara>();
        allChar.addAll(chars);
        allChar.addAll(foes);

        // Without a single target, the side not being targeted fades: characters other than the
        // owner when foes are targeted, or every foe when characters are targeted.
        if (target == null) {
            if (!skillManager.getFoeIsTarget()) {
                fadeOutAllFoe(fadeOut, foes);
            } else {
                FadeOutAllChar(skillOwner, fadeOut, chars);
            }
        } else {
            FadeOutNonTargetChars(skillOwner, target, fadeOut, allChar);
        }

        // The backdrop stops at 0.7 alpha so the remaining figures stay visible through it.
        Animation fadeIn = new FadeAlpha(0f, 0.7f, NUM_FADE_FRAME);
        fadeIn.setOnFinish(new A0() {
            public void Exec() {
                onFinish.Exec();
            }
        });

        Static2DObject dark = (Static2DObject) game.getStoredObject("bg_skill_blackout");
        if (dark != null) {
            dark.SetAnimation(fadeIn);
            dark.SetActive(true);
        }
    }

    /**
     * Fades every living figure except the skill owner and its target; when a faded foe is the
     * boss, its marker fades with it and is then hidden.
     */
    private void FadeOutNonTargetChars(final PuzzleChara skillOwner, final PuzzleChara target,
            final Animation fadeOut, final ArrayList<PuzzleChara> allChar) {
        for (Object2D character : allChar) {
            final PuzzleChara ch = (PuzzleChara) character;
            if (ch != skillOwner && ch != target && ch.isAlive()) {
                character.setOnFinishAnimation(new A0() {
                    public void Exec() {
                        ch.SetActive(false);
                    }
                });
                ch.SetAnimation(fadeOut);

                if (ch instanceof PuzzleFoe) {
                    PuzzleFoe foe = (PuzzleFoe) ch;
                    if (foe.isBoss()) {
                        final Animation2DObject effectBoss = (Animation2DObject) game
                                .getStoredObject("effect_boss");
                        effectBoss.setOnFinishAnimation(new A0() {
                            public void Exec() {
                                effectBoss.SetActive(false);
                            }
                        });
                        effectBoss.SetAnimation(fadeOut);
                    }
                }
            }
        }
    }

    /**
     * Fades every living character except the skill owner, deactivating each when its fade ends;
     * foes stay visible.
     */
    private void FadeOutAllChar(final PuzzleChara skillOwner, final Animation fadeOut,
            final ArrayList<PuzzleChara> chars) {
        for (Object2D character : chars) {
            final PuzzleChara ch = (PuzzleChara) character;
            if (ch != skillOwner && ch.isAlive()) {
                ch.setOnFinishAnimation(new A0() {
                    public void Exec() {
                        ch.SetActive(false);
                    }
                });
                ch.SetAnimation(fadeOut);
            }
        }
    }

    /**
     * Fades every living foe, deactivating each at the end; the boss marker fades whenever a foe
     * in the list is the boss, alive or not.
     */
    private void fadeOutAllFoe(Animation fadeOut, final ArrayList<PuzzleFoe> foes) {
        for (Object2D foe : foes) {
            final PuzzleFoe en = (PuzzleFoe) foe;
            if (en.isBoss()) {
                final Animation2DObject effectBoss = (Animation2DObject) game
                        .getStoredObject("effect_boss");
                effectBoss.setOnFinishAnimation(new A0() {
                    public void Exec() {
                        effectBoss.SetActive(false);
                    }
                });
                effectBoss.SetAnimation(fadeOut);
            }
            if (en.isAlive()) {
                en.setOnFinishAnimation(new A0() {
                    public void Exec() {
                        en.SetActive(false);
                    }
                });
                en.SetAnimation(fadeOut);
            }
        }
    }

    /**
     * Undoes BlackOut: each living character or foe left inactive is reactivated and fades in over
     * 15 frames, along with the boss marker, then the backdrop fades out. onFinish runs when the
     * backdrop fade ends.
     */
    private void FadeInChars(final A0 onFinish) {
        Animation fadeIn = new FadeAlpha(0f, 1f, NUM_FADE_FRAME);

        final ArrayList<PuzzleChara> chars = new ArrayList<PuzzleChara>();
        for (int i = 0; i < Game.CHARA_NUM; i++) {
            chars.add(game.GetChara(i));
        }
        final ArrayList<PuzzleFoe> foes = new ArrayList<PuzzleFoe>();
        for (int i = 0; i < FOE_NUM; i++) {
            foes.add(game.GetFoe(i));
        }

        for (Object2D character : chars) {
            final PuzzleChara ch = (PuzzleChara) character;
            // Only inactive living figures are faded back, so the owner and target, which were
            // never faded, keep their current animation.
            if (!ch.IsActive() && ch.isAlive()) {
                ch.SetActive(true);
                ch.SetAnimation(fadeIn);
            }
        }
        for (Object2D foe : foes) {
            final PuzzleFoe en = (PuzzleFoe) foe;
            if (!en.IsActive() && en.isAlive()) {
                en.SetActive(true);
                en.SetAnimation(fadeIn);
                if (en.isBoss()) {
                    Animation2DObject effectBoss = (Animation2DObject) game
                            .getStoredObject("effect_boss");
                    effectBoss.SetActive(true);
                    effectBoss.SetAnimation(fadeIn);
                }
            }
        }

        // The backdrop is deactivated before onFinish, so the next task starts with it hidden.
        Animation fadeOut = new FadeAlpha(1f, 0f, NUM_FADE_FRAME);
        final Static2DObject dark = (Static2DObject) game.getStoredObject("bg_skill_blackout");
        fadeOut.setOnFinish(new A0() {
            public void Exec() {
                dark.SetActive(false);
                onFinish.Exec();
            }
        });

        if (dark != null) {
            dark.SetAnimation(fadeOut);
        }
    }

    /**
     * Switches to a 1-based layer: it may queue the boss intro, resets the whiteout and the group
     * positions, loads the layer's foes and updates the layer label.
     */
    private void SetLayer(int layer) {
        QuestInfo questInfo = game.getQuestInfo();

        // Refreshes the fever gauge from SkillManager's count; this also clamps the count to 0 to
        // 50.
        UpdateFeverMeter();

        List<LayerInfo> layers = questInfo.getLayers();
        // Assertions only: the layer list and every entry in it must be non-null for
        // getCurrentLayer to work.
        assert (layers != null);
        assert (new ArrayUtil<LayerInfo>(layers).All(new F1<Boolean, LayerInfo>() {
            public Boolean Exec(LayerInfo layerInfo) {
                return layerInfo != null;
            }
        }));
        int size = layers.size();
        // Entering the last layer of a quest that is not a mission queues the boss intro and a
        // no-op task; with 3 layers this happens on SetLayer(3).
        if (layer == size && !questInfo.getQuestMaster().isMission()) {
            actionQueue.add(bossTask);
            actionQueue.add(new Task("Banpei2") {
                public void Exec(A0 onFinish) {
                    onFinish.Exec();
                }
            });
        }

        curLayer = layer;
        // The whiteout overlay from ClearLayer is cleared here, so it stays opaque until the new
        // layer has loaded.
        game.getStoredObject("whiteout").SetColorAlpha(0f);
        Object2DGroup characterGroup = game.getCharacterGroup();
        characterGroup.SetAnimation(null);
        characterGroup.SetPos(Vector2.Zero);
        characterGroup.SetActive(true);
        game.getFoeGroup().SetActive(true);

        // getCurrentLayer reads curLayer, so curLayer must be set first.
        List<FoeMaster> foes = getCurrentLayer().getFoes();

        game.setFoes(foes);

        SetLayerText(layer, size);
    }

    /**
     * Updates the layer label. Layouts with a "current_layer" number widget get numbers shifted
     * right per extra digit; other layouts get a text label, "N階層" in dungeon mode or "N/M"
     * otherwise.
     */
    private void SetLayerText(int layer, int maxLayer) {

        if (game.getStoredObject("current_layer") != null) {

            // ダンジョンの場合
            if (isDungeonMode) {
                // Dungeon floors count across battles: layer 2 after 10 cleared floors shows floor
                // 12.
                long current = layer + clearedFloor;

                // digits is the digit count minus one; for example, floor 123 gives 2, moving the
                // caption by 2*w/2 = w from its base x of 320.
                int digits = Integer.toString((int)current).length() - 1;

                Static2DObject text = (Static2DObject) game
                        .getStoredObject("textimage_kaisou");
                Number num = (Number) game.getStoredObject("current_layer");
                LayoutManager.Layout l = game.getMaxLayerLayout();

                int w = (int) l.getSize().getX();

                if (text != null) {
                    text.SetPos(new MutableVector2(w * digits / 2 + 320, 25f));
                }

                if (num != null) {
                    num.SetPos(new MutableVector2(w * digits / 2 + 130, 6f));
                    num.SetScale(new MutableVector2(1.1f, 1.1f));
                }

                // Dungeon mode shows only the current floor, so the slash and the maximum are
                // hidden.
                Object2D.SetActive("text_layer", false);
                Object2D.SetActive("text_slash_layer", false);
                Object2D.SetActive("max_layer", false);
                Number.SetNumLong("current_layer", current);

            } else {

                // Shifts the maximum-layer number right by half a digit width per extra digit; 12
                // layers give digits 1 and a shift of w/2.
                int digits = Integer.toString(maxLayer).length() - 1;

                Number num = (Number) game.getStoredObject("max_layer");
                LayoutManager.Layout l = game.getMaxLayerLayout();

                int w = (int) l.getSize().getX();

                if (num != null) {
                    num.SetPos(new MutableVector2(l.getPos().getX() + (w * digits / 2), l.getPos()
                            .getY()));
                }

                Object2D.SetActive("text_layer", false);
                Object2D.SetActive("slash_layer", true);
                Number.SetNum("current_layer", layer);
                Number.SetNum("max_layer", maxLayer);
            }
        } else {
            // Fallback for layouts without number widgets, using the text_layer label instead.
            if (isDungeonMode) {
                Text.SetText("text_layer", String.format("%d階層", (layer + clearedFloor)));
            } else {
                Text.SetText("text_layer", String.format("%d/%d", layer, maxLayer));
            }
        }
    }

    /**
     * Runs the action on every living character in slots 0 to CHARA_NUM-1, skipping empty slots
     * and dead characters.
     */
    public void ForAllChara(A1<PuzzleChara> task) {
        for (int i = 0; i < Game.CHARA_NUM; i++) {
            PuzzleChara puzzleChara = game.GetChara(i);
            if (puzzleChara != null && puzzleChara.isAlive()) {
                task.Exec(puzzleChara);
            }
        }
    }

    /**
     * Runs the action on every living foe in the foe slots, skipping empty and dead ones.
     */
    public void ForAllFoe(A1<PuzzleChara> task) {
        for (int i = 0; i < FOE_NUM; i++) {
            PuzzleChara puzzleChara = game.GetFoe(i);
            if (puzzleChara != null && puzzleChara.isAlive()) {
                task.Exec(puzzleChara);
            }
        }
    }

    // 敵キャラの一覧から、虫眼鏡ロック中の敵を探す
    public PuzzleFoe getNextFoe() {
        // A dead or missing lock-on is dropped, and the first living foe by slot order is used
        // instead; null means every foe is dead.
        if (lockOn == null || !lockOn.isAlive()) {
            lockOn = null;
            for (int i = 0; i < FOE_NUM; i++) {
                PuzzleFoe foe = game.GetFoe(i);
                if (foe != null && foe.isAlive()) {
                    return foe;
                }
            }
            return null;
        }
        return lockOn;
    }

    /**
     * Builds one full turn after the board resolves, in this queue order: dungeon effect, helper
     * and leader fever skills, effect cleanup, critical cut-in, character attacks, foe attacks,
     * reserves, the clear check and end-of-turn cleanup. It then starts the queue with DoTask.
     */
    public void DoAttack(boolean bonus, final int combo) {

        // Drops the fever skills of a dead helper or leader before their per-turn tasks are
        // queued.
        CheckHelpLeaderAlive();

        actionQueue.add(new TaskQueue.Task("dungeonEffect") {
            @Override
            public void Exec(A0 onFinish) {
                EachTurnDungeonEffect(onFinish);
            }
        });

        // Slot 0 is the helper and slot 1 the leader; each fever task finishes at once when its
        // skill is null or its owner is dead.
        actionQueue.add(new TaskQueue.Task("FeverSkill0") {
            @Override
            public void Exec(A0 onFinish) {
                EachTurnFeverSkill(game.GetChara(0),
                        skillManager.getActiveFeverSkill0(), onFinish);
            }
        });

        actionQueue.add(new TaskQueue.Task("FeverSkill1") {
            @Override
            public void Exec(A0 onFinish) {
                EachTurnFeverSkill(game.GetChara(1),
                        skillManager.getActiveFeverSkill1(), onFinish);
            }
        });

        actionQueue.add(new TaskQueue.Task("hide_Effect") {
            @Override
            public void Exec(A0 onFinish) {
                ResetEffect();
                onFinish.Exec();
            }
        });

        // Set at build time; the queued Clear task resets it only after the attack tasks have run.
        isCritical = bonus;
        if (isCritical) {
            SetCritical();
        }

        // During fever, each turn spends one fever turn. Otherwise, a gauge below 50 loses 2
        // points and is clamped at 0, so 10 becomes 8 and 1 becomes 0.
        if (onFeverCount != null) {
            if (onFeverCount.IsActive()) {
                int num = onFeverCount.GetNum();
                onFeverCount.SetNum(num - 1);
            } else {
                int feverCount = skillManager.getFeverCount();
                if (feverCount < 50) {
                    feverCount -= FEVER_DECREMENT;
                    skillManager.setFeverCount(feverCount);
                }
                if (feverCount < 0) {
                    skillManager.setFeverCount(0);
                }
            }
            UpdateFeverMeter();
        }

        // A combo of 0 means no character attacks this turn, but foes still attack.
        if (combo > 0) {
            CreateCharaAttack(combo);
        }

        // Foe attacks are queued after character attacks, so foes killed this turn are skipped
        // when their attack tasks run.
        CreateFoeAttack();

        CheckReserve();

        CheckClear();

        // End-of-turn cleanup: hides effects, resets attack points, rechecks leader and helper,
        // and ends fever once its turns reach 0, except in missions.
        actionQueue.add(new TaskQueue.Task("hide_Critical") {
            @Override
            public void Exec(A0 onFinish) {

                ForAllChara(new A1<PuzzleChara>() {
                    @Override
                    public void Exec(PuzzleChara chara) {
                        chara.hideSkillEffect();
                        chara.ResetAttackPoint();
                    }
                });
                ForAllFoe(new A1<PuzzleChara>() {
                    @Override
                    public void Exec(PuzzleChara foe) {
                        foe.hideSkillEffect();
                    }
                });

                CheckHelpLeaderAlive();

                if (!game.getQuestInfo().getQuestMaster().isMission()) {
                    Object2D.SetActive("bg_critical", false);
                    if (onFeverCount != null) {
                        int num = onFeverCount.GetNum();
                        if (onFeverCount.IsActive() && num == 0) {
                            // When fever runs out, the normal music resumes and the fever visuals,
                            // skills and board rates are reset.
                            playBGM();
                            ResetFever();
                        }
                    }
                }

                onFinish.Exec();
            }
        });

        DoTask();
    }

    /**
     * Per-turn dungeon effect task. Recover effects heal every living character and show the
     * amount, then wait about 400 ms before finishing; every other effect finishes at once.
     */
    private void EachTurnDungeonEffect(A0 onFinish) {
        switch (dungeonEffect) {
            case RecoverLv1:
            case RecoverLv2:
                // The counter starts at 3 and drops by one per 100 ms call: 3→2, 2→1, 1→0, then
                // the fourth call finishes, so the wait is four delays.
                final int[] count = {
                    3
                };
                ForAllChara(new A1<PuzzleChara>() {
                    @Override
                    public void Exec(PuzzleChara chara) {
                        chara.RecoveryHp(dungeonRecoverValue);
                        viewRecoveryNum(chara, dungeonRecoverValue);
                    }
                });
                final A0 task = new A0() {
                    @Override
                    public void Exec() {
                        if (count[0] <= 0) {
                            onFinish.Exec();
                        } else {
                            count[0]--;
                            App.updateThread.OfferDelayTask(100, this);
                        }
                    }
                };
                App.updateThread.OfferDelayTask(100, task);

                break;
            default:
                onFinish.Exec();
                break;
        }
    }

    /**
     * Sets SkillManager's foe-is-target flag from the fever skill type (10 targets foes, 21
     * targets characters) and returns null in every case, so BlackOut then fades the side that is
     * not targeted.
     */
    private PuzzleChara SelectFeverTarget(final FeverSkillMaster feverSkillMaster) {
        PuzzleChara target = null;

        switch (feverSkillMaster.getSkillType()) {
            case 10:
                skillManager.setFoeIsTarget(true);
                break;
            case 21:
                skillManager.setFoeIsTarget(false);
                break;
            default:
                break;
        }
        return target;
    }

    /**
     * Runs a fever skill's per-turn effect. Type 10 damages every living foe if any is alive, type
     * 21 heals every living character after a blackout, and other types, a null skill or a dead
     * owner finish at once.
     */
    protected void EachTurnFeverSkill(final PuzzleChara attacker,
            final FeverSkillMaster feverSkillMaster, final A0 onFinish) {
        if (feverSkillMaster != null && attacker.isAlive()) {

            // Must run before BlackOut, since it sets the flag that decides which side BlackOut
            // fades.
            final PuzzleChara target = SelectFeverTarget(feverSkillMaster);
            final EffectMaster effectMaster = attacker.getFeverSkillEffect();

            switch (feverSkillMaster.getSkillType()) {
                case 10:
                    // Used only to test whether any foe is still alive; the damage step hits all
                    // living foes.
                    F0<PuzzleChara> targetSelector = new F0<PuzzleChara>() {
                        @Override
                        public PuzzleChara Exec() {
                            return getNextFoe();
                        }
                    };

                    if (targetSelector.Exec() != null) {
                        DoEachTurnDamageSkill(attacker, feverSkillMaster, onFinish, target,
                                effectMaster);
                    } else {
                        onFinish.Exec();
                    }
                    break;
                // Healing: one skill effect per living character, each heals by the skill
                // parameter, and the task waits until every effect has reported its end before
                // fading everyone back in.
                case 21:
                    BlackOut(attacker, target, new A0() {
                        @Override
                        public void Exec() {
                            // Counts effects still playing: incremented as each starts and
                            // decremented by its finish callback; the poll below checks it every
                            // 100 ms.
                            final int[] count = {
                                0
                            };
                            ForAllChara(new A1<PuzzleChara>() {
                                @Override
                                public void Exec(final PuzzleChara chara) {
                                    count[0]++;
                                    chara.showSkillEffect(effectMaster, false, new A0() {
                                        @Override
                                        public void Exec() {
                                            count[0]--;
                                        }
                                    });
                                    chara.RecoveryHp(feverSkillMaster.getParam());
                                    viewRecoveryNum(chara, feverSkillMaster.getParam());
                                }
                            });
                            final A0 task = new A0() {
                                @Override
                                public void Exec() {
                                    if (count[0] <= 0) {
                                        FadeInChars(onFinish);
                                    } else {
                                        App.updateThread.OfferDelayTask(100, this);
                                    }
                                }
                            };
                            App.updateThread.OfferDelayTask(100, task);
                        }
                    });
                    break;
                default:
                    onFinish.Exec();
                    break;
            }
        } else {
            onFinish.Exec();
        }
    }

    /**
     * Damage fever skill: after the blackout, the owner plays its Skill motion, and when that ends
     * every living foe takes the skill parameter as damage with an effect. Drops and dungeon score
     * are handled per foe, and the task fades everyone back in once all effects end.
     */
    private void DoEachTurnDamageSkill(final PuzzleChara attacker,
            final FeverSkillMaster feverSkillMaster, final A0 onFinish, final PuzzleChara target,
            final EffectMaster effectMaster) {
        BlackOut(attacker, target, new A0() {
            @Override
            public void Exec() {
                attacker.setMotion(Chara.Motion.Skill, new A0() {
                    @Override
                    public void Exec() {
                        attacker.setMotion(Chara.Motion.Wait, null);
                        final int[] count = {
                            0
                        };
                        ForAllFoe(new A1<PuzzleChara>() {
                            public void Exec(final PuzzleChara chara) {
                                count[0]++;
                                chara.showSkillEffect(effectMaster, false, new A0() {
                                    @Override
                                    public void Exec() {
                                        count[0]--;
                                    }
                                });
                                chara.Damage(feverSkillMaster.getParam(), true);
                                viewDamageNum(chara, feverSkillMaster.getParam(), false, 1.0f);
                                PuzzleFoe target = (PuzzleFoe) chara;
                                // A boss killed by this damage has its marker faded out and shrunk
                                // from its current alpha over 40 frames.
                                if (!target.isAlive() && target.isBoss()) {
                                    Animation2DObject effectBoss = (Animation2DObject) game
                                            .getStoredObject("effect_boss");
                                    if (effectBoss != null && effectBoss.IsActive()) {
                                        Animation effectOut = new FadeAlpha(
                                                effectBoss.GetColorAlpha(), 0f,
                                                CharaBattle.EFFECT_BOSS_OUT_FRAME);
                                        effectOut = Animation.Merge(effectOut, new Scale(1f, 0f,
                                                CharaBattle.EFFECT_BOSS_OUT_FRAME));
                                        effectOut.setEase(EASING.EASE_OUT3);
                                        effectBoss.SetAnimation(effectOut);
                                    }
                                }
                                CheckDrop(chara);
                                AddDungeonScore((PuzzleFoe) chara);
                            }
                        });
                        // Polls every 100 ms until all foe effects have reported their end, then
                        // FadeInChars finishes the task.
                        final A0 task = new A0() {
                            @Override
                            public void Exec() {
                                if (count[0] <= 0) {
                                    FadeInChars(onFinish);
                                } else {
                                    App.updateThread.OfferDelayTask(100, this);
                                }
                            }
                        };
                        App.updateThread.OfferDelayTask(100, task);
                    }
                });
            }
        });
    }

    /**
     * Turns fever off: hides whichever fever gauge set the layout has, clears both active fever
     * skills and the board's rate changes, and sets the gauge to zero.
     */
    public void ResetFever() {
        if (game.getStoredObject("text_fever_max_new") != null
                && game.getStoredObject("fever_gauge_max_new") != null) {
            Object2D.SetActive("text_fever_max_new", false);
            Object2D.SetActive("fever_gauge_max_new", false);
            Object2D.SetActive("text_fever_new", true);
        } else if (game.getStoredObject("fever_gauge_max") != null) {
            Object2D.SetActive("fever_gauge_max", false);
            Object2D.SetActive("text_fever_max", false);
        } else {
            // A layout with neither gauge set returns here and leaves the fever state as it is.
            return;
        }
        bgSkillWindow.SetActive(false);
        onFeverCount.SetActive(false);
        skillManager.setActiveFeverSkill(null, null);
        // Reverses rate changes applied by group 20 fever skills and by dungeon panel effects
        // alike.
        game.GetBoard().ResetRateChange();
        skillManager.setFeverCount(0);
        Meter feverMeter = (Meter) game.getStoredObject("fever_gauge_new");
        // The older wave gauge is reset to x = -465, which UpdateFeverMeter also gives for a count
        // of 0.
        if (feverMeter == null) {
            RasterObject feverWave = (RasterObject) game.getStoredObject("fever_gauge");
            if (feverWave != null) {
                feverWave.SetPos(new MutableVector2(-465f, 555f));
            }
        } else {
            feverMeter.SetValue(0f);
            feverMeter.SetActive(false);
        }
    }

    /**
     * Syncs the fever widgets with isFever for whichever gauge set exists, and refreshes the meter
     * when fever is off.
     */
    public void UpdateFever() {

        if (game.getStoredObject("fever_gauge_max") == null
                && (game.getStoredObject("text_fever_max_new") == null
                || game.getStoredObject("text_fever_new") == null
                || game.getStoredObject("fever_gauge_max_new") == null)) {
            return;
        }

        boolean isFever = isFever();

        if (game.getStoredObject("text_fever_max_new") == null) {
            Object2D.SetActive("fever_gauge_max", isFever);
            Object2D.SetActive("text_fever_max", isFever);
        } else {
            Object2D.SetActive("text_fever_max_new", isFever);
            Object2D.SetActive("fever_gauge_max_new", isFever);
            Object2D.SetActive("text_fever_new", !isFever);
        }

        bgSkillWindow.SetActive(isFever);
        onFeverCount.SetActive(isFever);

        if (!isFever) {
            UpdateFeverMeter();
        }
    }

    /**
     * Queues a task that fills dead character slots 0 to 5 from the deck entries after the first
     * six, at most three reserves per battle. Each reserve gets the touch handler and a queued
     * jump in from ReservePos.
     */
    public void CheckReserve() {
        actionQueue.add(new TaskQueue.Task("Reserve") {
            @Override
            public void Exec(A0 onFinish) {
                final List<CardInfo> deck = game.getDeck();
                // The loop stops once 3 reserves are used or the deck has no entry beyond index
                // usedReserveCount + 6; for example, a 9-card deck with two dead slots brings in
                // deck[6] and deck[7].
                for (int i = 0; i < 6 &&
                        3 > usedReserveCount &&
                        deck.size() > (usedReserveCount + 6); i++) {
                    final PuzzleChara puzzleChara = game.GetChara(i);
                    // Empty slots and living characters are left alone; only dead characters are
                    // replaced.
                    if (puzzleChara == null || puzzleChara.isAlive()) {
                        continue;
                    }
                    CardInfo cardInfo = getNextReserve(deck);
                    if (cardInfo != null) {
                        try {
                            puzzleChara.setCharaInfo(cardInfo, "charaBattle");
                            puzzleChara.setSprite2("charaBattle2");
                            puzzleChara.OnTouch = new A1<Vector2>() {
                                @Override
                                public void Exec(Vector2 touchPos) {
                                    confirmSpecialSkill(puzzleChara);
                                }
                            };
                            // The entrance jump is queued rather than started, so it runs after
                            // this task, in order with the other queued steps.
                            Vector2 orgPos = puzzleChara.getOrgPos();
                            puzzleChara.SetPos(ReservePos);
                            puzzleChara.SetActive(true);
                            puzzleChara.SetColorAlpha(1.0f);
                            Animation anim = Animation.Join(new FadeAlpha(1f, 1f, 1),
                                    new JumpAnimation(ReservePos, orgPos, JUMP_HEIGHT,
                                            reserveInFrames));
                            actionQueue.add(new AnimationTask(puzzleChara, anim));
                        } catch (FileNotFoundException e) {
                            App.Exception(e);
                        }
                    }
                    // Deck skills are rechecked after every dead slot, since the party may have
                    // changed.
                    skillManager.DetectDeckSkill();
                }
                onFinish.Exec();
            }
        });
    }

    /**
     * Returns the next non-null deck entry after the first six, advancing usedReserveCount past
     * null entries too, and mirrors the count to the game; null when the deck is used up.
     */
    private CardInfo getNextReserve(List<CardInfo> deck) {
        while (usedReserveCount + 6 < deck.size()) {
            CardInfo info = deck.get(usedReserveCount + 6);
            usedReserveCount++;
            game.setUsedReserveCount(usedReserveCount);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * Queues the outcome check: with no living character it appends game over and the continue
     * prompt; with no living foe it appends mission clear, quest clear, or a 30-frame pause and
     * the layer transition; otherwise it just finishes.
     */
    public void CheckClear() {
        actionQueue.add(new TaskQueue.Task("Clear") {
            @Override
            public void Exec(final A0 onFinish) {
                // The critical bonus ends here, after the turn's attacks have used it.
                isCritical = false;
                PuzzleChara nextChara = getNextChara();
                if (nextChara == null) {
                    Log.d("BattleLog", "gameOver");
                    actionQueue.add(gameOverTask);
                    actionQueue.add(continueTask);
                    onFinish.Exec();
                } else {
                    PuzzleFoe nextFoe = getNextFoe();
                    if (nextFoe == null) {
                        Log.d("BattleLog", "clear");
                        // The last layer is the one equal to the layer count, since curLayer is
                        // 1-based.
                        if (curLayer == game.getQuestInfo().getLayers().size()) {
                            if (game.getQuestInfo().getQuestMaster().isMission()) {
                                actionQueue.add(clearMissionTask);
                            } else {
                                actionQueue.add(clearQuestTask);
                            }
                        } else {
                            actionQueue.add(new AnimationTask(game.getCharacterGroup(), new Sleep(
                                    30)));
                            actionQueue.add(clearLayerTask);
                        }
                        onFinish.Exec();
                    } else {
                        Log.d("BattleLog", "still alive:" + nextFoe.toString());
                        onFinish
                                .Exec();
                    }
                }
            }
        });
    }

    /**
     * Queues the foe phase if any foe lives: a 15-frame pause, a counter decrement for every
     * living foe, then a pause, an attack and a counter reset for each foe whose hasAttack was
     * true when this method ran.
     */
    private void CreateFoeAttack() {
        PuzzleFoe next = getNextFoe();

        if (next != null) {

            actionQueue.add(new AnimationTask(game.getFoeGroup(), new Sleep(15)));

            // エネミーに攻撃カウンタがあるなら、全てのエネミーのカウントを1つずつ減らす
            actionQueue.add(new TaskQueue.Task("decCounter") {

                @Override
                public void Exec(final A0 onFinish) {

                    ForAllFoe(new A1<PuzzleChara>() {
                        @Override
                        public void Exec(PuzzleChara foe) {
                            ((PuzzleFoe) foe).decCounter();
                        }

                    });
                    onFinish.Exec();
                }

            });

            // hasAttack is read now, at build time, before the queued decCounter task runs.
            ForAllFoe(new A1<PuzzleChara>() {

                @Override
                public void Exec(final PuzzleChara foe) {
                    if (foe.hasAttack()) {

                        actionQueue.add(new AnimationTask(foe, new Sleep(10)));
                        actionQueue.add(FoeAttack((PuzzleFoe) foe));
                        actionQueue.add(new Task("resetCounter") {
                            @Override
                            public void Exec(final A0 onFinish) {
                                onFinish.Exec();
                                ((PuzzleFoe) foe).resetCounter();
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Queues a 10-frame pause and an attack for every living character with attack points; in
     * missions it also adds a wait until no character is animating, since mission attacks against
     * foes finish their tasks early.
     */
    private void CreateCharaAttack(final int combo) {
        ForAllChara(new A1<PuzzleChara>() {
            @Override
            public void Exec(PuzzleChara chara) {
                if (chara.hasAttack()) {
                    actionQueue.add(new AnimationTask(game.getCharacterGroup(), new Sleep(10)));
                    actionQueue.add(CharaAttack(chara, combo));
                }
            }
        });

        if (game.getQuestInfo().getQuestMaster().isMission()) {
            actionQueue.add(new WaitTask(new F0<Boolean>() {
                @Override
                public Boolean Exec() {
                    return !isCharaHasAnimation();
                }
            }));
        }

    }

    /**
     * Makes dead foes fully transparent.
     */
    public void refreshFoe() {
        for (int i = 0; i < FOE_NUM; i++) {
            PuzzleFoe puzzleFoe = game.GetFoe(i);
            if (puzzleFoe != null && !puzzleFoe.isAlive()) {
                puzzleFoe.SetColorAlpha(0f);
            }
        }
    }

    /**
     * Post-damage bookkeeping for a foe hit outside the normal attack path: boss marker removal,
     * card drop and dungeon score, each acting only when the foe is dead.
     */
    public void setDamageFinally(final PuzzleChara target) {

        RemoveEffectBoss((PuzzleFoe) target);

        CheckDrop(target);
        AddDungeonScore((PuzzleFoe) target);
    }

    /**
     * Builds the attack task for one character: when either active fever skill has type 230 it
     * hits every foe from the stage point, otherwise it hits getNextFoe with the normal attack.
     */
    private TaskQueue.Task CharaAttack(final PuzzleChara attacker, final int combo) {

        // Missions use a per-slot landing point instead of the shared stage point.
        MutableVector2 dst = CHARA_ATTACK_POS;
        if (game.getQuestInfo().getQuestMaster().isMission()) {
            dst = MISSION_ATTACK_POS[attacker.getCharaPos()];
        }
        final MutableVector2 stagePos = dst;

        return new TaskQueue.Task("AttackTask") {
            @Override
            public void Exec(A0 onFinish) {
                if (forAll()) {
                    AttackAll(onFinish, stagePos, attacker, combo);
                } else {
                    CharaBattle.this.Attack(onFinish, attacker, new F0<PuzzleChara>() {
                        @Override
                        public PuzzleChara Exec() {
                            return getNextFoe();
                        }
                    }, combo);
                }
            }
        };
    }

    /**
     * Builds a foe's attack task: all-attack foes hit every living character from
     * CHARA_ATTACK_POS, others hit one random living character once.
     */
    private TaskQueue.Task FoeAttack(final PuzzleFoe attacker) {
        final F0<PuzzleChara> targetSelector = new F0<PuzzleChara>() {
            @Override
            public PuzzleChara Exec() {
                return getRandChara();
            }
        };
        return new TaskQueue.Task("AttackTask") {
            @Override
            public void Exec(A0 onFinish) {
                if (attacker.isAllAttack()) {
                    AttackAllFoe(onFinish, CHARA_ATTACK_POS, attacker);
                } else {
                    CharaBattle.this.Attack(onFinish, attacker, targetSelector, 1);
                }
            }
        };
    }

    /**
     * Sums deck skill bonuses of effect type 1 as percentages on top of 1.0; a single skill with
     * effect 20 gives 1.2.
     */
    private float getDeckSkillAttackRate() {

        float rate = 1.0f;

        for (DeckSkillMaster deckSkillMaster : activeDeckSkills) {
            if (deckSkillMaster.getSkillEffectType() == 1) {
                rate += (deckSkillMaster.getSkillEffect() / 100.0f);
            }
        }

        return rate;
    }

    /**
     * Returns a multiplier starting at 1.0; fever skill type 231 lowers it by param percent when
     * the target is a foe, so param 30 gives 0.7.
     */
    private float CheckFeverSkillForDp(PuzzleChara target, int elem, FeverSkillMaster feverSkill) {

        float f = 1.0f;

        if (feverSkill != null) {
            int skillType = feverSkill.getSkillType();
            switch (skillType) {
                case 231:

                    if (target instanceof PuzzleFoe) {
                        f -= feverSkill.getParam() / 100.0f;
                    }
                    break;
            }
        }
        return f;
    }

    /**
     * @param target 対象キャラクター
     * @param elem 攻撃キャラクターの属性
     * @param side 攻撃キャラクターのサイド
     * @return 攻撃力への倍率
     */
    private float CheckFeverSkillForDamage(PuzzleChara target, int elem, int side,
            FeverSkillMaster feverSkill) {
        float f = 1.0f;
        if (feverSkill != null) {
            int skillType = feverSkill.getSkillType();

            // The skill type's tens group picks the rule: type 213 is group 21 and type 225 is
            // group 22.
            int skillGroup = skillType / 10;

            switch (skillGroup) {
                // Group 21 raises damage to foes when the skill's element equals the attacker's
                // element or side; param 50 gives 1.5.
                case 21:

                    if (target instanceof PuzzleFoe) {
                        int targetElem = feverSkill.getElem();
                        if (targetElem == elem || targetElem == side) {
                            f += feverSkill.getParam() / 100.0f;
                        }
                    }
                    break;

                // Group 22 lowers damage to characters when the skill's element equals the
                // attacker's element or is 9; param 25 gives 0.75.
                case 22:

                    if (!(target instanceof PuzzleFoe)) {
                        int targetElem = feverSkill.getElem();
                        if (targetElem == elem || targetElem == 9) {
                            f -= feverSkill.getParam() / 100.0f;
                        }
                    }
                    break;
                default:
                    // Type 231 lowers damage to characters by param percent.
                    if (skillType == 231) {
                        if (!(target instanceof PuzzleFoe)) {
                            f -= feverSkill.getParam() / 100.0f;
                        }
                    }
                    break;
            }
        }
        return f;
    }

    /**
     * Single-target attack: picks a target, jumps next to it, applies damage on landing, loops the
     * attack motion up to six times while showing hit effects, then shows the number and jumps
     * back. A boss attacker's marker jumps with it.
     */
    private void Attack(final A0 onFinish, final PuzzleChara attacker,
            final F0<PuzzleChara> targetSelector, final int attackCount) {

        if (!attacker.isAlive()) {

            Log.d("BattleLog", "Attacker not alive:" + attacker.toString());
            onFinish.Exec();
        } else {

            // The target is chosen when the task runs, not when it was queued, so it reflects
            // earlier kills this turn.
            final PuzzleChara target = targetSelector.Exec();

            Vector2 dPos = Vector2.Zero;

            // In missions the attacker lands on its fixed slot point instead of next to the
            // target.
            if (game.getQuestInfo().getQuestMaster().isMission()) {
                dPos = MISSION_ATTACK_POS[attacker.getCharaPos()];
            } else if (target != null) {
                MutableVector2 tmp = new MutableVector2(target.GetPos());
                if (target instanceof PuzzleFoe) {
                    tmp.x -= CHARA_ATTACK_MOVE_ADJUST;
                } else {
                    tmp.x += CHARA_ATTACK_MOVE_ADJUST;
                }
                dPos = tmp;
            }

            final Animation attackAnimation = new JumpAnimation(attacker.getOrgPos(), dPos,
                    JUMP_HEIGHT, attackFrames);
            final Animation returnAnimation = new JumpAnimation(dPos, attacker.getOrgPos(),
                    JUMP_HEIGHT, attackFrames);

            // The marker path is the attacker path offset by half the marker width and its full
            // height, matching the offset used in Boss.
            final Animation2DObject effectBoss = (Animation2DObject) game.getStoredObject("effect_boss");
            MutableVector2 effectPos = new MutableVector2(attacker.getOrgPos());
            MutableVector2 effectStagePos = new MutableVector2(dPos);
            if (effectBoss != null) {
                effectPos.Add(effectBoss.GetSize().getX() * 0.5f, effectBoss.GetSize().getY());
                effectStagePos.Add(effectBoss.GetSize().getX() * 0.5f, effectBoss.GetSize().getY());
            }
            final Animation attackEffectBossAnimation = new JumpAnimation(effectPos,
                    effectStagePos,
                    JUMP_HEIGHT, attackFrames);
            final Animation returnEffectBossAnimation = new JumpAnimation(effectStagePos,
                    effectPos,
                    JUMP_HEIGHT, attackFrames);

            if (target == null) {
                // TODO 敵味方双方ともに生きている限りありえないので、
                // 本筋のバグがないか確認する
                Log.d("BattleLog", "No target found:" + attacker.toString());
                onFinish.Exec();
            } else {

                // Computed before the jump, so the critical flag and dungeon rates at this moment
                // decide the damage.
                final int damage = calcAttackDamage(attacker, target);

                // A mission character attack on a foe ends its task at once so the next attacker
                // starts right away; the mission wait task holds the queue until everyone is done.
                if (game.getQuestInfo().getQuestMaster().isMission() && target instanceof PuzzleFoe) {
                    onFinish.Exec();
                }

                TexturePart effectTexturePart = getTextureOrNull("charaBattle2",
                        "effect/27normalAttack_test.png");

                // Everything else runs when the jump lands: damage, death handling, drop, then the
                // attack loop.
                attacker.setOnFinishAnimation(new A0() {
                    @Override
                    public void Exec() {

                        int loopNum = NUM_ATTACK_LOOP;

                        // Damage lands before the motion loop; the number appears only after the
                        // loop ends.
                        target.Damage(damage, false);

                        if (!(target instanceof PuzzleFoe)) {
                            if (!target.isAlive()) {
                                CheckHelpLeaderAlive();
                            }

                        }

                        // Character Dead
                        if (target instanceof PuzzleFoe) {
                            PuzzleFoe foe = (PuzzleFoe) target;
                            if (!foe.isAlive()) {
                                AddDungeonScore(foe);
                                if (foe.isBoss()) {
                                    Animation2DObject effectBoss = (Animation2DObject) game
                                            .getStoredObject("effect_boss");
                                    if (effectBoss != null && effectBoss.IsActive()) {
                                        Animation effectOut = new FadeAlpha(
                                                effectBoss.GetColorAlpha(), 0f,
                                                CharaBattle.EFFECT_BOSS_OUT_FRAME);
                                        effectOut = Animation.Merge(effectOut, new Scale(1f, 0f,
                                                CharaBattle.EFFECT_BOSS_OUT_FRAME));
                                        effectOut.setEase(EASING.EASE_OUT3);
                                        effectBoss.SetAnimation(effectOut);
                                    }
                                }
                            }
                        }

                        CheckDrop(target);

                        // Loop count is the smaller of the attack count and 6.
                        if (attackCount < NUM_ATTACK_LOOP) {
                            loopNum = attackCount;
                        }
                        attacker.Loop(loopNum, Motion.Attack, new A0() {

                            @Override
                            public void Exec() {
                                // Mirrors the early finish above: in missions, attacks on foes
                                // have already finished the task, so onFinish runs only in the
                                // other cases.
                                if (!game.getQuestInfo().getQuestMaster().isMission()
                                        || !(target instanceof PuzzleFoe)) {
                                    onFinish.Exec();
                                }

                                // The element rate from SkillManager's table picks the number
                                // style: above 1.9 is large, below 0.6 is small.
                                viewDamageNum(target, damage, isCritical,
                                        skillManager.getRates()[attacker.getCharaElement()][target
                                                .getCharaElement()]);

                                target.hideSkillEffect();
                                attacker.SetAnimation(returnAnimation);

                                if (attacker instanceof PuzzleFoe) {
                                    PuzzleFoe foe = (PuzzleFoe) attacker;
                                    if (foe.isBoss()) {
                                        Animation2DObject effectBoss = (Animation2DObject) game
                                                .getStoredObject("effect_boss");
                                        if (effectBoss != null) {
                                            effectBoss.SetAnimation(returnEffectBossAnimation);
                                        }
                                    }
                                }
                                attacker.setMotion(Chara.Motion.Wait, null);
                            }

                        }, new A1<Integer>() {

                            @Override
                            public void Exec(Integer frameNum) {

                                target.showSkillEffect(effectTexturePart, true, false, true, 4,
                                        null); // TODO
                                               // textureの指定を変更する

                            }
                        });
                    }
                });

                // Starts the jump; its finish handler set above drives the rest.
                attacker.SetAnimation(attackAnimation);
                if (attacker instanceof PuzzleFoe) {
                    if (((PuzzleFoe) attacker).isBoss() && effectBoss != null) {
                        effectBoss.SetAnimation(attackEffectBossAnimation);
                    }
                }
            }
        }

    }

    /**
     * Looks up a texture part and returns null instead of throwing when the file is missing, so
     * the attack continues without a hit effect image.
     */
    private TexturePart getTextureOrNull(String textureName, String partName) {
        TextureManager textureManager = TextureManager.getInstance();
        TexturePart texturePart = null;
        try {
            texturePart = textureManager.getTexturePart(textureName, partName);
        } catch (FileNotFoundException e) {
            Log.e("Texture", e);
        }
        return texturePart;
    }

    /**
     * Clears the fever skill and alive flag of a missing or dead helper (slot 0) or leader (slot
     * 1); it never sets a flag back to true.
     */
    private void CheckHelpLeaderAlive() {
        if (game.GetChara(0) == null || !game.GetChara(0).isAlive()) {
            skillManager.setActiveFeverSkill0((FeverSkillMaster) null);
            isHelperAlive = false;
        }
        if (game.GetChara(1) == null || !game.GetChara(1).isAlive()) {
            skillManager.setActiveFeverSkill1((FeverSkillMaster) null);
            isLeaderAlive = false;
        }
    }

    /**
     * All-target character attack: jumps to the stage point and, on landing, damages every living
     * foe separately with boss marker, drop and score handling. It then loops the attack motion
     * with hit effects on all foes and finishes when the loop ends.
     */
    private void AttackAll(final A0 onFinish, final MutableVector2 stagePos,
            final PuzzleChara attacker, final int attackCount) {

        if (!attacker.isAlive()) {
            Log.d("BattleLog", "Attacker not alive:" + attacker.toString());
            onFinish.Exec();
        } else {

            final Animation attackAnimation = new JumpAnimation(attacker.getOrgPos(), stagePos,
                    JUMP_HEIGHT,
                    attackFrames);
            final Animation returnAnimation = new JumpAnimation(stagePos, attacker.getOrgPos(),
                    JUMP_HEIGHT, attackFrames);

            // Only checks that a living foe exists; the damage loop goes over all living foes.
            PuzzleFoe target = getNextFoe();

            if (target == null) {

                onFinish.Exec();
            } else {

                TextureManager instance = TextureManager.getInstance();
                try {
                    final TexturePart effectTexturePart = instance.getTexturePart("charaBattle2",
                            "effect/27normalAttack_test.png");
                    attacker.setOnFinishAnimation(new A0() {
                        @Override
                        public void Exec() {

                            int loopNum = NUM_ATTACK_LOOP;

                            // Damage is computed per foe, so element rates and foe defence differ
                            // for each target.
                            ForAllFoe(new A1<PuzzleChara>() {
                                @Override
                                public void Exec(PuzzleChara target) {

                                    if (target != null) {
                                        final int damage = calcAttackDamage(attacker, target);
                                        target.Damage(damage, false);
                                        viewDamageNum(target, damage, isCritical,
                                                skillManager.getRates()[attacker.getCharaElement()][target
                                                        .getCharaElement()]);

                                        if (!((PuzzleFoe) target).isAlive()) {
                                            PuzzleFoe foe = (PuzzleFoe) target;
                                            if (foe.isBoss()) {
                                                Animation2DObject effectBoss = (Animation2DObject) game
                                                        .getStoredObject("effect_boss");
                                                if (effectBoss != null
                                                        && effectBoss.IsActive()) {
                                                    Animation effectOut = new FadeAlpha(
                                                            effectBoss.GetColorAlpha(), 0f,
                                                            CharaBattle.EFFECT_BOSS_OUT_FRAME);
                                                    effectOut = Animation.Merge(effectOut,
                                                            new Scale(1f, 0f,
                                                                    CharaBattle.EFFECT_BOSS_OUT_FRAME));
                                                    effectOut.setEase(EASING.EASE_OUT3);
                                                    effectBoss.SetAnimation(effectOut);
                                                }
                                            }
                                        }
                                        CheckDrop(target); // TODO 敵が複数死ぬ場合のカバー
                                        AddDungeonScore((PuzzleFoe) target);
                                    }
                                }
                            });

                            // Same loop cap as single attacks: the smaller of attackCount and 6.
                            if (attackCount < NUM_ATTACK_LOOP) {
                                loopNum = attackCount;
                            }

                            // The task finishes before the return jump starts, so the next queued
                            // attack may start while this attacker is still jumping back.
                            attacker.Loop(loopNum, Motion.Attack, new A0() {

                                @Override
                                public void Exec() {
                                    onFinish.Exec();
                                    attacker.SetAnimation(returnAnimation);
                                    attacker.setMotion(Chara.Motion.Wait, null);
                                }

                            }, new A1<Integer>() {

                                @Override
                                public void Exec(Integer frameNum) {
                                    // Each loop frame redraws the hit effect on every living foe.
                                    ForAllFoe(new A1<PuzzleChara>() {
                                        @Override
                                        public void Exec(PuzzleChara foe) {
                                            foe.showSkillEffect(effectTexturePart, true, false,
                                                    false, 4, null); // TODO
                                                                     // textureの指定を変更する
                                        }
                                    });

                                }
                            });
                        }
                    });
                    attacker.SetAnimation(attackAnimation);
                } catch (FileNotFoundException e) {
                    Log.e("Texture", e);
                    onFinish.Exec();
                }
            }
        }

    }

    /**
     * All-target foe attack: jumps to the stage point, damages every living character separately,
     * plays one Attack motion, then finishes and shows hit effects on every living character.
     */
    private void AttackAllFoe(final A0 onFinish, final MutableVector2 stagePos,
            final PuzzleChara attacker) {
        if (!attacker.isAlive()) {
            Log.d("BattleLog", "Attacker not alive:" + attacker.toString());
            onFinish.Exec();
        } else {

            final Animation attackAnimation = new JumpAnimation(attacker.getOrgPos(), stagePos,
                    JUMP_HEIGHT, attackFrames);
            final Animation returnAnimation = new JumpAnimation(stagePos, attacker.getOrgPos(),
                    JUMP_HEIGHT, attackFrames);

            // Only checks that a living character exists.
            PuzzleChara target = getNextChara();

            if (target == null) {

                onFinish.Exec();
            } else {

                TextureManager instance = TextureManager.getInstance();
                try {
                    final TexturePart effectTexturePart = instance.getTexturePart("charaBattle2",
                            "effect/27normalAttack_test.png");
                    attacker.setOnFinishAnimation(new A0() {
                        @Override
                        public void Exec() {

                            ForAllChara(new A1<PuzzleChara>() {
                                @Override
                                public void Exec(PuzzleChara target) {

                                    if (target != null) {
                                        final int damage = calcAttackDamage(attacker, target);
                                        target.Damage(damage, false);
                                        viewDamageNum(target, damage, isCritical,
                                                skillManager.getRates()[attacker.getCharaElement()][target
                                                        .getCharaElement()]);
                                    }
                                }
                            });

                            // A single motion, not a loop, so foe all-attacks are not scaled by
                            // combo count.
                            attacker.setMotion(Chara.Motion.Attack, new A0() {
                                @Override
                                public void Exec() {
                                    onFinish.Exec();
                                    attacker.SetAnimation(returnAnimation);
                                    attacker.setMotion(Chara.Motion.Wait, null);

                                    ForAllChara(new A1<PuzzleChara>() {
                                        @Override
                                        public void Exec(PuzzleChara chara) {
                                            chara.showSkillEffect(effectTexturePart, true, false,
                                                    false, 4, null); // TODO
                                                                     // textureの指定を変更する
                                        }
                                    });
                                }
                            });

                        }
                    });
                    attacker.SetAnimation(attackAnimation);
                } catch (FileNotFoundException e) {
                    Log.e("Texture", e);
                    onFinish.Exec();
                }
            }
        }
    }

    /**
     * Damage formula: base attack, doubled on critical for characters only, multiplied by the
     * dungeon side and element rates when they match. SkillManager's master then turns it into
     * damage against the target.
     */
    private int calcAttackDamage(PuzzleChara attacker, PuzzleChara target) {
        double attack = attacker.getAttack();
        if (isCritical && !(attacker instanceof PuzzleFoe)) {
            attack *= 2;
        }

        // Foes keep side 0; characters get 6 when their card side is 1 and 7 otherwise, the same
        // values the Magic and Science dungeon effects use.
        int side = 0; // FIXME キャラクタの側の指定
        if (!(attacker instanceof PuzzleFoe)) {
            if (((CardInfo) attacker.getCharaInfo()).getCardMaster().getSide() == 1) {
                side = 6; // 魔法攻撃
            } else {
                side = 7; // 科学攻撃
            }
        }

        int attColor = attacker.getCharaElement();

        // For example, attack 1000 from a side 6 character with MagicAttackUpLv1 and no element
        // match becomes 2000.
        if (side == dungeonAttackSide) {
            attack *= dungeonSideAttackRate;
        }
        if (attColor == dungeonAttackColor) {
            attack *= dungeonColorAttackRate;
        }

        return skillManager.getSkillMaster().allCalcDamage(target, attack, attColor, side);
    }

    /**
     * When a dead foe sits in the slot named by the current layer's card index, it plays the drop
     * sound, animates the card from the foe, records the foe's drop card, and plays the second
     * card overlay.
     */
    private void CheckDrop(PuzzleChara target) {
        if (!target.isAlive()) {
            if (target instanceof PuzzleFoe) {
                LayerInfo currentLayer = getCurrentLayer();
                int dropIndex = currentLayer.getCardIndex();
                // Only one slot per layer drops a card; kills in other slots do nothing here.
                if (dropIndex == target.getCharaPos()) {
                    // TODO 既にアニメ実行中のケースが存在するため、ラッチする

                    Object2D dropCard = game.getStoredObject("drop_card");
                    if (dropCard != null) {

                        SoundManager.getInstance().playSE(R.raw.se31_character_drop);
                        dropCard.SetActive(true);
                        dropCard.SetPos(target.GetPos());

                        dropCard.SetColorAlpha(1f);
                        dropCard.SetAnimation(createCardAnimation(target));

                        // The card is recorded only when the "drop_card" widget exists.
                        game.AddDropCard(((PuzzleFoe) target).getDropCard());

                    }
                    // Second card overlay: it waits offscreen at (-300, -300) at scale 4, then
                    // after 25 frames moves to (36, 46), shrinks to 1 and fades out over 10
                    // frames, and is moved offscreen again.
                    Object2D dropCard2 = game.getStoredObject("drop_card2");
                    if (dropCard2 != null) {
                        dropCard2.SetActive(true);
                        dropCard2.SetPos(new MutableVector2(-300f, -300f));
                        dropCard2.SetScale(4f);
                        dropCard2.SetColorAlpha(1f);
                        Animation cardanim = Animation.Join(
                                new Sleep(25),
                                new Move(new MutableVector2(36f, 46f),
                                        new MutableVector2(36f, 46f), 1),
                                new Scale(4f, 1f, 10), new FadeAlpha(1f, 0f, 10));
                        cardanim.setOnFinish(new A0() {

                            @Override
                            public void Exec() {
                                dropCard2.SetPos(new MutableVector2(-300f, -300f));
                            }
                        });
                        dropCard2.SetAnimation(cardanim);

                    }
                }
            }
        }
    }

    /**
     * Card drop animation: starts 25 px right of and 80 px from the foe position, moves another 60
     * px in y with a half bounce over 20 frames, then fades. A particle burst plays meanwhile, and
     * the drop counter is updated at the end.
     */
    private Animation createCardAnimation(PuzzleChara target) {
        MutableVector2 dest = new MutableVector2(target.GetPos());
        dest.x += 25;
        dest.y += 80;

        MutableVector2 dropPos = new MutableVector2(dest);
        dropPos.y += 60;

        // Particles start with the card and keep looping until the finish handler below
        // deactivates them.
        createDropParticle(dropPos);

        Move move1 = new Move(dest, dropPos, 20);
        move1.setEase(EASING.EASE_OUT_BOUNCE_HALF);

        Animation push = move1;
        Animation disp = Animation.Join(push, new FadeAlpha(1f, 0f, 10), new Sleep(10));

        // At the end it hides the particles and shows the new drop count, shifted right by half a
        // digit width per extra digit; 12 cards give digits 1.
        disp.setOnFinish(new A0() {
            @Override
            public void Exec() {
                for (Object2D d : particleList) {
                    d.SetActive(false);
                }

                Number textCard = Number.getNumber("text_card_new");
                int num = game.CountDropCard();
                int digits = Integer.toString(num).length() - 1;
                textCard.SetNum(game.CountDropCard());

                LayoutManager.Layout l = game.getDropCardTextLayout();
                // The counter's x position is the layout's x minus 5000.
                Vector2 vec = new ReadOnlyVector2(l.getPos().getX() - 5000, l.getPos().getY());

                float w = l.getSize().getX();
                textCard.SetPos(new ReadOnlyVector2(vec.getX() + digits * w / 2, vec.getY()));
            }
        });
        return disp;
    }

    /**
     * True when either active fever skill has type 230, which switches character attacks to
     * hitting every foe.
     */
    private boolean forAll() {
        return (skillManager.getActiveFeverSkill0() != null && skillManager.getActiveFeverSkill0()
                .getSkillType() == 230) ||
                (skillManager.getActiveFeverSkill1() != null && skillManager
                        .getActiveFeverSkill1()
                        .getSkillType() == 230);
    }

    /**
     * Places each of the ten particles at a random offset around the drop point and gives it a
     * looping fade, scale, rise and spin after a random delay.
     */
    private void createDropParticle(Vector2 defpos) {

        for (Object2D particle : particleList) {

            // The x offset lies in [-35, 34] and the y offset in [-60, 59], both shifted by (15,
            // 30).
            float x = (new Random().nextInt(70)) - 35;
            float y = (new Random().nextInt(120)) - 60;

            Vector2 pos = new MutableVector2(defpos).Add(15 + x, 30 + y);
            particle.SetPos(pos);

            // A random 0 to 29 frame delay staggers the particles so they do not pulse together.
            Sleep sleepAnim = new Sleep(new Random().nextInt(30));
            FadeAlpha fadeAnim = new FadeAlpha(1f, 0f, 10);
            Scale scaleAnim = new Scale(0.5f, 1f, 10);
            Rotation rotAnim = new Rotation(particle.GetRot(), particle.GetRot() + 1.2f, 10);
            Move moveAnim = new Move(pos, new ReadOnlyVector2(pos.getX(), pos.getY() + 10), 10);

            Animation anim = Animation.Join(sleepAnim,
                    Animation.Merge(fadeAnim, scaleAnim, moveAnim, rotAnim));
            anim.setLoop(true);
            anim.setEase(EASING.EASE_OUT3);

            particle.SetActive(true);
            particle.SetAnimation(anim);
        }

    }

    // 攻撃対象の取得

    private LayerInfo getCurrentLayer() {
        // Converts the 1-based curLayer to a list index; curLayer 0 would give index -1.
        return game.getQuestInfo().getLayers().get(curLayer - 1);
    }

    /**
     * First living character in slots 0 to 6, or null when the party is wiped out; CheckClear
     * treats null as game over.
     */
    private PuzzleChara getNextChara() {
        for (int i = 0; i <= 6; i++) {
            PuzzleChara chara = game.GetChara(i);
            if (chara != null && chara.isAlive()) {
                return chara;
            }
        }
        return null;
    }

    /**
     * Picks a living character uniformly at random by counting the living ones and walking to the
     * n-th; with slots 1, 3 and 4 alive and a roll of 2, slot 4 is chosen.
     */
    private PuzzleChara getRandChara() {
        int alives = 0;
        for (int i = 0; i <= 6; i++) {
            PuzzleChara chara = game.GetChara(i);
            if (chara != null && chara.isAlive()) {
                alives++;
            }
        }
        if (alives == 0) {
            return null;
        }
        int target = new Random().nextInt(alives);

        for (int i = 0; i <= 6; i++) {
            PuzzleChara chara = game.GetChara(i);
            if (chara != null && chara.isAlive()) {
                if (target == 0) {
                    return chara;
                } else {
                    target--;
                }
            }
        }
        return null;
    }

    /**
     * Adds attack points not tied to an element to every living character.
     */
    public void AddNonElementAttackPoint(final int count) {
        ForAllChara(new A1<PuzzleChara>() {

            @Override
            public void Exec(PuzzleChara chara) {
                chara.AddNonElementAttackPoint(count);
            }
        });

    }

    /**
     * Adds attack points for a board clear to every living character and charges fever by the
     * number of cleared panels. The gauge charges only while not in fever and while the leader or
     * helper lives, and reaching 50 starts a 3-turn fever.
     */
    public void AddBroken(final Broken broken, final int combo) {
        ForAllChara(new A1<PuzzleChara>() {

            @Override
            public void Exec(PuzzleChara chara) {
                chara.AddAttackPoint(broken, combo);
            }
        });

        // TODO 攻撃ボーナス演出
        // TODO 行数カウントによるゲージ加速

        if ((isLeaderAlive || isHelperAlive)) {

            // A fever already running blocks charging until ResetFever sets the turns back to 0.
            if (onFeverCount.GetNum() == 0) {
                skillManager.setFeverCount(skillManager.getFeverCount() + broken.GetCount());
                UpdateFeverMeter();
                // UpdateFeverMeter has already clamped the count, so 45 plus 7 stores 50 and
                // triggers fever.
                if (50 <= skillManager.getFeverCount()) {
                    onFeverCount.SetNum(3);
                    invokeFeverSkill();
                }
            }
        } else {
            // With both leader and helper dead, the gauge is emptied instead of charged.
            skillManager.setFeverCount(0);
            UpdateFeverMeter();
        }

    }

    /**
     * Draws the fever count and clamps it to 0 to 50 in SkillManager. The newer meter takes the
     * value directly; the older wave gauge slides over 30 frames to x = count*477/50 - 465 and
     * speeds up as it fills.
     */
    public void UpdateFeverMeter() {
        Meter feverMeter = (Meter) game.getStoredObject("fever_gauge_new");
        int feverCount = skillManager.getFeverCount();

        if (feverMeter == null) {

            RasterObject feverWave = (RasterObject) game.getStoredObject("fever_gauge");
            if (feverWave == null) {
                return;
            }
            // Integer math: a count of 25 gives 25*477/50 = 238, so x = 238 - 465 = -227.
            feverCount = Math.max(0, Math.min(feverCount, 50));
            MutableVector2 dest = new MutableVector2(feverCount * 477 / 50
                    - 465f, 555f);

            // Wave speed grows linearly from 0.05 when empty to 0.15 when full; 25 gives 0.1.
            feverWave.SetSpeed(0.05f + 0.1f * (feverCount / 50.0f));
            feverWave.SetAnimation(new Move(feverWave.GetPos(), dest, 30));
        }

        // The clamped value is written back, so SkillManager never holds a count outside 0 to 50
        // after this call.
        feverCount = Math.max(0, Math.min(feverCount, 50));

        if (feverMeter != null) {
            feverMeter.SetValue(feverCount);
        }
        skillManager.setFeverCount(feverCount);

    }

    /**
     * Queues the fever start: sets the leader's and helper's card fever skills as active if they
     * are alive, applies rate-change skills to the board, plays fever music and shows a cut-in.
     * The fever widgets are shown when the cut-in finishes.
     */
    private void invokeFeverSkill() {
        actionQueue.add(new TaskQueue.Task("fever") {
            @Override
            public void Exec(final A0 onFinish) {
                ArrayList<CardInfo> cards = new ArrayList<CardInfo>();
                // Only cards whose master has a fever skill join the cut-in; a living leader with
                // no fever skill is left out.
                if (isLeaderAlive) {
                    CardInfo charaInfo = (CardInfo) game.GetChara(1).getCharaInfo();
                    skillManager.setActiveFeverSkill1(charaInfo.getCardMaster().getFeverSkill());

                    if (skillManager.getActiveFeverSkill1() != null) {
                        checkRateChangeSkill(skillManager.getActiveFeverSkill1());
                        cards.add(charaInfo);
                    }
                }
                if (isHelperAlive) {

                    CardInfo charaInfo = (CardInfo) game.GetChara(0).getCharaInfo();
                    skillManager.setActiveFeverSkill0(charaInfo.getCardMaster().getFeverSkill());

                    if (skillManager.getActiveFeverSkill0() != null) {
                        checkRateChangeSkill(skillManager.getActiveFeverSkill0());
                        cards.add(charaInfo);
                    }
                }

                SoundManager.getInstance().playBGM(R.raw.bgm09_fever);
                SoundManager.getInstance().playSE(R.raw.se50_skill_fever);
                SkillCutin skillCutin = (SkillCutin) game.getStoredObject("skillcutin");
                int size = cards.size();
                CardInfo[] cardInfo = cards.toArray(new CardInfo[size]);

                try {
                    // The task waits for the cut-in to finish; if its texture is missing, the task
                    // finishes without turning on the fever widgets.
                    skillCutin.ShowFever(cardInfo, "charaBattle2", new A0() {
                        @Override
                        public void Exec() {
                            if (game.getStoredObject("fever_gauge_max_new") == null) {
                                Object2D.SetActive("fever_gauge_max", true);
                                Object2D.SetActive("text_fever_max", true);
                            }
                            Object2D.SetActive("fever_gauge_max_new", true);
                            Object2D.SetActive("text_fever_max_new", true);
                            Object2D.SetActive("text_fever_new", false);
                            bgSkillWindow.SetActive(true);
                            onFeverCount.SetActive(true);
                            onFinish.Exec();
                        }
                    });
                } catch (FileNotFoundException e) {
                    Log.e("Texture", e);
                    onFinish.Exec();
                }
            }
        });

    }

    /**
     * Fever skills in type group 20 raise one panel color's board rate by param percent; for
     * example, type 205 with param 30 gives a rate of 1.3.
     */
    private void checkRateChangeSkill(FeverSkillMaster activeFeverSkill) {
        int skillGroup = activeFeverSkill.getSkillType() / 10;

        if (skillGroup == 20) {
            game.GetBoard().RateChange(
                    activeFeverSkill.getElem(),
                    1 + activeFeverSkill.getParam() / 100.0f);
        }
    }

    /**
     * Rolls 0 to 99 and maps it to a dungeon effect. Each Lv1 panel or element effect has 5
     * values, each Lv2 has 2, the side effects have 5 or 2, and recover and defence have 5/3 and
     * 5/3; for example, 63 gives CalmAttackUpLv2 and 90 gives RecoverLv2.
     */
    public void ChangeDungeonEffectAtRandom() {
        int rand = (int) (Math.random() * 100);
        if (rand < 5) {
            dungeonEffect = DungeonEffect.FerventPanelUpLv1;
        } else if (5 <= rand && rand < 10) {
            dungeonEffect = DungeonEffect.CalmPanelUpLv1;
        } else if (10 <= rand && rand < 15) {
            dungeonEffect = DungeonEffect.MildPanelUpLv1;
        } else if (15 <= rand && rand < 20) {
            dungeonEffect = DungeonEffect.PurePanelUpLv1;
        } else if (20 <= rand && rand < 25) {
            dungeonEffect = DungeonEffect.PridePanelUpLv1;
        } else if (25 <= rand && rand < 27) {
            dungeonEffect = DungeonEffect.FerventPanelUpLv2;
        } else if (27 <= rand && rand < 29) {
            dungeonEffect = DungeonEffect.CalmPanelUpLv2;
        } else if (29 <= rand && rand < 31) {
            dungeonEffect = DungeonEffect.MildPanelUpLv2;
        } else if (31 <= rand && rand < 33) {
            dungeonEffect = DungeonEffect.PurePanelUpLv2;
        } else if (33 <= rand && rand < 35) {
            dungeonEffect = DungeonEffect.PridePanelUpLv2;
        } else if (35 <= rand && rand < 40) {
            dungeonEffect = DungeonEffect.FerventAttackUpLv1;
        } else if (40 <= rand && rand < 45) {
            dungeonEffect = DungeonEffect.CalmAttackUpLv1;
        } else if (45 <= rand && rand < 50) {
            dungeonEffect = DungeonEffect.MildAttackUpLv1;
        } else if (50 <= rand && rand < 55) {
            dungeonEffect = DungeonEffect.PureAttackUpLv1;
        } else if (55 <= rand && rand < 60) {
            dungeonEffect = DungeonEffect.PrideAttackUpLv1;
        } else if (60 <= rand && rand < 62) {
            dungeonEffect = DungeonEffect.FerventAttackUpLv2;
        } else if (62 <= rand && rand < 64) {
            dungeonEffect = DungeonEffect.CalmAttackUpLv2;
        } else if (64 <= rand && rand < 66) {
            dungeonEffect = DungeonEffect.MildAttackUpLv2;
        } else if (66 <= rand && rand < 68) {
            dungeonEffect = DungeonEffect.PureAttackUpLv2;
        } else if (68 <= rand && rand < 70) {
            dungeonEffect = DungeonEffect.PrideAttackUpLv2;
        } else if (70 <= rand && rand < 75) {
            dungeonEffect = DungeonEffect.ScienceAttackUpLv1;
        } else if (75 <= rand && rand < 80) {
            dungeonEffect = DungeonEffect.MagicAttackUpLv1;
        } else if (80 <= rand && rand < 82) {
            dungeonEffect = DungeonEffect.ScienceAttackUpLv2;
        } else if (82 <= rand && rand < 84) {
            dungeonEffect = DungeonEffect.MagicAttackUpLv2;
        } else if (84 <= rand && rand < 89) {
            dungeonEffect = DungeonEffect.RecoverLv1;
        } else if (89 <= rand && rand < 92) {
            dungeonEffect = DungeonEffect.RecoverLv2;
        } else if (92 <= rand && rand < 97) {
            dungeonEffect = DungeonEffect.DefenceUpLv1;
        } else if (97 <= rand) {
            dungeonEffect = DungeonEffect.DefenceUpLv2;
        }
    }

    /**
     * Applies the current dungeon effect: resets every modifier to neutral, lets each setter fill
     * in only its own case, then shows the effect's text.
     */
    public void SetDungeonEffectParam() {
        SetDefaultDungeonValue();
        SetDungeonPannelParam();
        SetDungeonColorAttackParam();
        SetDungeonSideAttackparam();
        SetDungeonRecoverParam();
        SetDungeonDeffenceParam();
        Text.SetText("text_dungeon_effect", dungeonEffectContent);

    }

    /**
     * Sets the panel color and rate for panel effects (rate 2 for Lv1, 3 for Lv2) and applies it
     * to the board for colors 1 to 5; for other effects the color stays 0 and the board is
     * untouched.
     */
    private void SetDungeonPannelParam() {
        switch (dungeonEffect) {
            case FerventPanelUpLv1:
                dungeonEffectContent = "熱血パネル出現率アップ Lv1";
                dungeonPanelRate = 2.0f;
                dungeonPanelColor = 1;
                break;
            case FerventPanelUpLv2:
                dungeonEffectContent = "熱血パネル出現率アップ Lv2";
                dungeonPanelRate = 3.0f;
                dungeonPanelColor = 1;
                break;
            case CalmPanelUpLv1:
                dungeonEffectContent = "冷静パネル出現率アップ Lv1";
                dungeonPanelRate = 2.0f;
                dungeonPanelColor = 2;
                break;
            case CalmPanelUpLv2:
                dungeonEffectContent = "冷静パネル出現率アップ Lv2";
                dungeonPanelRate = 3.0f;
                dungeonPanelColor = 2;
                break;
            case MildPanelUpLv1:
                dungeonEffectContent = "温和パネル出現率アップ Lv1";
                dungeonPanelRate = 2.0f;
                dungeonPanelColor = 3;
                break;
            case MildPanelUpLv2:
                dungeonEffectContent = "温和パネル出現率アップ Lv2";
                dungeonPanelRate = 3.0f;
                dungeonPanelColor = 3;
                break;
            case PridePanelUpLv1:
                dungeonEffectContent = "矜持パネル出現率アップ Lv1";
                dungeonPanelRate = 2.0f;
                dungeonPanelColor = 4;
                break;
            case PridePanelUpLv2:
                dungeonEffectContent = "矜持パネル出現率アップ Lv2";
                dungeonPanelRate = 3.0f;
                dungeonPanelColor = 4;
                break;
            case PurePanelUpLv1:
                dungeonEffectContent = "純真パネル出現率アップ Lv1";
                dungeonPanelRate = 2.0f;
                dungeonPanelColor = 5;
                break;
            case PurePanelUpLv2:
                dungeonEffectContent = "純真パネル出現率アップ Lv2";
                dungeonPanelRate = 3.0f;
                dungeonPanelColor = 5;
                break;
            default:
                break;
        }
        if (1 <= dungeonPanelColor && dungeonPanelColor <= 5) {
            game.GetBoard().RateChange(dungeonPanelColor, dungeonPanelRate);
        }
    }

    /**
     * Sets the boosted element and its multiplier (2 or 3) for element attack effects;
     * calcAttackDamage compares it with the attacker's element.
     */
    private void SetDungeonColorAttackParam() {
        switch (dungeonEffect) {
            case FerventAttackUpLv1:
                dungeonEffectContent = "熱血属性攻撃力アップ Lv1";
                dungeonColorAttackRate = 2.0f;
                dungeonAttackColor = 1;
                break;
            case FerventAttackUpLv2:
                dungeonEffectContent = "熱血属性攻撃力アップ Lv2";
                dungeonColorAttackRate = 3.0f;
                dungeonAttackColor = 1;
                break;
            case CalmAttackUpLv1:
                dungeonEffectContent = "冷静属性攻撃力アップ Lv1";
                dungeonColorAttackRate = 2.0f;
                dungeonAttackColor = 2;
                break;
            case CalmAttackUpLv2:
                dungeonEffectContent = "冷静属性攻撃力アップ Lv2";
                dungeonColorAttackRate = 3.0f;
                dungeonAttackColor = 2;
                break;
            case MildAttackUpLv1:
                dungeonEffectContent = "温和属性攻撃力アップ Lv1";
                dungeonColorAttackRate = 2.0f;
                dungeonAttackColor = 3;
                break;
            case MildAttackUpLv2:
                dungeonEffectContent = "温和属性攻撃力アップ Lv2";
                dungeonColorAttackRate = 3.0f;
                dungeonAttackColor = 3;
                break;
            case PrideAttackUpLv1:
                dungeonEffectContent = "矜持属性攻撃力アップ Lv1";
                dungeonColorAttackRate = 2.0f;
                dungeonAttackColor = 4;
                break;
            case PrideAttackUpLv2:
                dungeonEffectContent = "矜持属性攻撃力アップ Lv2";
                dungeonColorAttackRate = 3.0f;
                dungeonAttackColor = 4;
                break;
            case PureAttackUpLv1:
                dungeonEffectContent = "純真属性攻撃力アップ Lv1";
                dungeonColorAttackRate = 2.0f;
                dungeonAttackColor = 5;
                break;
            case PureAttackUpLv2:
                dungeonEffectContent = "純真属性攻撃力アップ Lv2";
                dungeonColorAttackRate = 3.0f;
                dungeonAttackColor = 5;
                break;
            default:
                break;
        }
    }

    /**
     * Sets the boosted side (6 or 7) and its multiplier for side attack effects; only characters
     * have those side values, so foes never get this boost.
     */
    private void SetDungeonSideAttackparam() {
        switch (dungeonEffect) {
            case MagicAttackUpLv1:
                dungeonEffectContent = "魔術サイド攻撃力アップ Lv1";
                dungeonSideAttackRate = 2.0f;
                dungeonAttackSide = 6;
                break;
            case MagicAttackUpLv2:
                dungeonEffectContent = "魔術サイド攻撃力アップ Lv2";
                dungeonSideAttackRate = 3.0f;
                dungeonAttackSide = 6;
                break;
            case ScienceAttackUpLv1:
                dungeonSideAttackRate = 2.0f;
                dungeonEffectContent = "科学サイド攻撃力アップ Lv1";
                dungeonAttackSide = 7;
                break;
            case ScienceAttackUpLv2:
                dungeonEffectContent = "科学サイド攻撃力アップ Lv2";
                dungeonSideAttackRate = 3.0f;
                dungeonAttackSide = 7;
                break;
            default:
                break;
        }
    }

    /**
     * Per-turn healing amount for recover effects, used by EachTurnDungeonEffect.
     */
    private void SetDungeonRecoverParam() {
        switch (dungeonEffect) {
            case RecoverLv1:
                dungeonEffectContent = "継続回復 Lv1";
                dungeonRecoverValue = 100;
                break;
            case RecoverLv2:
                dungeonEffectContent = "継続回復 Lv2";
                dungeonRecoverValue = 500;
                break;
            default:
                break;
        }
    }

    /**
     * Incoming damage factor for defence effects: Lv1 cuts damage to 75% and Lv2 to 50%.
     */
    private void SetDungeonDeffenceParam() {
        switch (dungeonEffect) {
            case DefenceUpLv1:
                dungeonEffectContent = "被ダメージ軽減 Lv1";
                dungeonDefenceRate = 0.75f;
                break;
            case DefenceUpLv2:
                dungeonEffectContent = "被ダメージ軽減 Lv2";
                dungeonDefenceRate = 0.50f;
                break;
            default:
                break;
        }

    }

    /**
     * Neutral values: all rates 1.0, colors and side 0, no recovery, empty text; the setters
     * overwrite only the fields their effect uses.
     */
    private void SetDefaultDungeonValue() {
        final float defaultRate = 1.0f;
        dungeonDefenceRate = defaultRate;
        dungeonColorAttackRate = defaultRate;
        dungeonAttackColor = 0;
        dungeonSideAttackRate = defaultRate;
        dungeonAttackSide = 0;
        dungeonPanelRate = defaultRate;
        dungeonPanelColor = 0;
        dungeonRecoverValue = 0;
        dungeonEffectContent = "";
    }

    /**
     * Queues the critical cut-in, which slides in from the left over 30 frames, holds 10 frames
     * and exits right over 5, and turns on the critical flag. The cut-in is skipped when no foe is
     * alive or the widget is missing.
     */
    public void SetCritical() {

        actionQueue.add(new TaskQueue.Task("Critical") {
            @Override
            public void Exec(final A0 onFinish) {

                F0<PuzzleChara> targetSelector = new F0<PuzzleChara>() {
                    @Override
                    public PuzzleChara Exec() {
                        return getNextFoe();
                    }
                };

                // Checks for a living foe when the task runs, so a critical turn with every foe
                // already dead shows nothing.
                if (targetSelector.Exec() != null) {

                    Object2D.SetActive("bg_critical", true);
                    SoundManager.getInstance().playSE(R.raw.se57_charaskillup);
                    Object2D criticalCutin = game.getStoredObject("critical_cutin");
                    if (criticalCutin != null) {
                        float y = 250;
                        criticalCutin.SetAnimation(Animation.Join(
                                new Move(
                                        new MutableVector2(-Const.SCREEN_SIZE.getX(), y),
                                        new MutableVector2(0, y), 30).setEase(EASING.EASE_OUT4),
                                new Sleep(10),
                                new Move(new MutableVector2(0, 250), new MutableVector2(
                                        Const.SCREEN_SIZE.getX(), 250), 5)));
                        criticalCutin.setOnFinishAnimation(onFinish);
                    } else {
                        onFinish.Exec();
                    }
                } else {
                    onFinish.Exec();
                }
            }
        });

        // Set at build time so calcAttackDamage in the queued attack tasks doubles character
        // damage.
        isCritical = true;

    }

    public boolean hasQueue() {
        return actionQueue.hasQueue();
    }

    /**
     * Revives the party after the player accepts a continue: reloads the first CHARA_NUM deck
     * cards into the slots, resets positions and effects, restores the reserve budget and the
     * leader and helper flags, and queues a reserve check.
     */
    public void Continue() {
        // Clearing this stops the delayed fail BGM from playing.
        continueConfirming = false;
        game.getStoredObject("effect_bad").SetPos(
                new ReadOnlyVector2(320f, -200f));
        // Reserve use starts over, so up to three reserves can enter again after a continue.
        usedReserveCount = 0;
        game.setUsedReserveCount(usedReserveCount);
        final List<CardInfo> deck = game.getDeck();
        assert (deck != null);

        playBGM();

        // A missing texture reports the exception and stops reloading the remaining slots.
        for (int i = 0; i < Game.CHARA_NUM; i++) {
            try {
                final PuzzleChara puzzleChara = game.GetChara(i);
                if (puzzleChara != null) {
                    puzzleChara.setCharaInfo(deck.size() > i ? deck.get(i) : null, "charaBattle");
                    puzzleChara.setSprite2("charaBattle2");
                    puzzleChara.resetPosition();
                    puzzleChara.hideSkillEffect();
                }
            } catch (FileNotFoundException e) {
                App.Exception(e);
                break;
            }
        }

        // Both flags are restored first and then rechecked, so a slot left empty or dead after the
        // reload still counts as dead.
        isLeaderAlive = true;
        isHelperAlive = true;

        CheckHelpLeaderAlive();

        // Only enqueues the reserve task; the queue runs it when next started.
        CheckReserve();

        skillManager.DetectDeckSkill();
    }

    /**
     * Picks the music for the current state: the mission theme in missions, otherwise the quest
     * theme before the last layer and the boss theme on it.
     */
    public void playBGM() {
        if (game.getQuestInfo().getQuestMaster().isMission()) {
            SoundManager.getInstance().playBGM(R.raw.bgm08_boss_theme3);
        } else {
            int size = game.getQuestInfo().getLayers().size();
            SoundManager.getInstance().playBGM(
                    (curLayer < size) ? R.raw.bgm03_quest_theme1 : R.raw.bgm06_boss_theme1);
        }
    }

    /**
     * キャラが演出中かどうかを判定
     * 
     * @return 全ノードが演出中でない場合、falseを返す
     */
    public boolean isCharaHasAnimation() {
        boolean hasAnimation;
        // A living character counts as busy if it has an animation running or a motion other than
        // Wait or Wait2; the mission wait task uses this to hold the queue.
        for (int i = 0; i < Game.CHARA_NUM; i++) {
            PuzzleChara puzzleChara = game.GetChara(i);

            if (puzzleChara != null && puzzleChara.isAlive()
                    && (puzzleChara.IsAnimation()
                            || (puzzleChara.getMotion() != Chara.Motion.Wait &&
                                    puzzleChara.getMotion() != Chara.Motion.Wait2))) {
                hasAnimation = true;
                return hasAnimation;
            }
        }
        hasAnimation = false;
        return hasAnimation;
    }

    /**
     * Task that finishes only when the checker returns true, checking once per update-thread pass
     * by offering itself again.
     */
    private class WaitTask extends Task {
        private Runnable task;
        private F0<Boolean> checker;

        public WaitTask(F0<Boolean> checker) {
            super("Wait:" + checker);
            this.checker = checker;
        }

        @Override
        public void Exec(final A0 onFinish) {
            task = new Runnable() {
                @Override
                public void run() {
                    waitLoop(onFinish);
                }
            };
            App.updateThread.Offer(task);
        }

        /**
         * Re-offers the same Runnable until the condition holds; a condition that never becomes
         * true keeps the queue waiting.
         */
        private void waitLoop(A0 onFinish) {
            if (!checker.Exec()) {
                App.updateThread.Offer(task);
            } else {
                onFinish.Exec();
            }
        }
    }

    /**
     * Task that activates an object and runs one animation on it, finishing when the animation
     * ends.
     */
    private class AnimationTask extends Task {
        private Object2D target;
        private Animation anim;

        public AnimationTask(Object2D target, Animation anim) {
            super("AnimationTask:" + target + ":" + anim);
            this.target = target;
            this.anim = anim;
        }

        @Override
        public void Exec(A0 onFinish) {
            target.SetActive(true);
            // Replaces the animation's finish handler, so an Animation passed here should not
            // depend on a handler set elsewhere.
            anim.setOnFinish(onFinish);
            target.SetAnimation(anim);
        }
    }

    /**
     * Task that plays a motion on a character and finishes when the motion ends.
     */
    private class MotionTask extends Task {
        private Chara target;
        private Motion motion;

        public MotionTask(Chara target, Motion motion) {
            super("MotionTask:" + target + ":" + motion.name());
            this.target = target;
            this.motion = motion;
        }

        @Override
        public void Exec(A0 onFinish) {
            target.setMotion(motion, onFinish);
        }
    }

    public int getLayer() {
        return curLayer;
    }

    /**
     * Fever is on while fever turns remain, not while the gauge is full.
     */
    public boolean isFever() {
        return onFeverCount.GetNum() > 0;
    }

    /**
     * Shows a damage number over the target: large style for criticals or element rate above 1.9,
     * small for rate below 0.6, normal otherwise. It takes a free widget from the chosen pool,
     * rises 30 px, then drops back while fading.
     */
    public void viewDamageNum(PuzzleChara target, int damage, boolean critical, float rate) {
        int numIndex = 0;
        ArrayList<Number> damageNum;

        // 属性に応じてダメージ数値に変化をつける
        if (critical || rate > 1.9f) { // 1.9より大きい場合はクリティカル大で表示

            damageNum = game.getCriticalDamageNum();
            if (damageNum != null) {
                // Uses the first widget not animating; if all are busy, index 0 is reused and its
                // current animation is replaced.
                for (int i = 0; i < damageNum.size(); i++) {
                    if (!damageNum.get(i).IsAnimation()) {
                        numIndex = i;
                        break;
                    }
                }
                damageNum.get(numIndex).SetScale(new MutableVector2(1.2f, 1.2f));

            }

        } else {

            if (rate < 0.6f) { // 0.6より小さい場合は半減の数値で表示
                damageNum = game.getHalfDamageNum();
                if (damageNum != null) {
                    for (int i = 0; i < damageNum.size(); i++) {
                        if (!damageNum.get(i).IsAnimation()) {
                            numIndex = i;
                            break;
                        }
                    }
                    damageNum.get(numIndex).SetScale(new MutableVector2(0.85f, 0.85f));

                }
            } else { // それ以外は通常の値を表示
                damageNum = game.getAttackDamageNum();
                if (damageNum != null) {
                    for (int i = 0; i < damageNum.size(); i++) {
                        if (!damageNum.get(i).IsAnimation()) {
                            numIndex = i;
                            break;
                        }
                    }
                    damageNum.get(numIndex).SetScale(Vector2.E);

                }
            }
        }

        // Throws when the chosen pool is missing from the game.
        if (damageNum == null) {
            throw new NullPointerException(
                    "damageNum");
        }
        final Number targetDamageNum = damageNum.get(numIndex);

        targetDamageNum.SetNum(damage);
        targetDamageNum.SetActive(true);
        targetDamageNum.SetPriority(79);
        // The number sits 71 px left of and 80 px from the target position.
        MutableVector2 pos = new MutableVector2(target.GetPos().getX() - 71f,
                target
                        .GetPos().getY() + 80f);

        MutableVector2 defpos = new MutableVector2(target.GetPos().getX() - 71f, target.GetPos().getY()
                + 80f);

        // Keeps the number on a 640 px wide screen: a number whose right edge would reach 679 is
        // moved 39 px left, and a negative left edge is set to 0.
        final float RightLimit = 640;
        float rightPos = defpos.x + targetDamageNum.GetSize().getX()
                * targetDamageNum.GetScale().getX();
        if (rightPos > RightLimit) {
            pos.x -= rightPos - RightLimit;
            defpos.x -= rightPos - RightLimit;
        }

        if (defpos.x < 0) {
            pos.x = 0;
            defpos.x = 0;
        }
        // Starts 30 px off its final y; the Move below brings it back while it fades.
        pos = new MutableVector2(pos).Add(0, -30);
        targetDamageNum.SetPos(pos);

        float defScale = targetDamageNum.GetScale().getX();

        targetDamageNum.SetColorAlpha(1f);

        // Pops from 1.2 times its style scale down to it over 3 frames, holds 10 frames, then
        // moves and fades over 10.
        Animation pop = Animation.Join(
                new Scale(1.2f * defScale, defScale, 3),
                new Sleep(10),
                Animation.Merge(new Move(pos, defpos, 10), new FadeAlpha(1f, 0f, 10)));

        final int finalIndex = numIndex;

        pop.setOnFinish(new A0() {
            @Override
            public void Exec() {
                // 表示を終えた数値を隠す
                damageNum.get(finalIndex).SetActive(false);
            }
        });
        targetDamageNum.SetAnimation(pop);
    }

    /**
     * Shows a recovery number with the same placement and pop as damage numbers, using the first
     * idle widget in the recovery pool; if all are busy, nothing is shown.
     */
    public void viewRecoveryNum(PuzzleChara target, int damage) {
        ArrayList<Number> recoverNum = game.getRecoverDamageNum();
        if (recoverNum != null) {
            for (int i = 0; i < recoverNum.size(); i++) {
                if (!recoverNum.get(i).IsAnimation()) {
                    MutableVector2 pos = new MutableVector2(target.GetPos().getX() - 71f,
                            target.GetPos().getY() + 80f);
                    MutableVector2 defpos = new MutableVector2(target.GetPos().getX() - 71f,
                            target.GetPos().getY() + 80f);

                    pos.Add(0, -30);

                    Animation pop =
                            Animation.Join(
                                    new Scale(1.2f, 1f, 3),
                                    new Sleep(10),
                                    Animation.Merge(new Move(pos, defpos, 10), new FadeAlpha(1f,
                                            0f, 10)));

                    final int index = i;
                    pop.setOnFinish(new A0() {
                        @Override
                        public void Exec() {
                            // 表示を終えた数値を隠す
                            recoverNum.get(index).SetActive(false);
                        }
                    });

                    recoverNum.get(index).SetColorAlpha(1f);
                    recoverNum.get(i).SetActive(true);
                    recoverNum.get(i).SetNum(damage);
                    recoverNum.get(i).SetScale(1f);

                    recoverNum.get(i).SetPriority(79);

                    recoverNum.get(i).SetPos(pos);

                    recoverNum.get(i).SetAnimation(pop);

                    return;
                }
            }
        }
    }

    /**
     * Current dungeon floor: floors cleared before plus the current layer.
     */
    public long getDungeonFloor() {
        return clearedFloor + curLayer;
    }

    /**
     * Adds dungeon score for a dead foe, 100 for a boss and 10 otherwise, capped at 9999999999.
     * scoreForDungeon animates from its old value on screen, and scoreCurrentFloor grows
     * alongside; nothing happens outside dungeon mode or for a living foe.
     */
    private void AddDungeonScore(PuzzleFoe target) {
        if (isDungeonMode && !target.isAlive()) {
            // Once the total reaches the cap, no more points are added or shown; a total of
            // 9999999995 plus 10 is clamped to 9999999999.
            if (scoreForDungeon < DUNGEON_SCORE_MAX) {
                final long curScore = scoreForDungeon;
                if (target.isBoss()) {
                    scoreForDungeon += VALUE_DUNGEON_SCORE_BOSS_FOE;
                    scoreForDungeon = scoreForDungeon > DUNGEON_SCORE_MAX ? DUNGEON_SCORE_MAX
                            : scoreForDungeon;

                    AnimationNumber number = (AnimationNumber) game.getStoredObject("text_score");
                    if (number != null) {
                        number.SetNumWithCountupLong(curScore, scoreForDungeon);
                    }

                } else {
                    scoreForDungeon += VALUE_DUNGEON_SCORE_NORMAL_FOE;
                    scoreForDungeon = scoreForDungeon > DUNGEON_SCORE_MAX ? DUNGEON_SCORE_MAX
                            : scoreForDungeon;
                    AnimationNumber number = (AnimationNumber) game.getStoredObject("text_score");
                    if (number != null) {
                        number.SetNumWithCountupLong(curScore, scoreForDungeon);
                    }
                }

            }
        }

        // The floor score is updated even when the total score is already capped.
        if (isDungeonMode && !target.isAlive()) {
            if (target.isBoss()) {
                scoreCurrentFloor += VALUE_DUNGEON_SCORE_BOSS_FOE;
                scoreCurrentFloor = scoreCurrentFloor > DUNGEON_SCORE_MAX ? DUNGEON_SCORE_MAX
                        : scoreCurrentFloor;
            } else {
                scoreCurrentFloor += VALUE_DUNGEON_SCORE_NORMAL_FOE;
                scoreCurrentFloor = scoreCurrentFloor > DUNGEON_SCORE_MAX ? DUNGEON_SCORE_MAX
                        : scoreCurrentFloor;
            }
        }
    }

    /**
     * When a dead foe is the boss and the marker is showing, fades the marker from its current
     * alpha to 0 and shrinks it to nothing over 40 frames.
     */
    public void RemoveEffectBoss(PuzzleFoe target) {
        PuzzleFoe foe = target;
        if (!foe.isAlive() && foe.isBoss()) {
            Animation2DObject effectBoss = (Animation2DObject) game.getStoredObject("effect_boss");
            if (effectBoss != null && effectBoss.IsActive()) {
                Animation effectOut = new FadeAlpha(
                        effectBoss.GetColorAlpha(), 0f,
                        CharaBattle.EFFECT_BOSS_OUT_FRAME);
                effectOut = Animation
                        .Merge(effectOut, new Scale(1f, 0f,
                                CharaBattle.EFFECT_BOSS_OUT_FRAME));
                effectOut.setEase(EASING.EASE_OUT3);
                effectBoss.SetAnimation(effectOut);

            }
        }
    }

}
