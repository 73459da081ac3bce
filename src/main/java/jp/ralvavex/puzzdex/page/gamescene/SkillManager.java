/*
 * Tracks skill state for one battle scene and starts skills. The state covers deck skills that are
 * active now, two fever skill slots, special skills with turn counters, the fever count, and a
 * flag saying whether the current target is an enemy. DetectDeckSkill rebuilds the active deck
 * skill set from the living characters and applies the summed HP rate to every character. It also
 * puts one cut-in task per newly active deck skill on charaBattle's action queue. SpecialSkill
 * splits a skill tag by dividing it by ten and dispatches the result to SkillMaster. getJumpTarget
 * uses the same split to pick a target and set the enemy-target flag. The SkillMaster is built
 * with this manager, so it shares these fields.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardMaster;
import jp.ralvavex.puzzdex.model.CharacterMaster;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.ralvavex.puzzdex.model.EffectMaster;
import jp.ralvavex.puzzdex.model.FeverSkillMaster;
import jp.ralvavex.puzzdex.model.SpecialSkillMaster;
import jp.ralvavex.puzzdex.page.Game;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;

/**
 * スキルの機能を定義し，発動させるクラスです．
 * 各スキルの処理は {@link SkillMaster} を利用します．
 */
public class SkillManager {

    /**
     * Upper bound for the slot indices IsChara passes to game.GetChara, which checks slots 0 to 5.
     */
    public final static int CHARA_NUM = 6;
    /** fever値上限 */
    public final static int FEVER_MAX = 50;
    /** fever減少値 */
    public final static int FEVER_DECREMENT = 2;

    /** ダメージ倍率調整 */
    private static float[][] rates = {
        {1,1,1,1,1,1},
        {1,1,0.5f,2,1,1},
        {1,2,1,1,0.5f,1},
        {1,0.5f,1,1,1,2},
        {1,1,2,1,1,0.5f},
        {1,1,1,0.5f,2,1},
    };

    /**
     * Only stored and read through setSkillAnimation and isSkillAnimation in this class.
     */
    boolean _isSkillAnimation;

    /** フィーバー数 */
    int _feverCount;

    /** 敵モンスターをターゲットにするかどうかの変数 */
    boolean _foeIsTarget;

    /** 同時発動可能なFeverスキル */
    FeverSkillMaster[] activeFeverSkill;

    /** 発動中のDeckスキル */
    private HashSet<DeckSkillMaster> activeDeckSkills;

    /** Special Skill条件を監視する変数郡 */
    List<HashMap<String, Number>> activeSpecialSkill;

    /**
     * Reads one slot directly; the array always has length 2 because the constructor creates it
     * that way.
     */
    FeverSkillMaster getActiveFeverSkill0() { return activeFeverSkill[0]; }
    FeverSkillMaster getActiveFeverSkill1() { return activeFeverSkill[1]; }

    /**
     * Two-stage alpha animation, built once in the constructor.
     */
    Animation feverBgAnimation;

    /**
     * Carries out each skill effect; the calls in SpecialSkill take a finish callback, and some
     * cases in that switch call it directly.
     */
    SkillMaster skillMaster;

    Game game;
    /**
     * Supplies the character iteration, the next foe and the action queue that deck skill cut-ins
     * are added to.
     */
    CharaBattle charaBattle;

    public SkillManager(Game game, CharaBattle charaBattle) {
        this.game = game;
        this.charaBattle = charaBattle;

        // Both slots start as null until one of the setters fills them.
        activeFeverSkill = new FeverSkillMaster[2];
        activeDeckSkills = new HashSet<DeckSkillMaster>();
        activeSpecialSkill = new ArrayList<HashMap<String, Number>>();

        // Alpha rises from 0 to 0.8 with 10 as the third argument, then falls back to 0 with 30.
        feverBgAnimation = Animation.Join(
                new FadeAlpha(  0.0f,   0.8f, 10),
                new FadeAlpha(  0.8f,   0.0f, 30)
        );

        // Created last so the SkillMaster receives this manager with all of its collections
        // already built.
        skillMaster = new SkillMaster(charaBattle, this);

    }

    /**
     * getJumpTarget also overwrites this flag each time it picks a target.
     */
    public void setFoeIsTarget(boolean foeIsTarget) {
        this._foeIsTarget = foeIsTarget;
    }

