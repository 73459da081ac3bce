/*
 * Per-node callback that fills one helper's list entry: each node is matched by name and filled
 * from the helper's leader card or from the helper itself, with the node cast to Number, Text or
 * ThumbnailCard according to that name.
 */
package jp.brilavia.toarupuz.page.questscene;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.model.CardInfo;
import jp.brilavia.toarupuz.model.Helper;
import jp.brilavia.toarupuz.page.cardscene.ThumbnailCard;

/** フレンド情報の表示設定
 */
class SelectFriend$3$2 implements Action.A1<Object2D> {
	public void Exec(Object2D obj) {
		String name = obj.getName();
		// The names are tested with separate ifs rather than else-if, so a node whose name matches
		// none of them is left unchanged, and a null name skips every branch.
		if (name != null && name.equals("text_cardrank")) {
			((jp.brilavia.opengl.object.Number)obj).SetNum(leader.getRank());
		}
		if (name != null && name.equals("text_attack")) {
			((jp.brilavia.opengl.object.Number)obj).SetNum(leader.getAttack());
		}
		if (name != null && name.equals("text_hp")) {
			((jp.brilavia.opengl.object.Number)obj).SetNum(leader.getHp());
		}
		// The friend icon is active only when the helper reports isFriend as true.
		if (name != null && name.equals("icon_friend")) {
			obj.SetActive(this.helper.isFriend());
		}
		// For a leader with HP 1200, attack 350 and skill Blaze, this line shows "HP:1200 AP:350
		// Blaze".
		if (name != null && name.equals("text_para")) {
			((Text)obj).SetText(String.format("HP:%1$d AP:%2$d %3$s", leader.getHp(), leader.getAttack(), leader.getSpecialSkillName()), 0.0F, GameConst.TextColorWhite);
		}
		if (name != null && name.equals("text_username")) {
			((Text)obj).SetText(this.helper.getName(), 0.0F, GameConst.TextColorWhite);
		}
		if (name != null && name.equals("text_userrank")) {
			((Text)obj).SetText("ランク：" + this.helper.getRank(), 0.0F, GameConst.TextColorWhite);
		}
		if (name != null && name.equals("cardpic")) {
			ThumbnailCard card = (ThumbnailCard)obj;
			card.setCard(this.leader, "deck_dyn");
		}
	}

	final SelectFriend$3 owner;
	final CardInfo leader;
	final Helper helper;
	SelectFriend$3$2(SelectFriend$3 a_owner, CardInfo a_leader, Helper a_helper) {
		owner = a_owner;
		leader = a_leader;
		helper = a_helper;
	}

};
