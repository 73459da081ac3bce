/*
 * Reads the stub server's achievements file, keeps the entries whose cond_category is 1 in file
 * order, then opens the achievement list from My page and checks each shown item's title,
 * condition and reward text against those entries, position by position. It then checks that only
 * the first is marked earned, that the slot after the last entry is hidden, and that the page
 * counter reads 1/1.
 */
package jp.ralvavex.puzzdex.page.achievementscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.SceneBasedState;
import jp.ralvavex.puzzdex.page.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.server.Json;

/**
 * Achievements: the rank titles listed with what they ask and give, the earned one marked.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementListTest extends MenuSteps.OnKnownDevice {
	@Test
	public void rankTitlesAreListed() throws Exception {
		// The stand-in's rank titles (category 1), in order; the user's rank (3) has earned the first
		List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>();
		// The path is relative, so it resolves against the working directory and the test must run
		// from the project root.
		for (Object title : Json.l(Json.m(Json.parse(new String(
				Files.readAllBytes(Paths.get("stubs/server/data/achievements.json")), StandardCharsets.UTF_8))).get("list"))) {
			if (Json.n(Json.m(title), "cond_category", 0) == 1) {
				titles.add(Json.m(title));
			}
		}

		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_achievement", "voice/p40_voice_list_rank");

		// Throws ClassCastException if the current scene is not the achievement list, for example
		// if the wait above stopped on another page.
		AchievementList list = (AchievementList) ((SceneBasedState) App.GetState()).getSceneManager().GetScene();
		for (int i = 0; i < titles.size(); i++) {
			AchievementItem item = list.itemList[i];
			assertTrue(item.IsActive());
			assertEquals(titles.get(i).get("achievement_title"), Host.TextOf(item.achievementName));
			assertEquals(titles.get(i).get("cond_description"), Host.TextOf(item.missionName));
			assertEquals(titles.get(i).get("message"), Host.TextOf(item.rewardName));
		}
		assertEquals("獲得済み", Host.TextOf(list.itemList[0].stateNumber));
		assertTrue(list.itemList[0].clear.IsActive());
		// Needs itemList to hold more slots than there are titles; with exactly as many, this
		// index goes out of bounds.
		assertFalse(list.itemList[titles.size()].IsActive());
		assertEquals("1/1", host.ShownText("page_text"));
	}
}
