/*
 * Maps a slider index to the character at that index in the given list and selects it on the
 * mission top screen. The index must be within the list's bounds.
 */
package jp.brilavia.toarupuz.page.questscene;

import java.util.List;

import jp.brilavia.core.Action;

class CharaSelectHandler implements Action.A1<Integer> {
	final MissionTop top;
	final List charaList;
	CharaSelectHandler(MissionTop mt, List l) {
		this.top = mt;
		charaList = l;
	}
	@Override
	public void Exec(Integer a) {
		assert a >= 0;
		assert a < charaList.size();
		top.selectCharacter((MissionChara) charaList.get(a));
	}
}
