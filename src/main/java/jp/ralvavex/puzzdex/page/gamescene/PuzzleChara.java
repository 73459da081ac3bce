/*
 * Displays one party character on the puzzle board and tracks its battle numbers. It draws an HP
 * gauge and frame, a special-skill standby icon, a fixed pool of skill-effect sprites, two
 * soul-effect projectiles and a pool of flash sparks. setCharaInfo loads a character, fills the
 * gauge to max HP and swaps in element-specific textures; after that, the gauge's value is the
 * character's current HP, read and written by Damage, RecoveryHp, setHp and getHp. AddAttackPoint
 * adds attack points, counts down to the standby icon and launches a soul effect; when that effect
 * ends it sets flashStartFlag, which Update turns into a short burst of flashes. Multi-shot skill
 * effects are set up by showSkillEffect(EffectMaster, ...) and then emitted by Update one frame at
 * a time, with the callback run after the last one.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Random;

import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.SoulEffect;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardMaster;
import jp.ralvavex.puzzdex.model.CharaInfo;
import jp.ralvavex.puzzdex.model.EffectMaster;
import jp.ralvavex.puzzdex.model.SpecialSkillMaster;
import jp.brilavia.android.Log;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Rotation;
import jp.brilavia.opengl.anim.Scale;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.SpriteAnimation;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.puzzle.Broken;

/**
 * 仲魔・守護者表示
 */
public class PuzzleChara extends Chara {
    /**
     * Running multiplier built by AddAttackPoint and AddNonElementAttackPoint; getAttack
     * multiplies base attack by it, and only ResetAttackPoint sets it back to zero.
     */
    private double attackPoint = 0;

    // スキル行動までのターン数
    private int skillCounter = 1 ; 
    
    // カードスキルによるカードHP割合
    private float deckSkillHpRate = 1.0f;
    
    // 仮HP
    private static LayoutManager.Layout hpBar = new LayoutManager.Layout("", 10,  
            "", "puzzle", "puzzle/bg_gaugemax_friend2.png", 28.0f, -10f, 70.0f, 15.0f, "static",
            null,
            null,
            null);

    /**
     * Indexed by the character's element in setCharaInfo, so the element must be 0 to 5 or the
     * lookup throws.
     */
    private static String[] hpBarFrameNames = {
        "puzzle/gauge_elements02.png",
        "puzzle/gauge_elements03.png",
        "puzzle/gauge_elements01.png",
        "puzzle/gauge_elements06.png",
        "puzzle/gauge_elements04.png",
        "puzzle/gauge_elements05.png"
    };
    /**
     * The default frame texture here is replaced in setCharaInfo by the entry for the character's
     * element.
     */
    private static LayoutManager.Layout hpBarFrame = new LayoutManager.Layout("", 9,  
            "", "puzzle", "puzzle/gauge_elements01.png", -11.0f, -24f, 114.0f, 43f, "static",
            null,
            null,
            null);

    /**
     * setCharaInfo replaces this texture with the standby_motion image for the character's
     * element.
     */
    private static LayoutManager.Layout skillStandBy = new LayoutManager.Layout("", 12,  
        "", "puzzle", "puzzle/standby_motion5.png", -33.0f, -61f, 90.0f, 90f, "static",
        null,
        null,
        null);

    /**
     * Every pooled skill-effect sprite takes its base position and size from this layout; showOnce
     * also adds effectPosAdjust to the position.
     */
    private static LayoutManager.Layout skillEffectLayout = new LayoutManager.Layout("", 3,  
            "", "charaBattle2", "effect/27normalAttack_test.png", 55f, 90.0f, 140f, 180f, "static",
            null,
            null,
            null);
    
    private static LayoutManager.Layout flashLayout = new LayoutManager.Layout("puzzle", 12,  
        "flash", "puzzle", "puzzle/light_cercle02.png", 0f, 0.0f, 256f, 256f, "static",
        "",
        "",
        "");
    /**
     * Not final: SetSoulEffectLayout replaces it. New instances build their soul effects from it,
     * and setCharaInfo re-reads its texture on every call.
     */
    private static LayoutManager.Layout soulEffectLayout = new LayoutManager.Layout("puzzle", 85,  
        "pct_skill", "puzzle", "puzzle/fireball.png", 0f, 0.0f, 89f, 89f, "static",
        "",
        "",
        "");
    
