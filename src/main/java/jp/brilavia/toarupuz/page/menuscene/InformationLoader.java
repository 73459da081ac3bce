/*
 * Action that queues an InformationLoadTask on GameApi, so the fetch happens when that queue runs
 * the task rather than inside Exec.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.Action;
import jp.brilavia.toarupuz.lib.GameApi;

/**
 * 更新情報の読み込み
 *
 */
class InformationLoader implements Action.A0 {

	final InformationScene scene;

	/**
	 * コンストラクタ
	 * @param scene
	 */
	InformationLoader(InformationScene scene) {
		this.scene = scene;
	}

	@Override
	public void Exec() {
		// 更新情報一覧を取得してキューに乗せる
		GameApi.Offer(new InformationLoadTask(this));
	}
}
