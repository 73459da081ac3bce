package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;

import com.kayac.nakamap.sdk.Nakamap;

import jp.ralvavex.puzzdex.MyPageReady;
import jp.ralvavex.puzzdex.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/**
 * Job J29: the chat action of the friend menu opens the chat (Nakamap stand-in) under the player's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		host = new Host(System.out);
		host.logLevel = android.util.Log.WARN;
	}

	@After
	public void tearDown() {
		host.Close();
	}

	@Test
	public void friendMenuChatOpensChatView() throws Exception {
		MyPageReady.Start(host);
		int opened = Nakamap.getChatViewCount();
		host.TapObject("btn_footer_friend");
		host.Run(1500);
		host.TapObject("chat");
		host.Run(1000);
		assertEquals(opened + 1, Nakamap.getChatViewCount());
		assertEquals(User.GetCurrentUser().getName(), Nakamap.sharedClient().getNewAccountBaseName());
	}
}
