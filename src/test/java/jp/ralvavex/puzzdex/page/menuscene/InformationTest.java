package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.page.MenuSteps;

/**
 * The notice list and a notice's content, in both forms (p9_information with its dialog,
 * p9-2_information with its content scene); opening a list marks every notice read.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends MenuSteps.OnKnownDevice {
	@SuppressWarnings("unchecked")
	@Test
	public void noticeListsOpenTheirNotices() throws Exception {
		MenuSteps.ToMyPage(host);
		world.renewNews(1);
		List<Object> notices = (List<Object>) world.getUser(1).get("RecentInfoList");
		Map<String, Object> newest = (Map<String, Object>) notices.get(0), next = (Map<String, Object>) notices.get(1);

		// p9_information: one button a notice, newest on top; a tap opens its content.
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_information", "menu/p9_information");
		assertTrue(((List<Object>) world.getUser(1).get("RecentInfoList")).isEmpty());
		host.Tap(320, 235);
		host.Run(1500);
		assertTrue(App.GetState().getStoredObject("p9_infocontent").IsActive());
		assertEquals(newest.get("Subject"), host.ShownText("txt_infotitle"));
		assertEquals(newest.get("DispTime"), host.ShownText("txt_date"));
		assertTrue(App.GetState().getStoredObject("btn_action").IsActive());
		host.TapObject("btn_close");
		host.Run(1500);
		assertFalse(App.GetState().getStoredObject("p9_infocontent").IsActive());

		// p9-2_information: a notice opens its own scene, whose close button leads back.
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(2000);
		MenuSteps.CloseDialogs(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_information2", "menu/p9-2_information");
		host.Tap(320, 365);
		assertTrue(host.WaitFor("menu/p9-2_infocontent", 20000));
		host.Run(1500);
		assertEquals(next.get("Subject"), host.ShownText("txt_infotitle2"));
		assertEquals(next.get("Action") != null, App.GetState().getStoredObject("btn_action").IsActive());
		host.TapObject("btn_close");
		assertTrue(host.WaitFor("menu/p9-2_information", 20000));
	}
}
