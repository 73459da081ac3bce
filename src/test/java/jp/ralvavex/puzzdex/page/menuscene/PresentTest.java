package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.page.MenuSteps;

/**
 * The present box; receive all, receive one (the medals show in the header), and a card
 * refused while the card box is full.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentTest extends MenuSteps.OnKnownDevice {
	private int cardLimit;

	@Before
	public void setUp() throws Exception {
		cardLimit = world.setCardLimit(1, 0);
		world.setCardLimit(1, number(world.getUser(1), "CardCount") + 20);
	}

	@After
	public void tearDown() throws Exception {
		world.setCardLimit(1, cardLimit);
	}

	@Test
	public void presentsAreReceived() throws Exception {
		world.givePresent(1, 1, 201, 1, "テストのカード");
		world.givePresent(1, 2, 0, 4, "テストのメダル");
		MenuSteps.ToMyPage(host);

		// Receive all: the box empties, the card and the medals arrive.
		Map<String, Object> before = world.getUser(1);
		host.TapObject("btn_present");
		assertTrue(host.WaitFor("menu/p10_present", 20000));
		host.Run(2500);
		host.TapObject("btn_all");
		host.Run(2500);
		Map<String, Object> after = world.getUser(1);
		assertEquals(0, news(after, "present"));
		assertTrue(number(after, "CardCount") > number(before, "CardCount"));
		assertTrue(number(status(after), "GoldPoint") >= number(status(before), "GoldPoint") + 4);
		assertEquals(number(status(after), "GoldPoint"), host.ShownNumber("txt_stone"));
		assertTrue(App.GetState().getStoredObject("no_present").IsActive());

		// Receive one: seven medals.
		world.givePresent(1, 2, 0, 7, "テストのメダル");
		int gold = number(status(world.getUser(1)), "GoldPoint");
		reopen();
		host.Tap(530, 250);
		host.Run(2500);
		assertEquals(gold + 7, number(status(world.getUser(1)), "GoldPoint"));
		assertEquals(gold + 7, host.ShownNumber("txt_stone"));
		assertEquals(0, news(world.getUser(1), "present"));

		// A card does not fit a full box: refused, and it stays in the box.
		world.givePresent(1, 1, 301, 1, "テストのカード");
		world.setCardLimit(1, number(world.getUser(1), "CardCount"));
		reopen();
		host.Tap(530, 250);
		host.Run(2500);
		assertTrue(MenuSteps.MessageShown());
		assertEquals(App.GetActivity().getString(R.string.p10_present_cant_receive_title), host.ShownText("common_dialog_title"));
		assertEquals(1, news(world.getUser(1), "present"));
	}

	private void reopen() throws Exception {
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(2000);
		MenuSteps.CloseDialogs(host);
		host.TapObject("btn_present");
		assertTrue(host.WaitFor("menu/p10_present", 20000));
		host.Run(2500);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> status(Map<String, Object> user) {
		return (Map<String, Object>) user.get("UserStatus");
	}

	private static int number(Map<String, Object> map, String key) {
		return ((Number) map.get(key)).intValue();
	}

	/** A count of the user's news ("present": presents in the box), 0 when absent. */
	@SuppressWarnings("unchecked")
	private static int news(Map<String, Object> user, String id) {
		for (Object o : (List<Object>) user.get("UserNews")) {
			Map<String, Object> news = (Map<String, Object>) o;
			if (id.equals(news.get("user_news_id"))) {
				return number(news, "count");
			}
		}
		return 0;
	}
}
