/*
 * Static helpers that compute totals and derived data over a card list, in which null entries are
 * skipped or counted as zero. They cover attack per element, total cost, character presence and
 * active deck skills. They also build the set of thumbnail texture paths for decks, cards, friend
 * leaders and helpers.
 */
package jp.ralvavex.puzzdex.lib;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.Deck;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.Helper;
import jp.brilavia.android.Log;
import jp.brilavia.core.AbstractArrayUtil;
import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;

public class DeckUtils {
	/**
	 * Adds up attack only for non-null cards whose element equals elem.
	 */
	public static int getAtt(List<CardInfo> cards, final int elem) {
		return From(cards)
			.Where(new Action.F1<Boolean, CardInfo>() {
				@Override
				public Boolean Exec(CardInfo card) {
					return card != null && card.getElement() == elem;
				}
			})
			.SumInt(new Action.F1<Integer, CardInfo>() {
				@Override
				public Integer Exec(CardInfo card) {
					return card.getAttack();
				}
			});
	}

	public static int getAtt(Deck deck, final int elem) {
		return getAtt(deck.getCards(), elem);
	}

	private static AbstractArrayUtil<Integer> getCharacterIds(List<CardInfo> cards) {
		// Maps each card to its character master id, with 0 for a null card, as the input to the
		// deck skill checks.
		return new ArrayUtil.Converter<CardInfo, Integer>(cards).Select(new Action.F1<Integer, CardInfo>() {
			@Override
			public Integer Exec(CardInfo card) {
				return (card == null) ? 0 : card.getCardMaster().getCharacterMasterId();
			}

		});
	}

	/**
	 * For each non-null card, every deck skill related to that card's character is tested against
	 * the character ids of the whole list, not just that card. The HashSet keeps a skill once even
	 * when two cards both relate to it, and the array order follows the set, not the cards.
	 */
	public static DeckSkillMaster[] getActiveDeckSkill(List<CardInfo> cards) {
		final AbstractArrayUtil<Integer> characterIds = getCharacterIds(cards);

		final HashSet<DeckSkillMaster> result = new HashSet<DeckSkillMaster>();
		for (CardInfo card : cards) {
			if (card == null) {
				continue;
			}
			List<DeckSkillMaster> relatedDeckSkill = card.getCardMaster().getCharacterMaster().getRelatedDeckSkill();
			if (relatedDeckSkill == null) {
				continue;
			}
			for (DeckSkillMaster deckSkill : relatedDeckSkill) {
				if (deckSkill.isFulfill(characterIds)) {
					result.add(deckSkill);
				}
			}
		}
		DeckSkillMaster[] dsArray = result.toArray(new DeckSkillMaster[result.size()]);
		return dsArray;
	}

	public static boolean isContainCharacter(List<CardInfo> cards, final int characterMasterId) {
		return From(cards)
				.Any(new Action.F1<Boolean, CardInfo>() {
				@Override
				public Boolean Exec(CardInfo card) {
					return card != null && card.getCharacterMasterId() == characterMasterId;
				}
			});
	}

	public static ArrayUtil<CardInfo> From(List<CardInfo> infos) {
		return new ArrayUtil<CardInfo>(infos);
	}

	public static int getCost(Deck deck) {
		return getCost(deck.getCards());
	}

	public static int getCost(List<CardInfo> cards) {
		return From(cards).SumInt(new Action.F1<Integer, CardInfo>() {
			@Override
			public Integer Exec(CardInfo card) {
				// Null slots add 0 to the total cost.
				return (card == null) ? 0 : card.getCost();
			}
		});
	}

	/**
	 * Gathers each card's thumbnail texture name and its character's deck skill thumbnail path
	 * into one set, so a path shared across decks is listed once.
	 */
	public static Set<String> extractThumbnails(Collection<Deck> decks) {
		Set<String> files = new HashSet<String>();
		for (Deck deck : decks) {
			List<CardInfo> cards = deck.getCards();
			extractCardThumbnails(cards, files);
			extractCharacterThumbnails(cards, files);
		}
		return files;
	}

	public static Set<String> extractThumbnailsWithCardInfo(Collection<CardInfo> cards) {
		Set<String> files = new HashSet<String>();
		extractCardThumbnails(cards, files);
		extractCharacterThumbnails(cards, files);
		return files;
	}

	private static void extractCharacterThumbnails(Collection<CardInfo> cards,
			Set<String> files) {
		for (CardInfo cardInfo : cards) {
			extractCharacterThumbnail(cardInfo, files);
		}
	}

	private static void extractCharacterThumbnail(CardInfo cardInfo, Set<String> files) {
		if (cardInfo != null) {
			// For example, characterMasterId 12 gives "deck_skill_thumb/12.png", and two cards of
			// that character add a single path.
			String path = "deck_skill_thumb/" + cardInfo.getCharacterMasterId() + ".png";
			Log.d("CharacterThumbnail", path);
			files.add(path);
		}
	}

	private static void extractCardThumbnails(Collection<CardInfo> cards,
			Set<String> files) {
		for (CardInfo cardInfo : cards) {
			extractCardThumbnail(cardInfo, files);
		}
	}

	private static void extractCardThumbnail(CardInfo cardInfo, Set<String> files) {
		if (cardInfo != null) {
			files.add(cardInfo.getThumbnailTextureName());
		}
	}

	public static String[] extractLeaderThumbnails(List<FriendInfo> info) {
		HashSet<String> files = new HashSet<String>();
		for (FriendInfo friendInfo : info) {
			// A friend whose leader is null adds nothing, since both extract helpers ignore null.
			CardInfo leaderCardInfo = friendInfo.getUser().getLeader();
			extractCardThumbnail(leaderCardInfo, files);
			extractCharacterThumbnail(leaderCardInfo, files);
		}
		return files.toArray(new String[files.size()]);
	}

	public static String[] extractHelperThumbnails(List<Helper> info) {
		HashSet<String> files = new HashSet<String>();
		for (Helper helper : info) {
			CardInfo leaderCardInfo = helper.getLeader();
			extractCardThumbnail(leaderCardInfo, files);
			extractCharacterThumbnail(leaderCardInfo, files);
		}
		return files.toArray(new String[files.size()]);
	}
}
