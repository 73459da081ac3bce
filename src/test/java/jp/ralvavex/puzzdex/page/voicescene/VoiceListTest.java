package jp.ralvavex.puzzdex.page.voicescene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.common.CustomVoiceManager;
import jp.ralvavex.puzzdex.common.SystemVoiceManager;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.page.MenuSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Json;

/**
 * Voices: a character's voice list, a voice played, set as the system voice and as a
 * custom voice for a scene, kept when coming back to the list, and reset; a voice not yet open can't
 * be played.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceListTest extends MenuSteps.OnKnownDevice {
	@Test
	public void voiceIsPlayedSetKeptAndReset() throws Exception {
		// The stand-in's voices of the first character: the first is open, the third not yet
		List<Object> voices = Json.l(Json.m(Json.m(Json.parse(new String(
				Files.readAllBytes(Paths.get("stubs/server/data/voices.json")), StandardCharsets.UTF_8))).get("characters")).get("1"));
		String file = Json.s(Json.m(voices.get(0)), "file_name", null);
		int questStart = CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal();

		MenuSteps.ToMyPage(host);
		MenuSteps.OpenFromOtherMenu(host, "btn_sub_voice", "voice/p40_voicelist_index");

		// Not open yet: no play
		host.TapObject("offVoice3");
		host.Run(1000);
		assertTrue(App.GetState().getStoredObject("speaker_off").IsActive());
		assertFalse(App.GetState().getStoredObject("speaker").IsActive());

		// Open: its text, and played (fetched from the server)
		host.TapObject("onVoice1");
		host.Run(1000);
		assertEquals(Json.s(Json.m(voices.get(0)), "cond_description", null), host.ShownText("txt_trigger"));
		host.TapObject("speaker");
		host.Run(2000);
		assertNotNull(GameApi.GetInstance().checkSoundFileCache(("sound2/android/" + file + ".wav").replace("/", "*")));

		// The system voice
		host.TapObject("system_voice");
		host.Run(3000);
		assertEquals("SV_Index", SystemVoiceManager.getInstance().getSystemVoiceSelectChara());

		// A custom voice for the quest start
		host.TapObject("btn_custom");
		assertTrue(host.WaitFor("voice/p40_voicecustom", 20000));
		host.Run(2000);
		host.TapObject("quest_start_off");
		host.Run(2000);
		assertEquals(file, CustomVoiceManager.getInstance().getCustomVoiceScene(questStart));
		host.TapObject("btn_close");
		assertTrue(host.WaitFor("voice/p40_voicelist_index", 20000));
		host.Run(2500);

		// Both are kept, and the list stamps the voice
		assertEquals("SV_Index", SystemVoiceManager.getInstance().getSystemVoiceSelectChara());
		assertEquals(file, CustomVoiceManager.getInstance().getCustomVoiceScene(questStart));
		assertTrue(App.GetState().getStoredObject("custom" + (questStart + 1)).IsActive());

		// Reset
		host.TapObject("system_voice_reset");
		host.Run(1500);
		assertNull(SystemVoiceManager.getInstance().getSystemVoiceSelectChara());
		assertEquals("default", CustomVoiceManager.getInstance().getCustomVoiceScene(questStart));
		assertFalse(App.GetState().getStoredObject("custom" + (questStart + 1)).IsActive());
	}
}
