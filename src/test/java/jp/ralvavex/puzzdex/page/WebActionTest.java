package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.ralvavex.puzzdex.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A notice's web action opens its page in the browser (OpenWeb); the invite page's intent
 * action (LINE) and share action (Twitter) hand the invite code to those apps.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActionTest extends MenuSteps.OnKnownDevice {
	@Test
	public void webIntentAndShareActions() throws Exception {
		MenuSteps.ToMyPage(host);
		host.TapObject("btn_information");
		assertTrue(host.WaitFor("menu/p9_information", 20000));
		host.Run(2000);
		// the third notice of the list, whose action is a web page
		host.Tap(320, 435);
		host.Run(1500);
		host.TapObject("btn_action");
		host.Run(1000);
		Intent web = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://puzzdex.example/news/4.html", web.getDataString());

		host.TapObject("btn_close");
		host.Run(1000);
		host.TapObject("btn_footer_friend");
		host.Run(1500);
		host.TapObject("invite");
		assertTrue(host.WaitFor("menu/p13_invite", 20000));
		host.Run(2000);
		long code = User.GetCurrentUser().getInviteCode();
		host.TapObject("line");
		host.Run(1000);
		assertEquals("line://msg/text/" + code, shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.TapObject("twitter");
		host.Run(1000);
		Intent share = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertTrue(share.getDataString(), share.getDataString().startsWith("intent:twitter://post?message=" + code + "%20"));
	}
}