    /**
     * Number of flashes in one burst before flashStartFlag is cleared again.
     */
    private static final int FLASH_FINISH = 2;  // フラッシュ終了
    /**
     * flashTimer starts at this value, so the first flash of a burst fires on the first Update
     * after the flag is set; later flashes come every 4 frames.
     */
    private static final int FLASH_INTERVAL = 4;    // フラッシュ表示のインターバル
    /**
     * Length in frames of each flash's fade, shrink and spin.
     */
    private static final int FLASH_ANIM_FRAME = 11; // フラッシュ表示のフレーム数
    private static final int NUM_FLASH = 10;
    
    /**
     * Size of the skill-effect pool; a request made while all 32 are active shows nothing.
     */
    private static final int NUM_SKILL_EFFECT = 32; // スキルエフェクトの表示数
    
    /**
     * Set by a soul effect's finish callback and cleared by ShowFlash once FLASH_FINISH flashes
     * have started.
     */
    private boolean flashStartFlag = false; // フラッシュ表示開始
    
    // HP表示
    protected final Meter hpBarMeter;
    protected final Static2DObject barFrame;
    
    // スキル表示用
    private ArrayList<Static2DObject> skillEffects;
    /**
     * Hidden until skillCounter reaches zero; resetSkillCounter hides it again.
     */
    private final SkillPic specialSkillStandby;
    /**
     * Two slots; AddAttackPoint takes the first one whose isFlag() is false. If both are busy, no
     * projectile is shown, but the points are still added.
     */
    private SoulEffect[] soulEffects = new SoulEffect [2];
    
    private ArrayList<Static2DObject> flashes;
    private int flashTimer = FLASH_INTERVAL;
    /**
     * Flashes started in the current burst; it is compared with FLASH_FINISH.
     */
    private int flashCount = 0;

    /**
     * Gives each flash a random starting rotation.
     */
    private Random rand;

    // スキルエフェクト
    private boolean skillEffectStartFlag = false;
    /**
     * Frames counted since the last emission of a multi-shot effect.
     */
    private int effectTimer = 0;
    /**
     * Emissions made so far; Update stops once this reaches numDisplayEffect.
     */
    private int effectCounter = 0;
    private int[] displaySequenceEffect;
    private int[] intervalsTexEffect;
    /**
     * Entry i is the wait in frames between emission i+1 and emission i+2, so it needs at least
     * numDisplayEffect-1 entries.
     */
    int[] intervalsDispEffect;
    /**
     * Update calls this without a null check as soon as the last emission starts, not when that
     * sprite finishes. In the multi-shot path the pooled sprites themselves get a null callback.
     */
    private Action.A0 onFinishEffect;
    private boolean isLoopEffect;
    private boolean isBlurEffect;
    private boolean isAdditionalEffect;
    private TexturePart texEffect;
    /**
     * Written by showSkillEffect(EffectMaster, ...) before each effect and read by showOnce. Later
     * emissions of a multi-shot effect therefore use whatever values the most recent call stored.
     */
    private final MutableVector2 effectPosAdjust = new MutableVector2();
    private final MutableVector2 scaleEffect = new MutableVector2();
    /**
     * 1 means a single immediate showOnce; any other value goes through Update. With 0, nothing is
     * emitted and onFinish runs on the next Update.
     */
    int numDisplayEffect;

    // 盤面内のキャラ位置（3以上が上側）
    private final int charaPos;

