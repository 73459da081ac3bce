/*
 * Reads the typed text from the activity's edit field, hides the form and parses the text as a
 * numeric user ID. On success the ID is stored in the Friend state and the ID search result scene
 * opens. Otherwise an error dialog is shown whose callback reopens the form.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.toarupuz.MainActivity;
import jp.brilavia.toarupuz.common.CommonDialog;
import jp.brilavia.toarupuz.page.Friend;

/** ユーザー検索 */
class SearchIdAction implements GuiAction
{
	final SearchForm searchForm;

	SearchIdAction(SearchForm searchForm)
	{
		this.searchForm = searchForm;
	}

	@Override
	public Boolean Exec(Object2D object, Vector2 point)
	{
		MainActivity act = (MainActivity) (Object) App.GetActivity();
		String sarchIdText = act.GetEditText().getText().toString();
		searchForm.hide();

		Friend friendState = (Friend) App.GetState();
		try
		{
			// "12345" gives 12345, while "", "12a" or a value above Long.MAX_VALUE throws
			// NumberFormatException.
			long id = Long.parseLong(sarchIdText);
			friendState.setSearchId(id);
			friendState.ChangeScene("p5-3-4_idsearchresult");
		}
		// 数値でなければエラーを表示してフォームを再表示
		catch (NumberFormatException e)
		{
			CommonDialog.ShowDialog("ユーザー検索", "ユーザーIDを正しい形式で\n入力してください", //
					new ReshowSearchFormAction(this));
			e.printStackTrace();
		}
		// The tap counts as handled in both the success and the error case.
		return true;
	}
}