    public boolean getFoeIsTarget(){
        return _foeIsTarget;
    }

    public SkillMaster getSkillMaster() {
        return skillMaster;
    }

    public int getFeverCount() {
        return this._feverCount;
    }

    /**
     * Stored as given; nothing here clamps the value to FEVER_MAX or below zero.
     */
    public void setFeverCount(int feverCount) {
        this._feverCount = feverCount;
    }

    /**
     * Returns the array itself, so a caller that writes to it changes the active slots.
     */
    public FeverSkillMaster[] getActiveFeverSkill() {
        return this.activeFeverSkill;
    }

    /**
     * Both branches of each check store the argument, so the effect is the same as a plain
     * assignment to each slot, null included.
     */
    public void setActiveFeverSkill(FeverSkillMaster feverSkill0, FeverSkillMaster feverSkill1) {
        if(feverSkill0 == null) {
            activeFeverSkill[0] = null;
        } else {
            activeFeverSkill[0] = feverSkill0;
        }
        if(feverSkill1 == null) {
            activeFeverSkill[1] = null;
        } else {
            activeFeverSkill[1] = feverSkill1;
        }
    }

    public void setActiveFeverSkill0(FeverSkillMaster feverSkill0) {
        if(feverSkill0 == null) {
            activeFeverSkill[0] = null;
        } else {
            activeFeverSkill[0] = feverSkill0;
        }
    }

    public void setActiveFeverSkill1(FeverSkillMaster feverSkill1) {
        if(feverSkill1 == null) {
            activeFeverSkill[1] = null;
        } else {
            activeFeverSkill[1] = feverSkill1;
        }
    }

    /**
     * Returns the shared static 6-by-6 table; any change made through it affects every
     * SkillManager.
     */
    public float[][] getRates() {
        return rates;
    }

    public Game getGame(){
        return this.game;
    }

    public CharaBattle getCharaBattle() {
        return this.charaBattle;
    }

    /**
     * Returns the live set, which DetectDeckSkill clears and refills on each call.
     */
    public HashSet<DeckSkillMaster> getActiveDeckSkills() {
        return this.activeDeckSkills;
    }

    public boolean isSkillAnimation() {
        return _isSkillAnimation;
    }

    public void setSkillAnimation(boolean _isActivateSkillAnimation) {
        this._isSkillAnimation = _isActivateSkillAnimation;
    }


    //////////////////////////////////////////////////////////////////////////
    // Deckスキル検索
    //////////////////////////////////////////////////////////////////////////

    /**
         * 指定されたIDのキャラが生存しているかを確認します.
     *
     * @param charaId キャラクターマスターID
     */
    private boolean IsChara(int charaId) {
        // Checks slots 0 to 5 and skips empty slots and dead characters; it returns true at the
        // first living character with a matching master ID.
        for (int i = 0; i < CHARA_NUM; i++) {
            PuzzleChara puzzChara = game.GetChara(i);
            if (puzzChara != null && puzzChara.isAlive()
                    && puzzChara.getCharacterMasterId() == charaId) {
                return true;
            }
        }
        return false;
    }