	/**
	 * pos is kept for getCharaPos. When upper is false, the HP frame, meter and standby icon are
	 * each moved 185 units along y. All effect sprites are created inactive, so only calls to
	 * setCharaInfo or the show methods make them visible.
	 */
	protected PuzzleChara(LayoutManager.Layout layout, LayoutManager.Layout hpBarLayout, boolean upper, int pos)
	        throws FileNotFoundException {
	    super(layout);

	    // キャラの盤面内位置
	    charaPos = pos;

	    // HPバー枠
        barFrame = new Static2DObject(hpBarFrame);
        Add(barFrame);
	    
	    // HPバー
        hpBarMeter = new Meter(hpBarLayout, null, 1.0f);

        // 下側のHPバーの表示位置修正
	    if (!upper) {
	    	// The position is copied into a MutableVector2, shifted and written back; the meter
	    	// and the standby icon below get the same treatment.
	    	MutableVector2 pos1 = new MutableVector2(barFrame.GetPos());
	    	pos1.y += 185;
	    	barFrame.SetPos(pos1);

	    	MutableVector2 pos2 = new MutableVector2(hpBarMeter.GetPos());
	    	pos2.y += 185;
	    	hpBarMeter.SetPos(pos2);
	    }
        Add(hpBarMeter);

	    // スキル表示
	    skillEffects = new ArrayList<Static2DObject>();
	    
        TexturePart texturePart = skillEffectLayout.getTexturePart();
        // A template sprite with a 4 by 1 frame grid shared by all pool entries at creation; each
        // use replaces it through SetSprite.
        SpriteAnimation spriteAnimation = new SpriteAnimation(
                texturePart,
                skillEffectLayout.getPos(),
                skillEffectLayout.getSize(),
                Vector2.E,
                0.0f,
                true,
                new ReadOnlyVector2(4f, 1f),
                0);
        
        for (int i=0;i<NUM_SKILL_EFFECT;i++) {
            Static2DObject skillEffect = new Static2DObject(spriteAnimation);
            skillEffect.SetActive(false);
            // Priority 13 is set explicitly for every pooled effect.
            skillEffect.SetPriority(13);
            skillEffects.add(skillEffect);
            Add(skillEffect);
        }
        
        // 必殺スキル待機画像
        specialSkillStandby = new SkillPic(skillStandBy);
        specialSkillStandby.SetActive(false);
        if(!upper){	    	
    		MutableVector2 pos1 = new MutableVector2(specialSkillStandby.GetPos());
        		pos1.y += 185;
        		specialSkillStandby.SetPos(pos1);
        }
        Add(specialSkillStandby);
        
        // Soul effects use additive blending and priority 85, the same priority as their layout.
        for (int i=0;i<soulEffects.length;i++) {
            soulEffects[i] = new SoulEffect(soulEffectLayout);
            soulEffects[i].SetRenderModeAdditional(true);
            soulEffects[i].SetActive(false);
            soulEffects[i].SetPriority(85);
            Add(soulEffects[i]);
        }
	    // フラッシュ
	    flashes = new ArrayList<Static2DObject> ();
	    for(int i = 0; i < NUM_FLASH; i++){
	    	Static2DObject flash = new Static2DObject(flashLayout, true);
            flash.SetRenderModeAdditional(true);
            // Offsets each flash to the character's centre plus a small shift; for a 100 by 120
            // character this adds (55, 75) to the layout position.
            flash.SetPos(new MutableVector2(flash.GetPos()).Add((GetSize().getX() * 0.5f) + 5.0f, (GetSize().getY() * .5f)+15.0f));
            flash.SetActive(false);
            flashes.add(flash);
            Add(flash);	
        }
	    rand = new Random();
	}

	@Override
	public void Update() {
		// Runs the flash stage first, then the multi-shot skill-effect stage, once per frame.
		super.Update();
		if(flashStartFlag){
			flashTimer++;
			if(flashTimer >= FLASH_INTERVAL){
				ShowFlash();
			}
		}
		
		// スキル表示
		if (skillEffectStartFlag && effectCounter < numDisplayEffect) {
	        // The first emission happens on the first Update without waiting for any interval.
	        if (effectCounter == 0) {
	            showOnce(isLoopEffect, isBlurEffect, null, texEffect, isAdditionalEffect, displaySequenceEffect, intervalsTexEffect);
	            effectCounter++;
	        } else {
	            effectTimer++;
	            // Example with intervals {3, 5} and three emissions: #1 on the first frame, #2
	            // three frames later, #3 five frames after that, and onFinishEffect on the
	            // following Update.
	            if (effectTimer >= intervalsDispEffect[effectCounter - 1]) {
	                showOnce(isLoopEffect, isBlurEffect, null, texEffect, isAdditionalEffect, displaySequenceEffect, intervalsTexEffect);
	                effectTimer = 0;
	                effectCounter++;
	            }
	        }
		} else if (skillEffectStartFlag && effectCounter >= numDisplayEffect) {
	        // The flag is cleared before the callback, so a callback that starts a new multi-shot
	        // effect is not switched off by this branch.
	        skillEffectStartFlag = false;
	        onFinishEffect.Exec();
		}
	}

