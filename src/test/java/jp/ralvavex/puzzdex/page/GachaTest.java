package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.server.World;

/**
 * A draw with its animation and result, the drawn card in the card list and among the
 * recent draws; short of medals, a draw leads to the shop.
 */
@RunWith(RobolectricTestRunner.class)
public class GachaTest {
	private static final long ME = 1;
	private Host host;
	private World world;
	private int medals;

	@Before
	public void setUp() throws Exception {
		world = Host.StartServer().getWorld();
		// Fewer medals than the ten-card draw costs (45)
		medals = world.setMedals(ME, 10);
		host = MenuSteps.KnownDeviceHost();
	}

	@After
	public void tearDown() {
		world.setMedals(ME, medals);
		host.Close();
	}

	@Test
	public void drawnCardIsInTheCardListAndRecentDraws() throws Exception {
		MenuSteps.ToMyPage(host);
		int cards = world.getCardNames(ME).size();
		host.TapObject("btn_footer_gacha");
		assertTrue(host.WaitFor("gacha/p4_gacha", 20000));
		host.Run(2500);

		// A draw with friend points; a tap ends the animation once the card shows
		host.TapObject("btn_normal1");
		assertTrue(host.WaitFor("gacha/gacha_anim_new", 20000));
		for (int i = 0; i < 20 && !host.Path().startsWith("gacha/p4-2_gacharesult"); i++) {
			host.Run(1500);
			host.Tap(320, 300);
		}
		assertTrue(host.WaitFor("gacha/p4-2_gacharesult", 20000));
		host.Run(2500);

		List<String> names = world.getCardNames(ME);
		assertEquals(cards + 1, names.size());
		String drawn = names.get(names.size() - 1);
		assertEquals(drawn, host.ShownText("cardname"));
		// One card drawn: its detail opens by itself
		assertEquals(drawn, host.ShownText("text_cardname"));
		host.TapObject("btn_carddetail_close");
		host.Run(1000);

		// Back to the gacha page: the draw heads the recent draws
		host.TapObject("btn_back");
		assertTrue(host.WaitFor("gacha/p4_gacha", 20000));
		host.Run(2500);
		Object2DGroup newest = (Object2DGroup) First((Object2DGroup) App.GetState().getStoredObject("p4_gachanews_item"));
		assertEquals(world.getUser(ME).get("name"), Host.TextOf(Child(newest, "news_name")));
		assertEquals(drawn, Host.TextOf(Child(newest, "news_card")));

		// Ten cards for medals: short of medals, the shop
		host.TapObject("btn_gacha_premium_ten");
		host.Run(1500);
		assertEquals("ゲコ太メダルが足りません。", host.ShownText("common_dialog_body"));
		host.TapObject("common_dialog_ok");
		assertTrue(host.WaitFor("shop/p8_coin", 20000));
		assertEquals(cards + 1, world.getCardNames(ME).size());
	}

	private static Object2D First(Object2DGroup group) {
		final Object2D[] first = new Object2D[1];
		group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D node) {
				if (first[0] == null) {
					first[0] = node;
				}
			}
		});
		return first[0];
	}

	private static Object2D Child(Object2DGroup group, final String name) {
		final Object2D[] child = new Object2D[1];
		group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
			@Override
			public void Exec(Object2D node) {
				if (name.equals(node.getName())) {
					child[0] = node;
				}
			}
		});
		return child[0];
	}
}
