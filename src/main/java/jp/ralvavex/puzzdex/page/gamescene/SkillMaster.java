/*
 * Applies battle skill effects to foes or friends through CharaBattle and SkillManager. The
 * effects are damage, healing, turn delays, fever gauge gain, board colour changes and
 * damage-reduction entries. Each skill method calls onFinish when done. setParams must run first,
 * because every skill reads effectMaster and _elem, which it sets. Single-target skills hand
 * onFinish to the target's skill effect. All-target skills count pending effects in a one-element
 * array and poll every 100 ms on App.updateThread until the count reaches zero. Damage goes
 * through calcFixedDamage (element only), CalcDefensiveDamage (adds defense and fever) or
 * allCalcDamage (also deck skills, dungeon defence and debuffSkillList), and debuffSkillList is
 * filled by the ReduceDamage skills and aged by checkTurnSpecialSkillRate.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.ralvavex.puzzdex.model.EffectMaster;
import jp.ralvavex.puzzdex.model.FeverSkillMaster;
import jp.ralvavex.puzzdex.model.SpecialSkillMaster;
import jp.ralvavex.puzzdex.page.Game;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;

public class SkillMaster {
	/**
	 * Scale for AllFriend_FeverUp, which adds param percent of this value to the fever count; for
	 * example, param 40 adds 20.
	 */
	private static final int FEVER_MAX = 50;
	private static final int RATE_OF_SKILL_TYPE4 = 50;
	EffectMaster effectMaster;
	/**
	 * _elem is the attacker's element and the row index into getRates(); _side is only stored
	 * here, while allCalcDamage takes its own side argument.
	 */
	int _elem, _side;
	/**
	 * Tells calcSpecialSkillReduce how to use an entry's "rate": RATE multiplies the damage, CUT
	 * subtracts the largest cut value, and INVALID zeroes any damage at or below the largest
	 * threshold.
	 */
	public enum SPECIAL_SKILL_CALC_TYPE {
		RATE, CUT, INVALID,
	}
	/**
	 * Each map holds "elem", "trun" (remaining turns), "rate" and "type", and it stays in the list
	 * until checkTurnSpecialSkillRate counts its turns down to zero.
	 */
	List<HashMap <String,Object>> debuffSkillList = new ArrayList<HashMap <String,Object>>();
	CharaBattle charaBattle;
	SkillManager skillManager;
	public SkillMaster(CharaBattle charaBattle,SkillManager skillManager){
		this.charaBattle = charaBattle;
		this.skillManager = skillManager;
	}
	/**
	 * Must be called before any skill method; otherwise effectMaster is null and _elem defaults to
	 * element row 0.
	 */
	public void setParams(EffectMaster effectMaster,int elem, int side) {
		this.effectMaster = effectMaster;
		_elem = elem;
		_side = side;
	}

	public void SingleEnemy_DefenseIgnoringDamage(final Action.A0 onFinish, final int param) {
		// When there is no foe to hit, onFinish runs at once so the caller's skill sequence still
		// continues.
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			// param acts as the attack value and is scaled only by the element rate, with defense
			// ignored; for example, rate 1.5 and param 1000 give 1500.
			int damage = calcFixedDamage(target, param, _elem);
			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);
			target.setMotion(Chara.Motion.Damage, null);
			// onFinish is chained to the effect animation, so the caller resumes only after it
			// ends.
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}
	}

	public void AllEnemy_DefenseIgnoringDamage(final Action.A0 onFinish, final int param) {
		// A one-element array lets the anonymous callbacks change the shared pending-effect
		// counter.
		final int[] count = {0};

		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				// The counter is raised before showSkillEffect, whose completion callback lowers
				// it again, so the poller below never sees zero while an effect is still playing.
				count[0]++;

				int damage = calcFixedDamage(target, param, _elem);
				target.Damage(damage, true);
				charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaElement()]);
				target.setMotion(Chara.Motion.Damage, null);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
					public void Exec() {
						count[0]--;
					}
				});
				charaBattle.setDamageFinally(target);
			}
		});

		// The poller reschedules itself through this every 100 ms until all effects have finished.
		// With no foes the count stays 0, and onFinish runs after the first delay.
		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);
	}

	public void SingleEnemy_Attack(final Action.A0 onFinish, final int param, final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			// The raw damage is the caster's attack standard times param, before defense; for
			// example, 200 × 3 = 600.
			int damage = puzzleChara.getAttackStandard() * param;
			damage = CalcDefensiveDamage(target, damage, _elem);
			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);
			target.setMotion(Chara.Motion.Damage, null);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}

	}

	public void AllEnemy_Attack(final Action.A0 onFinish, final int param, final PuzzleChara puzzleChara) {
		final int[] count = {0};


		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				count[0]++;

				int damage = puzzleChara.getAttackStandard() * param;
				damage = CalcDefensiveDamage(target, damage, _elem);
				target.Damage(damage, true);
				charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);
				target.setMotion(Chara.Motion.Damage, null);
				target.setMotion(Chara.Motion.Damage, null);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
					public void Exec() {
						count[0]--;
					}
				});
				charaBattle.setDamageFinally(target);
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);
	}

	public void MinHPFriend_RepairHP(Action.A0 onFinish, final int param) {
		// The friend with the lowest HP gets the heal; a null result ends the skill at once.
		PuzzleChara target = skillManager.getMinHpChara();

		if(target == null) {
			onFinish.Exec();
		} else {
			// param is a flat amount, and the same value is shown as the recovery number.
			target.RecoveryHp(param);
			charaBattle.viewRecoveryNum(target, param);
			target.showSkillEffect(effectMaster, false, onFinish);
		}
	}

	public void AllFriend_RepairHP(Action.A0 onFinish, final int param) {
		final int[] count = {0};
		// Heals every friend by the flat param and uses the same counter-and-poll completion as
		// the all-foe skills.
		charaBattle.ForAllChara(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				count[0]++;
				target.RecoveryHp(param);
				charaBattle.viewRecoveryNum(target , param);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
					public void Exec() {
						count[0]--;
					}
				});
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);
	}

	public void AllEnemy_UltimateDamage(Action.A0 onFinish, final int param, final int skillType, final PuzzleChara puzzleChara) {
		// restHp is the last digit of skillType. The caster takes damage equal to its HP minus
		// restHp; for example, HP 800 and skillType 153 give 797 damage.
		final int restHp = skillType % 10;
		final int[] count = {0};
		puzzleChara.Damage(puzzleChara.getHp() - restHp, true);

		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				count[0]++;
				// Neither defense nor the element rate is applied, and the damage number is shown
				// with rate 1.0.
				int damage = puzzleChara.getAttackStandard() * param;	// 主力のAtkベースで計算
				target.Damage(damage, true);
				charaBattle.viewDamageNum(target, damage, false, 1.0f);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
						public void Exec() {
							count[0]--;
						}
					});
				charaBattle.setDamageFinally(target);
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);
	}

	public void AllEnemy_UltimateDamageOld(Action.A0 onFinish, final int param, final int skillType ,final  PuzzleChara puzzleChara) {
		final int restHp = skillType % 10;
		final int[] count = {0};
		puzzleChara.Damage(puzzleChara.getHp() - restHp, true);

		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				count[0]++;
				// Each foe takes the flat param as damage, with no attack standard, defense or
				// element scaling.
				int damage = param;
				target.Damage(damage, true);
				charaBattle.viewDamageNum(target, damage, false, 1.0f);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
						public void Exec() {
							count[0]--;
						}
					});
				charaBattle.setDamageFinally(target);
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);
	}

	public void SingleEnemy_SinkOrSwimDamage(final Action.A0 onFinish,final int param,final PuzzleChara puzzleChara) {
		boolean success;
		// The 50% roll happens before the target lookup.
		if(new Random().nextInt(100) < 50) success = true;
		else success = false;
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			int damage = puzzleChara.getAttackStandard() * param;
			damage = CalcDefensiveDamage(target, damage, _elem);

			// On a failed roll the computed damage is thrown away and the foe takes exactly 1.
			if(!success) damage = 1;
			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaElement()]);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}
		
	}

	public void SingleEnemy_SinkOrSwimDamageOld(final Action.A0 onFinish,final int param,final PuzzleChara puzzleChara) {
		boolean success;
		if(new Random().nextInt(100) < 50) success = true;
		else success = false;
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			int damage = param;
			damage = CalcDefensiveDamage(target, damage, _elem);

			if(!success) damage = 1;
			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaElement()]);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}

	}

	public void SingleEnemy_HPDependentDamage(final Action.A0 onFinish,final int param ,final int skillGroup  ,final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			int damage = 0;
			float maxHp = puzzleChara.getMaxHp();
			// hpRate grows as the caster's HP falls. HP 1 gives 1.0 and full HP gives 1/maxHp; for
			// example, maxHp 1000 and HP 501 give 0.5.
			float hpRate =  (1.0f - (puzzleChara.getHp() - 1.0f) / maxHp);
			int ap = puzzleChara.getAttackStandard();

			// The last digit of skillGroup picks the base multiplier 3, 5 or 10, and any other
			// digit leaves damage 0, which CalcDefensiveDamage raises to 1. For example, case 1
			// with ap 100, param 20 and hpRate 0.5 gives 300 + 2000 × 0.125 = 550.
			switch(skillGroup % 10) {
			case 1:
				damage = (int)(ap * 3 + ap * param * (float)Math.pow(hpRate, 3));
				break;
			case 2:
				damage = (int)(ap * 5 + ap * param * (float)Math.pow(hpRate, 3));
				break;
			case 3:
				damage = (int)(ap * 10 + ap * param * (float)Math.pow(hpRate, 3));
				break;
			}

			damage = CalcDefensiveDamage(target, damage, _elem);

			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);
			target.setMotion(Chara.Motion.Damage, null);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}


	}

	public void SingleEnemy_DamageHalfRepair(final Action.A0 onFinish,final int param,final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			int ap = puzzleChara.getAttackStandard();
			// The heal is half of the attack standard, not half of the damage; for example, ap 300
			// heals 150.
			int repairValue = ap / 2;
			int damage = ap * param;

			damage = CalcDefensiveDamage(target, damage, _elem);

			target.Damage(damage, true);

			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);

			puzzleChara.RecoveryHp(repairValue);
			charaBattle.viewRecoveryNum(puzzleChara, repairValue);

			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}

	}

	public void SingleEnemy_DamageHalfRepairOld(final Action.A0 onFinish,final int param,final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			int damage = param;
			damage = CalcDefensiveDamage(target, damage, _elem);
			
			// Here the heal is half of the damage after defense, rounded down by integer division;
			// for example, 901 heals 450.
			int repairValue = damage / 2;

			target.Damage(damage, true);

			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);

			puzzleChara.RecoveryHp(repairValue);
			charaBattle.viewRecoveryNum(puzzleChara, repairValue);

			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}

	}

	public void SingleEnemy_PercentageDamage(final Action.A0 onFinish,final int param,final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			// param is a percentage of the target's current HP, with no defense. Truncation can
			// give 0; for example, 30% of 3 HP is 0.
			float rate =  param / 100.0f;
			int damage = (int)(target.getHp() * rate);

			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}

	}

	public void AllEnemy_PercentageDamage(Action.A0 onFinish,int param,final PuzzleChara puzzleChara) {
		final float rate =  param / 100.0f;
		final int[] count = {0};
		
		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				count[0]++;
				int damage = (int)(target.getHp() * rate);

				target.Damage(damage, true);
				charaBattle.viewDamageNum(target , damage, false, 1.0f);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
					public void Exec() {
						count[0]--;
					}
				});
				charaBattle.setDamageFinally(target);
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);

	}

	public void SingleEnemy_PercentageDamageWithMaxHP(final Action.A0 onFinish,final int param,final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			final float rate =  param / 100.0f;
			// The damage is based on maximum HP, so it does not shrink as the foe loses HP; for
			// example, 10% of 5000 is 500.
			final int damage = (int)(target.getMaxHp() * rate);


			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, 1.0f);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}

	}

	public void AllEnemy_PercentageDamageWithMaxHP(Action.A0 onFinish,int param,final PuzzleChara puzzleChara) {
		final float rate =  param / 100.0f;
		final int[] count = {0};
		
		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {

			@Override
			public void Exec(PuzzleChara target) {
				count[0]++;
				int damage = (int)(target.getMaxHp() * rate);
				target.Damage(damage, true);
				charaBattle.viewDamageNum(target , damage, false, 1.0f);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
					public void Exec() {
						count[0]--;
					}
				});
				charaBattle.setDamageFinally(target);
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);

	}

	public void  SingleEnemy_DelayTurn(final Action.A0 onFinish,final int param) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			target.DelayTurn(param);
			target.showSkillEffect(effectMaster, false, onFinish);
			// The boss effect is removed after the delay is applied and the effect has started.
			charaBattle.RemoveEffectBoss(target);
		}

	}

	public void  AllEnemy_DelayTurn(Action.A0 onFinish,final int param) {
		final int[] count = {0};
		
		charaBattle.ForAllFoe(new Action.A1<PuzzleChara>() {
			@Override
			public void Exec(PuzzleChara target) {
				// Each target is cast to PuzzleFoe for DelayTurn and RemoveEffectBoss, so
				// ForAllFoe must supply only foes.
				count[0]++;
				((PuzzleFoe)target).DelayTurn(param);
				target.showSkillEffect(effectMaster, false, new Action.A0() {
					public void Exec() {
						count[0]--;
					}
				});
				charaBattle.RemoveEffectBoss((PuzzleFoe)target);
			}
		});

		Action.A0 task = new Action.A0() {
			public void Exec() {
				if(count[0] <= 0) {
					onFinish.Exec();
				}	else App.updateThread.OfferDelayTask(100, this);
			}
		};
		App.updateThread.OfferDelayTask(100, task);
	}

	public void  AllFriend_FeverUp(Action.A0 onFinish,int param) {
		float rate =  param / 100.0f;
		// The sum is truncated to int and not clamped here; for example, count 30 and param 40
		// give 30 + 20 = 50.
		skillManager.setFeverCount ((int)(skillManager.getFeverCount() +FEVER_MAX * rate));
		charaBattle.UpdateFeverMeter();
		onFinish.Exec();
	}

	public void PanelChange(Action.A0 onFinish,int skillGroup) {
		// The last digit of skillGroup indexes elemMap to pick the colour to replace, and every
		// panel of that colour becomes the caster's element _elem.
		int from = SpecialSkillMaster.elemMap[skillGroup % 10];
		skillManager.getGame().GetBoard().ChangeColor(from, _elem);
		onFinish.Exec();
	}

	public void AllFriend_ReduceDamagePercentage(Action.A0 onFinish,int elem,int skillGroup,int param) {
		HashMap <String,Object> rate =  new HashMap<String,Object>();
		rate.put("elem",elem);
		// The duration is the last digit of skillGroup; for example, 123 gives 3 turns.
		rate.put("trun",skillGroup % 10);
		// The rate is stored as a fraction that multiplies incoming damage, so param 70 keeps 70%
		// of it.
		rate.put("rate",(float)param / 100.0f);
		rate.put("type",SPECIAL_SKILL_CALC_TYPE.RATE);
		debuffSkillList.add(rate);
		onFinish.Exec();
	}

	public void AllFriend_ReduceDamageInvalid(Action.A0 onFinish,int elem,int skillGroup,int param) {
		HashMap <String,Object> rate =  new HashMap<String,Object>();
		rate.put("elem",elem);
		rate.put("trun",skillGroup % 10);
		// The raw param is the threshold: calcSpecialSkillReduce zeroes damage at or below it.
		rate.put("rate",(float)param);
		rate.put("type",SPECIAL_SKILL_CALC_TYPE.INVALID);
		debuffSkillList.add(rate);
		onFinish.Exec();
	}

	public void AllFriend_ReduceDamageCutAttack(Action.A0 onFinish,int elem,int skillGroup,int param) {
		PuzzleFoe nextFoe = charaBattle.getNextFoe();
		// Without a next foe no entry is added, because the cut amount depends on that foe's
		// attack.
		if(nextFoe == null) {
			onFinish.Exec();
			return;
		}
		int attack = nextFoe.getAttackStandard();
		HashMap <String,Object> rate =  new HashMap<String,Object>();
		rate.put("elem",elem);
		rate.put("trun",skillGroup % 10);
		// Param times the next foe's attack standard, stored with the CUT type.
		rate.put("rate",(float)param * attack );
		rate.put("type",SPECIAL_SKILL_CALC_TYPE.CUT);
		debuffSkillList.add(rate);
		onFinish.Exec();
	}

	public void SingleEnemy_HPDependentDamageOld(final Action.A0 onFinish,final int param, final PuzzleChara puzzleChara) {
		final PuzzleFoe target = charaBattle.getNextFoe();

		if(target == null) {
			onFinish.Exec();
		} else {
			int maxHp = puzzleChara.getMaxHp();
			int hp = puzzleChara.getHp();
			float rate =  param / 100.0f;
			// The damage is proportional to the caster's missing HP; for example, max 1000, HP 400
			// and param 50 give 300 before defense.
			int damage = (int)((maxHp - hp) * rate);
			
			damage = CalcDefensiveDamage(target, damage, _elem);
			
			target.Damage(damage, true);
			charaBattle.viewDamageNum(target, damage, false, skillManager.getRates()[_elem][target.getCharaInfo().getElement()]);
			target.showSkillEffect(effectMaster, false, onFinish);
			charaBattle.setDamageFinally(target);
		}
	}
	
	/**
	 * The full damage formula is element rate × ap × defense factor × fever factor × deck factor.
	 * For example, rate 1.0, ap 1000, defense 20 and no skills give 800. The non-mission path then
	 * applies dungeon defence to friends and the debuff reductions.
	 */
	public int allCalcDamage(PuzzleChara target, double ap, int elem, int side) {
		int defColor = target.getCharaInfo().getElement();
		float dp = target.getCharaInfo().getDefense();		
		float skillDpRate = calcFeverSkillDp(target, elem);
		dp = dp * skillDpRate;
		// Defense is a percentage of damage blocked, so dp 20 gives 0.8. A dp of 100 or more gives
		// zero or negative damage, which the clamp below raises to 1.
		float damageRate = (100.0f - dp) / 100.0f;
		float skillRate = calcFeverSkillDamage(target, side, elem);
		float deckSkillRate;
		// The deck skill attack bonus applies only when a foe is hit.
		if(target instanceof PuzzleFoe)
			deckSkillRate = getDeckSkillAttackRate();
		else
			deckSkillRate = 1.0f;
		
		int damage;
		Game game = skillManager.getGame();
		damage = (int)(skillManager.getRates()[elem][defColor] * ap * damageRate * skillRate * deckSkillRate );
		// Both branches clamp damage to at least 1, but only the non-mission branch applies
		// dungeon defence and the special-skill reduction.
		if(game.getQuestInfo().getQuestMaster().isMission()){
			damage = Math.max(1, damage);
		}else{
			damage = Math.max(1, damage);
			// Player側の計算となる
			if(!(target instanceof PuzzleFoe)){
				damage = (int)(damage * charaBattle.getDungeonDefenceRate());
			}
			// calcSpecialSkillReduce can return 0, so the result here may drop below the clamp
			// above.
			damage = calcSpecialSkillReduce(elem, damage);
		}
		return damage;
	}
	
	/**
	 * Used by the defense-ignoring skills: only the element rate scales ap, and the result is at
	 * least 1.
	 */
	private int calcFixedDamage(PuzzleChara target, double ap, int elem) {
		int defColor = target.getCharaInfo().getElement();
		
		
		float rate = skillManager.getRates()[elem][defColor];
		int damage = (int)(rate * ap );
		damage = Math.max(1, damage);
		return  damage;
	}
	
	private int CalcDefensiveDamage(PuzzleChara target, double ap, int elem) {
		// 防御計算
		float dp = target.getCharaInfo().getDefense();		
		float skillDpRate = calcFeverSkillDp(target, elem);
		dp = dp * skillDpRate;
		float damageRate = (100.0f - dp) / 100.0f;
		// 属性計算
		int defColor = target.getCharaInfo().getElement();
		float rate = skillManager.getRates()[elem][defColor];
		int damage = (int)(rate * ap * damageRate);
		damage = Math.max(1, damage);
		return damage;
	}
	
	private float calcFeverSkillDp(PuzzleChara target, int elem) {
		FeverSkillMaster[] feverSkillArray = skillManager.getActiveFeverSkill();
		// Reads exactly two fever slots, indexes 0 and 1; an empty slot contributes a factor of 1.
		return CheckFeverSkillDp(target,elem, feverSkillArray[0]) * CheckFeverSkillDp(target,elem, feverSkillArray[1]);
	}
	
	private float CheckFeverSkillDp(PuzzleChara target, int elem, FeverSkillMaster feverSkill) {

		float f = 1.0f;
		if(feverSkill != null) {
			int skillType = feverSkill.getSkillType();
			switch(skillType)
			{
			case 231:
				if(target instanceof PuzzleFoe)
				{
					// Skill type 231 scales a foe's defense by 1 − param/100; for example, param
					// 30 leaves 70% of the defense.
					f = 1.0f - feverSkill.getParam() / 100.0f;
				}
				break;
			}

		}
		return f;
	}

	private float calcFeverSkillDamage(PuzzleChara target, int side, int elem) {
		FeverSkillMaster[] feverSkillArray = skillManager.getActiveFeverSkill();
		return CheckFeverSkillDamage(target,elem,side, feverSkillArray[0]) * CheckFeverSkillDamage(target,elem,side, feverSkillArray[1]);
	}
	private float CheckFeverSkillDamage(PuzzleChara target, int elem ,int side, FeverSkillMaster feverSkill) {
		float f = 1.0f;
		if(feverSkill != null) {
			
			int skillType = feverSkill.getSkillType();
			// The group is the type without its last digit; for example, 215 gives group 21.
			int skillGroup = skillType / 10;
			switch(skillGroup)
			{
					case 21:
						if(target instanceof PuzzleFoe)
						{
							int target_elem = feverSkill.getElem();
							// Group 21 raises damage to foes when the skill's element equals the
							// attacking element or the side value; for example, param 20 gives
							// 1.2.
							if(target_elem == elem || target_elem == side){
								f = 1.0f + feverSkill.getParam() / 100.0f;
							}
						}
						break;
					case 22:
						if(target instanceof PuzzleFoe == false)
						{
							int target_elem = feverSkill.getElem();
							// Group 22 lowers damage to friends when the skill's element matches
							// the attacker's or is 9.
							if(target_elem == elem || target_elem == 9){
								f = 1.0f - feverSkill.getParam() / 100.0f;
							}
						}
						break;
					default:
						// Type 231 (group 23) lands here and lowers damage to friends, while its
						// foe-side effect is the defense cut in CheckFeverSkillDp.
						if(skillType == 231 && target instanceof PuzzleFoe == false){
							f = 1.0f - feverSkill.getParam() / 100.0f;
						}
						break;
			}

		}
		return f;
	}

	
	private float getDeckSkillAttackRate(){
		float rate = 1.0f;
		HashSet<DeckSkillMaster> activeDeckSkills = skillManager.getActiveDeckSkills();
		for(DeckSkillMaster deckSkillMaster : activeDeckSkills){
			// The percentages of all effect-type-1 deck skills are added together; for example, 10
			// and 20 give 1.3, and an empty set gives 1.0.
			if(deckSkillMaster.getSkillEffectType() == 1){
				rate += deckSkillMaster.getSkillEffect() / 100.0f;
			}
		} 
		return rate;
	}
	
	private int calcSpecialSkillReduce(int elem,int damage){
		float rate = 1.0f;
		int cutNum = 0;
		int invalidNum = 0;
		for(HashMap <String,Object> map : debuffSkillList){
			// Only the last digit of "elem" is compared, and 0 matches every attacking element.
			int defColor = new Integer(map.get("elem").toString()) % 10;
			if(defColor == elem || defColor == 0) {
				float calcRate = Float.parseFloat(map.get("rate").toString());
				switch((SPECIAL_SKILL_CALC_TYPE)map.get("type")) {
					case RATE:
						rate *= calcRate;
						break;
					case CUT:
						// CUT and INVALID keep only their largest value across matching entries,
						// while RATE entries multiply together.
						if(calcRate > cutNum)	cutNum = (int)calcRate;
						break;
					case INVALID:
						if(calcRate > invalidNum)	invalidNum = (int)calcRate;
						break;
				}
			}
		}
		
		// For example, damage 1000 with rates 0.5 and 0.8 gives 400, and a cut of 100 leaves 300.
		// An invalid threshold of 300 or more then returns 0, and because invalidNum starts at 0,
		// any result at or below zero also returns 0.
		int i = (int)Math.max(1, damage * rate) - cutNum;
		return i <= invalidNum ? 0: i;
		
		
	}
	
	/**
	 * Meant to run once per turn. An entry with "trun" 3 drops to 2, then 1, and is removed on the
	 * third call. The i-- after remove keeps the next entry from being skipped as the list shifts.
	 */
	public void checkTurnSpecialSkillRate(){
		for(int i = 0; i < debuffSkillList.size(); i++){
			int turn = new Integer(debuffSkillList.get(i).get("trun").toString()) - 1;
			if(turn > 0){
				debuffSkillList.get(i).put("trun", turn);
			}else{
				debuffSkillList.remove(i);
				i--;
			}
		}
	}
	
}
