package jp.ralvavex.puzzdex.page.topscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import jp.brilavia.android.Device;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.SceneBasedState;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.puzzle.Board;
import jp.ralvavex.puzzdex.InitJson;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.QuestPrizeInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.BattleDriver;
import jp.ralvavex.puzzdex.page.Game;
import jp.ralvavex.puzzdex.page.MenuSteps;
import jp.ralvavex.puzzdex.page.gamescene.ObjectDrop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.host.Host;
import stubs.server.World;

/**
 * A new player from the title page through the tutorial (with the puzzle how-to)
 * to My page, and the name checks of the tutorial's name entry.
 * <p>
 * The game keeps the device, the user and the tutorial's place in static fields for the life of
 * its process, as a phone does. Each test therefore runs in a process of its own: a Robolectric
 * sandbox, asked for by a package name of its own (no such package exists).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private static final String NAME = "Tester";
	private Host host;

	@After
	public void tearDown() {
		if (host != null) {
			host.Close();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.newPlayer")
	public void newPlayerGoesThroughTheTutorialToMyPage() throws Exception {
		World world = Host.StartServer().getWorld();
		startTutorial();

		// The first card: the one in front of the carousel.
		tapToSlide(6);
		host.Run(2500);
		@SuppressWarnings("unchecked")
		List<CardInfo> cards = (List<CardInfo>) field(scene(), "deck");
		int firstCard = cards.get((Integer) field(scene(), "selectCardID")).getCardMasterId();
		host.TapObject("btn_exec");
		waitUntilShown("tutorial_name_confirm_set");
		tapUntilSlide("btn_confirm", 7);

		// The evolution demo and back, then the name.
		toNameDialog();
		enterName(NAME);
		waitUntilShown("tutorial_name_confirm_set");
		tapUntilPath("btn_confirm", "Tutorial/tutorialScene2_set");

		// The gacha demo and back.
		tapToSlide(5);
		waitUntilShown("btn_gacha");
		tapUntilPath("btn_gacha", "gacha/");
		tapUntil("Tutorial/tutorialScene2_set");

		// The invite code, accepted with a dialog.
		tapToSlide(12);
		waitUntilShown("btn_input");
		assertEquals("", host.activity.GetEditText().getText().toString());
		host.Text("246810");
		host.Run(300);
		host.TapObject("btn_input");
		waitForMessageDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_result_body), host.ShownText("common_dialog_body"));
		closeMessageDialog();

		// The quest demo: quest, area, order, then no helper and the first deck into the battle.
		tapToSlide(18);
		waitUntilShown("quest_button");
		host.TapObject("quest_button");
		waitUntilShown("area_button");
		host.TapObject("area_button");
		waitUntilShown("order_button");
		tapUntilPath("order_button", "quest/p2-1-3_selectFriend");
		waitUntilShown("btn_nosket");
		tapUntilPath("btn_nosket", "quest/p2-1-4_selectDeck");
		waitUntilShown("btn_challenge");
		// The puzzle how-to leads in to the quest, its three slides one after the other.
		tapUntilPath("btn_challenge", "puzzleTutorial/puzzleTutorialScene");
		host.Run(2500);
		for (int slide = 1; slide <= 3; slide++) {
			for (int i = 1; i <= 3; i++) {
				assertEquals("slide " + slide + ", how_to" + i, i == slide, App.GetState().getStoredObject("how_to" + i).IsActive());
				assertEquals(i == slide, App.GetState().getStoredObject("how_to_message" + i).IsActive());
			}
			host.Tap(320, 600);
			host.Run(1000);
		}
		assertTrue(host.WaitFor("game/puzzle", 30000));
		playTutorialBattle();

		// The result with what the quest paid, then My page (through the day's login bonus, held
		// back while in the tutorial).
		assertTrue(host.WaitFor("game/p11-2_questresult", 30000));
		host.Run(8000);
		QuestPrizeInfo prize = ((Game) App.GetState()).getQuestInfo().getPrize();
		assertEquals("獲得ゴールド：" + prize.getMoney(), host.ShownText("get_money_txt_02"));
		assertEquals("獲得経験値　：" + prize.getExp(), host.ShownText("get_exp_02"));
		tapUntilPath("next_btn_02", "menu/");
		for (int i = 0; i < 20 && !host.Path().equals("menu/mypage"); i++) {
			host.Run(1500);
			host.Tap(320, 600);
		}
		assertTrue(host.WaitFor("menu/mypage", 30000));
		host.Run(3000);

		Map<String, Object> user = world.getUser(User.GetCurrentUser().getUserId());
		assertEquals(NAME, user.get("name"));
		assertEquals(Boolean.FALSE, user.get("IsTutorial"));
		assertEquals(firstCard, ((Number) ((Map<?, ?>) user.get("Leader")).get("CardMasterId")).intValue());
		assertNotEquals(0, ((Number) user.get("invited_by")).intValue());
		assertEquals(NAME, host.ShownText("txt_username"));
	}

	@Test
	@Config(instrumentedPackages = "process.nameEntry")
	public void nameEntryRefusesEmptyTooLongAndBadNames() throws Exception {
		World world = Host.StartServer().getWorld();
		// A player who picked a card and left before giving a name comes back to the tutorial.
		register("チュートリアル中", 101);
		startTutorial();
		toNameDialog();

		String length = RuntimeEnvironment.getApplication().getString(R.string.NewDeviceErrorNameLength);
		String chars = RuntimeEnvironment.getApplication().getString(R.string.NewDeviceErrorInvalidChars);
		for (String[] refused : new String[][] { { "", length }, { "ABCDEFGHI", length }, { "A B", chars },
				{ "チュートリアル中", chars } }) {
			enterName(refused[0]);
			assertEquals(refused[1], host.ShownText("txt_error"));
			assertFalse(App.GetState().getStoredObject("tutorial_name_confirm_set").IsActive());
		}
		long userId = User.GetCurrentUser().getUserId();
		assertEquals("チュートリアル中", world.getUser(userId).get("name"));
	}

	@Test
	@Config(instrumentedPackages = "process.cutDeviceFile")
	public void deviceFileCutShortStartsAsANewPhone() throws Exception {
		Host.StartServer();
		// A write cut short left the auth code's line alone in the device file.
		java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "device.dat")
				.toPath(), "knownauth-0001-stub\n".getBytes());
		startTutorial();
		assertFalse(Device.GetInstance().IsRegistered());
	}

	/**
	 * Launches the game and taps the title page, which starts the tutorial (or takes it up again).
	 */
	private void startTutorial() {
		host = new Host(System.out);
		host.logLevel = android.util.Log.ERROR;
		assertTrue(host.WaitFor("p0_topPage", 30000));
		host.Run(8000);
		host.Tap(320, 900);
		assertTrue(host.WaitFor("Tutorial/tutorialScene_set", 30000));
	}

	/**
	 * From the first card on: the evolution demo and back, then on to the name dialog.
	 */
	private void toNameDialog() throws Exception {
		tapToSlide(26);
		host.Run(1500);
		tapUntilPath("btn_evolution_enter", "cardevolution/");
		tapUntil("Tutorial/tutorialScene_set");
		tapToSlide(32);
		waitUntilShown("tutorial_name_dialog_set");
	}

	/**
	 * Types the name and presses the name dialog's button.
	 */
	private void enterName(String name) {
		host.Text(name);
		host.Run(300);
		host.TapObject("btn_enter");
		host.Run(1000);
	}

	/**
	 * The five moves the battle's guide asks for (start and goal cells), then the boss, fought
	 * with a move that lines up three panels, until the guide says the quest is cleared.
	 */
	private void playTutorialBattle() throws Exception {
		int[][] moves = { { 25, 30 }, { 45, 46 }, { 46, 45 }, { 36, 34 }, { 42, 18 } };
		for (int i = 0; i < moves.length; i++) {
			talkUntilMove(i + 1);
			drag(moves[i][0], moves[i][1]);
		}
		talkUntilMove(moves.length + 1);
		for (int i = 0; i < 30 && !Boolean.TRUE.equals(field(scene(), "bTutorialClear")); i++) {
			if ("TOUCH_WAIT".equals(String.valueOf(field(scene(), "puzzleState")))) {
				Board board = (Board) field(scene(), "board");
				int[] path = BattleDriver.FindMove(board);
				assertTrue("no move lines up three panels", path != null);
				new BattleDriver(host).Drag(board, path);
			}
			host.Run(2000);
		}
		assertTrue(Boolean.TRUE.equals(field(scene(), "bTutorialClear")));
		tapUntil("game/p11-2_questresult");
	}

	/**
	 * Taps through the guide's lines until it waits for the given move.
	 */
	private void talkUntilMove(int move) throws Exception {
		for (int i = 0; i < 60; i++) {
			if ((Integer) field(scene(), "tutorialMoveTurn") == move
					&& "TOUCH_WAIT".equals(String.valueOf(field(scene(), "puzzleState")))) {
				return;
			}
			host.Tap(320, 300);
			host.Run(700);
		}
		throw new AssertionError("the guide did not ask for move " + move);
	}

	private void drag(int from, int to) {
		Vector2 a = ObjectDrop.BoardPosToGLPos(from);
		Vector2 b = ObjectDrop.BoardPosToGLPos(to);
		host.Drag(a.getX(), a.getY(), b.getX(), b.getY());
		host.Run(1000);
	}

	/**
	 * Taps the object (again, while the game has not taken the tap) until the slide show shows the
	 * given slide.
	 */
	private void tapUntilSlide(String name, int slide) throws Exception {
		for (int i = 0; i < 5; i++) {
			host.TapObject(name);
			for (int j = 0; j < 20; j++) {
				host.Run(100);
				if ((Integer) field(scene(), "curSlide") >= slide) {
					return;
				}
			}
		}
		throw new AssertionError("slide " + slide + " not reached with " + name);
	}

	/**
	 * Taps the object (again, while the game has not taken the tap) until the page path starts
	 * with the prefix.
	 */
	private void tapUntilPath(String name, String prefix) {
		for (int i = 0; i < 5; i++) {
			host.TapObject(name);
			if (host.WaitFor(prefix, 6000)) {
				return;
			}
		}
		throw new AssertionError(prefix + " not reached with " + name + "; at " + host.Path());
	}

	/**
	 * Presses the OK of the message dialog on screen until it is gone.
	 */
	private void closeMessageDialog() throws Exception {
		for (int i = 0; i < 5; i++) {
			host.TapObject("common_dialog_ok");
			for (int j = 0; j < 20; j++) {
				host.Run(100);
				if (!MenuSteps.MessageShown()) {
					return;
				}
			}
		}
		throw new AssertionError("the message dialog stays");
	}

	/**
	 * Runs the game until the object of the page is on screen.
	 */
	private void waitUntilShown(String name) {
		for (int i = 0; i < 100; i++) {
			Object2D object = App.GetState().getStoredObject(name);
			if (object != null && object.IsActive()) {
				host.Run(500);
				return;
			}
			host.Run(100);
		}
		throw new AssertionError(name + " not shown");
	}

	/**
	 * Runs the game until a message dialog (CommonDialog) is on screen.
	 */
	private void waitForMessageDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			if (MenuSteps.MessageShown()) {
				host.Run(500);
				return;
			}
			host.Run(100);
		}
		throw new AssertionError("no message dialog");
	}


	/**
	 * Taps the slide show on until it shows the given slide.
	 */
	private void tapToSlide(int slide) throws Exception {
		for (int i = 0; i < 60; i++) {
			if ((Integer) field(scene(), "curSlide") >= slide) {
				return;
			}
			host.Tap(320, 600);
			host.Run(450);
		}
		throw new AssertionError("slide " + slide + " not reached; at " + field(scene(), "curSlide"));
	}

	/**
	 * Taps on until the page path starts with the prefix.
	 */
	private void tapUntil(String prefix) {
		for (int i = 0; i < 40 && !host.Path().startsWith(prefix); i++) {
			host.Tap(320, 300);
			host.Run(1500);
		}
		assertTrue(host.WaitFor(prefix, 10000));
	}

	private static Object scene() {
		return ((SceneBasedState) App.GetState()).getSceneManager().GetScene();
	}

	private static Object field(Object object, String name) throws ReflectiveOperationException {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Registers this phone's device with the stand-in as the tutorial's first card does
	 * (Device.Register, on a game thread), before the game is launched; the launch reads the device
	 * the registration kept on the phone.
	 */
	private static void register(final String name, final int card) throws Exception {
		App.SetActivity(Robolectric.buildActivity(MainActivity.class).get());
		final Exception[] failure = new Exception[1];
		Thread register = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InitJson.Init();
					Device.GetInstance().Register(name, card);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, App.GameThreadName + "-test");
		register.start();
		register.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
