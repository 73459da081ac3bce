package jp.ralvavex.puzzdex.page;

import static jp.ralvavex.puzzdex.page.CardMenu.Card;
import static jp.ralvavex.puzzdex.page.CardMenu.Num;
import static jp.ralvavex.puzzdex.page.CardMenu.TapCard;
import static jp.ralvavex.puzzdex.page.CardMenu.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Card training. A base card is trained with two others; it gains the exp the page
 * promised and the two are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTraningTest extends MenuSteps.OnKnownDevice {
	@Test
	public void baseTrainedWithTwoMaterials() throws Exception {
		// The lists show the newest first: the materials at 0 and 1, the base (ミナ) at 2.
		long base = world.giveCard(USER, 301, 1);
		long first = world.giveCard(USER, 601, 1);
		long second = world.giveCard(USER, 601, 1);

		CardMenu.Open(host, "btn_training", "cardtraning/");
		CardMenu.PickBase(host, "cardtraning/p3-4-3_baseCardlist", "btn_traning_change", 2, "cardtraning/p3-4_Cardtraning2");
		assertEquals("ミナ", host.ShownText("cardname"));

		// The first material slot (material_image of the layout, 80x80 at 40,590).
		host.Tap(80, 630);
		assertTrue(host.WaitFor("cardtraning/p3-4-1_Cardselect", 10000));
		host.Run(3000);
		TapCard(host, 0);
		TapCard(host, 1);
		CardMenu.TapDecide(host);
		assertTrue(host.WaitFor("cardtraning/p3-4_Cardtraning2", 10000));
		host.Run(3000);
		String promised = host.ShownText("get_exp");

		int exp = Num(Card(base), "TotalExp");
		host.TapObject("btn_traning_enter");
		assertTrue(host.WaitFor("cardtraning/p3-4-2", 10000));
		host.Run(2000);
		assertEquals(promised, "獲得経験値：" + (Num(Card(base), "TotalExp") - exp));
		assertTrue(Num(Card(base), "TotalExp") > exp);
		assertNull(Card(first));
		assertNull(Card(second));
	}
}
