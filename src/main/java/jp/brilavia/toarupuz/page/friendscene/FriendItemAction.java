/*
 * Wraps a GuiAction so that it always runs with a fixed FriendItem as its user, not the touched
 * object; the point passes through unchanged.
 */
package jp.brilavia.toarupuz.page.friendscene;

import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;

/** フレンドアイテムのアクション */
class FriendItemAction implements GuiAction
{
	final FriendItem owner;
	final GuiAction action;
	final FriendItem item;

	FriendItemAction(FriendItem owner, GuiAction action, FriendItem item)
	{
		this.owner = owner;
		this.action = action;
		this.item = item;
	}

	@Override
	public Boolean Exec(Object2D user, Vector2 point)
	{
		return action.Exec(item, point);
	}
}
