/*
 * Callback that shows the search form again, reached through the owning SearchIdAction's
 * searchForm.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.core.Action;

class ReshowSearchFormAction implements Action.A0
{
	final SearchIdAction owner;

	ReshowSearchFormAction(SearchIdAction owner)
	{
		this.owner = owner;
	}

	@Override
	public void Exec()
	{
		owner.searchForm.show();
	}
}
