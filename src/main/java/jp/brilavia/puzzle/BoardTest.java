/*
 * Runs a Board with no Puzzle scene: main sets up the app thread and the game API, then
 * testGetBoard builds a board from a dummy quest. It repeats check, remove and fill until a pass
 * finds no runs, printing each group's cell coordinates.
 */
package jp.brilavia.puzzle;

import java.util.Collection;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.brilavia.opengl.App;

public class BoardTest {

	public static void main(String[] args) throws Exception{
		App.InitThread();
		GameApi.Init();
		final BoardTest test = new BoardTest();
		test.testGetBoard();
	}

	public void testGetBoard() throws Exception {
		final Board board = new Board(QuestMaster.getDummy(1));

		DumpBoard(board,"init");

		while (true) {
			final Collection<Broken> brokenList = board.CheckBreak(true);
			DumpBoard(board,"AfterCheckBreak");
			DumpBrokenList(brokenList);
			board.Remove();
			DumpBoard(board,"AfterRemove");
			board.Fill();
			if (brokenList.size() == 0) {
				break;
			}
		}
	}

	private void DumpBrokenList(Collection<Broken> brokenList) {
		for (Broken broken : brokenList) {
			for (Drop drop : broken.GetDrops()) {
				System.out.print("(" + drop.GetX() + "," + drop.GetY() + ")");
			}

			System.out.println();
		}

	}

	/**
	 * Board calls this at each stage; its body is empty, so those calls print nothing.
	 */
	public static void DumpBoard(Board board,String comment) {
	}
}