	/**
	 * Starts the first inactive flash. If every flash is still animating, flashTimer is not reset,
	 * so the attempt repeats on the next frame.
	 */
	private void ShowFlash() {
		for(final Static2DObject flash : flashes){
			if(flash == null){
				continue;
			}
			if(!flash.IsActive()){
				flashTimer = 0;
				flash.SetActive(true);
				float randRot = rand.nextFloat();
				flash.SetRotate(randRot);
				// Over 11 frames, alpha falls from 0.5 to 0, scale from 1 to 0, and rotation turns
				// by 0.5 from its random start.
				Animation flashAnimation = new FadeAlpha(.5f, 0.0f, FLASH_ANIM_FRAME );
				Scale sclAnim = new Scale(1.0f,0.0f, FLASH_ANIM_FRAME );
				Rotation rotAnim = new Rotation(flash.GetRot(), flash.GetRot() - .5f, FLASH_ANIM_FRAME);
				flashAnimation = Animation.Merge(flashAnimation, sclAnim, rotAnim);
				flashAnimation.setOnFinish(new Action.A0 () {
                    @Override
                    public void Exec() {
                       flash.SetActive(false);
                    }
                });
				flash.SetAnimation(flashAnimation);

				// After FLASH_FINISH flashes (two), the burst ends and the counter resets for the
				// next soul effect.
				flashCount++;
				if(flashCount >= FLASH_FINISH){
					flashCount = 0;
					flashStartFlag = false;
				}
				break;
			}
		}
	}

	/**
	 * Simpler path: a fixed 4 by 1 grid played over frames 0 to 3 at the given interval, scale 2,
	 * and no effectPosAdjust. It uses the first inactive pool entry. onFinish runs after the
	 * sprite finishes and a 5-frame fade.
	 */
	public void showSkillEffect(TexturePart tex, boolean isAdditional, boolean isLoop, boolean isBlur, int interval, final Action.A0 onFinish) {
	    for (final Static2DObject skillEffect : skillEffects) {
	        if (skillEffect.IsActive()) {
	            continue;
	        }
	        // The position is rebuilt from the layout on every call, so blur offsets never
	        // accumulate across uses.
	        MutableVector2 pos = new MutableVector2(skillEffectLayout.getPos());
	        // Alpha is reset because the previous use of this entry ended with a fade to 0.
	        skillEffect.SetColorAlpha(1.0f);
	        
	        SpriteAnimation spriteAnimation = new SpriteAnimation(
                    tex,
                    skillEffectLayout.getPos(),
                    skillEffectLayout.getSize(),
                    Vector2.E,
                    0.0f,
                    true,
                    new MutableVector2(4f, 1f),
                    0);

	        // Chains two steps: a 5-frame fade when the sprite ends, then deactivation, which
	        // returns the entry to the pool, and finally the caller's callback.
	        spriteAnimation.setOnFinish(new Action.A0() {
                @Override
                public void Exec() {
                    Animation fadeOut = new FadeAlpha(1.0f, 0.0f, 5);
                    skillEffect.SetAnimation(fadeOut);
                    skillEffect.setOnFinishAnimation(new Action.A0() {

                        @Override
                        public void Exec() {
                            skillEffect.SetActive(false);
                            if (onFinish != null) {
                                onFinish.Exec();
                            }
                        }
                    });
                }
	        });
            skillEffect.SetRenderModeAdditional(isAdditional);
            skillEffect.SetSprite(spriteAnimation);
            skillEffect.SetScale(2f);
            spriteAnimation.Start(0, 3, isLoop, interval);
            if (isBlur) {
                // Each axis gets a random value in [0, 50), negated when its integer part is even.
                // For example, 23.7 stays +23.7 and 12.4 becomes -12.4, so the offset lies in
                // (-50, 50).
                float randX = (float) Math.random() * 50;
                int workX = (int) randX % 2;
                if (workX == 0) {
                    randX = randX * -1;
                }
                float randY = (float) Math.random() * 50;
                int workY = (int) randY % 2;
                if (workY == 0) {
                    randY = randY * -1;
                }
                pos = pos.Add(randX, randY);
            }
            
            skillEffect.SetPos(pos);
            skillEffect.SetActive(true);
	        break;
	    }
	}

	/**
	 * Reads timing, scale, offset and blend settings from the master record. A count of 1 plays at
	 * once; otherwise the state is stored for Update. If the texture cannot be found, the error is
	 * logged and onFinish is never called.
	 */
	public void showSkillEffect(EffectMaster effectMaster, boolean isLoop, final Action.A0 onFinish) {
        try {
            String skillEffectFilename = effectMaster.getImageFilename();
            TexturePart texurePart = TextureManager.getInstance().getTexturePart("charaBattle2", skillEffectFilename);
            boolean isAdditional = effectMaster.isAdditional();
            int[] displaySequence = effectMaster.getDisplaySequenceIntArray();
            int[] intervalsTex = effectMaster.getIntervalsTexAnimIntArray();
            numDisplayEffect = effectMaster.getNumDisplayEffect();
            boolean isBlur = effectMaster.isBlur();
            // Stored before either branch because showOnce reads these fields instead of taking
            // parameters.
            scaleEffect.Set(effectMaster.getScale());
            effectPosAdjust.Set(effectMaster.getPos());
            if (numDisplayEffect == 1) {
                showOnce(isLoop, isBlur, onFinish, texurePart, isAdditional, displaySequence, intervalsTex);
            } else {
                // Overwrites any multi-shot effect still running; that effect's remaining
                // emissions and its onFinish are dropped.
                texEffect = texurePart;
                displaySequenceEffect = displaySequence;
                intervalsTexEffect = intervalsTex;
                intervalsDispEffect = effectMaster.getIntervalsDispEffectIntArray();
                skillEffectStartFlag = true;
                onFinishEffect = onFinish;
                isLoopEffect = isLoop;
                isBlurEffect = isBlur;
                isAdditionalEffect = isAdditional;
                effectCounter = 0;
                effectTimer = 0;
            }
        } catch (FileNotFoundException e) {
            Log.e("Texture", e);
            return;
        }
    }

