package jp.ralvavex.puzzdex.page;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.os.SystemClock;
import android.view.MotionEvent;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.puzzle.Board;
import jp.brilavia.puzzle.Drop;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.page.gamescene.IPuzzle;
import jp.ralvavex.puzzdex.page.gamescene.MissionScene;
import jp.ralvavex.puzzdex.page.gamescene.MissionTarget;
import jp.ralvavex.puzzdex.page.gamescene.ObjectDrop;
import jp.ralvavex.puzzdex.page.gamescene.Puzzle;
import stubs.host.Host;

/**
 * For the battle tests: the player's part on the quest pages and in a battle. On the board it drags
 * a piece along a path of cells so that it makes a row (Puzzle.Drag swaps the piece with each cell
 * it passes), one cell when that is enough; in a mission it taps the targets that show. It prints
 * each board and the drag it tries, and what the battle waits on when the time runs out.
 */
public class BattleDriver {
	/** The longest drag tried, in cells passed: the board's width less one crosses it. */
	private static final int LONGEST_DRAG = 5;
	private final Host host;
	/** Continues paid in the battles played. */
	int continues;
	/** The board last printed as having no move, so that a stall prints it once. */
	private String stuckBoard;

	public BattleDriver(Host host) {
		this.host = host;
	}

	/**
	 * From My page to the quest top, where the footer's quest button goes (go:quest/p2_questTop).
	 */
	boolean ToQuestTop() {
		App.SetState("quest");
		boolean reached = host.WaitFor("quest/p2_questTop", 30000);
		host.Run(2000);
		return reached;
	}

	/**
	 * On the helper list: taps the first helper that is not a friend yet, or the first one.
	 */
	Helper PickHelper() {
		host.Run(2000);
		List<Helper> helpers = ((Quest) App.GetState()).helpers.getResult();
		int index = 0;
		for (int i = helpers.size() - 1; i >= 0; i--) {
			if (!helpers.get(i).isFriend()) {
				index = i;
			}
		}
		// The list's rows (p2-1-3_selectFriend_group) are 126 apart from y 190, 116 high. A tap
		// before the list takes touches is lost, so it is tried again.
		for (int i = 0; i < 4 && !host.Path().startsWith("quest/p2-1-4_selectDeck"); i++) {
			host.Tap(320, 248 + 126 * index);
			host.WaitFor("quest/p2-1-4_selectDeck", 8000);
		}
		host.Run(2000);
		return helpers.get(index);
	}

	/**
	 * The challenge button of the deck page. Short of stamina, it is refreshed with medals.
	 */
	void Challenge() throws Exception {
		host.TapObject("btn_challenge");
		RefreshIfShort();
	}

	/**
	 * Takes the refresh the stamina dialog offers, when it is on screen.
	 */
	void RefreshIfShort() throws Exception {
		host.Run(2000);
		if (ShownDialogs().contains("p2-1-2-1_nostamina")) {
			host.TapObject("btn_use");
		}
	}

	/**
	 * Leaves the battle from its menu once the board takes a touch: menu, retire, yes.
	 */
	void Retire() throws Exception {
		for (int i = 0; i < 300 && ((Puzzle) ((Game) App.GetState()).getPuzzle()).getPuzzleState() != IPuzzle.PUZZLE_STATE.TOUCH_WAIT; i++) {
			host.Frame();
		}
		host.Run(1000);
		host.TapObject("btn_menu");
		host.Run(1500);
		host.TapObject("btn_retire");
		host.Run(1500);
		host.TapObject("btn_yes");
	}

