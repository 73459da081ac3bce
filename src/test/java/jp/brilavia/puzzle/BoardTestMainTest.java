package jp.brilavia.puzzle;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ralvavex.puzzdex.MainActivity;
import stubs.host.Host;

/**
 * BoardTest's main, run as bin/main runs it (in the installed app, against the stand-in),
 * builds a board and breaks, removes and fills it until no group is left, printing each group it
 * breaks, a line of (x,y) cells a group; then it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTestMainTest {
	private static final Pattern CELL = Pattern.compile("\\((\\d+),(\\d+)\\)");

	@Test
	public void mainPrintsTheGroupsItBreaksAndEnds() throws Exception {
		Host.StartServer();
		Robolectric.buildActivity(MainActivity.class).create();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			BoardTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String groups = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		out.print(groups);

		// A group is three or more cells in a row or a column, joined: inside the wall that rings
		// the 8x7 board, each cell next to another of the group.
		for (String line : groups.isEmpty() ? new String[0] : groups.split("\n")) {
			assertTrue(line, line.matches("(\\(\\d+,\\d+\\))+"));
			List<int[]> cells = new ArrayList<int[]>();
			Matcher cell = CELL.matcher(line);
			while (cell.find()) {
				int x = Integer.parseInt(cell.group(1)), y = Integer.parseInt(cell.group(2));
				assertTrue(line, x >= 1 && x <= 6 && y >= 1 && y <= 5);
				cells.add(new int[] { x, y });
			}
			assertTrue(line, cells.size() >= 3);
			for (int[] a : cells) {
				boolean joined = false;
				for (int[] b : cells) {
					joined |= Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) == 1;
				}
				assertTrue(line, joined);
			}
		}
	}
}