    /**
     * Same pooling and fade chain as the simpler showSkillEffect, but it plays an explicit frame
     * sequence with per-frame intervals and uses the stored scale and position offset.
     */
    private void showOnce(boolean isLoop, boolean isBlur, final Action.A0 onFinish,
            TexturePart texurePart, boolean isAdditional, int[] displaySequence,
            int[] intervalsTex) {
        for (final Static2DObject skillEffect : skillEffects) {
            if (skillEffect.IsActive()) {
                continue;
            }
            // The base position plus the master's offset, copied so the shared layout vector is
            // not changed.
            MutableVector2 pos = new MutableVector2(skillEffectLayout.getPos()).Add(effectPosAdjust);
            SpriteAnimation spriteAnimation = new SpriteAnimation(
                    texurePart,
                    skillEffectLayout.getPos(),
                    skillEffectLayout.getSize(),
                    Vector2.E,
                    0.0f,
                    true,
                    new ReadOnlyVector2(4f, 1f),
                    0);
            
            spriteAnimation.setOnFinish(new Action.A0() {
                @Override
                public void Exec() {
                    Animation fadeOut = new FadeAlpha(1.0f, 0.0f, 5);
                    skillEffect.SetAnimation(fadeOut);
                    skillEffect.setOnFinishAnimation(new Action.A0() {

                        @Override
                        public void Exec() {
                            skillEffect.SetActive(false);
                            if (onFinish != null) {
                                onFinish.Exec();
                            }
                        }
                        
                    });
                }
            });
            skillEffect.SetRenderModeAdditional(isAdditional);
            skillEffect.SetSprite(spriteAnimation);
            skillEffect.SetScale(scaleEffect);
            skillEffect.SetColorAlpha(1.0f);
            
            spriteAnimation.Start(displaySequence, intervalsTex, isLoop);
            if (isBlur) {
                float randX = (float) Math.random() * 50;
                int workX = (int) randX % 2;
                if (workX == 0) {
                    randX = randX * -1;
                }
                float randY = (float) Math.random() * 50;
                int workY = (int) randY % 2;
                if (workY == 0) {
                    randY = randY * -1;
                }
                pos = pos.Add(randX, randY);
            }
            
            skillEffect.SetPos(pos);
            skillEffect.SetActive(true);
            break;
        }
    }

    @Override
    public void setCharaInfo(CharaInfo charaInfo, String charaTextureName)
            throws FileNotFoundException {
        super.setCharaInfo(charaInfo, charaTextureName);

        // Called after super so it reads the newly set character's skill turn.
        resetSkillCounter();

        if (charaInfo != null) {
            // The chara starts full at getMaxHp, which applies deckSkillHpRate to the base HP.
            int hp = getMaxHp();
            // The maximum is set before the value so that the full HP fits within the gauge's
            // range.
            hpBarMeter.SetMax(hp);
            hpBarMeter.SetValue(hp);
            SetActive(true);
            SetColorAlpha(1.0f);

            // キャラ属性によるフレーム差し替え
            barFrame.SetTexture(TextureManager.getInstance().getTexturePart("puzzle", hpBarFrameNames[charaInfo.getElement()]));
            
            // 必殺スキル待機画像
            TexturePart part = TextureManager.getInstance().getTexturePart("puzzle", "puzzle/standby_motion" + charaInfo.getElement() + ".png");
            // Element 4 prefers a _2 standby image when one is registered and otherwise keeps the
            // plain one.
            if (charaInfo.getElement() == 4) {
                String swirlE = "puzzle/standby_motion" + charaInfo.getElement() + "_2.png";
                if (TextureManager.getInstance().isTexturePartRegistered("puzzle", swirlE)) {
                    part = TextureManager.getInstance().getTexturePart("puzzle", "puzzle/standby_motion" + charaInfo.getElement() + "_2.png");
                }
            }
            specialSkillStandby.SetTexture(part);
            
            // 魂エフェクト
            for (int i=0;i<soulEffects.length;i++) {
                // Re-reads the static layout, so a layout set through SetSoulEffectLayout takes
                // effect here.
                soulEffects[i].SetTexture(soulEffectLayout.getTexturePart());
            }

        } else {
            // An empty slot shows a 1/1 gauge and is hidden. getHp then returns 1, but isAlive is
            // still false because there is no character info.
            hpBarMeter.SetMax(1);
            hpBarMeter.SetValue(1);
            SetActive(false);
            SetColorAlpha(0.0f);
        }
    }