	/**
	 * Plays the battle until the page leaves its battle scene. False if it has not by the timeout.
	 */
	boolean Play(long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			String path = host.Path();
			if (path.equals("game/puzzle")) {
				PlayTurn();
			} else if (path.equals("game/p17_missionbattle")) {
				TapTargets();
			} else if (!path.equals("game/") && !path.equals("game")) {
				return true;
			} else {
				host.Frame();
			}
		}
		PrintState();
		return false;
	}

	/**
	 * What the battle waits on: the page, the board's state, the battle's queue, the dialogs and
	 * the board.
	 */
	private void PrintState() throws Exception {
		System.out.println("battle: still at " + host.Path() + " after the time given");
		if (App.GetState() instanceof Game && ((Game) App.GetState()).getPuzzle() != null) {
			Game game = (Game) App.GetState();
			System.out.println("battle: board state " + ((Puzzle) game.getPuzzle()).getPuzzleState() + ", queue "
					+ game.getCharaBattle().hasQueue() + ", animation " + game.getCharaBattle().isCharaHasAnimation()
					+ ", dialogs " + ShownDialogs() + ", board " + BoardText(game.GetBoard()));
		}
	}

	/**
	 * Waits for the board to take a touch, then drags a piece along a path that makes a row.
	 */
	private void PlayTurn() throws Exception {
		Game game = (Game) App.GetState();
		Puzzle puzzle = (Puzzle) game.getPuzzle();
		if (ShownDialogs().contains("p11_confirm_continue_2")) {
			// The team has fallen: continue with medals.
			host.Run(1000);
			host.TapObject("btn_continue");
			continues++;
			host.Run(2000);
			return;
		}
		if (puzzle == null || puzzle.getPuzzleState() != IPuzzle.PUZZLE_STATE.TOUCH_WAIT
				|| game.getCharaBattle().hasQueue() || game.getCharaBattle().isCharaHasAnimation()
				|| !ShownDialogs().isEmpty()) {
			host.Frame();
			return;
		}
		String board = BoardText(game.GetBoard());
		int[] path = FindMove(game.GetBoard());
		if (path == null) {
			if (!board.equals(stuckBoard)) {
				System.out.println("battle: no drag makes a row on " + board);
				stuckBoard = board;
			}
			host.Frame();
			return;
		}
		System.out.println("battle: board " + board + ", drag " + Arrays.toString(path));
		Drag(game.GetBoard(), path);
		host.Run(500);
	}

	/**
	 * Drags the piece at the path's first cell through the others, a cell at a time, waiting for it
	 * to reach each (the game moves it one cell a frame toward the finger), and lets it go.
	 */
	public void Drag(Board board, int[] path) {
		Drop held = board.GetBoard()[path[0]];
		long down = SystemClock.uptimeMillis();
		Touch(down, MotionEvent.ACTION_DOWN, path[0]);
		host.Run(150);
		for (int i = 1; i < path.length; i++) {
			Touch(down, MotionEvent.ACTION_MOVE, path[i]);
			host.Run(150);
			for (int frame = 0; frame < 30 && held.GetPos() != path[i]; frame++) {
				host.Frame();
			}
		}
		Touch(down, MotionEvent.ACTION_UP, path[path.length - 1]);
		host.Frame();
	}

	private void Touch(long down, int action, int cell) {
		Vector2 at = ObjectDrop.BoardPosToGLPos(cell);
		Vector2 px = host.activity.getWindowMetrics().GLPos2DevicePixcel(at.getX(), at.getY());
		host.activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, px.getX(), px.getY(), 0));
	}

	/**
	 * Taps every mission target on screen.
	 */
	@SuppressWarnings("unchecked")
	private void TapTargets() throws Exception {
		Object scene = ((Game) App.GetState()).getSceneManager().GetScene();
		if (scene instanceof MissionScene) {
			Field field = MissionScene.class.getDeclaredField("missionTargets");
			field.setAccessible(true);
			for (MissionTarget target : new ArrayList<MissionTarget>((List<MissionTarget>) field.get(scene))) {
				if (target.IsActive() && !target.IsAnimation()) {
					Vector2 pos = target.GetPos();
					host.Tap(pos.getX(), pos.getY());
				}
			}
		}
		host.Frame();
	}

	/**
	 * The shortest drag that makes a row of three of one colour: the cells the piece passes, from
	 * where it is taken, each next to the one before; null when no drag of up to LONGEST_DRAG cells
	 * makes one. One-cell swaps leave some boards (about one turn in 130) without a row.
	 */
	public static int[] FindMove(Board board) {
		Drop[] drops = board.GetBoard();
		int[] col = new int[drops.length];
		for (int i = 0; i < drops.length; i++) {
			col[i] = board.CanMove(i) ? drops[i].GetCol() : -1;
		}
		for (int length = 1; length <= LONGEST_DRAG; length++) {
			for (int p = 0; p < col.length; p++) {
				int[] path = new int[length + 1];
				path[0] = p;
				if (col[p] >= 0 && FindPath(col.clone(), path, 1)) {
					return path;
				}
			}
		}
		return null;
	}

	/**
	 * Carries the piece on from path[step - 1], a cell at a time (not straight back), until the
	 * path is full; true when the cells passed then make a row.
	 */
	private static boolean FindPath(int[] c, int[] path, int step) {
		if (step == path.length) {
			for (int p : path) {
				if (MakesRow(c, p)) {
					return true;
				}
			}
			return false;
		}
		int at = path[step - 1], w = Board.BoardSizeX;
		for (int q : new int[] { at + 1, at - 1, at + w, at - w }) {
			if (q < 0 || q >= c.length || c[q] < 0 || (step > 1 && q == path[step - 2])) {
				continue;
			}
			int[] next = c.clone();
			next[q] = c[at];
			next[at] = c[q];
			path[step] = q;
			if (FindPath(next, path, step + 1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The board's playing cells, a row (top first) to each slash.
	 */
	static String BoardText(Board board) {
		Drop[] drops = board.GetBoard();
		StringBuilder text = new StringBuilder();
		for (int y = Board.BoardSizeY - 2; y >= 1; y--) {
			for (int x = 1; x < Board.BoardSizeX - 1; x++) {
				Drop drop = drops[Board.XY2Pos(x, y)];
				text.append(drop == null ? "." : String.valueOf(drop.GetCol()));
			}
			text.append(y > 1 ? "/" : "");
		}
		return text.toString();
	}

	private static boolean MakesRow(int[] c, int p) {
		int w = Board.BoardSizeX;
		for (int start = -2; start <= 0; start++) {
			boolean across = true, down = true;
			for (int k = start; k < start + 3; k++) {
				int a = p + k, d = p + k * w;
				across &= a >= 0 && a < c.length && a / w == p / w && c[a] == c[p];
				down &= d >= 0 && d < c.length && c[d] == c[p];
			}
			if (across || down) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The names of the page's dialogs on screen: those the battle pages name (the continue,
	 * no-stamina and dungeon dialogs), which a message dialog (MenuSteps.MessageShown) is not. They
	 * are read on the game's update thread, which adds and removes them.
	 */
	static List<String> ShownDialogs() throws Exception {
		return MenuSteps.OnUpdateThread(new Callable<List<String>>() {
			@Override
			@SuppressWarnings("unchecked")
			public List<String> call() throws Exception {
				Field field = State.class.getDeclaredField("storedObj");
				field.setAccessible(true);
				List<String> shown = new ArrayList<String>();
				for (Map.Entry<String, Object> e : ((Map<String, Object>) field.get(App.GetState())).entrySet()) {
					if (e.getValue() instanceof GuiDialog && ((GuiDialog) e.getValue()).IsActive() && !e.getKey().contains(".")) {
						shown.add(e.getKey());
					}
				}
				return shown;
			}
		});
	}
}
