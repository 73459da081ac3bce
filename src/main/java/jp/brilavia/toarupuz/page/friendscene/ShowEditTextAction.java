/*
 * Runnable that shows the main activity's text input by calling ShowEditText(true) each time it
 * runs.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.toarupuz.MainActivity;

class ShowEditTextAction implements Runnable
{
	final SearchForm owner;
	final MainActivity activity;

	ShowEditTextAction(SearchForm owner, MainActivity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.ShowEditText(true);
	}
}
