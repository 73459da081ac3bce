/*
 * Shows one category of achievements as pages of four rows, with next and back actions. The
 * constructor reads the category name and id from the scene data. CreateObject builds the four
 * reusable rows, and InitializeObject, once the title list for the category has loaded through the
 * API, works out the last page and fills the rows. Each fill asks getStatus for the category's
 * single progress number, kept in stateCache after the first lookup, and passes it to every
 * visible row. The page actions move currentPage and fill the rows again.
 */
package jp.ralvavex.puzzdex.page.achievementscene;

import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.AchievementStatus;
import jp.ralvavex.puzzdex.model.AchievementTitles;
import jp.ralvavex.puzzdex.model.CardListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;

public class AchievementList extends Scene {

	/**
	 * Rows per page, which is also the number of AchievementItem objects reused for every page.
	 */
	private static final int CONTENTS_MAX = 4;

	LoadOnce<AchievementTitles> achievementData = new LoadOnceFromApi<AchievementTitles>() {
		@Override
		protected void loader(GameApi api) throws ApiException {
			try {
				// A GameException is only printed, so no result is set for that load.
				setResult(api.GetAchievement(categoryId));
			}
			catch (GameException gex) {
				gex.printStackTrace();
			}
		}
	};
	AchievementItem[]            itemList;
	Text                         pageText;
	AchievementTitles            achievementTitles;
	int                          maxPage;
	String                       category;
	int                          categoryId;
	int                          currentPage;
	/**
	 * -1 means no progress value has been fetched yet; after the first lookup every row and page
	 * reuses the cached value.
	 */
	int                          stateCache;

	public AchievementList(String name, State stateData, Object data) {
		super(name, stateData);
		// The data has the form "name=id"; for "abc=4" the category is "abc", which picks the item
		// layout page, and the id is 4, which picks the API query and the progress source.
		String option = data.toString();
		String[] x = option.split("=");
		category = x[0];
		categoryId = Integer.parseInt(x[1]);
		currentPage = 0;
		stateCache = -1;
	}

	public void CreateObject() {
		super.CreateObject();
		int margin = 0;
		itemList = new AchievementItem[CONTENTS_MAX];
		LayoutManager layoutManager = LayoutManager.getInstance();
		ObjectFactory factory = getObjectFactory();
		for (int i = 0; i < CONTENTS_MAX; i++) {
			AchievementItem item = new AchievementItem(layoutManager.getPage("p40_voice_list_" + category + "_item"), factory);
			// Each row is shifted down by 140 more than the one before it, giving offsets 0, 140,
			// 280 and 420.
			item.SetPos(new MutableVector2(item.GetPos().getX(), item.GetPos().getY() + margin));
			item.SetPriority(4);
			itemList[i] = item;
			Add(item);
			margin += 140;
		}
	}

	public void InitializeObject() {
		if (achievementData.load()) {
			super.InitializeObject();
			achievementTitles = achievementData.getResult();
			// zero-based index of the last page
			int n = achievementTitles.getAchievements().size()/CONTENTS_MAX;
			if (achievementTitles.getAchievements().size()%CONTENTS_MAX == 0) {
				// An exact multiple would otherwise count an empty extra page: 8 titles give 2,
				// then 1 (two pages), while 9 titles give 2 (three pages).
				n--;
			}
			maxPage = n;
			assign();
		}
	}
	private void assign() {
		for (int i = 0; i < CONTENTS_MAX; i++) {
			// Rows past the end of the list on the last page are hidden; for 9 titles, page 2
			// shows only row 0.
			if (achievementTitles.getAchievements().size() > currentPage*CONTENTS_MAX+i) {
				final AchievementItem item = itemList[i];
				item.SetActive(true);
				final AchievementItem finalItem = item;
				final int finalI = i;
				final int finalPage = currentPage;
				getStatus(new Action.A1<Integer>() {
					public void Exec(Integer status) {
						// The index uses the page as it was when the request was made; results
						// for a page that is no longer shown are skipped.
						if (finalPage != currentPage) {
							return;
						}
						finalItem.setInfo(achievementTitles.getAchievements().get(finalI + finalPage * CONTENTS_MAX), status);
					}
				});
			}
			else {
				itemList[i].SetActive(false);
			}
		}
		pageText.SetText((currentPage + 1) + "/" + (maxPage + 1));
	}

	public void getStatus(final Action.A1<Integer> callback) {
		// A cached value is delivered at once, on the caller's thread.
		if (stateCache != -1) {
			callback.Exec(stateCache);
		}
		else {
			switch (categoryId) {
			case 1:
			{
				callback.Exec(stateCache = User.GetCurrentUser().getRank());
				return;
			}
			case 4:
			{
				GameApi.Offer(new GameApi.Task() {
					public void Exec(GameApi api) throws ApiException {
						// For category 4 the count comes from the API, and the callback runs
						// inside the offered task instead of before getStatus returns.
						CardListInfo cardList = api.GetCardBookList(1);
						callback.Exec(stateCache = cardList.getGatheredCount());
					}
				});
				return;
			}
			case 9:
			{
				callback.Exec(stateCache = User.GetCurrentUser().getUserStatus().getMoneyPoint());
				return;
				}
			// For any other category the callback is never run, so setInfo is not called for these
			// rows.
			default: return;
			}
		}
	}
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();

		ActionFactory actionFactory = new ActionFactory();

		actionFactory.registerAction("sp:nextpage", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 position) {
				// assign runs only when the page really changes; at either end only the page text
				// is written again.
				if (currentPage < maxPage) {
					currentPage++;
					assign();
				}
				pageText.SetText((currentPage + 1) + "/" + (maxPage + 1));
				return true;
			}
		});
		actionFactory.registerAction("sp:backpage", new GuiAction() {
			public Boolean Exec(Object2D obj, Vector2 position) {
				if (currentPage > 0) {
					currentPage--;
					assign();
				}
				pageText.SetText((currentPage + 1) + "/" + (maxPage + 1));
				return true;
			}
		});

		ObjectFactory factory = new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout data) {
				// The current context is passed on to the parent factory before any delegation.
				parent.context = this.context;
				String name = data.getLayoutName();

				// Item layouts yield no object here because CreateObject builds and adds the rows
				// itself.
				if (name.endsWith("_item")) {
					return null;
				}
				else if (name.equals("page_text")){
					pageText = (Text) parent.Create(data);
					return pageText;
				}
				else {
					return parent.Create(data);
				}
			}
		};
		return factory;
	}
}
