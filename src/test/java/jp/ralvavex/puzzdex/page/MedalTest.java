/*
 * Gives the user two cards on the server, selects them on the recycle list and confirms the
 * exchange. It then checks that both cards are gone and that the medal count grew by their sum.
 */
package jp.ralvavex.puzzdex.page;

import static jp.ralvavex.puzzdex.page.CardMenu.Card;
import static jp.ralvavex.puzzdex.page.CardMenu.Status;
import static jp.ralvavex.puzzdex.page.CardMenu.TapCard;
import static jp.ralvavex.puzzdex.page.CardMenu.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Medal recycle. Two cards are exchanged for medals: they are gone and the medals are
 * added.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalTest extends MenuSteps.OnKnownDevice {
	@Test
	public void cardsRecycledForMedals() throws Exception {
		// ドラゴン (901) gives 3 medals, スライムのかけら (601) 1 (recycle_medal_gain_base); newest first.
		long dragon = world.giveCard(USER, 901, 1);
		long slime = world.giveCard(USER, 601, 1);
		int medals = Status("GoldPoint");

		CardMenu.Open(host, "btn_medal", "medal/p30-recycle_medal_top");
		host.TapObject("btn_medal_list");
		assertTrue(host.WaitFor("medal/p30_card_medal_list", 10000));
		host.Run(3000);
		// Positions 0 and 1 are the two cards just given.
		TapCard(host, 0);
		TapCard(host, 1);
		CardMenu.TapDecide(host);
		assertTrue(host.WaitFor("medal/p30_card_medal_confirm", 10000));
		host.Run(2000);
		// The confirmation's 4 is 3 + 1 from the two cards.
		assertEquals("カナミンメダル4枚と交換しますか？", host.ShownText("txt"));

		host.TapObject("btn_sell");
		assertTrue(host.WaitFor("medal/p30_card_medal_list", 10000));
		host.Run(2000);
		assertNull(Card(dragon));
		assertNull(Card(slime));
		// The medal count is held in the GoldPoint status field.
		assertEquals(medals + 4, Status("GoldPoint"));
	}
}
