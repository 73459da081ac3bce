/*
 * Plays a three-slide gacha draw sequence on top of SlideShow, then reveals the drawn cards one at
 * a time. A LoadOnceFromApi loader parses a "gachaId|gachaCount" parameter and calls the game API.
 * It records each card's rarity and element and reloads the card textures before passing the
 * result on. InitializeObject resets every scene object and picks background, railgun and robot
 * variants from the best rarity drawn. Update dispatches on curSlide: slide 0 flashes and
 * advances, slide 1 runs the cut-in, camera pan, railgun and robot impact (whose finish advances
 * to slide 2), and slide 2 shows cards, level texts, light lines and particles until a tap.
 */
package jp.ralvavex.puzzdex.page.gachascene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.CommonParticle;
import jp.ralvavex.puzzdex.common.EffectiveLineEffect;
import jp.ralvavex.puzzdex.common.LightLineEffect;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Gacha;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.anim.Rotation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

/**
 * Most scene objects are looked up by string name through getStoredObject. The objects built in
 * code are the ten card objects, the character, 154 particles, the flash overlay, the dark overlay
 * and the sprite animations.
 */
public class GachaAnimNew extends SlideShow {
    /**
     * Replaced by the API result inside mainTextureName. Read in draw order with viewCardCount as
     * the index when card names are shown.
     */
    private List<CardInfo> cardInfos = new ArrayList<CardInfo>();
    /**
     * Index of the card to show next. For gachaId 1 and 2, showCardObject advances it after each
     * reveal, so afterwards it equals the number of cards already shown. A tap either resets it to
     * 0 or jumps it to gachaCount.
     */
    private int viewCardCount;
    private int gachaId;
    /**
     * Pool of 64 card-slide particles. cardAnimation starts the first stopped one whenever the
     * interval counter is reached, so no more than 64 run at once.
     */
    private List<CommonParticle> particles = new ArrayList<CommonParticle>();
    /**
     * Shared by every instance and read when CreateObject builds both particle pools, so
     * setParLayout has to be called before CreateObject runs.
     */
    public static LayoutManager.Layout parLayout = null;
    /**
     * Frames between particle launches on the card slide. SetUpEffects sets it from the card's
     * rarity: 4 for rarity 0 to 2, 3 for rarity 3, 2 for rarity 4 and 1 for rarity 5.
     */
    private int parInterval;
    /**
     * Counts frames since the last launch. It is set to 0 only when a stopped particle is actually
     * started, so a full pool makes the next free particle start at once.
     */
    private int parIntervalCounter;
    /**
     * Assigned only in setTexture, and only for a single draw. While it is non-null, the card
     * slide runs the character's idle and break motions, and a tap on the character plays a hit
     * motion instead of advancing.
     */
    private SpriteAnimation charaSprite;
    /**
     * Number of cards drawn, parsed from the initializer parameter. The rarities and elements
     * arrays and the card objects have ten slots, so it has to stay at or below ten and at or
     * below the size of the returned card list.
     */
    private int gachaCount;
    /**
     * Character shown beside a single-draw card. It starts with the placeholder texture, and
     * setTexture gives it the card's character sprite.
     */
    private Static2DObject character = null;
    /**
     * One of three robot objects chosen by SetUpRobo: robo, robo_rare or robo_s_rare.
     */
    private Static2DObject robo;

    /**
     * Positions captured from the layout in CreateObject. InitializeObject copies them back, so
     * every replay starts from the same places after the animations have moved things.
     */
    private MutableVector2 defRoboPos;
    private MutableVector2 defRoboEyePos;
    private MutableVector2 defExpectionPos;
    private MutableVector2 defPleaseTouchPos;
    /**
     * Never assigned in this class, so it keeps the float default of 0 and InitializeObject always
     * resets the robots to rotation 0.
     */
    private float defRoboRot;

    /**
     * Rest positions of cutin1, the daytime background and mikoto2. defCharaPos also anchors where
     * the railgun line is placed.
     */
    private MutableVector2 defpos;
    private MutableVector2 defBgPos;
    private MutableVector2 defCharaPos;
    /**
     * Sound clip for the cut-in. ChangeVoice picks it at random on each initialization, and
     * setCutinAnimation plays it.
     */
    private int voiceId;

    /**
     * Speed-line effect shown during the camera pan. Both background variants assign the same
     * effective_line object.
     */
    private EffectiveLineEffect effectLine;

    /**
     * Highest rarity among the drawn cards, and the element of the last card that reaches it. The
     * loader resets both to 0 before mainTextureName accumulates them; they then pick the intro's
     * variants and the character in ExpectationsAnimation.
     */
    private int maxRarity;
    private int element;

    /**
     * One sprite animation attached to both mikoto1 and mikoto2, so a single Start or Stop drives
     * the copy on either slide.
     */
    private SpriteAnimation mikotoSprite;

    private Static2DObject bg;

    /**
     * Railgun beam body and tip for the chosen variant. updateRailgun repositions the tip every
     * frame of slide 1 so it follows the stretching body.
     */
    private Static2DObject railgunLine;
    private Static2DObject railgunTop;

    /**
     * Full-screen white overlay, used for the opening flash, the robot impact flash and the card
     * reveal flashes.
     */
    private Static2DObject flashObject;
    private Static2DObject darkObjectBG;
    private Static2DObject darkObject;

    /**
     * Passed to api.Gacha. The loader draws a new random value only while it is 0, so a repeated
     * load keeps the same nonce until a tap on the card slide clears it.
     */
    private long nonce;
    private Object _initParam;

    /**
     * True while the tap hit motion plays. It holds off the periodic break motion until the hit
     * finishes and its callback clears the flag.
     */
    private boolean charaIsDamegaMotion;
    /**
     * Per-card rarity and element in draw order, filled by mainTextureName. They index
     * SetUpEffects, SetUpLevelText, playSEwithRarity and the light-line restart.
     */
    private int[] rarities;
    private int[] elements;

    /**
     * Holds twelve objects in pairs: even index 2k is lv5_k and odd index 2k+1 is lv5shine_k, so a
     * text and its shine always move together.
     */
    private List<Static2DObject> level5PctTexts = new ArrayList<Static2DObject>();
    /**
     * Six start positions, one per lv5 pair, used to put the pairs back after SetUpLevel5Animation
     * has moved them.
     */
    private List<Vector2> level5textPoses = new ArrayList<Vector2>();
    /**
     * Even index of the next lv5 pair to reveal. It steps by 2 and stops at 12.
     */
    private int level5AnimIndex;

    /**
     * Pool of 90 particles fired outward from the robot when its dash ends.
     */
    private List<CommonParticle> roboParticles = new ArrayList<CommonParticle>();

    /**
     * Kept so the loader can check whether the owning state is a Gacha page before handing over
     * the result.
     */
    private final State state;

    public GachaAnimNew(String context, State state,
            PagePath pageParams) {
        super(context, state, pageParams, false);
        this.state = state;
        // The gachaAnim field initializer runs before this constructor body, so the loader handed
        // to addToLoad is already built.
        addToLoad(gachaAnim);
    }
    
