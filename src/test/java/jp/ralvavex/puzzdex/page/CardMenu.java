package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import stubs.host.Host;
import stubs.server.World;

/**
 * The way the card tests take from the title page into the card pages: My page, its dialogs
 * closed, then a button of the footer's card menu (layout p3_cardtop); and the taps on a card list.
 */
final class CardMenu {
	/** The stand-in's known device's user. */
	static final long USER = 1;

	private CardMenu() {
	}

	static Host NewHost() throws Exception {
		Host.StartServer();
		Host.UseDevice(1, "knownauth-0001-stub");
		Host host = new Host(System.out);
		host.logLevel = android.util.Log.ERROR;
		return host;
	}

	static World World() throws Exception {
		return Host.StartServer().getWorld();
	}

	/**
	 * From the title page to My page, then a button of the card menu; waits for the page path and
	 * for the page's list to load.
	 */
	static void Open(Host host, String button, String path) throws Exception {
		assertTrue(host.StartAtMyPage());
		CloseDialogs(host);
		Menu(host, button, path);
	}

	/** Opens the footer's card menu and taps one of its buttons. */
	static void Menu(Host host, String button, String path) {
		host.TapObject("btn_footer_card");
		host.Run(1000);
		host.TapObject("p3_cardtop." + button);
		assertTrue(host.WaitFor(path, 30000));
		host.Run(3000);
	}

	/**
	 * Closes the dialogs My page shows on arrival (notices, news), the top one first, with its
	 * close or OK button.
	 */
	static void CloseDialogs(Host host) throws ReflectiveOperationException {
		Field field = ObjectManager.class.getDeclaredField("objectContainer");
		field.setAccessible(true);
		int quiet = 0;
		for (int i = 0; i < 20 && quiet < 2; i++) {
			host.Run(1500);
			ObjectContainer objects = (ObjectContainer) field.get(App.GetState().GetObjManager());
			final GuiDialog[] top = new GuiDialog[1];
			objects.any(new Action.F1<Boolean, Object2D>() {
				@Override
				public Boolean Exec(Object2D obj) {
					if (obj instanceof GuiDialog && obj.IsActive() && (top[0] == null || obj.GetPriority() >= top[0].GetPriority())) {
						top[0] = (GuiDialog) obj;
					}
					return false;
				}
			});
			final Object2D[] close = new Object2D[1];
			if (top[0] != null) {
				top[0].ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
					@Override
					public void Exec(Object2D obj) {
						String name = obj.getName();
						if (obj instanceof IButton && obj.IsActive() && name != null && (name.endsWith("_ok") || name.startsWith("btn_close"))) {
							close[0] = obj;
						}
					}
				});
			}
			if (close[0] == null) {
				quiet++;
				continue;
			}
			quiet = 0;
			host.Tap(close[0].GetPos().getX() + close[0].GetSize().getX() / 2, close[0].GetPos().getY() + close[0].GetSize().getY() / 2);
		}
	}

	/** A tap on the card at the index of a card list (ScrollCard, ScrollCardBook: 6 to a row). */
	static void TapCard(Host host, int index) {
		host.Tap(55 + 88 * (index % 6) + 42, 405 + 88 * (index / 6) + 42);
		host.Run(500);
	}

	/** The decide button under a list that picks several cards (sell, recycle, materials). */
	static void TapDecide(Host host) {
		host.Tap(495, 931);
	}

	/** The user's card in the stand-in, or null when the user has it no more. */
	static Map<String, Object> Card(long cardId) throws Exception {
		for (Map<String, Object> card : World().getCards(USER)) {
			if (((Number) card.get("CardId")).longValue() == cardId) {
				return card;
			}
		}
		return null;
	}

	static int CountOf(int master) throws Exception {
		int count = 0;
		for (Map<String, Object> card : World().getCards(USER)) {
			count += ((Number) card.get("CardMasterId")).intValue() == master ? 1 : 0;
		}
		return count;
	}

	/** A value of the user's status in the stand-in (money_point, GoldPoint ...). */
	static int Status(String key) throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> status = (Map<String, Object>) World().getUser(USER).get("UserStatus");
		return ((Number) status.get(key)).intValue();
	}

	static int Num(Map<String, Object> card, String key) {
		return ((Number) card.get(key)).intValue();
	}
}
