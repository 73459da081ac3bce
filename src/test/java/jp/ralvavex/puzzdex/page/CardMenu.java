package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import stubs.host.Host;
import stubs.server.World;

/**
 * The way the card tests take from the title page into the card pages: My page, its dialogs
 * closed, then a button of the footer's card menu (layout p3_cardtop); and the taps on a card list.
 */
final class CardMenu {
	/** The stand-in's known device's user. */
	static final long USER = 1;

	private CardMenu() {
	}

	static World World() throws Exception {
		return Host.StartServer().getWorld();
	}

	/**
	 * From the title page to My page, then a button of the card menu; waits for the page path and
	 * for the page's list to load.
	 */
	static void Open(Host host, String button, String path) throws Exception {
		MenuSteps.ToMyPage(host);
		Menu(host, button, path);
	}

	/** Opens the footer's card menu and taps one of its buttons. */
	static void Menu(Host host, String button, String path) {
		host.TapObject("btn_footer_card");
		host.Run(1000);
		host.TapObject("p3_cardtop." + button);
		assertTrue(host.WaitFor(path, 30000));
		host.Run(3000);
	}

	/**
	 * On the training or evolution page, the base card at the index of the base card list: the page
	 * opens on the last base card, so the player changes it first; waits for the page with the
	 * picked card.
	 */
	static void PickBase(Host host, String list, String change, int index, String page) {
		host.Run(3000);
		if (!host.Path().equals(list)) {
			host.TapObject(change);
			assertTrue(host.WaitFor(list, 10000));
			host.Run(3000);
		}
		TapCard(host, index);
		assertTrue(host.WaitFor(page, 10000));
		host.Run(4000);
	}

	/** A tap on the card at the index of a card list (ScrollCard, ScrollCardBook: 6 to a row). */
	static void TapCard(Host host, int index) {
		host.Tap(55 + 88 * (index % 6) + 42, 405 + 88 * (index / 6) + 42);
		host.Run(500);
	}

	/** The decide button under a list that picks several cards (sell, recycle, materials). */
	static void TapDecide(Host host) {
		host.Tap(495, 931);
	}

	/** The user's card in the stand-in, or null when the user has it no more. */
	static Map<String, Object> Card(long cardId) throws Exception {
		for (Map<String, Object> card : World().getCards(USER)) {
			if (((Number) card.get("CardId")).longValue() == cardId) {
				return card;
			}
		}
		return null;
	}

	static int CountOf(int master) throws Exception {
		int count = 0;
		for (Map<String, Object> card : World().getCards(USER)) {
			count += ((Number) card.get("CardMasterId")).intValue() == master ? 1 : 0;
		}
		return count;
	}

	/** A value of the user's status in the stand-in (money_point, GoldPoint ...). */
	static int Status(String key) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) World().getUser(USER).get("UserStatus");
		return ((Number) status.get(key)).intValue();
	}

	static int Num(Map<String, Object> card, String key) {
		return ((Number) card.get(key)).intValue();
	}
}