    @Override
    public void CreateObject() {
        // Runs after super.CreateObject because the rest of this method reads objects by name from
        // what the base class has stored.
        super.CreateObject();

        final TextureManager texMgr = TextureManager.getInstance();

        TexturePart texturePart = null;
        
        try {
            // On failure the error is only logged and texturePart stays null; the objects below
            // are then built with that null part.
            texturePart = texMgr.getTexturePart("splash_set", "white");
        } catch (FileNotFoundException e) {
            Log.e("Texture", e);
        }
        MutableVector2 CARD_POS = new MutableVector2(80, 280);
        MutableVector2 CARD_SIZE = new MutableVector2(480, 600);
        // Each card object is stored as cardObject1 to cardObject10, so Object2D.SetActive and
        // getStoredObject can find it by name. Ten slots match the ten-slot rarity arrays.
        for(int i=1; i<=10; i++) {
            Static2DObject obj = new Static2DObject(false, CARD_POS, CARD_SIZE, texturePart);
            state.storeObject(String.format("cardObject%d", i), obj);
            obj.SetActive(false);
            obj.SetPriority(50);
            this.Add(obj);
        }
        
        MutableVector2 CHARA_SIZE = new MutableVector2(153, 263);
        // With the sizes above, posx = 40 + 153 × 0.5 = 116.5 and posy = 280 + 600 − 263 × 0.5 =
        // 748.5. setTexture repeats the same arithmetic so the character sprite lands in the same
        // spot.
        float posx = 40 + CHARA_SIZE.x * 0.5f;
        float posy = CARD_POS.y + CARD_SIZE.y - CHARA_SIZE.y * 0.5f;
        MutableVector2 pos = new MutableVector2(posx, posy);
        
        // Built with the placeholder part; setTexture later replaces its sprite for single draws.
        character = new Static2DObject(true, pos, CHARA_SIZE, texturePart);
        character.SetActive(false);
        character.SetPriority(51);
        this.Add(character);

        // Slide 0 is the tap flash, slide 1 the cut-in and robot, and slide 2 the card reveal,
        // matching the cases in Update.
        setSlide(getStoredObject("gacha_anim_slide1"), getStoredObject("gacha_anim_slide2"),
                getStoredObject("gacha_anim_slide3"));

        // Half-transparent black dimming layer for the cut-in. It stays hidden until the mikoto
        // animation activates it.
        getStoredObject("grayout2").SetColorRGBA(0, 0, 0, 0.5f);
        getStoredObject("grayout2").SetActive(false);
        getStoredObject("gacha_anim_slide1").SetActive(false);
        CommonParticle par;
        // Both pools are created once here and only reset or restarted later, so their sizes (64
        // and 90) cap how many particles show at once.
        for(int i = 0 ; i < 64 ; i++ ){
            par = new CommonParticle(parLayout, false);
            par.SetActive(false);
            particles.add(par);
            this.Add(par);
        }
        for(int i = 0 ; i < 90 ; i++ ){
            par = new CommonParticle(parLayout, false);
            par.SetActive(false);
            roboParticles.add(par);
            this.Add(par);
        }

        Static2DObject mikoto1 = (Static2DObject)getStoredObjectWithCurSlide("mikoto", 1);
        Static2DObject mikoto2 = (Static2DObject)getStoredObjectWithCurSlide("mikoto", 2);

        // The grid argument (8, 1) splits mikoto1's texture into eight sprite frames.
        // setCutinAnimation plays frames 0 to 3 and then 4 to 7.
        this.mikotoSprite = new SpriteAnimation(mikoto1.GetSprite().GetTexturePart(),
                mikoto1.GetPos(), mikoto1.GetSize(), mikoto1.GetScale(), 0, false, new MutableVector2(8, 1), 0);

        mikoto1.SetSprite(mikotoSprite);
        mikoto2.SetSprite(mikotoSprite);

        this.mikotoSprite.Stop();
        
        // Captured after all layout objects exist. These copies are what InitializeObject restores
        // on every replay.
        this.defpos = new MutableVector2(getStoredObject("cutin1").GetPos());
        this.defBgPos = new MutableVector2(getStoredObject("bg").GetPos());
        this.defCharaPos = new MutableVector2(getStoredObject("mikoto2").GetPos());

        defRoboPos = new MutableVector2(getStoredObject("robo").GetPos());
        defRoboEyePos = new MutableVector2(getStoredObject("robo_eye").GetPos());
        defRoboPos = new MutableVector2(getStoredObject("robo").GetPos());
        defExpectionPos = new MutableVector2(getStoredObject("misaka").GetPos());
        defPleaseTouchPos = new MutableVector2(getStoredObject("please_touch").GetPos());

        // Covers the 640 by 1136 screen at priority 100 so it draws over the cards (50) and the
        // character (51).
        this.flashObject = new Static2DObject(false, new MutableVector2(0, 0), new MutableVector2(640, 1136),
                texturePart);
        this.flashObject.SetActive(false);
        this.flashObject.SetPriority(100);
        this.Add(this.flashObject);

        
        // Cleared first so that a failed load leaves the dark overlay with null instead of reusing
        // the white part.
        texturePart = null;
        try {
            texturePart = texMgr.getTexturePart("splash_set", "darken");
        } catch (FileNotFoundException e) {
            Log.e("Texture", e);
        }
        this.darkObject = new Static2DObject(false, Vector2.Zero, new MutableVector2(640, 1136),
                texturePart);
        this.darkObject.SetActive(false);
        this.darkObject.SetPriority(100);
        this.Add(darkObject);

        // All six railgun objects start hidden. SetUpRailgun selects one pair and the camera slide
        // activates it.
        Object2D.SetActive("railgun_s_l", false);
        Object2D.SetActive("railgun_s_t", false);
        Object2D.SetActive("railgun_n_l", false);
        Object2D.SetActive("railgun_n_t", false);
        Object2D.SetActive("railgun_r_l", false);
        Object2D.SetActive("railgun_r_t", false);

        String objName;
        // Adds each text before its shine so the even and odd positions in level5PctTexts stay
        // paired.
        for(int i =0;i<6;i++)
        {
            objName = String.format("lv5_%d",i);
            Object2D.SetActive(objName, false);
            level5PctTexts.add((Static2DObject)getStoredObject(objName));
            // One position per pair; the shine shares the text's position.
            level5textPoses.add(getStoredObject(objName).GetPos());
            objName = String.format("lv5shine_%d",i);
            Object2D.SetActive(objName, false);
            level5PctTexts.add((Static2DObject)getStoredObject(objName));
        }

        // Both backgrounds start hidden, and SetUpBg activates whichever one the rarity roll
        // picks.
        Object2D.SetActive("bg", false);
        Object2D.SetActive("bg2", false);

        SetTextShineAdditional(true);        
    }

    private void ChangeVoice() {
        // nextInt(100) returns 0 to 99, so the branches pick clip 1 for 16 values, clips 2 and 3
        // for 30 each, clip 4 for 20 and clip 5 for 4. For example, r = 50 satisfies 45 < r <= 75
        // and selects the third clip. Every r falls into exactly one branch.
        final Random rand = new Random();
        final int r = rand.nextInt(100);
        if (r <= 15) {
            voiceId = R.raw.se_mikoto_gachacurtin;
        }
        if (15 < r && r <= 45) {
            voiceId = R.raw.se_mikoto_gachacurtin2;
        }
        if (45 < r && r <= 75) {
            voiceId = R.raw.se_mikoto_gachacurtin3;
        }
        if (75 < r && r <= 95) {
            voiceId = R.raw.se_mikoto_gachacurtin4;
        }
        if (95 < r && r <= 100) {
            voiceId = R.raw.se_mikoto_gachacurtin5;
        }
    }

