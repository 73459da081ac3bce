package jp.ralvavex.puzzdex.page.menuscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.page.MenuSteps;

/**
 * My page with its leader message, walking deck characters, achievement and notice dialogs
 * (the newest five, marked read), the new-mission dialog, and the back and menu keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MypageTest extends MenuSteps.OnKnownDevice {
	@SuppressWarnings("unchecked")
	@Test
	public void myPageShowsItsCharactersAndDialogs() throws Exception {
		world.renewNews(1);
		List<Object> notices = new ArrayList<Object>((List<Object>) world.getUser(1).get("RecentInfoList"));
		assertTrue(notices.size() > 5);
		MenuSteps.StartAtMyPage(host);

		// The leader's message, and its picture: the part of the character texture named by the
		// leader's card.
		Map<String, Object> leader = (Map<String, Object>) world.getUser(1).get("Leader");
		assertEquals(leader.get("Description"), host.ShownText("txt_fukidashi").trim());
		assertEquals("leader/" + leader.get("CardMasterId") + ".png",
				((SpriteNormal) App.GetState().getStoredObject("leader").GetSprite()).GetTexturePart().GetTexturePartName());

		// Achievement titles come first, then the newest five notices, oldest of them first.
		assertTrue(MenuSteps.MessageShown());
		assertEquals("称号獲得", host.ShownText("common_dialog_title"));
		while (MenuSteps.MessageShown()) {
			MenuSteps.CloseMessage(host);
		}
		List<Object> newest = new ArrayList<Object>(notices.subList(0, 5));
		Collections.sort(newest, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				return id(a) - id(b);
			}
		});
		for (Object notice : newest) {
			assertTrue(App.GetState().getStoredObject("mypage_dialog").IsActive());
			assertEquals(((Map<String, Object>) notice).get("Subject"), host.ShownText("information_title"));
			host.TapObject("btn_close_pop_info");
			host.Run(1200);
		}
		assertFalse(App.GetState().getStoredObject("mypage_dialog").IsActive());
		assertTrue(((List<Object>) world.getUser(1).get("RecentInfoList")).isEmpty());

		// A deck character walks off when tapped.
		Field field = Mypage.class.getDeclaredField("charList");
		field.setAccessible(true);
		MypageChara chara = ((MypageChara[]) field.get(((SceneBasedState) App.GetState()).getSceneManager().GetScene()))[1];
		Vector2 start = new ReadOnlyVector2(chara.GetPos());
		host.Tap(start.getX(), start.getY());
		host.Run(2000);
		// While it wanders it now and then plays its skill motion (Wander), then walks on.
		assertTrue(chara.getMotion() == Chara.Motion.Walk || chara.getMotion() == Chara.Motion.Skill);
		assertNotEquals(start.getX() + "," + start.getY(), chara.GetPos().getX() + "," + chara.GetPos().getY());

		// With the notices read, the next visit tells of the new mission once.
		host.TapObject("btn_footer_mypage");
		host.Run(4000);
		assertTrue(MenuSteps.MessageShown());
		assertEquals(App.GetActivity().getString(R.string.mypage_newMissionTitle), host.ShownText("common_dialog_title"));
		MenuSteps.CloseMessage(host);
		assertFalse(String.valueOf(world.getUser(1).get("UserNews")).contains("new_mission"));

		// Back asks before leaving; the menu key opens the options.
		host.Key(KeyEvent.KEYCODE_BACK);
		host.Run(500);
		assertEquals("トップページに戻りますか?", ((TextView) host.ShownDialog().findViewById(android.R.id.message)).getText().toString());
		host.DialogButton(AlertDialog.BUTTON_NEGATIVE);
		host.Run(500);
		assertEquals("menu/mypage", host.Path());
		host.Key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.WaitFor("menu/p12_option", 20000));
		host.TapObject("btn_footer_mypage");
		assertTrue(host.WaitFor("menu/mypage", 20000));
		host.Run(2000);
		host.Key(KeyEvent.KEYCODE_BACK);
		host.Run(500);
		host.DialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.WaitFor("p0_topPage", 20000));
	}

	@SuppressWarnings("unchecked")
	private static int id(Object notice) {
		return ((Number) ((Map<String, Object>) notice).get("InformationMasterId")).intValue();
	}
}
