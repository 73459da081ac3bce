package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.brilavia.opengl.App;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.QuestMaster;

/**
 * Job J25: the puzzle how-to, the lead-in to the tutorial quest: three slides, one after the
 * other, then the quest's puzzle.
 * <p>
 * It runs in a process of its own (a Robolectric sandbox asked for by a package name of its own,
 * no such package exists), so the known device's start does not depend on what other tests left
 * in the game's static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTutorialTest extends MenuSteps.OnKnownDevice {
	@Test
	@Config(instrumentedPackages = "process.puzzleTutorial")
	public void howToShowsItsThreeSlidesThenTheTutorialQuest() throws Exception {
		MenuSteps.StartAtMyPage(host);
		// The helper page as the tutorial's quest demo opens it (secondSlide's order_button): with
		// the first quest of the tutorial stage (init.json tutorialStage).
		FutureTask<QuestMaster> quest = new FutureTask<QuestMaster>(new Callable<QuestMaster>() {
			@Override
			public QuestMaster call() throws Exception {
				return GameApi.GetInstance().GetActiveArea(200000).get(0).getAreaMaster().getQuests().get(0);
			}
		});
		App.gameThread.Offer(quest);
		App.SetState("quest", "tutorial_selectFriend", quest.get(10, TimeUnit.SECONDS));
		assertTrue(host.WaitFor("quest/p2-1-3_selectFriend", 20000));
		host.Run(3000);
		host.TapObject("btn_nosket");
		assertTrue(host.WaitFor("quest/p2-1-4_selectDeck", 20000));
		host.Run(2000);
		new BattleDriver(host).Challenge();

		assertTrue(host.WaitFor("puzzleTutorial/puzzleTutorialScene", 20000));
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
		assertEquals(quest.get().getQuestMasterId(), ((Game) App.GetState()).getQuestInfo().getQuestMasterId());
	}
}
