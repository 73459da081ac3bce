/*
 * Computes deck statistics over a list of card slots, where a null slot is an empty position:
 * attack totals per element, cost totals, whether a character is present, and which deck skills
 * the current characters fulfil. Most methods wrap the list with From and chain Where, Any or
 * SumInt with anonymous Action.F1 callbacks. The Deck overloads pass deck.getCards() on.
 */
package jp.brilavia.toarupuz.lib;

import java.util.HashSet;
import java.util.List;

import jp.brilavia.core.AbstractArrayUtil;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.Deck;
import jp.brilavia.toarupuz.model.DeckSkillMaster;

public class DeckUtils
{
	/**
	 * 指定属性のカードの攻撃力の合計を求める
	 */
	public static int getAtt(List<CardInfo> list, int elem)
	{
		return From(list)
				.Where(new Action.F1<Boolean, CardInfo>()
					{
						@Override
						public Boolean Exec(CardInfo arg1)
						{
							// Null slots are filtered out here, so the SumInt callback below never
							// sees null; e.g. attacks 100 and 200 of element 1, 50 of element 2
							// and one empty slot give getAtt(list, 1) = 300.
							return arg1!=null && arg1.getElement()==elem;
						}
					})
					.SumInt(new Action.F1<Integer, CardInfo>()
					{
						@Override
						public Integer Exec(CardInfo arg1)
						{
							return arg1.getAttack();
						}
					});
	}

	/**
	 * デッキ内の指定属性のカードの攻撃力の合計を求める
	 */
	public static int getAtt(final Deck deck, int elem)
	{
		return getAtt(deck.getCards(), elem);
	}

	/**
	 * デッキに組み込んでいる全キャラクターの キャラクターIDを取得する
	 * 空きスロットは0とする
	 */
	private static AbstractArrayUtil<Integer> getCharacterIds(List<CardInfo> list)
	{
		return new ArrayUtil.Converter<CardInfo>(list).Select(new Action.F1<Integer, CardInfo>()
		{

			@Override
			public Integer Exec(CardInfo arg1)
			{
				// Empty slots become 0 rather than being dropped, so the id list keeps one entry
				// per slot, in slot order.
				return arg1 == null ? 0 : arg1.getCardMaster().getCharacterMasterId();
			}
		});
	}

	/**
	 * 現在発動可能なデッキスキルを取得する
	 */
	public static DeckSkillMaster[] getActiveDeckSkill(List<CardInfo> list)
	{
		final AbstractArrayUtil<Integer> ids = getCharacterIds(list);

		// A HashSet merges a skill reached through several characters into one entry, so the
		// returned array has no defined order.
		HashSet<DeckSkillMaster> deckSkillHashSet = new HashSet<DeckSkillMaster>();

		for (CardInfo card : list)
		{
			if (card != null)
			{
				List<DeckSkillMaster> skills = card.getCardMaster().getCharacterMaster().getRelatedDeckSkill();
				if (skills != null)
				{
					for (DeckSkillMaster skill : skills)
					{
						// 条件を満たしているか？
						final boolean matched = skill.isFulfill(ids);
						if (matched)
						{
							deckSkillHashSet.add(skill);
						}
					}
				}
			}
		}

		// 配列に変換して返す
		return deckSkillHashSet.toArray(new DeckSkillMaster[deckSkillHashSet.size()]);
	}

	/**
	 * 指定のキャラクター(MasterID)が含まれているか判定する
	 *
	 * @param characterMasterId
	 */
	public static boolean isContainCharacter(List<CardInfo> list, final int characterMasterId)
	{
		return From(list).Any(new Action.F1<Boolean, CardInfo>()
		{
			@Override
			public Boolean Exec(CardInfo arg1)
			{
				return (arg1 != null && arg1.getCharacterMasterId() == characterMasterId);
			}
		});
	}

	/**
	 * 指定のcardsをLINQ化
	 *
	 * @return LINQ化されたArrayUtil<CardInfo>
	 */
	public static ArrayUtil<CardInfo> From(List<CardInfo> cards)
	{
		return new ArrayUtil<CardInfo>(cards);
	}

	/**
	 * コストの合計
	 */
	public static int getCost(Deck deck)
	{
		return getCost(deck.getCards());
	}

	public static int getCost(List<CardInfo> cards)
	{
		return From(cards).SumInt(new Action.F1<Integer, CardInfo>()
		{
			@Override
			public Integer Exec(CardInfo arg1)
			{
				// Empty slots count as 0, so costs 5, empty and 7 sum to 12.
				return arg1 == null ? 0 : arg1.getCost();
			}
		});
	}
}