    /**
     * ダメージ
     * @param damage
     * @param skill 
     */
    public void Damage(int damage, boolean skill) {
        Log.dFormat("BattleLog", "Damage:%s:%d", this, damage);
        // Clamped at 0; for example, 30 HP taking 45 damage leaves 0.
        int hp = getHp() - damage;
        if (hp <= 0) {
            hp = 0;
        }
        hpBarMeter.SetValue(hp);

        // The skill flag chooses between the skill-hit and normal-hit motion; the motion is played
        // whether or not the hit kills.
        setMotion(skill ? Motion.SkillDamage : Motion.Damage
                , null);

        // ダメージを受けて死んだ場合最後に必ずフェードする
        if (!isAlive() ) {
            Log.dFormat("BattleLog", "Die:%s", this);
            SoundManager.getInstance().playSE(jp.ralvavex.puzzdex.R.raw.se29_enemygekiha);          

            // A death plays the defeat sound and fades the whole character out over 30 frames.
            SetAnimation(new FadeAlpha(1.0f, 0.0f, 30));
            return;
        }
    }

    public boolean isAlive() {
    	// Both conditions are needed because an empty slot's gauge still reads 1.
    	return getCharaInfo() != null && getHp() > 0 ;
    }

	/**
	 * ループ
	 * @param count
	 * @param motion
	 * @param onFinish
	 */
	public void Loop(final int count, final Motion motion, final Action.A0 onFinish, final Action.A1<Integer> EachTurn) {
	    // Recurses through the motion's finish callback. With count 3 the order is EachTurn(3),
	    // motion, EachTurn(2), motion, EachTurn(1), motion, then onFinish. A count of 0 or less
	    // calls onFinish at once, so onFinish must not be null.
	    if (count > 0) {
	    	if (EachTurn != null) {
	    		EachTurn.Exec(count);	
	    	}
	    	setMotion(motion, new Action.A0() {
	    		@Override
	            public void Exec() {
	    			Loop(count - 1, motion, onFinish, EachTurn);
	    		}
	    	});
	    } else {
	    	onFinish.Exec();
	    }
	}

	/**
	 * 攻撃点を持っているか
	 * @return
	 */
	public boolean hasAttack(){
		return attackPoint > 0;
	}

