/*
 * Runnable that hides the main activity's text input by calling ShowEditText(false) each time it
 * runs.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.toarupuz.MainActivity;

class HideEditTextAction implements Runnable
{
	final SearchForm owner;
	final MainActivity activity;
	
	HideEditTextAction(SearchForm owner, MainActivity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.ShowEditText(false);
	}
}
