package jp.ralvavex.puzzdex.page;

import static jp.ralvavex.puzzdex.page.CardMenu.Card;
import static jp.ralvavex.puzzdex.page.CardMenu.CountOf;
import static jp.ralvavex.puzzdex.page.CardMenu.Num;
import static jp.ralvavex.puzzdex.page.CardMenu.Status;
import static jp.ralvavex.puzzdex.page.CardMenu.TapCard;
import static jp.ralvavex.puzzdex.page.CardMenu.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.server.World;

/**
 * Job J18: card evolution. A card at its highest rank evolves: it becomes its next card, the
 * materials its pattern asks for are gone and the cost is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CardEvolutionTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = CardMenu.NewHost();
	}

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	public void maxRankCardEvolves() throws Exception {
		World world = CardMenu.World();
		// ソラ (201) evolves into ソラ+ (202) for two スライムのかけら (601) and 500 (stubs/server/data/evolution.json).
		world.giveCard(USER, 601, 1);
		world.giveCard(USER, 601, 1);
		long sora = world.giveCard(USER, 201, 10);
		int materials = CountOf(601);
		int money = Status("money_point");

		CardMenu.Open(host, "btn_evolution", "cardevolution/");
		host.Run(3000);
		if (!host.Path().equals("cardevolution/p3-5-2_baseCardlist")) {
			// The page opens on the last base card; the player changes it.
			host.TapObject("btn_evolution_change");
			assertTrue(host.WaitFor("cardevolution/p3-5-2_baseCardlist", 10000));
			host.Run(3000);
		}
		TapCard(host, 0);
		assertTrue(host.WaitFor("cardevolution/p3-5_Cardevolution2", 10000));
		host.Run(4000);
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
