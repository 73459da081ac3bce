/*
 * Stand-in for a look at the device's screen: nothing is drawn under the host, so what the screen
 * shows is read from the game's objects, the way the tests read them.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Matrix;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.DrawContext;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.SpriteTile;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.puzzle.Board;
import jp.brilavia.puzzle.Drop;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.page.Game;
import jp.ralvavex.puzzdex.page.gamescene.MissionTarget;
import jp.ralvavex.puzzdex.page.gamescene.ObjectDrop;
import jp.ralvavex.puzzdex.page.gamescene.Puzzle;

/**
 * What the screen shows now, one line an object in drawing order: the page path, the active
 * buttons (the point to tap, in the game's 640x1136 screen, and whether they are enabled; a list
 * row by its text), texts and numbers of the current page, the game's own dialogs with what they
 * hold indented under them (a button that an open dialog covers is marked: the dialog takes every
 * tap), a mission battle's targets, the tutorial guide's hand at the point it stands on, the puzzle
 * board with its framed panels, the on-screen text field and the web page
 * while they show, and the native dialog on screen.
 */
final class Screen {
	private Screen() {
	}

	static String Describe(Host host) throws Exception {
		StringBuilder lines = new StringBuilder("page: " + host.Path() + "\n");
		FutureTask<String> look = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				StringBuilder objects = new StringBuilder();
				Walk(Children(ObjectManager.class, App.GetState().GetObjManager()), "", null, objects);
				if (App.GetState() instanceof Game && ((Game) App.GetState()).getSceneManager().GetScene() instanceof Puzzle) {
					Board((Game) App.GetState(), objects);
				}
				return objects.toString();
			}
		});
		// The objects change on the game's update thread; they are read there, between two frames.
		App.updateThread.Offer(look);
		lines.append(look.get(10, TimeUnit.SECONDS));
		EditText field = host.activity.GetEditText();
		if (field.getVisibility() == View.VISIBLE) {
			lines.append("text field \"").append(field.getText()).append('"').append(field.isEnabled() ? "" : " disabled").append('\n');
		}
		Field web = MainActivity.class.getDeclaredField("webView");
		web.setAccessible(true);
		WebView page = (WebView) web.get(host.activity);
		if (page.getVisibility() == View.VISIBLE) {
			lines.append("web page ").append(page.getUrl()).append('\n');
		}
		Dialog dialog = host.ShownDialog();
		if (dialog != null) {
			lines.append(NativeDialog(dialog)).append('\n');
		}
		return lines.toString();
	}

	private static ObjectContainer Children(Class<?> type, Object owner) throws ReflectiveOperationException {
		Field field = type.getDeclaredField("objectContainer");
		field.setAccessible(true);
		return (ObjectContainer) field.get(owner);
	}

	/**
	 * An open dialog takes every tap (GuiDialog.IsContain), so what is drawn before it in the same
	 * group is under it: a tap there goes to the dialog.
	 */
	private static void Walk(ObjectContainer objects, String indent, String under, StringBuilder lines)
			throws ReflectiveOperationException {
		final List<Object2D> shown = new ArrayList<Object2D>();
		objects.any(new Action.F1<Boolean, Object2D>() {
			@Override
			public Boolean Exec(Object2D object) {
				if (object.IsActive()) {
					shown.add(object);
				}
				return false;
			}
		});
		int top = -1;
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i) instanceof GuiDialog) {
				top = i;
			}
		}
		for (int i = 0; i < shown.size(); i++) {
			Object2D object = shown.get(i);
			if (object instanceof IButton && TapPoint(object) == null) {
				continue; // a list row scrolled out of view, with what it holds
			}
			String covered = i < top ? shown.get(top).getName() : under;
			String line = Line(object);
			if (line != null) {
				boolean marked = covered != null && object instanceof IButton;
				lines.append(indent).append(line).append(marked ? " (under " + covered + ")" : "").append('\n');
			}
			if (object instanceof Object2DGroup) {
				Walk(Children(Object2DGroup.class, object), line != null ? indent + "  " : indent, covered, lines);
			}
		}
	}

	/**
	 * The line of one object, or null for one a player has no need to name (unnamed, a picture, a
	 * list or group that is not a dialog, a mission target on its way out).
	 */
	private static String Line(Object2D object) throws ReflectiveOperationException {
		String name = object.getName();
		if (object instanceof GuiDialog) {
			return "dialog " + name;
		}
		if ("tutorial_hand".equals(name)) {
			return "hand " + Math.round(object.GetPos().getX()) + " " + Math.round(object.GetPos().getY());
		}
		if (object instanceof MissionTarget) {
			return object.IsAnimation() ? null : "target " + Math.round(object.GetPos().getX()) + " " + Math.round(object.GetPos().getY());
		}
		if (object instanceof IButton) {
			float[] middle = TapPoint(object);
			Field enabled = (object instanceof ImageButton ? ImageButton.class : ComposedButton.class).getDeclaredField("enabled");
			enabled.setAccessible(true);
			return "button " + (name != null ? name : "\"" + Label(object) + "\"") + " " + Math.round(middle[0]) + " "
					+ Math.round(middle[1]) + (enabled.getBoolean(object) ? "" : " disabled");
		}
		if (name == null) {
			return null;
		}
		if (object instanceof Text) {
			return "text " + name + " \"" + String.valueOf(Host.TextOf(object)).replace("\n", "\\n") + "\"";
		}
		if (object instanceof Number) {
			return "number " + name + " " + Digits((Number) object);
		}
		return null;
	}

	/**
	 * The digits a number shows, highest first, without the leading zeros it does not draw (a
	 * number set with SetNumLong keeps the last int in GetNum).
	 */
	private static String Digits(Number number) throws ReflectiveOperationException {
		Field tiles = Number.class.getDeclaredField("sprites"), padding = Number.class.getDeclaredField("zeroPadding");
		tiles.setAccessible(true);
		padding.setAccessible(true);
		SpriteTile[] sprites = (SpriteTile[]) tiles.get(number);
		StringBuilder digits = new StringBuilder();
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (digits.length() > 0 || i == 0 || padding.getBoolean(number) || sprites[i].GetLocalId() != 1) {
				digits.append(sprites[i].GetLocalId() - 1);
			}
		}
		return digits.toString();
	}

	/**
	 * The button and its parts, the parts of a group after it.
	 */
	private static List<Object2D> Parts(Object2D button) throws ReflectiveOperationException {
		final List<Object2D> parts = new ArrayList<Object2D>();
		parts.add(button);
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i) instanceof Object2DGroup) {
				Children(Object2DGroup.class, parts.get(i)).any(new Action.F1<Boolean, Object2D>() {
					@Override
					public Boolean Exec(Object2D part) {
						return !parts.add(part);
					}
				});
			}
		}
		return parts;
	}

	/**
	 * A point where a tap reaches the button: its middle, or else the middle of a part of it that
	 * takes the tap (a composed button is as big as its parts); null when it is out of the view of
	 * the list it scrolls in.
	 */
	private static float[] TapPoint(Object2D button) throws ReflectiveOperationException {
		for (Object2D part : Parts(button)) {
			float[] at = Middle(part);
			if (button.IsContain(new ReadOnlyVector2(at[0], at[1])) && InView(button, at)) {
				return at;
			}
		}
		return InView(button, Middle(button)) ? Middle(button) : null;
	}

	private static boolean InView(Object2D object, float[] at) {
		for (Object2D group = object.getParent(); group != null; group = group.getParent()) {
			if (group instanceof ScrollGroup && !group.IsContain(new ReadOnlyVector2(at[0], at[1]))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The text a button without a name shows (a list row's), from its first text.
	 */
	private static String Label(Object2D button) throws ReflectiveOperationException {
		for (Object2D part : Parts(button)) {
			if (part instanceof Text) {
				return String.valueOf(Host.TextOf(part)).replace("\n", "\\n");
			}
		}
		return "";
	}

	/**
	 * The puzzle board as a player sees it: its state, the pitch of its cells and each colour's
	 * letter with the picture it shows, then its pieces a row a line, top first, each row with the
	 * point of its first cell; a drag from a cell's point moves that piece. Then the framed panels
	 * (会心) while they show, each at its cell's point.
	 */
	private static void Board(Game game, StringBuilder lines) throws ReflectiveOperationException {
		Drop[] drops = game.GetBoard().GetBoard();
		Map<Character, String> colours = new TreeMap<Character, String>();
		StringBuilder rows = new StringBuilder();
		for (int y = Board.BoardSizeY - 2; y >= 1; y--) {
			rows.append("  ");
			for (int x = 1; x < Board.BoardSizeX - 1; x++) {
				Drop drop = drops[Board.XY2Pos(x, y)];
				char letter = drop == null ? '.' : (char) ('A' + drop.GetCol() - 1);
				if (drop != null) {
					colours.put(letter, ObjectDrop.cols.get(drop.GetCol()).GetTexturePartName());
				}
				rows.append(letter);
			}
			Vector2 first = ObjectDrop.BoardPosToGLPos(Board.XY2Pos(1, y));
			rows.append(' ').append(Math.round(first.getX())).append(' ').append(Math.round(first.getY())).append('\n');
		}
		lines.append("board ").append(game.getPuzzle().getPuzzleState()).append(", cells ").append(Math.round(ObjectDrop.DropSize.getX()))
				.append(' ').append(Math.round(ObjectDrop.DropSize.getY())).append(" apart, ").append(colours).append('\n').append(rows);
		Field framed = Puzzle.class.getDeclaredField("bonusPanel");
		framed.setAccessible(true);
		for (Object2D frame : (Object2D[]) framed.get(game.getSceneManager().GetScene())) {
			if (frame != null && frame.IsActive()) {
				lines.append("frame ").append(Math.round(frame.GetPos().getX())).append(' ').append(Math.round(frame.GetPos().getY())).append('\n');
			}
		}
	}

	/**
	 * The middle of an object on the screen: its position and size as laid out, moved by what the
	 * groups it sits in add (a list row's place, a scroll).
	 */
	private static float[] Middle(Object2D object) {
		float[] middle = { object.GetPos().getX() + object.GetSize().getX() / 2, object.GetPos().getY() + object.GetSize().getY() / 2 };
		// A group's own position is already in GetPos; a leaf's context is its parents'.
		DrawContext context = object instanceof Object2DGroup
				? (object.getParent() != null ? object.getParent().getDrawContext() : null)
				: object.getDrawContext();
		if (context != null) {
			Matrix matrix = context.getMatrix();
			matrix.mapPoints(middle);
		}
		return middle;
	}

	private static String NativeDialog(Dialog dialog) {
		StringBuilder line = new StringBuilder("native dialog:");
		if (dialog instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
			CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
			if (title != null && title.length() > 0) {
				line.append(" \"").append(title).append('"');
			}
			if (message != null) {
				line.append(" \"").append(message).append('"');
			}
			String[] commands = { "ok", "cancel" };
			int[] which = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE };
			for (int i = 0; i < which.length; i++) {
				Button button = ((AlertDialog) dialog).getButton(which[i]);
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					line.append(" [").append(commands[i]).append(": ").append(button.getText()).append(']');
				}
			}
		} else {
			line.append(' ').append(dialog);
		}
		return line.toString();
	}
}
