package jp.ralvavex.puzzdex.page;

import static jp.ralvavex.puzzdex.page.CardMenu.Card;
import static jp.ralvavex.puzzdex.page.CardMenu.CountOf;
import static jp.ralvavex.puzzdex.page.CardMenu.Num;
import static jp.ralvavex.puzzdex.page.CardMenu.Status;
import static jp.ralvavex.puzzdex.page.CardMenu.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Card evolution. A card at its highest rank evolves: it becomes its next card, the
 * materials its pattern asks for are gone and the cost is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEvolutionTest extends MenuSteps.OnKnownDevice {
	@Test
	public void maxRankCardEvolves() throws Exception {
		// ソラ (201) evolves into ソラ+ (202) for two スライムのかけら (601) and 500 (stubs/server/data/evolution.json).
		world.giveCard(USER, 601, 1);
		world.giveCard(USER, 601, 1);
		long sora = world.giveCard(USER, 201, 10);
		int materials = CountOf(601);
		int money = Status("money_point");

		CardMenu.Open(host, "btn_evolution", "cardevolution/");
		CardMenu.PickBase(host, "cardevolution/p3-5-2_baseCardlist", "btn_evolution_change", 0, "cardevolution/p3-5_Cardevolution2");
		assertEquals("ソラ", host.ShownText("cardname"));
		assertEquals("必要通貨：500", host.ShownText("price"));

		host.TapObject("btn_evolution_enter");
		assertTrue(host.WaitFor("cardevolution/p3-5-1", 10000));
		host.Run(2000);
		assertEquals(202, Num(Card(sora), "CardMasterId"));
		assertEquals(materials - 2, CountOf(601));
		assertEquals(money - 500, Status("money_point"));
	}
}