	/**
	 * 攻撃点追加
	 * @param broken
	 * @param combo
	 */
	public void AddAttackPoint(Broken broken, int combo) {
	    // 属性ドロップのみ
	    int ElementArtBonus = broken.GetCol();  // 属性ドロップの属性が必殺スキルのボーナスになる
	    // Only a broken group whose colour equals the character's element adds points, shows a
	    // soul effect or advances the skill counter.
	    int charaElement = getCharaElement();
	    if( charaElement == ElementArtBonus ){
	    	// 魂エフェクト表示
	        int pos = broken.GetCenterPos();
	        // The board position is converted to GL coordinates and made relative to the
	        // character's origin, which is where the projectile starts.
	        MutableVector2 startPos = new MutableVector2(ObjectDrop.BoardPosToGLPos(pos));
	        Vector2 origin = getOrgPos();
	        startPos.Subtract(origin);
	        // The horizontal start velocity is the negated x offset, with a fixed upward y; the
	        // curve ends at half the character's height.
	        ReadOnlyVector2 startVel = new ReadOnlyVector2(-startPos.getX(), 500);
	        ReadOnlyVector2 endVel = new ReadOnlyVector2(500, -200);
	        for (int i=0;i<soulEffects.length;i++) {
	            if (!soulEffects[i].isFlag()) {
	                soulEffects[i].SetColorAlpha(0.0f);
		            soulEffects[i].SetPos(startPos);
	                soulEffects[i].SetActive(true);
	                soulEffects[i].setHermiteCurveParam(
	                        startPos,
	                        startVel, 
	    	                new MutableVector2(0,GetSize().getY() * .5f ),
	                        endVel,
	                        8);
	                
	                // Fades in from 0.7 to 1 while growing from 1.5 to 2 over 4 frames, then fades
	                // to 0.5 while shrinking to 0.5 over 8 frames; its end triggers the flash
	                // burst.
	                Animation animationSoulEffect = new FadeAlpha(0.7f, 1.0f, 4);
	                animationSoulEffect = Animation.Merge(animationSoulEffect, new Scale(1.5f, 2.0f, 4));
	                Animation fadeShrink = new FadeAlpha(1.0f, 0.5f, 8);
	                fadeShrink = Animation.Merge(fadeShrink, new Scale(2.0f, 0.5f, 8));
	                animationSoulEffect = Animation.Join(animationSoulEffect, fadeShrink);
	                soulEffects[i].SetAnimation(animationSoulEffect);
	
	                soulEffects[i].setOnFinishAnimation(new Action.A0() {
	                    @Override
	                    public void Exec() {
	                        flashStartFlag = true;
	                    }
	                });
	                break;
	            }
	        }
	        
	        CharaInfo info = getCharaInfo();
	        // 必殺スキル表示
	        if( info instanceof CardInfo && ((CardInfo)info).getCardMaster().getSpecialSkill() != null ) {
		        // Counts down only for cards that have a special skill, and it can go below 0. For
		        // example, a skill turn of 3 shows the standby icon after three matching groups.
		        skillCounter--;
		        if( skillCounter <= 0 ){
		        	// 表示
		        	specialSkillStandby.SetActive(true);
		        }
	        }
	
	        // 属性ドロップのみ攻撃力に加算
	        // （1＋（ドロップ数-3）*２０％）×（1＋（連鎖数-1）*１０％）
	        double dropPoint = 1 + ( broken.drops.size() -3.0 ) * 0.20;
	        // Example: 5 drops at combo 3 gives (1 + 2 × 0.2) × (1 + 2 × 0.1) = 1.4 × 1.2 = 1.68
	        // added; 3 drops at combo 1 adds exactly 1.0.
	        double comboPoint = 1 + ( combo - 1.0 ) * 0.10;
	        attackPoint += dropPoint * comboPoint;
	    }
	}

	/**
	 * Adds the combo count itself, for example 4.0 for combo 4, and does not advance skillCounter;
	 * it only re-shows the icon if the skill is already ready.
	 */
	public void AddNonElementAttackPoint(int combo) {
        if( skillCounter <= 0 ){
        	// 表示
        	specialSkillStandby.SetActive(true);
        }
		
		attackPoint += combo;
	}
	/**
	 * 攻撃力取得
	 * @return
	 */
	public double getAttack() {
	    // Example: base attack 200 with 1.68 points gives 336.0. This needs character info to be
	    // set.
	    return getCharaInfo().getAttack() * attackPoint;
	}

	/**
	 * Base attack only, without the accumulated points.
	 */
	public int getAttackStandard(){
		CharaInfo charaInfo = getCharaInfo();
		return charaInfo.getAttack();
	}

	/**
	 * 必殺スキルカウンタ－リセット
	 */
	public void resetSkillCounter(){
		// カウンターリセット
		CharaInfo charaInfo = getCharaInfo();
		// Characters that are not cards keep their previous counter, but the standby icon is
		// hidden in every case.
		if (charaInfo != null && charaInfo instanceof CardInfo) {
		    skillCounter = ((CardInfo)charaInfo).getCardMaster().getSkillTurn(); 
		}
		
        // アイコン消す
        specialSkillStandby.SetActive(false);
	}
	
	public boolean skillStandBy(){
		// Also true when the counter has gone below 0 after extra matches.
		return skillCounter <= 0 ;
	}
	
	public int getSkillCounter() {
		return skillCounter;
	}

	/**
	 * 特殊必殺スキル取得.
	 * @return
	 */
	public SpecialSkillMaster getSpecialSkill() {
        // This and the other skill getters go through getCardMaster, so they need the current
        // character info to be a CardInfo.
        return getCardMaster().getSpecialSkill();
	}
	public EffectMaster getSpecialSkillEffect() {
		return getCardMaster().getSpecialSkillEffect();
	}
    public String getSpecialSkillCutin() {
        return getCardMaster().getSpecialSkillCutin();
    }
    public EffectMaster getFeverSkillEffect() {
        return getCardMaster().getFeverSkillEffect();
    }
    public String getFeverSkillCutin() {
        return getCardMaster().getFeverSkillCutin();
    }

