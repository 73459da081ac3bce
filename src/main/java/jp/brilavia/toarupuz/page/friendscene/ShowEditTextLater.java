/*
 * Runnable that shows the main activity's text input by calling ShowEditText(true) each time it
 * runs.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.toarupuz.MainActivity;

class ShowEditTextLater implements Runnable
{
	final SearchForm owner;
	final MainActivity activity;
	
	ShowEditTextLater(SearchForm owner, MainActivity activity)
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
