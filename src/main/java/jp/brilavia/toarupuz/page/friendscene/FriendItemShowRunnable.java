/*
 * Runnable that makes the owning friend item active and then marks the item's scene as loaded.
 */
package jp.brilavia.toarupuz.page.friendscene;

/** フレンドアイテム表示を実行するクラス */
class FriendItemShowRunnable implements Runnable
{
	final FriendItem owner;

	FriendItemShowRunnable(FriendItem owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.SetActive(true);
		owner.scene.setLoaded(true);
	}
}