    private void SetUpReritySymbol() {
        // r is 0 to 99, so each range's width is its chance in percent. For example, with
        // maxRarity 3 and r = 42, the 30 to 50 range gives daytime, normal railgun and silver
        // robot.
        final Random rand = new Random();
        final int r = rand.nextInt(100);
        final boolean tutorial = User.GetCurrentUser().isTutorial();

        // The tutorial always uses the top presentation, whatever was drawn.
        if (tutorial) {
            SetUpBg("daytime");
            SetUpRailgun("rainbow");
            SetUpRobo("gold");
        } else {
            // Every case covers all of 0 to 99, and the default handles other rarities, so bg,
            // railgunLine, railgunTop and robo are always assigned before InitializeObject uses
            // them.
            switch (maxRarity) {
                case 0:
                    if (r < 70) {
                        SetUpBg("night");
                        SetUpRailgun("normal");
                        SetUpRobo("white");
                    } else if (70 <= r && r < 100) {
                        SetUpBg("night");
                        SetUpRailgun("strong");
                        SetUpRobo("white");
                    }
                    break;
                case 1:
                    if (r < 40) {
                        SetUpBg("night");
                        SetUpRailgun("normal");
                        SetUpRobo("white");
                    } else if (40 <= r && r < 70) {
                        SetUpBg("night");
                        SetUpRailgun("strong");
                        SetUpRobo("white");
                    } else if (70 <= r && r < 100) {
                        SetUpBg("daytime");
                        SetUpRailgun("normal");
                        SetUpRobo("white");
                    }
                    break;
                case 2:
                    if (r < 20) {
                        SetUpBg("night");
                        SetUpRailgun("normal");
                        SetUpRobo("white");
                    } else if (20 <= r && r < 50) {
                        SetUpBg("night");
                        SetUpRailgun("strong");
                        SetUpRobo("white");
                    } else if (50 <= r && r < 70) {
                        SetUpBg("daytime");
                        SetUpRailgun("normal");
                        SetUpRobo("white");
                    } else if (70 <= r && r < 75) {
                        SetUpBg("daytime");
                        SetUpRailgun("normal");
                        SetUpRobo("silver");
                    } else if (75 <= r && r < 95) {
                        SetUpBg("daytime");
                        SetUpRailgun("strong");
                        SetUpRobo("white");
                    } else if (95 <= r && r < 100) {
                        SetUpBg("daytime");
                        SetUpRailgun("strong");
                        SetUpRobo("silver");
                    }
                    break;
                case 3:
                    if (r < 10) {
                        SetUpBg("night");
                        SetUpRailgun("normal");
                        SetUpRobo("silver");
                    } else if (10 <= r && r < 30) {
                        SetUpBg("night");
                        SetUpRailgun("strong");
                        SetUpRobo("silver");
                    } else if (30 <= r && r < 50) {
                        SetUpBg("daytime");
                        SetUpRailgun("normal");
                        SetUpRobo("silver");
                    } else if (50 <= r && r < 90) {
                        SetUpBg("daytime");
                        SetUpRailgun("strong");
                        SetUpRobo("silver");
                    } else if (90 <= r && r < 100) {
                        SetUpBg("daytime");
                        SetUpRailgun("rainbow");
                        SetUpRobo("silver");
                    }
                    break;
                case 4:
                    if (r < 20) {
                        SetUpBg("night");
                        SetUpRailgun("rainbow");
                        SetUpRobo("silver");
                    } else if (20 <= r && r < 60) {
                        SetUpBg("daytime");
                        SetUpRailgun("strong");
                        SetUpRobo("silver");
                    } else if (60 <= r && r < 100) {
                        SetUpBg("daytime");
                        SetUpRailgun("rainbow");
                        SetUpRobo("silver");
                    }
                    break;
                case 5:
                    // Two adjacent ranges here both give daytime, strong railgun and gold robot,
                    // 30 percent in total. Rarity 5 always gets the gold robot.
                    if (r < 10) {
                        SetUpBg("night");
                        SetUpRailgun("rainbow");
                        SetUpRobo("gold");
                    } else if (10 <= r && r < 20) {
                        SetUpBg("daytime");
                        SetUpRailgun("strong");
                        SetUpRobo("gold");
                    } else if (20 <= r && r < 40) {
                        SetUpBg("daytime");
                        SetUpRailgun("strong");
                        SetUpRobo("gold");
                    } else if (40 <= r && r < 100) {
                        SetUpBg("daytime");
                        SetUpRailgun("rainbow");
                        SetUpRobo("gold");
                    }
                    break;
                default:
                    SetUpBg("night");
                    SetUpRailgun("normal");
                    SetUpRobo("white");
                    break;
            }
        }
    }

    private void SetUpRailgun(String type) {
        // Callers in this class pass only normal, strong or rainbow. Each maps to a line and tip
        // object named railgun_n, railgun_s or railgun_r.
        if (type.equals("normal")) {
            railgunLine = (Static2DObject) getStoredObject("railgun_n_l");
            railgunTop = (Static2DObject) getStoredObject("railgun_n_t");
        } else if (type.equals("strong")) {
            railgunLine = (Static2DObject) getStoredObject("railgun_s_l");
            railgunTop = (Static2DObject) getStoredObject("railgun_s_t");
        } else if (type.equals("rainbow")) {
            railgunLine = (Static2DObject) getStoredObject("railgun_r_l");
            railgunTop = (Static2DObject) getStoredObject("railgun_r_t");
        }
        // Both beam parts are drawn with additive blending.
        railgunLine.SetRenderModeAdditional(true);
        railgunTop.SetRenderModeAdditional(true);
    }

    private void SetUpBg(String time) {
        // Activates the chosen background and hides the other one. The speed-line object is the
        // same in both cases.
        if (time.equals("daytime")) {
            bg = (Static2DObject) getStoredObject("bg");
            effectLine = (EffectiveLineEffect) getStoredObject("effective_line");
            Object2D.SetActive("bg2", false);
        } else if (time.equals("night")) {
            bg = (Static2DObject) getStoredObject("bg2");
            effectLine = (EffectiveLineEffect) getStoredObject("effective_line");
            Object2D.SetActive("bg", false);
        }
        bg.SetActive(true);
    }

    private void SetUpRobo(String type) {
        // Only selects the robot. roboAnimation activates it, and InitializeObject has hidden all
        // three before the selection is used.
        if (type.equals("white")) {
            robo = (Static2DObject) getStoredObject("robo");
        } else if (type.equals("silver")) {
            robo = (Static2DObject) getStoredObject("robo_rare");
        } else if (type.equals("gold")) {
            robo = (Static2DObject) getStoredObject("robo_s_rare");
        }
    }

