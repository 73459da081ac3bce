/*
 * Builds the quest top screen from the current user's active stages. For each stage it places a
 * button that bobs up and down, adds "new" and "clear" badges where they apply, and draws a
 * pulsing shadow below it. Touching a stage passes that stage to the parent Quest's selectStage.
 * GetRequiredTextures asks for each distinct stage texture part under "stages", so these textures
 * come alongside the base scene's own. Every per-stage object goes through AddStage into
 * stageObjects, so ClearStage at the start of CreateObject removes the previous set before
 * rebuilding it.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.common.SinCurve;
import jp.ralvavex.puzzdex.model.StageMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserNews;
import jp.ralvavex.puzzdex.page.Quest;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.LoopScale;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;

public class QuestTop extends Scene {



	/**
	 * Template for the "new" badge. CreateObject copies it for each stage and moves the copy 100
	 * units to the right of that stage's position, so the position given here is never used as it
	 * stands.
	 */
	private LayoutManager.Layout layoutNew = new LayoutManager.Layout(
			"p2_questTop", 4, "new_icon", "common", "_common/new.png",
			100, 0, 100, 100, "static", "", null, null);

	/**
	 * Template for the clear badge, copied and placed the same way as layoutNew. A stage that is
	 * both new and cleared gets both badges at the same spot.
	 */
	private LayoutManager.Layout layoutClear = new LayoutManager.Layout(
			"p2_questTop", 4, "clear_icon", "common", "_common/icon_clear.png",
			100, 0, 100, 100, "static", "", null, null);

	// 影
	private LayoutManager.Layout layoutShadow = new LayoutManager.Layout(
			"p2_questTop", 2, "shadow", "common", "_common/icon_popshadow.png",
			00, 50,  65, 26, "static", "",
			null, "center");

	/**
	 * Holds every object this scene added for stages, so ClearStage can remove exactly those and
	 * leave the base scene's objects in place.
	 */
	private final ArrayList<Object2D> stageObjects = new ArrayList<Object2D>();

	private Quest quest;

	public QuestTop(Quest parent) {
		super("p2_questTop", parent);
		this.quest = parent;
	}

	@Override
	protected TextureMessage[] GetRequiredTextures() {
		User user = User.GetCurrentUser();
		List<StageMaster> stages = user.getActiveStage();

		// A set is used so that stages sharing one texture part request it only once.
		HashSet<String> files = new HashSet<String>();

		for (StageMaster stage: stages) {
			LayoutManager.Layout layout = stage.getLayout();
			@SuppressWarnings("unused")
			String name = layout.getTextureName();
			files.add(layout.getPartName());
		}
		TextureMessage textureMessage = new TextureMessage(
				"stages",
				files.toArray(new String[files.size()]));

		// Merges the base scene's texture requests with the "stages" request into one array.
		return TextureMessage.CreateArray(super
						.GetRequiredTextures(),
				textureMessage);
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
		ObjectFactory objectFactory = getObjectFactory();

		// Removes the objects left by an earlier CreateObject call, so rebuilding the scene does
		// not stack duplicate stage buttons.
		ClearStage();

		User user = User.GetCurrentUser();
		List<Integer> newStages = user.getNewStages();
		List<Integer> clearStages = user.getClearStages();
		List<StageMaster> stages = user.getActiveStage();
		for (final StageMaster stage: stages) {
			LayoutManager.Layout layout = stage.getLayout();
			// The group holds the badges and the button so they move together under the SinCurve
			// animation. Its draw priority comes from the stage's layout.
			Object2DGroup group = new Object2DGroup(true);
			group.SetPriority(layout.getPri());
			Integer stageMasterId = stage.getStageMasterId();

			if (newStages.contains(stageMasterId)) {
				// The offset is applied to a new vector built from the stage position. For
				// example, a stage at (40, 200) gets its badge at (140, 200).
				MutableVector2 pos = new MutableVector2(layout.getPos()).Add(100, 0);
				// Each badge gets its own copy of the template, so each one can carry its own
				// position.
				LayoutManager.Layout layoutNew1 = new LayoutManager.Layout(layoutNew);
				layoutNew1.setPos(pos);
				group.Add(new Static2DObject(layoutNew1));
			}
			if (clearStages.contains(stageMasterId)) {
				MutableVector2 pos = new MutableVector2(layout.getPos()).Add(100, 0);
				LayoutManager.Layout layoutClear1 = new LayoutManager.Layout(layoutClear);
				layoutClear1.setPos(pos);
				group.Add(new Static2DObject(layoutClear1));
			}
			ImageButton button = objectFactory.CreateButton(layout);
			// The loop variable is final, so each handler passes the stage of its own iteration to
			// quest.selectStage.
			button.SetOnTouch(new GuiAction() {
				@Override
				public Boolean Exec(Object2D target, Vector2 position) {
					quest.selectStage(stage);
					return true;
				}
			});
			group.Add(button);
			button.setInAnimation(Object2D.InAnimation.Grow);

			// Animation
			group.SetAnimation(new SinCurve(new ReadOnlyVector2(group.GetPos()), new ReadOnlyVector2(0, 5), 90));

			// Added only after the animation is set, so the whole group is tracked for ClearStage.
			AddStage(group);

			// 影
			LayoutManager.Layout layoutShadow1 = new LayoutManager.Layout(layoutShadow);
			Vector2 size = layout.getSize();
			// The shadow sits at the stage's bottom edge, 10 units left of its horizontal centre.
			// For example, a stage at (40, 200) with size (120, 100) gets its shadow at (90, 300).
			layoutShadow1.setPos(new MutableVector2(layout.getPos()).Add(size.getX() / 2 - 10, size.getY()));
			Static2DObject shadow = new Static2DObject(layoutShadow1);
			// The shadow is added outside the group, so it does not bob with the button and only
			// runs its own LoopScale.
			shadow.SetAnimation(new LoopScale(90, 0.1f));
			AddStage(shadow);
		}
		
		// The scene is marked loaded only after all stage objects exist.
		this.setLoaded(true);
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();
		
		User user = User.GetCurrentUser();
		HashMap<String, UserNews> userNewsMap = user.getUserNewsMap();
		
		// Runs only when a "new_raid" news entry exists. Its count is turned into a string and
		// stored with App.SetState under "event" and "p20-1_raidready".
		if(userNewsMap.get("new_raid") != null) {
			App.SetState("event", "p20-1_raidready", userNewsMap.get("new_raid").getCount() + "");
		}
		
	}
	
	/**
	 * Adds the object to the scene and also remembers it for ClearStage.
	 */
	private void AddStage(Object2D obj) {
		stageObjects.add(obj);
		Add(obj);
	}

	/**
	 * Removes each tracked stage object from the scene, then empties the list so the next AddStage
	 * calls start fresh.
	 */
	private void ClearStage() {
		for (Object2D obj: stageObjects) {
			Remove(obj);
		}
		stageObjects.clear();
	}

	@Override
	public int getBGM() {
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}

}
