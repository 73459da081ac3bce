package jp.ralvavex.puzzdex.page;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * a piece one cell so that it makes a row (Puzzle.Drag swaps it with its neighbour); in a mission it
 * taps the targets that show.
 */
class BattleDriver {
	private final Host host;
	/** Continues paid in the battles played. */
	int continues;

	BattleDriver(Host host) {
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
		return false;
	}

	/**
	 * Waits for the board to take a touch, then drags a piece that makes a row.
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
		int[] move = FindMove(game.GetBoard());
		if (move == null) {
			host.Frame();
			return;
		}
		Vector2 from = ObjectDrop.BoardPosToGLPos(move[0]);
		Vector2 to = ObjectDrop.BoardPosToGLPos(move[1]);
		host.Drag(from.getX(), from.getY(), to.getX(), to.getY());
		host.Run(500);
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
	 * Two neighbouring cells whose swap makes a row of three of one colour, or null.
	 */
	static int[] FindMove(Board board) {
		Drop[] drops = board.GetBoard();
		int[] col = new int[drops.length];
		for (int i = 0; i < drops.length; i++) {
			col[i] = board.CanMove(i) ? drops[i].GetCol() : -1;
		}
		for (int p = 0; p < col.length; p++) {
			for (int q : new int[] { p + 1, p + Board.BoardSizeX }) {
				if (q >= col.length || col[p] < 0 || col[q] < 0) {
					continue;
				}
				int[] c = col.clone();
				c[p] = col[q];
				c[q] = col[p];
				if (MakesRow(c, p) || MakesRow(c, q)) {
					return new int[] { p, q };
				}
			}
		}
		return null;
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
	 * The names of the page's dialogs on screen.
	 */
	@SuppressWarnings("unchecked")
	static List<String> ShownDialogs() throws Exception {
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
}