    @Override
    public void InitializeObject() {
        // Raised to full alpha on every call, even before initialization completes. tapAnimation
        // hides it again at frame 5 of slide 0.
        flashObject.SetActive(true);
        flashObject.SetColorAlpha(1.0f);
        super.InitializeObject();
        if (this.IsInitialized()) {
            // Runs first because later steps read bg, effectLine, railgunLine and railgunTop,
            // which it assigns.
            SetUpReritySymbol();
            changeActiveCardObject(false);
            App.GetState().setAllowReentrant(false);
            for (int i = 1 ; i <= 2 ; i++) {
                // Resets both cut-in copies and both mikoto copies. Moving bg inside the loop just
                // repeats the same assignment.
                getStoredObjectWithCurSlide("cutin", i).SetPos(defpos);
                getStoredObjectWithCurSlide("cutin", i).SetScale(
                        Vector2.E);
                getStoredObjectWithCurSlide("cutin", i).SetColorAlpha(1.0f);
                bg.SetPos(defBgPos);
                getStoredObjectWithCurSlide("mikoto", i).SetPos(defCharaPos);
            }
            MypageHeader.ShowHeader(false);
            MyPageFooter.ShowFooter(false);
            getStoredObject("cutin1").SetActive(false);
            getStoredObject("cutin2").SetActive(false);

            // Returns every card particle to its reset state so none of the previous run remains.
            for (final CommonParticle par: particles) {
                par.reset();
            }
            // With an interval of 0, the counter test passes on every card-slide frame, so
            // particles launch each frame until SetUpEffects sets the rarity interval at frame 5.
            parInterval = 0;
            parIntervalCounter = 2;

            ChangeVoice();

            // All three robot variants are reset, since any of them may have been moved and
            // rotated by roboAnimation in an earlier run.
            getStoredObject("robo").SetActive(false);
            getStoredObject("robo").SetPos(defRoboPos);
            getStoredObject("robo").SetRot(defRoboRot);
            getStoredObject("robo_rare").SetActive(false);
            getStoredObject("robo_rare").SetPos(defRoboPos);
            getStoredObject("robo_rare").SetRot(defRoboRot);
            getStoredObject("robo_s_rare").SetActive(false);
            getStoredObject("robo_s_rare").SetPos(defRoboPos);
            getStoredObject("robo_s_rare").SetRot(defRoboRot);
            
            getStoredObject("robo_eye").SetActive(false);
            getStoredObject("robo_eye").SetPos(defRoboEyePos);
            getStoredObject("robo_eye").SetColorAlpha(1.0f);

            // Hides every expectation character and moves it back. ExpectationsAnimation shows at
            // most one of them, chosen by element.
            getStoredObject("misaka").SetActive(false);
            getStoredObject("kuroko").SetActive(false);
            getStoredObject("saten").SetActive(false);
            getStoredObject("uiharu").SetActive(false);
            getStoredObject("utidome").SetActive(false);
            getStoredObject("touma").SetActive(false);
            
            getStoredObject("misaka").SetPos(defExpectionPos);
            getStoredObject("kuroko").SetPos(defExpectionPos);
            getStoredObject("saten").SetPos(defExpectionPos);
            getStoredObject("uiharu").SetPos(defExpectionPos);
            getStoredObject("utidome").SetPos(defExpectionPos);
            getStoredObject("touma").SetPos(defExpectionPos);

            getStoredObject("shock_wave").SetColorAlpha(0.8f);
            getStoredObject("shock_wave").SetScale(Vector2.E);
            getStoredObject("shock_wave").SetActive(false);

            getStoredObject("please_touch").SetPos(defPleaseTouchPos);
            getStoredObject("skip").SetActive(false);

            // Darkening backdrop behind the cards. It is shown at frame 1 of the card slide.
            darkObjectBG = (Static2DObject)getStoredObject("grd_dark");
            darkObjectBG.SetActive(false);
            darkObjectBG.SetPriority(10);
            this.darkObject.SetActive(false);

            if (character != null) {
                character.SetActive(false);
            }

            // Rewinds the shared mikoto sprite so the cut-in starts from its first frame.
            mikotoSprite.SetAnimationFrame(0);
            mikotoSprite.Stop();
            Object2D.SetActive("railgun_s_l", false);
            Object2D.SetActive("railgun_s_t", false);
            Object2D.SetActive("railgun_n_l", false);
            Object2D.SetActive("railgun_n_t", false);
            Object2D.SetActive("railgun_r_l", false);
            Object2D.SetActive("railgun_r_t", false);

            Vector2 mikotoSize = getStoredObject("mikoto2").GetSize();
            float railgunPosX = 0f, railgunPosY = 0f;
            // Picks the beam's offset by variant: normal (40, 10), strong (40, 30), rainbow (40,
            // 100).
            if (railgunLine.getName().equals("railgun_n_l")) {
                railgunPosX = 40f;
                railgunPosY = 10f;
            } else if (railgunLine.getName().equals("railgun_s_l")) {
                railgunPosX = 40f;
                railgunPosY = 30f;
            } else {
                railgunPosX = 40f;
                railgunPosY = 100f;
            }
            // The beam starts right of the character and half its height up, less the variant's y
            // offset. For example, with a mikoto size of (200, 300) and the normal variant, pos =
            // defCharaPos + (240, 140).
            Vector2 pos = new MutableVector2(defCharaPos).Add(
                    mikotoSize.getX() + railgunPosX, mikotoSize
                            .getY() * 0.5f - railgunPosY);
            railgunLine.SetPos(pos);

            // The tip sits on the beam's x and is offset by half the beam's height on y.
            // updateRailgun recomputes this every frame while the beam stretches.
            Vector2 posTop = new MutableVector2(pos).Add(0,
                    railgunLine.GetSize().getY() * 0.5f);
            railgunTop.SetPos(posTop);
            railgunTop.SetActive(false);
            railgunLine.SetActive(false);
            railgunTop.SetColorAlpha(1.0f);
            railgunLine.SetColorAlpha(1.0f);
            charaIsDamegaMotion = false;

            level5AnimIndex = 0;
            int sub = 0;
            // sub is the pair number. targetIndex runs 0, 2, …, 10 and covers both entries of all
            // six pairs, undoing the moves made by SetUpLevel5Animation.
            for(int targetIndex = 0;targetIndex<12;targetIndex+=2)
            {
                level5PctTexts.get(targetIndex).SetPos(level5textPoses.get(sub));
                level5PctTexts.get(targetIndex+1).SetPos(level5textPoses.get(sub));
                sub ++;
            }

            effectLine.SetActive(false);
            showThunder(false);
            // Robot particles are reset and also hidden, because roboAnimation activates all of
            // them for the burst.
            for (final CommonParticle par: roboParticles) {
                par.reset();
                par.SetActive(false);
            }
            // When the slideshow finishes during the tutorial, control moves to the Tutorial
            // state; outside the tutorial the callback does nothing.
            setOnFinish(new Action.A0() {
                @Override
                public void Exec() {
                    boolean tutorial = User.GetCurrentUser().isTutorial();
                    if(tutorial){
                        App.SetState("Tutorial", "tutorialScene2_set", null);
                    }
                }
            });
        }
    }

    @Override
    public void Update() {
        // Nothing advances until the slideshow is initialized. Slide indexes other than 0, 1 and 2
        // do nothing.
        if (this.IsInitialized()) {
            super.Update();
            switch (curSlide) {
                case 0:
                    tapAnimation();
                    break;
                case 1:
                    gachaAnimation();
                    break;
                case 2:
                    cardAnimation();
                    break;
                default:
            }
        }
    }

    private void tapAnimation() {
        // Moves from the opening flash to the cut-in slide at frame 5 and hides the flash first.
        if(frame==5){
            this.flashObject.SetActive(false);
            nextSlide();
        }
    }

    private void gachaAnimation() {
        // All three run on every frame of slide 1. updateRailgun keeps the tip attached even
        // before the beam is shown.
        setCutinAnimation();
        updateRailgun();
        UpdateEffectiveLines();
    }

    private void UpdateEffectiveLines() {
        // Starts the speed lines on frame 1 and again whenever every line has finished, so they
        // loop for the whole slide.
        if (effectLine.IsAllFinished() || frame == 1) {
            effectLine.StartEffect();
        }
    }

    private void SetUpEffects(int viewCardNum) {

        // Rarities outside 0 to 5 leave parInterval at its previous value.
        switch (rarities[viewCardNum]) {
            case 0:
                parInterval = 4;
                break;
            case 1:
                parInterval = 4;
                break;
            case 2:
                parInterval = 4;
                break;
            case 3:
                parInterval = 3;
                break;
            case 4:
                parInterval = 2;
                break;
            case 5:
                parInterval = 1;
                break;
            default:
                break;
        }

        // Defaults to white at 0.8 alpha. Elements 1 to 5 each have their own tint, for example
        // element 2 gives (0, 0.5, 1, 0.8). Other elements stay white.
        float r = 1.0f;
        float g = 1.0f;
        float b = 1.0f;
        float alpha = 0.8f;
        switch (elements[viewCardNum]) {
            case 1:
                r = 1.0f;
                g = 0.4f;
                b = 0.4f;
                alpha = 0.8f;
                break;
            case 2:
                r = 0.0f;
                g = 0.5f;
                b = 1.0f;
                alpha = 0.8f;
                break;
            case 3:
                r = 0.0f;
                g = 1.0f;
                b = 0.5f;
                alpha = 0.8f;
                break;
            case 4:
                r = 0.55f;
                g = 0.2f;
                b = 0.75f;
                alpha = 0.8f;
                break;
            case 5:
                r = 1.0f;
                g = 1.0f;
                b = 0.6f;
                alpha = 0.8f;
                break;
        }

        LightLineEffect line = (LightLineEffect)getStoredObject("light_line");
        line.SetColorLightLine(new float[] {
                r, g, b, alpha
        });
        line = (LightLineEffect)getStoredObject("light_line");
        // Starts the light lines with the card's rarity, which is also what cardAnimation passes
        // when it restarts them.
        line.StartEffect(rarities[viewCardNum]);
    }

    private void SetTextShineAdditional(final boolean flag) {
        // Sets additive blending for the shine objects lv0shine to lv4shine and lv5shine_0 to
        // lv5shine_5. Missing names return null and are skipped.
        Object2D savedObj;
        for (int i = 0 ; i < 5 ; i++) {
            savedObj = getStoredObject(String.format("lv%dshine", i));
            if (savedObj != null) {
                savedObj.SetRenderModeAdditional(flag);
            }
        }
        for (int i = 0 ; i <= 5 ; i++) {
            savedObj = getStoredObject(String.format("lv5shine_%d", i));
            if (savedObj != null) {
                savedObj.SetRenderModeAdditional(flag);
            }
        }
    }

