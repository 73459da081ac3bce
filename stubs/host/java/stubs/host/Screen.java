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
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.ObjectContainer;
import jp.brilavia.opengl.ObjectManager;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.DrawContext;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

/**
 * What the screen shows now, one line an object in drawing order: the page path, the active named
 * buttons (the point to tap, in the game's 640x1136 screen, and whether they are enabled), texts
 * and numbers of the current page, the game's own dialogs with what they hold indented under
 * them (a button that an open dialog covers is marked: the dialog takes every tap), the on-screen
 * text field while it shows, and the native dialog on screen.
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
				return objects.toString();
			}
		});
		// The objects change on the game's update thread; they are read there, between two frames.
		App.updateThread.Offer(look);
		lines.append(look.get(10, TimeUnit.SECONDS));
		EditText field = host.activity.GetEditText();
		if (field.getVisibility() == View.VISIBLE) {
			lines.append("text field \"").append(field.getText()).append("\"\n");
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
	 * list or group that is not a dialog).
	 */
	private static String Line(Object2D object) throws ReflectiveOperationException {
		String name = object.getName();
		if (object instanceof GuiDialog) {
			return "dialog " + name;
		}
		if (name == null) {
			return null;
		}
		if (object instanceof IButton) {
			float[] middle = Middle(object);
			Field enabled = (object instanceof ImageButton ? ImageButton.class : ComposedButton.class).getDeclaredField("enabled");
			enabled.setAccessible(true);
			return "button " + name + " " + Math.round(middle[0]) + " " + Math.round(middle[1])
					+ (enabled.getBoolean(object) ? "" : " disabled");
		}
		if (object instanceof Text) {
			return "text " + name + " \"" + String.valueOf(Host.TextOf(object)).replace("\n", "\\n") + "\"";
		}
		if (object instanceof Number) {
			return "number " + name + " " + ((Number) object).GetNum();
		}
		return null;
	}

	/**
	 * The middle of an object on the screen: its position and size as laid out, moved by what the
	 * groups it sits in add (a list row's place, a scroll). A tap there reaches it.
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