    /**
         * キャラがDeckスキル条件を満たしているか確認し，
         * 発動中のDeckスキルのHP倍率を全キャラクターに適用します．<br>
         * 新しく発動したDeckスキルにはカットインを表示します．
         * ミッションでは何もしません．
     */
    public void DetectDeckSkill() {

            // In a mission it returns before anything is cleared, so the previous active set and
            // the HP rates already on the characters stay as they were.
            if(game.getQuestInfo().getQuestMaster().isMission()) return;

            // 前回発動したデッキスキルを保存
            final HashSet<DeckSkillMaster> old = new HashSet<DeckSkillMaster>(activeDeckSkills);
            // Collects the skills that qualify now but were not in the previous set; only these
            // get a cut-in.
            final HashSet<DeckSkillMaster> newSkill = new HashSet<DeckSkillMaster>();
            // ここで一旦全消去
            activeDeckSkills.clear();

            // Each qualifying skill is added to activeDeckSkills inside CheckDeckSkill. Because
            // the sets hold no duplicates, a skill listed by two characters counts once in the
            // set.
            charaBattle.ForAllChara(new Action.A1<PuzzleChara>() {
                       public void Exec(PuzzleChara p) {
                           // The character's info is cast to CardInfo; if the info is null, that
                           // character adds no skills.
                           CardInfo ci = (CardInfo) p.getCharaInfo();

                           if(ci != null) {
                               CardMaster cm = ci.getCardMaster();
                               CharacterMaster cha = cm.getCharacterMaster();

                               List<DeckSkillMaster> dsk = cha.getRelatedDeckSkill();
                               if(dsk != null && dsk.size() != 0) {
                                   for (DeckSkillMaster d : dsk) {
                                       // CheckDeckSkill adds d to activeDeckSkills when it
                                       // qualifies, so this loop also rebuilds the active set.
                                       boolean b = CheckDeckSkill(d);
                                       if (b && !old.contains(d)) newSkill.add(d);
                                   }
                               }
                           }
                       }
                   });

            // 発動可能な倍率をすべてのキャラクターに適応
            final float deckSkillHpRate = getDeckSkillHpRate();
            // Every character gets the same rate, including 1.0 when no HP-type deck skill is
            // active, which replaces any earlier bonus.
            charaBattle.ForAllChara(new Action.A1<PuzzleChara>() {
                               public void Exec(PuzzleChara p) {
                                   p.setDeckSkillHpRate(deckSkillHpRate);
                               }
            });

            // ------- Deckスキル発動CUTIN -------
            InvokeDeckSkillCutin(newSkill);
    }

    /**
         * デッキスキルの条件が満たされているかのチェックをする．
         * 満たされていれば発動中のデッキスキルに追加する．
     */
    private boolean CheckDeckSkill(DeckSkillMaster s) {
            // An ID of 0 is skipped, so it adds no requirement. For example, [101, 0, 205]
            // qualifies only while characters 101 and 205 are both alive.
            List<Integer> charas = s.getChara();
            for (int i : charas) { if (i != 0 && ! IsChara(i)) return false; }

            // This runs only after every non-zero required ID has been found alive.
            activeDeckSkills.add(s); //valid
            return true;
    }

    /**
         * デッキスキル群で有効なHP倍率をとってくる.
     */
    private float getDeckSkillHpRate() {
            // Bonuses are added, not multiplied. Two active skills of effect type 2 with effects
            // 10 and 20 give 1.0 + 0.1 + 0.2 = 1.3. Skills of any other effect type are ignored.
            float rate = 1.0f;
            for (DeckSkillMaster ds : activeDeckSkills) {
                    if (ds.getSkillEffectType() == 2) {
                            rate += ds.getSkillEffect()/100.0f;
                    }
              }
            return rate;
    }

    /**
         * 新しく検出されたDeckスキルに対して，カットインを表示する．
     *
     * @param newSkill
     */
    private void InvokeDeckSkillCutin(HashSet<DeckSkillMaster> newSkill) {
            // Creates one cut-in per new skill; the order comes from HashSet iteration, which has
            // no fixed order.
            for (final DeckSkillMaster deckSkill: newSkill) {
                    // スキルに対応するキャラを探す
                    final ArrayList<CardInfo> target = new ArrayList<CardInfo>();
                    charaBattle.ForAllChara(new Action.A1<PuzzleChara>() {
                                   @Override
                                   public void Exec(PuzzleChara p) {
                                           // Each character whose master ID is in the skill's list
                                           // is shown in the cut-in.
                                           if (deckSkill.getChara().contains(p.getCharacterMasterId())) {
                                                   target.add((CardInfo) p.getCharaInfo());
                                           }
                                   }
                    });

                    // カットインを生成し，表示をアクションキューに積む
                    LayoutManager.PageInfo skillcutinPage = LayoutManager.getInstance().getPage("skillcutin");
                    // The cut-in is created and added to the game now, but it is shown only when
                    // the action queue reaches its task.
                    final SkillCutin skillCutin;
                    skillCutin = new SkillCutin(skillcutinPage);
                    skillCutin.setName("skillcutin-" + deckSkill.getDeckSkillMasterId());
                    skillCutin.SetPriority(12);
                    game.Add(skillCutin);

                    // The task must call onFinish exactly once, after the cut-in ends or after a
                    // texture failure, or the queue will not move on to the next task.
                    charaBattle.actionQueue.add(new TaskQueue.Task("DeckSkill") {
                            public void Exec(final Action.A0 onFinish) {
                                    try {
                                            skillCutin.ShowDeck(
                                                            deckSkill,
                                                            target.toArray(new CardInfo[target.size()]),
                                                            "charaBattle",
                                                            new Action.A0() {
                                                                    @Override
                                                                    public void Exec() {
                                                                            // The queue is told to move on first; the cut-in
                                                                            // object is deactivated after that.
                                                                            onFinish.Exec();
                                                                            skillCutin.SetActive(false);
                                                                    }
                                                                }
                                            );
                                    }
                                    catch (FileNotFoundException e) {
                                            // A missing texture is logged and the task still
                                            // finishes, so the queue keeps running without this
                                            // cut-in.
                                            Log.e("Texture", e);
                                            onFinish.Exec();
                                    }
                            }
                    });
            }
    }

