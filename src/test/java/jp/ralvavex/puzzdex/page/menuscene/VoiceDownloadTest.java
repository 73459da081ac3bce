/*
 * Walks from My page to the voice download page, confirms the bulk download, then runs frames
 * until a message dialog appears and checks that it reports completion, with the counter full and
 * a voice cached.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.page.MenuSteps;

/**
 * The bulk voice download; confirmed, it fetches every voice the server lists while the
 * progress dialog counts, and reports done.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDownloadTest extends MenuSteps.OnKnownDevice {
	@Test
	public void voicesAreDownloaded() throws Exception {
		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_voice_dl", "menu/voice_download");

		host.TapObject("btn_voice_dl");
		host.Run(1000);
		assertTrue(App.GetState().getStoredObject("voice_dl_confirm").IsActive());
		host.TapObject("btn_voice_dl_ok");
		// Polls at most 20 times, 500 ms each, so about ten seconds in all; a dialog that never
		// shows fails at the title check below.
		for (int i = 0; i < 20 && !MenuSteps.MessageShown(); i++) {
			host.Run(500);
		}
		assertEquals("完了", host.ShownText("common_dialog_title"));
		assertFalse(App.GetState().getStoredObject("progress_voice").IsActive());
		// Both counters at 3 means every voice was counted.
		assertEquals(3, host.ShownNumber("num_max"));
		assertEquals(3, host.ShownNumber("num_val"));
		// The cache key writes the path with '*' for each '/'.
		assertNotNull(GameApi.GetInstance().checkSoundFileCache("sound2*android*cardVoice*101.wav"));
		MenuSteps.CloseMessage(host);
		assertFalse(App.GetState().getStoredObject("voice_dl_confirm").IsActive());
	}
}
