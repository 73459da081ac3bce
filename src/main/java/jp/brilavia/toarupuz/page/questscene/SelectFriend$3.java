/*
 * Binds one list entry to a helper by casting the untyped button and item to ComposedButton and
 * Helper, then attaching a touch handler and a per-node display filler built from that helper.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.Helper;

/** 選択肢の設定
 */
class SelectFriend$3 implements Action.A2<Object2D, Object> {
	public void Exec(Object2D a1, Object a2) {
		// 		a1:選択肢のButton
		// 		a2:選んだ選択肢の情報
		ComposedButton button = (ComposedButton)a1;
		Helper		helper = (Helper)a2;
		// a2 must be a non-null Helper, or the cast or the getLeader call throws.
		CardInfo	leader = helper.getLeader();

		// タッチ時のアクションを設定
		button.SetOnTouch(new SelectFriend$3$1(this, helper));

		// フレンドカードの情報を設定
		button.ForEachNodeIncludeAdding(new SelectFriend$3$2(this, leader, helper));
	}

	final SelectFriend selectFriend;
	SelectFriend$3(SelectFriend a_owner) {
		selectFriend = a_owner;
	}
}
