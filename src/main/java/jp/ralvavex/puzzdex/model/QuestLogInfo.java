/*
 * Records statistics for one quest play: the quest ids, the master id and rank of nine deck slots,
 * the total turn count, and two per-turn histograms. setInitialData must run first, since it
 * creates the zero-filled lists that addTurn increments. addTurn is then called repeatedly. Calls
 * with a non-empty array build up the current turn's combo count and column flags. A call with an
 * empty array closes the turn, updates both histograms and resets that working state.
 */
package jp.ralvavex.puzzdex.model;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.InitJson;
import jp.brilavia.puzzle.Broken;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class QuestLogInfo {
	private String client;
	private long questId;
	private int questMasterId;
	private List<Integer> cardMasterIds;
	private List<Integer> cardRanks;
	private int totalTurns;
	private List<Integer> colors;
	private List<Integer> combos;

	/**
	 * Working state for the current turn. cols holds one flag per column index from
	 * Broken.GetCol(), which must be 0 to 5. combo counts the non-empty addTurn calls since the
	 * last empty one.
	 */
	private final boolean[] cols = new boolean[6];
	private int combo;

	public long getQuestId() {
		return questId;
	}

	public void setQuestId(long questId) {
		this.questId = questId;
	}

	public int getQuestMasterId() {
		return questMasterId;
	}

	public void setQuestMasterId(int questMasterId) {
		this.questMasterId = questMasterId;
	}

	public List<Integer> getCardMasterIds() {
		return cardMasterIds;
	}

	public void setCardMasterIds(List<Integer> cardMasterIds) {
		this.cardMasterIds = cardMasterIds;
	}

	public List<Integer> getCardRanks() {
		return cardRanks;
	}

	public void setCardRanks(List<Integer> cardRanks) {
		this.cardRanks = cardRanks;
	}

	public List<Integer> getCombos() {
		return combos;
	}

	public void setCombos(List<Integer> combos) {
		this.combos = combos;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public int getTotalTurns() {
		return totalTurns;
	}

	public void setTotalTurns(int totalTurns) {
		this.totalTurns = totalTurns;
	}

	/**
	 * Overwrites any earlier counters. questInfo's deck must be non-null with at least nine
	 * entries; a null entry leaves that slot's id and rank at 0.
	 */
	public void setInitialData(QuestInfo questInfo) {
		setClient("a" + InitJson.GetInstance().GetCurrentVersion());

		colors = new ArrayList<Integer>(6);
		for (int i = 0; i < 6; ++i) {
			colors.add(0);
		}
		cardMasterIds = new ArrayList<Integer>(9);
		for (int i = 0; i < 9; ++i) {
			cardMasterIds.add(0);
		}
		cardRanks = new ArrayList<Integer>(9);
		for (int i = 0; i < 9; ++i) {
			cardRanks.add(0);
		}
		combos = new ArrayList<Integer>(21);
		for (int i = 0; i < 21; ++i) {
			combos.add(0);
		}

		setQuestId(questInfo.getQuestId());
		setQuestMasterId(questInfo.getQuestMasterId());

		final List<CardInfo> deck = questInfo.getDeck();
		// Indexes 0 to 8 cover the nine slots in cardMasterIds and cardRanks.
		for (int i = 0; i <= 8; i++) {
			final CardInfo cardInfo = deck.get(i);
			if (cardInfo != null) {
				cardMasterIds.set(i, cardInfo.getCardMasterId());
				cardRanks.set(i, cardInfo.getRank());
			}
		}
	}

	/**
	 * Example: a call with breaks in columns 0 and 3, then a call with a break in column 3, then
	 * an empty call. That sets combo to 2 and two flags, then increments colors[2], combos[2] and
	 * totalTurns, and clears the flags and combo.
	 */
	public void addTurn(Broken[] brokenList) {
		if (brokenList.length == 0) {
			int ncol = 0;
			for (int i = 0; i < cols.length; i++) {
				if (cols[i]) {
					ncol++;
					cols[i] = false;
				}
			}
			// Six set flags fall into colors[5], so that bucket counts turns with five or six
			// columns.
			if (ncol > 5) {
				ncol = 5;
			}
			Integer n = colors.get(ncol);
			colors.set(ncol, n + 1);

			totalTurns++;
			// combos has 21 slots, so combos[20] counts every turn with 20 or more combos.
			if (combo > 20) {
				combo = 20;
			}
			Integer c = combos.get(combo);
			combos.set(combo, c + 1);

			combo = 0;
		} else {
			combo++;
			for (Broken b : brokenList) {
				int col = b.GetCol();
				cols[col] = true;
			}
		}
	}

	/**
	 * @return clientのバージョン
	 */
	public String getClient() {
		return client;
	}

	/**
	 * @param client
	 *            セットするバージョン情報
	 */
	public void setClient(String client) {
		this.client = client;
	}

}
