/*
 * Builds the help page with two sets of scenes, a top view and a category view in each, and loads
 * the help entries once from the server into a map keyed by category master id. The map is
 * registered for loading in the constructor through addToLoad.
 */
package jp.ralvavex.puzzdex.page;

import java.util.List;
import java.util.TreeMap;

import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.HelpInfo;
import jp.ralvavex.puzzdex.page.helpscene.Help2Category;
import jp.ralvavex.puzzdex.page.helpscene.Help2Top;
import jp.ralvavex.puzzdex.page.helpscene.HelpCategory;
import jp.ralvavex.puzzdex.page.helpscene.HelpTop;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.Scene;

public class Help extends Menu {
	private static final String INITIAL_SCENE = "p15_help2";

	public final LoadOnce<TreeMap<Integer, HelpInfo>> helpInfoMap = new LoadOnceFromApi<TreeMap<Integer, HelpInfo>>() {
		@Override
		protected void loader(GameApi api) throws ApiException {
			// TreeMap keeps categories in ascending id order; a repeated category id keeps only
			// the last entry.
			TreeMap<Integer, HelpInfo> map = new TreeMap<Integer, HelpInfo>();
			List<HelpInfo> helpInfos = api.GetHelp();
			for (HelpInfo info : helpInfos) {
				map.put(info.getHelpCategoryMasterId(), info);
			}
			setResult(map);
		}
	};

	public Help(String sceneName, Object param) {
		super("help", sceneName == null ? INITIAL_SCENE : sceneName, param);
		addToLoad(helpInfoMap);
	}

	@Override
	protected Scene CreateScene(String newSceneName) {
		Scene scene = null;
		if (newSceneName.equals("p15_help2")) {
			scene = new Help2Top(this, this.sceneManager);
		} else if (newSceneName.contains("p15-1_helpcategory2")) {
			scene = new Help2Category(this);
		} else if (newSceneName.equals("p15_help")) {
			scene = new HelpTop(this, this.sceneManager);
		} else if (newSceneName.contains("p15-1_helpcategory")) {
			// シーン名の "?" 以降がカテゴリID
			String params[] = newSceneName.split("\\?");
			// For example p15-1_helpcategory?3 opens category 3; the name needs a "?" followed by
			// an integer.
			scene = new HelpCategory(this, Integer.parseInt(params[1]));
		} else {
			scene = super.CreateScene(newSceneName);
		}
		return scene;
	}
}