    //////////////////////////////////////////////////////////////////////////
    // SpecialSkill関連
    //////////////////////////////////////////////////////////////////////////

    /**
         * HP割合が最小のキャラを見つけます．
     */
    public PuzzleChara getMinHpChara() {
            // Uses getHp() divided by getMaxHp(). A character at 30 of 120 (0.25) wins over one at
            // 60 of 120 (0.5). The first living character is always taken, and on a tie the
            // earlier slot is kept. It returns null when no one in slots 0 to CHARA_NUM is alive.
            PuzzleChara minPlayer = null;
            float hpRate = 1.0f;
            for (int k = 0; k <= CHARA_NUM; k++) {
                    PuzzleChara player = game.GetChara(k);
                    if (player == null || !player.isAlive()) continue;
                    int maxHp = player.getHp();
                    int nowHp = player.getMaxHp();
                    float tmpHp = ((float)maxHp)/((float)nowHp);
                    if (minPlayer == null || tmpHp < hpRate) {
                            hpRate = tmpHp;
                            minPlayer = player;
                    }
            }
            return minPlayer;
    }

    /**
         * Special Skill の発動中のものに含まれないかをチェックします
     *
     * @param specialSkillMaster
     */
    public boolean checkSpecialSkillCondition(SpecialSkillMaster specialSkillMaster) {
            // Returns false if an entry with the same tag is already tracked; otherwise it returns
            // true.
            int skillTagId = specialSkillMaster.getSkillType();
            // すでに同じスキルが発動中ならfalseを返します
            for (HashMap<String, Number> m : activeSpecialSkill) {
                if(m.get("skillNo").intValue() == skillTagId) {
                    return false;
                }
            }

            HashMap<String, Number> nowSpecialSkill = new HashMap<String, Number>();
            nowSpecialSkill.put("skillNo", skillTagId);
            // The turn count is the tens digit of the tag, so tag 21 starts with 2 turns.
            nowSpecialSkill.put("turn", (skillTagId/10)%10);
            // スキルナンバーによって動作を変える部分
            switch(skillTagId) {
                    case 21:
                        activeSpecialSkill.add(nowSpecialSkill);
                        break;
            }
            return true;
    }

    /**
         * 毎ターン特殊スキルの残りの発動回数を減らしていきます
     *
     */
    public void checkTurnSpecialSkillCondition() {
            // Lets SkillMaster update its own per-turn rates before the counters here change.
            skillMaster.checkTurnSpecialSkillRate();

            // An entry with 2 turns drops to 1; on the next call it has 1 turn, which fails the
            // check, so it is removed.
            for(int i=0 ; i< activeSpecialSkill.size() ; i++){
                int nowTurn = activeSpecialSkill.get(i).get("turn").intValue();
                if(nowTurn - 1 > 0) {
                    // 発動したSpecialSkillのターン数を一つ減らす
                    activeSpecialSkill.get(i).put("turn", nowTurn - 1 );
                } else {
                    // ターン数が0に達した Special Skillは削除します
                    activeSpecialSkill.remove(i);
                }
            }
    }


