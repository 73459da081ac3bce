package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;

import com.kayac.nakamap.sdk.Nakamap;

import jp.ralvavex.puzzdex.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat action of the friend menu opens the chat (Nakamap stand-in) under the player's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends MenuSteps.OnKnownDevice {
	@Test
	public void friendMenuChatOpensChatView() throws Exception {
		MenuSteps.ToMyPage(host);
		int opened = Nakamap.getChatViewCount();
		host.TapObject("btn_footer_friend");
		host.Run(1500);
		host.TapObject("chat");
		host.Run(1000);
		assertEquals(opened + 1, Nakamap.getChatViewCount());
		assertEquals(User.GetCurrentUser().getName(), Nakamap.sharedClient().getNewAccountBaseName());
	}
}
