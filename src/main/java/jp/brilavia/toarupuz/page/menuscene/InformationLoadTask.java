/*
 * Game API task that fetches the information list and hands it to the loader's scene through
 * InformationScene.setInfoList.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.ApiException;
import jp.brilavia.toarupuz.lib.GameApi;

/**
 * 更新情報一覧を取得してキューに乗せる
 *
 */
class InformationLoadTask extends GameApi.Task {

	final InformationLoader loader;

	InformationLoadTask(InformationLoader loader) {
		this.loader = loader;
	}

	/**
	 * @param api
	 * @throws ApiException
	 */
	public void Exec(GameApi api) throws ApiException {
		// Fetches through GameApi.GetInstance(); if the fetch throws ApiException, it leaves Exec
		// and setInfoList is not called.
		InformationScene.setInfoList(loader.scene, GameApi.GetInstance().GetInformation());
	}
}