    /**
         * キャラの必殺スキルの発動
     *
     * @param sCaller
     * @param specialSkillMaster
     * @param onFinish
     * @param startPtr
     */
    public void SpecialSkill(PuzzleChara sCaller, SpecialSkillMaster specialSkillMaster, Action.A0 onFinish, PuzzleChara startPtr) {
            // The caller's skill counter is reset before the skill is dispatched.
            sCaller.resetSkillCounter();
            int skillTagId = specialSkillMaster.getSkillType();
            // Dropping the last digit picks the group. Tag 21 gives group 2 and heals everyone.
            // Tag 720 gives group 72, which is AllEnemy_Attack. Tag 72 gives group 7 and hits one
            // enemy for a share of its current HP.
            int skillType = skillTagId/10;
            int skillEffect = specialSkillMaster.getParam();
            int type = specialSkillMaster.getElem();
            EffectMaster effectMaster = sCaller.getSpecialSkillEffect();
            // The element and side are passed to SkillMaster before the switch, so each handler
            // below uses this character's values.
            int side = sCaller.getCardMaster().getSide();

            // スキルマスターに必殺スキルのパラメタを注入します
            skillMaster.setParams(effectMaster, type, side);

            // スキルタイプで動作を分岐します
            switch(skillType) {
                case 0: // ダメージ : 1体攻撃
                    skillMaster.SingleEnemy_DefenseIgnoringDamage(onFinish, skillEffect);
                    break;
                case 1: // ダメージ : 全体攻撃
                    skillMaster.AllEnemy_DefenseIgnoringDamage(onFinish, skillEffect);
                    break;
                case 2: // 回復
                    // Within group 2 only tags 20 and 21 have an effect; any other tag finishes at
                    // once so the caller's flow goes on.
                    if(skillTagId == 20) {
                         // HP最小単体回復
                            skillMaster.MinHPFriend_RepairHP(onFinish, skillEffect);
                    } else if(skillTagId == 21) {
                         // HP全体回復
                         skillMaster.AllFriend_RepairHP(onFinish, skillEffect);
                    } else {
                         onFinish.Exec();
                    }
                    break;
                case 3: // ダメージ : 全体攻撃
                    skillMaster.AllEnemy_UltimateDamageOld(onFinish, skillEffect, skillTagId, sCaller);
                    break;
                case 4: // ダメージ : 1体攻撃
                    skillMaster.SingleEnemy_SinkOrSwimDamageOld(onFinish, skillEffect, sCaller);
                    break;
                case 5: // HP依存ダメージ : 1体攻撃
                    skillMaster.SingleEnemy_HPDependentDamageOld(onFinish, skillEffect, sCaller);
                    break;
                case 6: // ダメージ 半減回復 : 1体攻撃
                    skillMaster.SingleEnemy_DamageHalfRepairOld(onFinish, skillEffect, sCaller);
                    break;
                case 7: // 割合ダメージ
                    // Group 7 picks the exact tag: 70 and 71 use max HP, and 72 and 73 use current
                    // HP, each as single-target or all-enemy.
                    switch(skillTagId){
                        case 70: //MAX_HPダメージ : 1体攻撃
                            skillMaster.SingleEnemy_PercentageDamageWithMaxHP(onFinish, skillEffect, sCaller);
                            break;
                        case 71: //MAX_HPダメージ : 全体攻撃
                            skillMaster.AllEnemy_PercentageDamageWithMaxHP(onFinish, skillEffect, sCaller);
                            break;
                        case 72: //現在HPダメージ : 1体攻撃
                            skillMaster.SingleEnemy_PercentageDamage(onFinish, skillEffect, sCaller);
                            break;
                        case 73: //現在HPダメージ : 全体攻撃
                            skillMaster.AllEnemy_PercentageDamage(onFinish, skillEffect, sCaller);
                            break;
                    }
                    break;
                case 8: //攻撃遅延
                    if(skillTagId == 80){
                        //全体遅延
                        skillMaster.AllEnemy_DelayTurn(onFinish, skillEffect);
                    }else if(skillTagId == 81){
                        //単体遅延
                        skillMaster.SingleEnemy_DelayTurn(onFinish, skillEffect);
                    }
                    break;
                case 9: // フィーバーゲージを上昇させる
                         skillMaster.AllFriend_FeverUp(onFinish, skillEffect);
                         break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15: // パネル変更系
                    // Passes the group number 11 to 15 instead of the effect value, so the handler
                    // picks the panel change from it.
                    skillMaster.PanelChange(onFinish, skillType);
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29: // ダメージ割合軽減 : 自軍全体
                    // Groups 21 to 29 are passed through, together with the element and effect, so
                    // the handler can tell them apart.
                    skillMaster.AllFriend_ReduceDamagePercentage(onFinish, type, skillType, skillEffect);
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39: // n回攻撃無効 : 自軍全体
                    skillMaster.AllFriend_ReduceDamageInvalid(onFinish, type, skillType, skillEffect);
                    break;
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49: // n回攻撃カット : 自軍全体
                    skillMaster.AllFriend_ReduceDamageCutAttack(onFinish, type, skillType, skillEffect);
                    break;
                case 51:
                case 52:
                case 53: // HP依存ダメージ
                    // Groups 51 to 53 share one handler, which receives the group number.
                    skillMaster.SingleEnemy_HPDependentDamage(onFinish, skillEffect, skillType, sCaller);
                    break;
                case 71: // 1体攻撃
                     skillMaster.SingleEnemy_Attack(onFinish, skillEffect, sCaller);
                     break;
                case 72: // 全体攻撃
                     skillMaster.AllEnemy_Attack(onFinish, skillEffect, sCaller);
                     break;
                case 83:
                     skillMaster.AllEnemy_UltimateDamage(onFinish, skillEffect, skillTagId, sCaller);
                     break;
                case 84:
                     skillMaster.SingleEnemy_SinkOrSwimDamage(onFinish, skillEffect, sCaller);
                     break;
                case 86:
                     skillMaster.SingleEnemy_DamageHalfRepair(onFinish, skillEffect, sCaller);
                     break;
                // Any group not listed finishes at once, so the flow waiting on onFinish does not
                // stall.
                default:onFinish.Exec();break;
        }
    }

