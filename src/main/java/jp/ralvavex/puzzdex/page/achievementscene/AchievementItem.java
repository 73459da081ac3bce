/*
 * Shows one achievement row: a group whose layout children are caught by name through a wrapped
 * object factory and then filled from an AchievementStatus by setInfo. The text fields and the
 * clear marker are assigned only while that factory builds the matching layouts, so setInfo works
 * only after that build. An enabled achievement shows a fixed label and the clear marker.
 * Otherwise the row shows a progress counter when the master's param is nonzero, or empty text.
 */
package jp.ralvavex.puzzdex.page.achievementscene;

import jp.ralvavex.puzzdex.model.AchievementStatus;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class AchievementItem extends Object2DGroup {
	AchievementStatus achievementStatus;
	Text              achievementName;
	Text              missionName;
	Text              rewardName;
	Text              stateNumber;
	Static2DObject    clear;

	public AchievementItem(LayoutManager.PageInfo info, ObjectFactory stf) {
		super(info, stf);
	}

	/**
	 * The state is the player's current progress value, which is shown against the master's param,
	 * for example 1234 of 5000.
	 */
	public void setInfo(AchievementStatus data, int state) {
		achievementStatus = data;
		initData(state);
	}

	private void initData(int state) {
		achievementName.SetText(achievementStatus.getAchievementTitleMaster().getAchievementTitle());
		rewardName.SetText(achievementStatus.getAchievementTitleMaster().getMessage());
		missionName.SetText(achievementStatus.getAchievementTitleMaster().getDescription());
		// The clear marker is hidden first so that a reused row never keeps it from an earlier
		// achievement.
		clear.SetActive(false);
		if (achievementStatus.isEnable()) {
			stateNumber.SetText("獲得済み");
			clear.SetActive(true);
		}
		else {
			if (achievementStatus.getAchievementTitleMaster().getParam() != 0) {
				// Each number is printed at least three characters wide with the locale's grouping
				// separator, so state 1234 and param 5000 give "1,234/5,000" after the label.
				stateNumber.SetText(String.format("達成状況　%1$,3d/%2$,3d",
				        state,
				        achievementStatus.getAchievementTitleMaster().getParam()));
			}
			else {
				stateNumber.SetText("");
			}
		}

	}

	@Override
	protected ObjectFactory getObjectFactory(ObjectFactory parent) {
		// With a null parent no wrapper is built and null is returned.
		if (parent != null) {
			final ObjectFactory base = super.getObjectFactory(parent);
			parent = new ObjectFactory(base.getActionFactory()) {
				@Override
				public Object2D Create(LayoutManager.Layout layout) {
					// The wrapper copies its current context onto the base factory before each
					// delegation, so children built by the base see the same context.
					base.context = this.context;
					String name = layout.getLayoutName();
					if (name.equals("text_syougo"))
					{
						achievementName = (Text) base.Create(layout);
						return achievementName;
					}
					else if (name.equals("text_mission")) {
						missionName = (Text) base.Create(layout);
						return missionName;
					}
					else if (name.equals("text_reward")) {
						rewardName = (Text) base.Create(layout);
						return rewardName;
					}
					else if (name.equals("text_detail")) {
						stateNumber = (Text) base.Create(layout);
						return stateNumber;
					}
					else if (name.equals("clear")) {
						clear = (Static2DObject) base.Create(layout);
						return clear;
					}
					else {
						return base.Create(layout);
					}
				}
			};
		}
		return parent;
	}
}
