/*
 * Gives user 1 a material and ソラ, then walks the card pages through the host. It opens ソラ's detail
 * and checks its name, evolution map and that its voice writes audio. It sells both cards,
 * checking the offered price, their removal and the money. Last it opens the card book's first
 * entry.
 */
package jp.ralvavex.puzzdex.page;

import static jp.ralvavex.puzzdex.page.CardMenu.Card;
import static jp.ralvavex.puzzdex.page.CardMenu.Num;
import static jp.ralvavex.puzzdex.page.CardMenu.Status;
import static jp.ralvavex.puzzdex.page.CardMenu.TapCard;
import static jp.ralvavex.puzzdex.page.CardMenu.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import jp.brilavia.opengl.App;

/**
 * The card list, a card's detail (evolution map, voice), selling cards, the card book.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest extends MenuSteps.OnKnownDevice {
	@Test
	public void detailSellAndCardBook() throws Exception {
		// The newest cards come first in the lists.
		long material = world.giveCard(USER, 601, 1);
		long sora = world.giveCard(USER, 201, 1);
		// Read before selling: the sell page's offer and the money gained must both equal the two
		// cards' Price values summed.
		int price = Num(Card(material), "Price") + Num(Card(sora), "Price");
		int money = Status("money_point");

		CardMenu.Open(host, "btn_cardlist", "card2/p3-2");
		// Index 0 is ソラ, the card given last.
		TapCard(host, 0);
		host.Run(3000);
		assertEquals("ソラ", host.ShownText("text_cardname"));
		// The evolution map: ソラ evolves into ソラ+, of rarity 2.
		assertEquals("2", host.ShownText("num_maxrarity"));
		// Waits up to 20 times 500 ms for the voice button to become active before it is tapped.
		for (int i = 0; i < 20 && !App.GetState().getStoredObject("btn_voice").IsActive(); i++) {
			host.Run(500);
		}
		// Counts the bytes written to any AudioTrack during the tap; the listener is removed in
		// finally so that it does not outlive this test.
		final AtomicInteger voiced = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				voiced.addAndGet(data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			host.TapObject("btn_voice");
			host.Run(1500);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
		}
		assertTrue(voiced.get() > 0);
		host.TapObject("btn_carddetail_close");
		host.Run(1500);

		CardMenu.Menu(host, "btn_cardsell", "card2/p3-2-3_Cardselllist");
		// Indexes 0 and 1 are ソラ and the material, the two cards whose prices were summed.
		TapCard(host, 0);
		TapCard(host, 1);
		CardMenu.TapDecide(host);
		assertTrue(host.WaitFor("card2/p3-2-4_Cardsetsell", 10000));
		host.Run(2000);
		assertEquals(price + "ゴールドで売却しますか？", host.ShownText("txt"));
		host.TapObject("btn_sell");
		assertTrue(host.WaitFor("card2/p3-2-3_Cardselllist", 10000));
		host.Run(2000);
		assertNull(Card(sora));
		assertNull(Card(material));
		assertEquals(money + price, Status("money_point"));

		// The book lists every card master by id; the user has had アカリ (101), the first.
		CardMenu.Menu(host, "btn_cardbook", "card2/p3-3_zukan");
		TapCard(host, 0);
		host.Run(3000);
		assertEquals("アカリ", host.ShownText("text_cardname"));
	}
}