    /**
         * フィーバー発動時のキャラがジャンプする場所を決めます.
     *
     */
    public PuzzleChara getJumpTarget(int skillTagId) {

            // The next foe is fetched first and returned only by the single-target cases.
            PuzzleChara p = charaBattle.getNextFoe();
            int skillType = skillTagId/10;
            // Mirrors the groups in SpecialSkill. Single-target attacks return the next foe and
            // all-enemy attacks return null, both with the enemy flag set. Friendly effects clear
            // the flag.
            switch(skillType) {
                    case 0: // ダメージ : 1体攻撃
                        _foeIsTarget = true;
                            return p;
                    case 1: // ダメージ : 全体攻撃
                        _foeIsTarget = true;
                            return null;
                    case 2: // 回復
                            _foeIsTarget = false;
                            // Tag 21 heals everyone and has no single target; any other heal tag
                            // aims at the living character with the lowest HP ratio.
                            if(skillTagId != 21) {
                                    return getMinHpChara();
                            }
                            return null;
                    case 3: // ダメージ : 全体攻撃
                            _foeIsTarget = true;
                            return null;
                    case 4: // ダメージ : 1体攻撃
                            _foeIsTarget = true;
                            return p;
                    case 5: // HP依存ダメージ : 1体攻撃
                            _foeIsTarget = true;
                            return p;
                    case 6: // ダメージ 半減回復 : 1体攻撃
                            _foeIsTarget = true;
                            return p;
                    case 7: // 割合ダメージ
                            _foeIsTarget = true;
                            // Tags 70 and 72 are single-target; all other tags in group 7 return
                            // null.
                            if(skillTagId == 70 || skillTagId == 72){
                                    return p;
                            }else{
                                    return null;
                            }
                    case 8: // 攻撃遅延
                            _foeIsTarget = true;
                            // Tag 80 delays every enemy, so it has no target; any other tag in
                            // group 8 targets the next foe.
                            if(skillTagId == 80){
                                    return null;
                            }else{
                                    return p;
                            }
                    case 9: // フィーバーゲージを上昇させる
                            _foeIsTarget = false;
                            return null;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15: // パネル変更系
                            _foeIsTarget = false;
                            return null;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29: // ダメージ軽減系
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                            _foeIsTarget = false;
                            return null;
                    case 51:
                    case 52:
                    case 53: // HP依存ダメージ
                            _foeIsTarget = true;
                            return p;
                    case 71: // 1体攻撃
                            _foeIsTarget = true;
                            return p;
                    case 72: // 全体攻撃
                            _foeIsTarget = true;
                            return null;
                    case 83: // ダメージ : 全体攻撃
                            _foeIsTarget = true;
                            return null;
                    case 84:
                            _foeIsTarget = true;
                            return p;
                    case 86:
                            _foeIsTarget = true;
                            return p;
                     // Unknown groups leave _foeIsTarget at its previous value.
                     default:
                        return null;
            }
    }

}