    protected CardMaster getCardMaster() {
        // The cast fails with ClassCastException for non-card character info.
        CardInfo info = (CardInfo)getCharaInfo(); 
        CardMaster cardMaster = info.getCardMaster();
        return cardMaster;
	}

    /**
     * HP取得
     * 
     * @return
     */
    public int getHp() {
    	// HP is stored only in the gauge, and the cast to int drops any fraction.
    	return (int) hpBarMeter.GetValue();
    }

    public void setHp(int hp) {
    	// Writes the gauge directly, without the 0 floor used by Damage or the max cap used by
    	// RecoveryHp.
    	hpBarMeter.SetValue(hp);
    }

    public int getCharaElement(){
    	return getCharaInfo().getElement();
    }

	public void RecoveryHp(int hp) {
		// Dead or empty slots are not healed. Example: 80 HP, max 100, healing 50 ends at 100.
		if( isAlive() ){
			hp += getHp();
	    	int maxHp = getMaxHp();
	    	if( hp > maxHp ){
	    		hp = maxHp;
	    	}
	    	hpBarMeter.SetValue(hp);
		}
	}

    /**
     * 防御取得
     * 
     * @return
     */
    public int getDefense() {
        return getCharaInfo().getDefense();
    }

    public int getMaxHp() {
    	// Truncated after scaling; for example, base 1234 × 1.1 = 1357.4 gives 1357.
    	return (int)(getCharaInfo().getHp() * deckSkillHpRate);
    }

    public int getCharacterMasterId() {
        return getCharaInfo().getCharacterMasterId();
    }

    public int getCharaPos() {
    	return charaPos;
    }

    public void hideSkillEffect() {
        // Fades every active pool entry over 5 frames, then deactivates it. This does not clear
        // skillEffectStartFlag, so pending multi-shot emissions continue.
        for (final Static2DObject skillEffect : skillEffects) {
            if (skillEffect.IsActive()) {
                Animation fadeOut = new FadeAlpha(1.0f, 0.0f, 5);
                skillEffect.SetAnimation(fadeOut);
                skillEffect.setOnFinishAnimation(new Action.A0() {

                    @Override
                    public void Exec() {
                        skillEffect.SetActive(false);
                    }
                });
            }
        }
    }
    
    public static void SetSoulEffectLayout(LayoutManager.Layout soulEffectLayout) {
        // Static: it affects all later constructions and every later setCharaInfo call, on every
        // instance.
        PuzzleChara.soulEffectLayout = soulEffectLayout;
    }

    public static PuzzleChara CreatePlaceHolder(LayoutManager.Layout cardPic, int pos) {
        PuzzleChara chara = null;
        try {
            // Positions 3 and up are the upper row, and the shared static hpBar layout is used for
            // the meter. On a texture failure, the error is reported and null is returned.
            chara = new PuzzleChara(cardPic, hpBar, pos >= 3 , pos);
        } catch (FileNotFoundException e) {
        	App.Exception(e);
        }
        return chara;
    }
    
    /**
     * @param deckSkillHpRate the deckSkillHpRate to set
     */
    public void setDeckSkillHpRate(float deckSkillHpRate) {
        // The old maximum is read before the rate changes. Example: base 1000 going from rate 1.0
        // to 1.2 raises the gauge maximum to 1200 and heals 200. Lowering the rate leaves the
        // gauge's maximum and value unchanged.
        int oldMaxHp = getMaxHp();
        
        this.deckSkillHpRate = deckSkillHpRate;
        
        int newMaxHp = getMaxHp();
        if (newMaxHp > oldMaxHp) {
            hpBarMeter.SetMax(newMaxHp);
            RecoveryHp(newMaxHp - oldMaxHp);
        }
    }

	/**
	 * 攻撃点をリセット
	 */
	public void ResetAttackPoint() {
		attackPoint = 0;
	}

	/**
	 * ドラッグ移動後に定位置に戻す
	 */
	public void resetPosition() {
		// Restores orgPos, the same origin that AddAttackPoint uses as the soul-effect reference.
		SetPos(orgPos);
	}
	
	@Override
    public boolean IsContain(Vector2 touchPos) {
        // Must run on the update thread. Hit testing covers only the character object, not the
        // gauge or effects, and is skipped while touch is disabled.
        assert App.CheckUpdateThread();
        return !super.IsDisableTouch() && getCharaObject().IsContain(touchPos);
    }
}