    private void SetUpLevelText(int viewCardNum) {
        // Hides every level label first, then shows only the current card's label.
        for(int i = 0 ; i < 5 ; i++) {
            Object2D.SetActive(String.format("lv%d",i),false);
            Object2D.SetActive(String.format("lv%dshine",i),false);
        }
        for(int i = 0 ; i < 6 ; i++) {
            Object2D.SetActive(String.format("lv5_%d",i),false);
            Object2D.SetActive(String.format("lv5shine_%d",i),false);
        }
        int rarity = rarities[viewCardNum];

        // For a single rarity-5 draw, nothing is shown here; the six lv5 pairs are revealed one by
        // one by SetUpLevel5Animation. For example, rarity 3 in a ten-card draw shows lv3 and
        // lv3shine, while rarity 5 in that draw shows all six pairs at once.
        if(!(rarity==5&&gachaCount==1)){
            if(rarity!=5){
                Object2D.SetActive(String.format("lv%d",rarity),true);
                Object2D.SetActive(String.format("lv%dshine",rarity),true);
            }else{
                for(int i = 0 ; i <= 5 ; i++){
                    Object2D.SetActive(String.format("lv5_%d",i),true);
                    Object2D.SetActive(String.format("lv5shine_%d",i),true);
                }
            }
        }
    }

    private void SetUpLevel5Animation() {
        // Both objects of the pair share one animation: they scale from 3 to 1 while moving from
        // 100 less on y back to their resting position over 10 frames. The caller keeps
        // level5AnimIndex below 12, so index + 1 is always valid.
        final MutableVector2 pos = new MutableVector2(level5PctTexts.get(level5AnimIndex).GetPos());
        final MutableVector2 dept = new MutableVector2(pos.x,pos.y-100);

        Animation anim = new Scale(3, 1, 10);
        anim = Animation.Merge(anim, new Move(dept, pos, 10));
        anim.setEase(Animation.EASING.EASE_OUT4);
        level5PctTexts.get(level5AnimIndex).SetActive(true);
        level5PctTexts.get(level5AnimIndex+1).SetActive(true);
        level5PctTexts.get(level5AnimIndex).SetAnimation(anim);
        level5PctTexts.get(level5AnimIndex+1).SetAnimation(anim);
        level5AnimIndex+=2;
    }

    private void cardAnimation() {
        // On the first card-slide frame, starts the character's idle loop (sprite frames 0 to 2),
        // dims the background to 0.9 alpha and hides the railgun left over from slide 1.
        if(frame==1){
            if (charaSprite != null) {
                charaSprite.Start(new int[] {
                        0, 1, 2
                }, new int[] {
                        10, 10, 10
                }, true);
            }
            darkObjectBG.SetActive(true);
            darkObjectBG.SetColorAlpha(0.9f);
            railgunLine.SetActive(false);
            railgunTop.SetActive(false);
        }
        // Frame 5 reveals the first card: a 7-frame flash fade, the level label, effects and name,
        // then the card itself.
        if (frame == 5) {
            flashObject.SetActive(true);
            Animation anim = new FadeAlpha(1,0,7);
            anim.setOnFinish(new Action.A0() {
                @Override
                public void Exec() {
                    flashObject.SetActive(false);
                }
            });
            flashObject.SetAnimation(anim);

            // A single draw slides please_touch 280 left over 30 frames right away; a multi-card
            // draw shows the skip button while cards are still coming.
            if(gachaCount==1){
                final Animation animPleaseTouch = new Move(defPleaseTouchPos,
                        new MutableVector2(defPleaseTouchPos.x-280,defPleaseTouchPos.y), 30);
                getStoredObject("please_touch").SetAnimation(animPleaseTouch);
            }else{
                getStoredObject("skip").SetActive(true);
            }
            // These read rarities[viewCardCount] before showCardObject advances the index, so
            // label, effects and card all refer to the same card.
            SetUpLevelText(viewCardCount);
            SetUpEffects(viewCardCount);

            Text.SetText("name", cardInfos.get(viewCardCount).getCardName());
            showCardObject();
            if(gachaCount==1){
                this.character.SetActive(true);
            }
        }
        // Reveals one lv5 pair every 7 frames after frame 15, that is at frames 21, 28, 35, 42, 49
        // and 56, until all six are out. maxRarity equals the single card's rarity here because
        // gachaCount is 1.
        if(frame > 15 && frame % 7 == 0 && maxRarity ==5 && level5AnimIndex < 12 && gachaCount==1) {
            SetUpLevel5Animation();
        }

        LightLineEffect lineEffect = (LightLineEffect)getStoredObject("light_line");

        if(lineEffect != null && frame > 5) {
            if(lineEffect.IsAllFinished()) {
                // For gachaId 1 and 2, showCardObject has already advanced viewCardCount, so the
                // card on screen is at viewCardCount − 1, clamped to 0. Other ids never advance
                // it, so viewCardCount is used directly.
                if(gachaId == 1 || gachaId == 2){
                    int lightLineIndex = viewCardCount-1;
                    if(lightLineIndex<0) lightLineIndex=0;
                    lineEffect.StartEffect(rarities[lightLineIndex]);
                }else{
                    int lightLineIndex = viewCardCount;
                    if(lightLineIndex<0) lightLineIndex=0;
                    lineEffect.StartEffect(rarities[lightLineIndex]);
                }
            }
        }

        if (charaSprite != null) {
            // Every 60 frames, unless a hit motion is playing, the character plays sprite frames 5
            // to 7 once and then its callback restarts the idle loop.
            if (frame % 60==0) {
                if (!charaIsDamegaMotion) {
                    // Copied into a final local so the anonymous callback can restart the same
                    // sprite.
                    final SpriteAnimation blockCharaSprite = charaSprite;
                    charaSprite.setOnFinish(new Action.A0() {
                        public void Exec() {
                            blockCharaSprite.Start(new int[] {
                                    0, 1, 2
                            }, new int[] {
                                    10, 10, 10
                            }, true);
                        }
                    });
                    charaSprite.Start(new int[] {
                            5, 6, 7
                    }, new int[] {
                            5, 6, 7
                    }, false);
                }
            }
        }

        if (frame % 30 == 0) {
            // In a multi-card draw, a new card appears every 30 frames. With 10 cards, frame 5
            // shows card 0 and frames 30 to 270 show cards 1 to 9, after which viewCardCount is 10
            // and no more cards are shown.
            if (viewCardCount < gachaCount&&gachaCount!=1) {
                ((LightLineEffect)getStoredObject("light_line")).AllHide();
                SetUpLevelText(viewCardCount);
                SetUpEffects(viewCardCount);
                Text.SetText("name", cardInfos.get(viewCardCount).getCardName());
                showCardObject();
                
                // Runs once, after the last card has been shown. The x check means please_touch
                // has not yet been moved, so a second call cannot restart its slide.
                if(viewCardCount==gachaCount && getStoredObject("please_touch").GetPos().getX()==defPleaseTouchPos.x) {
                    getStoredObject("skip").SetActive(false);
                    final Animation animPleaseTouch = new Move(defPleaseTouchPos,
                            new MutableVector2(defPleaseTouchPos.x-280,defPleaseTouchPos.y), 30);
                    getStoredObject("please_touch").SetAnimation(animPleaseTouch);
                }
            }
        }

        final UserOperations operator = App.GetActivity().getUserOperations();
        // A tap either hits the character or advances. Without a tap, the frame is spent launching
        // particles instead.
        if (operator.isTapTrigger()) {
            if(charaSprite!=null){
                // A tap inside the visible character plays hit frames 16 and 17 and a hit sound.
                // The callback resumes the idle loop and clears the flag so break motions can
                // return.
                if(character.IsContain(operator.getLastPos())&&character.IsActive()){
                    final SpriteAnimation blockCharaSprite = this.charaSprite;
                    charaSprite.setOnFinish(new Action.A0() {
                        public void Exec() {
                            blockCharaSprite.Start(new int[] {
                                    0, 1, 2
                            }, new int[] {
                                    10, 10, 10
                            }, true);
                            charaIsDamegaMotion = false;
                        }
                    });
                    charaSprite.Start(new int[] {
                            16, 17
                    }, new int[] {
                            5, 10
                    }, false);
                    charaIsDamegaMotion = true;
                    SoundManager.getInstance().playSE(R.raw.se16_attack01_dageki);
                    
                }else{
                    // Leaving the card: particles and light lines are cleared, the nonce is zeroed
                    // so the next load draws a fresh one, and the tap is consumed.
                    HideParticle();
                    ((LightLineEffect)getStoredObject("light_line")).AllHide();
                    nonce = 0;
                    operator.resetTapTrigger();
                    nextSlide();
                    // Partway through a multi-card reveal, one nextSlide is followed by jumping
                    // viewCardCount to gachaCount. Otherwise nextSlide is called twice and the
                    // count restarts at 0.
                    if (viewCardCount < gachaCount&&viewCardCount>0) {
                        viewCardCount = gachaCount;
                    } else {
                        nextSlide();
                        viewCardCount = 0;
                    }
                }
            }else{
                HideParticle();
                ((LightLineEffect)getStoredObject("light_line")).AllHide();
                nonce = 0;
                operator.resetTapTrigger();
                nextSlide();
                if (viewCardCount < gachaCount&&viewCardCount>0) {
                    viewCardCount = gachaCount;
                } else {
                    nextSlide();
                    viewCardCount = 0;
                }
            }
        } else {
            parIntervalCounter++;
            // Starts at most one particle per frame. For rarity 4 (interval 2), a particle starts
            // on every second frame while a stopped one is available.
            if (parIntervalCounter >= parInterval) {
                for (final CommonParticle par: particles) {
                    if (par.IsStoped()) {
                        par.start();
                        parIntervalCounter = 0;
                        break;
                    }
                }
            }
        }
    }

