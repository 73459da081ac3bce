package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.model.QuestPrizeInfo;
import stubs.host.Host;
import stubs.server.World;

/**
 * A quest, a mission, the dungeon's floors and a raid, each from My page through
 * the battle to its result, which the stand-in then holds; and the entry short of stamina.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Host host;
	private BattleDriver driver;

	@Before
	public void setUp() throws Exception {
		host = MenuSteps.KnownDeviceHost();
		host.logLevel = android.util.Log.ERROR;
		MenuSteps.StartAtMyPage(host);
		driver = new BattleDriver(host);
		assertTrue(driver.ToQuestTop());
	}

	@After
	public void tearDown() {
		host.Close();
	}

	/** Stage, area, quest, a helper who is no friend yet, deck, battle, result, friend request, My page. */
	@Test
	public void questEndsInAResultThatTheStandInKeeps() throws Exception {
		Map<String, Object> before = status(1);
		long cards = number(world().getUser(1), "CardCount");
		host.Tap(200, 400); // stage 1 (stages.json: 100,300 200x200)
		assertTrue(host.WaitFor("quest/p2-1_stage", 20000));
		host.Run(3000);
		host.TapObject("btn_left"); // the map to its left end, where area 11 lies (80,200 160x160)
		host.Run(2000);
		host.Tap(160, 280);
		host.Run(2000);
		host.Tap(320, 570); // the area's first quest button
		assertTrue(host.WaitFor("quest/p2-1-3_selectFriend", 20000));
		Helper helper = driver.PickHelper();
		int helperRequests = news(helper.getUserId(), "friendRequest"), myRequests = news(1, "friendRequest");
		driver.Challenge();
		assertTrue(host.WaitFor("game/puzzle", 30000));

		assertTrue(driver.Play(240000));
		assertEquals("game/p11-2_questresult", host.Path());
		host.Run(8000);
		QuestPrizeInfo prize = ((Game) App.GetState()).getQuestInfo().getPrize();
		assertEquals("獲得ゴールド：" + prize.getMoney(), host.ShownText("get_money_txt_02"));
		assertEquals("獲得経験値　：" + prize.getExp(), host.ShownText("get_exp_02"));
		host.TapObject("next_btn_02");
		host.Run(2000);
		if (!helper.isFriend()) {
			host.TapObject("btn_friend_yes");
		}
		assertTrue(host.WaitFor("quest/p2_questTop", 20000));
		host.Run(2000);

		Map<String, Object> after = status(1);
		assertEquals(number(before, "money_point") + prize.getMoney(), number(after, "money_point"));
		assertEquals(cards + prize.getCards().size(), number(world().getUser(1), "CardCount"));
		if (!helper.isFriend()) {
			// The helper has the request, or was asking too and is a friend now.
			assertTrue(news(helper.getUserId(), "friendRequest") == helperRequests + 1
					|| news(1, "friendRequest") == myRequests - 1);
		}
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(3000);
		assertEquals(number(after, "money_point"), host.ShownNumber("txt_coin"));
	}

	/** A mission's tap battle and its result. */
	@Test
	public void missionEndsInAResultThatTheStandInKeeps() throws Exception {
		Map<String, Object> before = status(1);
		host.TapObject("btn_to_mission");
		assertTrue(host.WaitFor("quest/p7_mission", 20000));
		host.Run(3000);
		host.Tap(320, 654); // the first mission button (btn_mission01)
		assertTrue(host.WaitFor("quest/p2-1-3_selectFriend", 20000));
		driver.PickHelper();
		driver.Challenge();
		assertTrue(host.WaitFor("game/p17_missionbattle", 30000));

		assertTrue(driver.Play(120000));
		assertEquals("game/p11-2_questresult", host.Path());
		host.Run(6000);
		QuestPrizeInfo prize = ((Game) App.GetState()).getQuestInfo().getPrize();
		host.TapObject("next_btn_02");
		assertTrue(host.WaitFor("quest/p7_mission", 20000));

		Map<String, Object> after = status(1);
		assertTrue(prize.getMoney() > 0);
		assertEquals(number(before, "money_point") + prize.getMoney(), number(after, "money_point"));
		assertEquals(number(before, "GoldPoint") + prize.getGold(), number(after, "GoldPoint"));
	}

	/** Ten dungeon floors, their score and reward, then the next ten floors entered and left. */
	@Test
	public void dungeonFloorsEndInTheirTallyAndTheNextFloors() throws Exception {
		Map<String, Object> before = status(1);
		int presents = news(1, "present");
		host.TapObject("btn_to_dungeon");
		assertTrue(host.WaitFor("quest/dungeonTop", 20000));
		host.Run(3000);
		String floor = host.ShownText("now_layer");
		host.TapObject("btn_dungeon_challenge");
		assertTrue(host.WaitFor("quest/p2-1-3_selectFriend", 20000));
		driver.PickHelper();
		driver.Challenge();
		assertTrue(host.WaitFor("game/puzzle", 30000));

		assertTrue(driver.Play(600000)); // ten floors
		assertEquals("game/dungeonInterval", host.Path());
		QuestPrizeInfo prize = ((Game) App.GetState()).getQuestInfo().getPrize();
		for (int i = 0; i < 20 && !BattleDriver.ShownDialogs().contains("dungeon_dialog"); i++) {
			host.Run(1000);
		}
		assertTrue(host.ShownText("txt_reward").endsWith("を獲得!!"));
		host.TapObject("dungeon_dialog_close");
		host.Run(2000);
		Map<String, Object> after = status(1);
		assertEquals(number(before, "money_point") + prize.getMoney(), number(after, "money_point"));
		assertEquals(presents + 1, news(1, "present"));

		host.TapObject("btn_next_layer");
		driver.RefreshIfShort();
		assertTrue(host.WaitFor("game/puzzle", 30000));
		driver.Retire();
		assertTrue(host.WaitFor("quest/dungeonTop", 20000));
		host.Run(2000);
		assertNotEquals(floor, host.ShownText("now_layer"));
	}

	/** The raid list and ready pages, the raid battle and the raid result page. */
	@Test
	public void raidEndsOnTheRaidResultPage() throws Exception {
		Map<String, Object> before = status(1);
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(3000);
		MenuSteps.CloseDialogs(host);
		// Presents and back: My page's scene starts again.
		host.TapObject("btn_present");
		assertTrue(host.WaitFor("menu/p10_present", 20000));
		host.Run(2000);
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(3000);
		MenuSteps.CloseDialogs(host);
		// Shown while a raid is open (go:event/p20_raidlist), at its layout place (menu.json:
		// -200,450 180x80) plus 640 at each visit.
		host.Tap(530, 490);
		assertTrue(host.WaitFor("event/p20_raidlist", 20000));
		host.Run(3000);
		host.TapObject("btn_raid_ready");
		assertTrue(host.WaitFor("event/p20-1_raidready", 20000));
		host.Run(2000);
		host.TapObject("btn_raid_go");
		assertTrue(host.WaitFor("quest/p2-1-3_selectFriend", 20000));
		driver.PickHelper();
		driver.Challenge();
		assertTrue(host.WaitFor("game/puzzle", 30000));

		assertTrue(driver.Play(240000));
		assertTrue(host.WaitFor("event/p20-2_raidresult", 20000));
		host.Run(3000);
		assertTrue(host.ShownText("raid_hp").startsWith("HP 0/"));
		Map<String, Object> after = status(1);
		assertTrue(number(after, "money_point") > number(before, "money_point"));
	}

	/** Short of stamina, the entry offers a refresh with medals, and then enters. */
	@Test
	public void shortOfStaminaRefreshesWithMedalsAndEnters() throws Exception {
		host.TapObject("btn_to_dungeon");
		assertTrue(host.WaitFor("quest/dungeonTop", 20000));
		// The dungeon takes 10 (DungeonTop): entries left at once until less than that is left
		while (number(status(1), "st") >= 10) {
			host.Run(2000);
			EnterDungeon();
			assertTrue(host.WaitFor("game/puzzle", 30000));
			driver.Retire();
			assertTrue(host.WaitFor("quest/dungeonTop", 20000));
		}
		Map<String, Object> before = status(1);
		host.Run(2000);
		EnterDungeon();
		host.Run(2000);
		assertTrue(BattleDriver.ShownDialogs().contains("p2-1-2-1_nostamina"));
		host.TapObject("btn_use");
		assertTrue(host.WaitFor("game/puzzle", 30000));

		Map<String, Object> after = status(1);
		assertTrue(number(after, "GoldPoint") < number(before, "GoldPoint"));
		assertEquals(number(after, "max_st") - 10, number(after, "st"));
		driver.Retire();
		assertTrue(host.WaitFor("quest/dungeonTop", 20000));
	}

	private void EnterDungeon() throws Exception {
		host.TapObject("btn_dungeon_challenge");
		assertTrue(host.WaitFor("quest/p2-1-3_selectFriend", 20000));
		driver.PickHelper();
		// A tap before the deck page takes touches is lost, so it is tried again.
		for (int i = 0; i < 3 && host.Path().startsWith("quest/p2-1-4") && BattleDriver.ShownDialogs().isEmpty(); i++) {
			host.TapObject("btn_challenge");
			host.Run(5000);
		}
	}

	private static World world() throws Exception {
		return Host.StartServer().getWorld();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> status(long userId) throws Exception {
		return (Map<String, Object>) world().getUser(userId).get("UserStatus");
	}

	private static long number(Map<String, Object> map, String key) {
		return ((Number) map.get(key)).longValue();
	}

	/** The count of one of the user's news (friend requests, presents ...), 0 when there is none. */
	@SuppressWarnings("unchecked")
	private static int news(long userId, String id) throws Exception {
		for (Map<String, Object> item : (List<Map<String, Object>>) world().getUser(userId).get("UserNews")) {
			if (id.equals(item.get("user_news_id"))) {
				return ((Number) item.get("count")).intValue();
			}
		}
		return 0;
	}
}
