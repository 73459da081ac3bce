package jp.ralvavex.puzzdex.page;

import static jp.ralvavex.puzzdex.page.CardMenu.TapCard;
import static jp.ralvavex.puzzdex.page.CardMenu.USER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Deck formation. A card is put in a deck; a card over the deck cost is refused, and so is
 * taking the leader out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeckFormationTest extends MenuSteps.OnKnownDevice {
	@Test
	public void deckSavedOverCostAndLeaderRemovalRefused() throws Exception {
		// タイタン (911) costs 99, over any rank's maximum; the picker lists the newest first.
		world.giveCard(USER, 911, 1);
		long ren = world.giveCard(USER, 401, 1);
		long[] deck = world.getDeck(USER, 1);

		CardMenu.Open(host, "btn_deck", "card2/p3-1_deckformation2");
		host.TapObject("btn_deck2");
		host.Run(1500);
		assertEquals("デッキ2（2/5）", host.ShownText("deck_number"));

		// Slot 3 (card_thum3 of the layout, 130x130 at 324,260), then タイタン.
		host.Tap(389, 325);
		host.Run(2000);
		TapCard(host, 1);
		host.Run(2000);
		assertEquals("コストがオーバーします。", host.ShownText("common_dialog_body"));
		assertArrayEquals(deck, world.getDeck(USER, 1));
		host.TapObject("common_dialog_ok");
		host.Run(1500);

		TapCard(host, 0);
		host.Run(3000);
		deck[2] = ren;
		assertArrayEquals(deck, world.getDeck(USER, 1));

		// The leader's slot (card_thum1, at 20,260): its remove button does nothing.
		host.Tap(85, 325);
		host.Run(2000);
		host.TapObject("btn_remove");
		host.Run(2000);
		assertArrayEquals(deck, world.getDeck(USER, 1));
	}
}
