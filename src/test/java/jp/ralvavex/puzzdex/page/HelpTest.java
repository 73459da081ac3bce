package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Json;

/**
 * Help from My page's menu, a category's items and an item's text.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends MenuSteps.OnKnownDevice {
	@Test
	public void helpItemTextIsShown() throws Exception {
		// The stand-in's first help category and its first item
		Map<String, Object> category = Json.m(Json.l(Json.m(Json.parse(new String(
				Files.readAllBytes(Paths.get("stubs/server/data/help.json")), StandardCharsets.UTF_8))).get("list")).get(0));
		Map<String, Object> item = Json.m(Json.l(category.get("Help")).get(0));

		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_help", "help/p15_help2");

		// The categories and their items are listed from the top: the first sits where the layout
		// puts the button
		TapLayout("p15_help2_scroll", "btn_help");
		assertTrue(host.WaitFor("help/p15-1_helpcategory2", 20000));
		host.Run(2500);
		TapLayout("p15-1_helpcategory2_item", "bg_help_item");
		host.Run(1500);
		assertTrue(App.GetState().getStoredObject("p15-1-2_helpcontent").IsActive());
		assertEquals(item.get("Text"), host.ShownText("txt_helpcontent"));
	}

	private void TapLayout(String page, String name) {
		for (LayoutManager.Layout layout : LayoutManager.getInstance().getPageLayouts(page)) {
			if (layout.getLayoutName().equals(name)) {
				host.Tap(layout.getPos().getX() + layout.getSize().getX() / 2, layout.getPos().getY() + layout.getSize().getY() / 2);
			}
		}
	}
}