    private void HideParticle() {
        // Only particles still running are reset; stopped ones are already in their idle state.
        for(final CommonParticle par: particles) {
            if( par.IsStoped() == false ){
                par.reset();
            }
        }
    }
    private void HideRoboParticle() {
        for(final CommonParticle par: roboParticles) {
            if( par.IsStoped() == false ){
                par.reset();
            }
        }
    }
    private void SetColorParticle(float[] col) {
        // col has to hold at least four values: red, green, blue and alpha.
        for(final CommonParticle par: particles) {
            par.SetColorRGBA(col[0], col[1], col[2], col[3]);
        }
    }
    /**
     * Besides returning the texture names, it stores the card list and fills rarities, elements,
     * maxRarity and element. For rarities [3, 5, 5] with elements [1, 2, 4], the result is
     * maxRarity 5 and element 4.
     */
    private String[] mainTextureName(List<CardInfo> cardInfo){
        List<String> mainTextureName;
        mainTextureName = new ArrayList<String>();
        
        this.cardInfos = cardInfo;
        // Fixed at ten entries, and the loop reads gachaCount entries from the list, so gachaCount
        // above ten or above the list size would index past the end.
        rarities = new int[10];
        elements = new int[10];

        CardInfo[] ci = this.cardInfos.toArray(new CardInfo[cardInfos.size()]);
        for(int i =0;i<gachaCount;i++){
            mainTextureName.add(ci[i].getMainTextureName());
            if(gachaCount==1)
                mainTextureName.add(String.format(Locale.US, "chara/%d.png",ci[i].getCardMasterId()));
            rarities[i]=ci[i].getRarity();
            elements[i]=ci[i].getElement();
            // Uses >= so a tie moves element to the later card, and maxRarity only grows from the
            // 0 the loader sets.
            if(ci[i].getRarity()>=maxRarity) {
                maxRarity = ci[i].getRarity();
                this.element=ci[i].getElement();
            }
        }
        return mainTextureName.toArray(new String[mainTextureName.size()]);
    }

    private void setTexture() {
        // Runs after LoadTextures has finished loading gachaCard_set, so each part looked up here
        // is expected to exist in it.
        TextureInfo texture = TextureManager.getInstance().getTexture("gachaCard_set");
        CardInfo[] ci = this.cardInfos.toArray(new CardInfo[cardInfos.size()]);
        TexturePart cardTexture,characterTexture;
        for(int i = 0;i<gachaCount;i++) {
            try {
                cardTexture = texture.getTexturePart(ci[i].getMainTextureName());
                // Card objects are numbered from 1, so card i uses cardObject(i + 1). They stay
                // hidden until showCardObject activates them.
                getStoredObject(String.format("cardObject%d",i+1)).SetTextureWithNewSprite(cardTexture);
                getStoredObject(String.format("cardObject%d",i+1)).SetActive(false);

                if(gachaCount==1) {
                    Vector2 CARD_POS = new ReadOnlyVector2(80, 280);
                    Vector2 CARD_SIZE = new ReadOnlyVector2(480, 600);
                    Vector2 CHARA_SIZE = new ReadOnlyVector2(153, 263);
                    float posx = 40 + CHARA_SIZE.getX() * 0.5f;
                    float posy = CARD_POS.getY() + CARD_SIZE.getY() - CHARA_SIZE.getY() * 0.5f;
                    Vector2 pos = new ReadOnlyVector2(posx, posy);
                    
                    characterTexture = texture.getTexturePart(String.format(Locale.US, "chara/%d.png",ci[i].getCardMasterId()));
                    // The 20 by 1 grid covers every sprite frame this class plays on the
                    // character: 0 to 2 for idle, 5 to 7 for the break motion and 16 and 17 for
                    // the hit.
                    charaSprite = new SpriteAnimation(characterTexture, pos, CHARA_SIZE, Vector2.E, 0, true,
                            new ReadOnlyVector2(20 , 1), 0);
                    
                    this.character.SetSprite(charaSprite);
                    this.character.SetActive(false);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private LoadOnceFromApi<List<CardInfo>> gachaAnim = new LoadOnceFromApi<List<CardInfo>>(){
        @Override
        protected void loader(GameApi api) {
            // initializer parameter is "gachaId|gachaCount"
            final String[] args = ((String)getInitializerParam()).split("\\|");
            // For example, "2|10" gives gachaId 2 and gachaCount 10.
            gachaId = Integer.parseInt(args[0]);
            gachaCount = Integer.parseInt(args[1]);
            // These are reset before mainTextureName runs, because it only raises maxRarity and
            // overwrites element.
            maxRarity = 0;
            element = 0;
            viewCardCount = 0;
            level5AnimIndex = 0;
            // A zero nonce gets a fresh random value; a nonzero one is reused, so a load that runs
            // again without a tap on the card slide sends the same nonce.
            if(nonce == 0){
                nonce = new Random().nextLong();
            }
            try {
                List<CardInfo> cardInfo = api.Gacha(gachaId, gachaCount, nonce);
                // mainTextureName runs here while the message is built and replaces cardInfos, so
                // setGachaResult on the next lines receives the new list.
                final TextureMessage textureMessage = new TextureMessage("gachaCard_set", mainTextureName(cardInfo));
                final State curState = GachaAnimNew.this.state;
                // If the owning state is not a Gacha page, no textures are loaded and setResult is
                // never called.
                if(curState instanceof Gacha) {
                    ((Gacha)curState).setGachaResult(cardInfos);
                    final TextureManager texMgr = TextureManager.getInstance();
                    // Removes the previous draw's card textures before loading this draw's set
                    // under the same name.
                    texMgr.DeleteTexture("gachaCard_set");
                    texMgr.LoadTextures(new Action.A0() {
                        @Override
                        public void Exec() {
                            // setTexture runs before setResult, so the card objects and the
                            // character sprite already have their textures when the result is
                            // delivered.
                            setTexture();
                            setResult(cardInfos);
                        }
                    }, textureMessage);
                }
            } catch (ApiException e) {
                // API and game errors are only printed; setResult is not called for that load.
                e.printStackTrace();
            } catch (GameException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void RequireReinitializeObject(Object param) {
        if (param != null) {
            // Remembers the last non-null parameter; a null parameter leaves the previous value in
            // place.
            _initParam = param;
        }
        super.RequireReinitializeObject(param);
        // Deletes the current objects after the base class records the request.
        DeleteObject();
    }

    private void showCardObject() {
        // gachaId 1 and 2 step through cards one at a time. Ids 3 and 4 always show cardObject1.
        // Other ids show nothing.
        switch (this.gachaId) {
            case 1 :
                // Skips a new flash while one is still animating. The flash holds for 5 frames,
                // fades over 5 and then hides itself.
                if (!flashObject.IsAnimation()) {
                    flashObject.SetActive(true);
                    flashObject.SetColorAlpha(1.0f);
                    Animation anim = Animation.Join(new Sleep(5), new FadeAlpha(1f, 0f, 5));
                    anim.setOnFinish(new Action.A0() {
                        public void Exec() {
                            flashObject.SetActive(false);
                        }
                    });
                    flashObject.SetAnimation(anim);
                }
                // Plays the rarity sound, shows the card at the current index and only then
                // advances the index, because setViewCardObject reads viewCardCount.
                if (viewCardCount == 0 || viewCardCount < gachaCount) {
                    playSEwithRarity(rarities[viewCardCount]);
                    setViewCardObject();
                    viewCardCount++;
                }
                break;
            case 2 :
                if (!flashObject.IsAnimation()) {
                    flashObject.SetActive(true);
                    flashObject.SetColorAlpha(1.0f);
                    Animation anim = Animation.Join(new Sleep(5), new FadeAlpha(1f, 0f, 5));
                    anim.setOnFinish(new Action.A0() {
                        public void Exec() {
                            flashObject.SetActive(false);
                        }
                    });
                    flashObject.SetAnimation(anim);
                }
                if (viewCardCount == 0 || viewCardCount < gachaCount) {
                    playSEwithRarity(rarities[viewCardCount]);
                    setViewCardObject();
                    viewCardCount++;
                }
                break;
            case 3 :
                // The count is not advanced here, which is why cardAnimation restarts the light
                // lines with viewCardCount itself for these ids.
                Object2D.SetActive("cardObject1",true);
                playSEwithRarity(rarities[viewCardCount]);
                break;
            case 4 :
                Object2D.SetActive("cardObject1",true);
                playSEwithRarity(rarities[viewCardCount]);
                break;
        }
    }

    private void showThunder(boolean visible) {
        // Toggles thunder1, thunder2 and thunder3 together.
        for (int i = 1; i <= 3; i++) {
            getStoredObject(String.format("thunder%d", i)).SetActive(visible);
        }
    }

    private void setCutinAnimation() {
        // Starts the cut-in chain at frame 5 of slide 1. Each stage's finish callback starts the
        // next stage, and the last one runs cameraSlide.
        if (frame == 5) {
            mikotoSprite.setOnFinish(new Action.A0() {
                public void Exec() {
                    SoundManager.getInstance().playSE(voiceId);
                    showThunder(true);
                    // On slide 1, curSlide + 1 is 2, so this works on cutin2 and grayout2.
                    getStoredObjectWithCurSlide("cutin", curSlide + 1).SetActive(true);
                    getStoredObjectWithCurSlide("grayout", curSlide + 1).SetActive(true);
                    final MutableVector2 pos = new MutableVector2(getStoredObjectWithCurSlide("cutin", curSlide + 1)
                            .GetPos());
                    final MutableVector2 size = new MutableVector2(getStoredObjectWithCurSlide("cutin", curSlide + 1)
                            .GetSize());
                    // The cut-in enters from two of its widths to the left while fading in over 3
                    // frames. For example, x = 100 with width 300 starts at −500.
                    final Animation merge = Animation.Merge(new FadeAlpha(0, 1, 3), new Move(new MutableVector2(
                            pos.x - size.x * 2, pos.y), pos, 3));
                    final Animation merge2 = Animation.Merge(new FadeAlpha(1, 0, 20), new Scale(1, 1.3f, 20));
                    // Slides in, holds for 40, then fades out while growing to 1.3 over 20, for 63
                    // frames in all.
                    final Animation anim = Animation.Join(merge, new Sleep(40), merge2);
                    anim.setOnFinish(new Action.A0() {
                        public void Exec() {
                            // Only when the cut-in has finished does mikoto play frames 4 to 7.
                            // Its finish clears the thunder and starts the camera pan.
                            mikotoSprite.setOnFinish(new Action.A0() {
                                public void Exec() {
                                    showThunder(false);
                                    cameraSlide();
                                }
                            });
                            mikotoSprite.Start(new int[] {
                                    4, 5, 6, 7
                            }, new int[] {
                                    3, 3, 4, 5
                            }, false);

                        }
                    });

                    getStoredObjectWithCurSlide("cutin", curSlide + 1).SetAnimation(anim);
                    // Dims to 0.5 over 5 frames, holds 17, then clears over 40, which is 62
                    // frames, close to the cut-in's 63.
                    final Animation grayfade = Animation.Join(new FadeAlpha(0, 0.5f, 5), new Sleep(17), new FadeAlpha(
                            0.5f, 0, 40));
                    getStoredObjectWithCurSlide("grayout", curSlide + 1).SetAnimation(grayfade);
                }
            });

            // First stage: frames 0 to 3 play once, and their finish shows the cut-in and plays
            // the chosen voice.
            mikotoSprite.Start(new int[] {
                    0, 1, 2, 3
            }, new int[] {
                    4, 4, 4, 3
            }, false);
        }
    }

    private void cameraSlide() {
        // Each of these starts its own animation in the same frame. The 20-frame pans share the
        // same x target so the scene moves as one.
        bgAnimation();
        railgunAnimation();
        mikotoAnimation();
        roboAnimation();
        ExpectationsAnimation();
        effectLine.SetActive(true);
    }

    private void bgAnimation() {
        final MutableVector2 pos = new MutableVector2(this.bg.GetPos());
        final MutableVector2 size = new MutableVector2(this.bg.GetSize());
        // The target x is −(width − 640), so the background's right edge meets the 640-wide
        // screen. A 1280-wide background pans from x = 0 to −640 with y unchanged.
        final Vector2 len = new ReadOnlyVector2(-(size.x-640), pos.y);

        final Animation anim = new Move(new MutableVector2(0, pos.y), len, 20);
        // The speed lines stop when the pan ends.
        anim.setOnFinish(new Action.A0() {
            public void Exec() {
                effectLine.SetActive(false);
            }
        });
        this.bg.SetAnimation(anim);
    }

    private void railgunAnimation() {
        final MutableVector2 pos = new MutableVector2(railgunLine.GetPos());
        final MutableVector2 size = new MutableVector2(this.bg.GetSize());
        final MutableVector2 len = new MutableVector2(-(size.x-640), pos.y);

        // Stretches the beam 2000 times on x while it moves with the pan, using the background's
        // width for the same target as bgAnimation.
        Animation anim = new Scale(new MutableVector2(1, 1), new MutableVector2(2000, 1), 20);
        anim = Animation.Merge(anim, new Move(pos, len, 20));
        anim.setOnFinish(new Action.A0() {
            public void Exec() {
                // One fade instance is shared by the beam and the tip, so both fade out over the
                // same 15 frames.
                final Animation anim = new FadeAlpha(1, 0, 15);
                railgunLine.SetAnimation(anim);
                railgunTop.SetAnimation(anim);
            }
        });
        setRailgunAnimation(anim);
        railgunLine.SetActive(true);
        railgunTop.SetActive(true);
    }

    private void mikotoAnimation() {
        final MutableVector2 pos = new MutableVector2(getStoredObjectWithCurSlide("mikoto", curSlide + 1).GetPos());
        // Uses the size of the daytime bg object for the target even when the night background is
        // shown.
        final MutableVector2 size = new MutableVector2(this.getStoredObject("bg").GetSize());
        final MutableVector2 len = new MutableVector2(-(size.x-640), pos.y);

        final Animation anim = new Move(pos, len, 20);
        getStoredObjectWithCurSlide("mikoto", curSlide + 1).SetAnimation(anim);
    }

    private Animation MakeRoboAnimation(Vector2 pos ) {
        final float x = pos.getX();
        final float y = pos.getY();

        // Dashes 850 left over 17 frames, pauses, then wobbles around x − 850 with shrinking
        // swings of +45, −40, +35, −30, +25, −20, +15, −10, +10, −5 and +5 before settling, about
        // 50 frames in all. y never changes.
        final Animation anim = Animation.Join(
                new Move(
                        pos,
                        new ReadOnlyVector2( x-850, y ),
                        17
                        ),
                new Sleep(2),
                new Move( new ReadOnlyVector2( x-850, y ), new ReadOnlyVector2( x-805, y ), 1 ),
                new Move( new ReadOnlyVector2( x-805, y ), new ReadOnlyVector2( x-890, y ), 2 ),
                new Move( new ReadOnlyVector2( x-890, y ), new ReadOnlyVector2( x-815, y ), 2 ),
                new Move( new ReadOnlyVector2( x-815, y ), new ReadOnlyVector2( x-880, y ), 2 ),
                new Move( new ReadOnlyVector2( x-880, y ), new ReadOnlyVector2( x-825, y ), 2 ),
                new Move( new ReadOnlyVector2( x-825, y ), new ReadOnlyVector2( x-870, y ), 2 ),
                new Move( new ReadOnlyVector2( x-870, y ), new ReadOnlyVector2( x-835, y ), 3 ),
                new Move( new ReadOnlyVector2( x-835, y ), new ReadOnlyVector2( x-860, y ), 3 ),
                new Move( new ReadOnlyVector2( x-860, y ), new ReadOnlyVector2( x-840, y ), 3 ),
                new Move( new ReadOnlyVector2( x-840, y ), new ReadOnlyVector2( x-855, y ), 3 ),
                new Move( new ReadOnlyVector2( x-855, y ), new ReadOnlyVector2( x-845, y ), 3 ),
                new Move( new ReadOnlyVector2( x-845, y ), new ReadOnlyVector2( x-850, y ), 3 ),
                new Sleep(2)
                );
        return anim;
    }

    private void roboAnimation() {
        final MutableVector2 pos = new MutableVector2(robo.GetPos());
        // Robot and eye get separate animation instances built from their own start points, so
        // both follow the same path and stay aligned.
        Animation anim = MakeRoboAnimation(pos);
        final MutableVector2 posEye = new MutableVector2(getStoredObject("robo_eye").GetPos());
        Animation animEye = MakeRoboAnimation(posEye);

        anim.setOnFinish(new Action.A0() {

            @Override
            public void Exec() {
                // When the dash ends: white flash, eye fade, explosion sound, shock wave, particle
                // burst and a tilt of the robot.
                flashObject.SetActive(true);
                Animation fadeEye = new FadeAlpha(1, 0, 10);
                getStoredObject("robo_eye").SetAnimation(fadeEye);

                // The flash fades in over 10 frames and holds 27. Its finish moves to the card
                // slide, so the impact effects play under the whitening screen.
                Animation anim = Animation.Join(new FadeAlpha(0, 1, 10), new Sleep(27));

                anim.setOnFinish(new Action.A0() {
                    @Override
                    public void Exec() {
                        nextSlide();
                    }
                });

                SoundManager.getInstance().playSE(R.raw.se41_skill_explosion);
                final Static2DObject shock = (Static2DObject)getStoredObject("shock_wave");
                final MutableVector2 shockPos = new MutableVector2(robo.GetPos());
                shock.SetRenderModeAdditional(true);
                shock.SetActive(true);
                shock.SetColorAlpha(0.5f);
                shock.SetPos(shockPos);
                // The shock wave grows from 1 to 15 times over 10 frames, centred on the robot's
                // position at the end of its dash.
                shock.SetAnimation(new Scale(1, 15, 10));

                for (final CommonParticle par: roboParticles) {
                    par.SetActive(true);
                    par.SetColorRGBA(1.0f, 1.0f, 0.7f, 0.7f);
                    // Angle is 0.00 to 6.13 radians in hundredths and distance is 1500 to 3999.
                    // Each particle flies from the shock wave centre to the point that far along
                    // that angle, for example angle 0 and distance 2000 gives (x + 2000, y).
                    final float randRot = new Random().nextInt(614) / 100.0f;
                    float randRen = new Random().nextInt(2500) + 1500;
                    float destX = (float)Math.cos(randRot)*(randRen)+shockPos.x;
                    float destY = (float)Math.sin(randRot)*(randRen)+shockPos.y;
                    
                    par.startRadiate(shockPos, new MutableVector2(destX, destY));
                }
                flashObject.SetAnimation(anim);

                final int ROT_FRAME = 11;
                // The robot tilts from 0 to 0.8 while dropping 20 on y over 11 frames.
                Animation roboRot = Animation.Merge(new Rotation(0, 0.8f,
                        ROT_FRAME), new Move(new MutableVector2(robo.GetPos()), new MutableVector2(robo
                        .GetPos().getX(), robo.GetPos().getY() + 20), ROT_FRAME));
                robo.SetAnimation(roboRot);
            }
        });
        robo.SetActive(true);
        robo.SetAnimation(anim);
        getStoredObject("robo_eye").SetActive(true);
        getStoredObject("robo_eye").SetAnimation(animEye);
    }

    private void ExpectationsAnimation() {
        final Vector2 pos = new ReadOnlyVector2(defExpectionPos);
        // Moves the chosen character from its rest position to x = −240, then waits 30 frames.
        final Vector2 len = new ReadOnlyVector2(-240, pos.getY());

        final Animation anim = Animation.Join(new Move(pos, len, 20), new Sleep(30));
        
        // Element 1 to 5 picks touma, kuroko, saten, utidome or uiharu. Any other element shows no
        // one.
        switch (this.element) {
            case 1:
                getStoredObject("touma").SetActive(true);
                getStoredObject("touma").SetAnimation(anim);
                break;
            case 2:
                getStoredObject("kuroko").SetActive(true);
                getStoredObject("kuroko").SetAnimation(anim);
                break;
            case 3:
                getStoredObject("saten").SetActive(true);
                getStoredObject("saten").SetAnimation(anim);
                break;
            case 4:
                getStoredObject("utidome").SetActive(true);
                getStoredObject("utidome").SetAnimation(anim);
                break;
            case 5:
                getStoredObject("uiharu").SetActive(true);
                getStoredObject("uiharu").SetAnimation(anim);
                break;
            default:
                break;
        }
    }

    private void updateRailgun() {
        // The tip sits at the beam's position plus (scale x × width, 0.5 × height), then 50 left.
        // For example, a beam at (300, 500), size (4, 20) and x scale 100 puts the tip at (650,
        // 510).
        railgunTop.SetPos(new MutableVector2(railgunLine.GetPos())
                .Add((new MutableVector2(railgunLine.GetScale().getX(), 0.5f)).Multiply(railgunLine.GetSize()))
                .Add(-50, 0));
    }

    private void setRailgunAnimation(Animation moveScale) {
        railgunLine.SetAnimation(moveScale);
    }

    //カードオブジェクト

    private void setViewCardObject() {
        // Hides all ten card objects so only the card at the current index is visible.
        changeActiveCardObject(false);
        Object2D.SetActive(String.format("cardObject%d", viewCardCount + 1), true);
    }

    private void changeActiveCardObject(final boolean flag) {
        // Covers cardObject1 through cardObject10.
        for (int i = 0 ; i < 10 ; i++) {
            Object2D.SetActive(String.format("cardObject%d", i + 1), flag);
        }
    }

    public static void setParLayout(final LayoutManager.Layout layout){
        // Has to be called before CreateObject, which passes this layout to every particle it
        // builds.
        GachaAnimNew.parLayout = layout;
    }

    public Object2D getStoredObjectWithCurSlide(String objectName, int slideNum) {
        // Appends the number to the name, so ("cutin", 2) looks up "cutin2".
        return getStoredObject(String.format("%s%d", objectName, slideNum)) ;
    }

    private void playSEwithRarity(int rarity) {
        // Rarity 0 and 1 play the small sound, 2 and 3 the middle one, and 4 and 5 the big one.
        // Other values play nothing.
        switch (rarity) {
            case 0 :
            case 1 :
                SoundManager.getInstance().playSE(R.raw.se61_rare_ff_small);
                break;
            case 2 :
            case 3 :
                SoundManager.getInstance().playSE(R.raw.se62_rare_ff_middle);
                break;
            case 4 :
            case 5 :
                SoundManager.getInstance().playSE(R.raw.se63_rare_ff_big);
                break;
        }
    }

    @Override
    public int getBGM() {
        // The scene always uses the battle music track.
        return R.raw.bgm02_battle;
    }
}
