/*
 * Adapts LoadOnce so its loading runs as a GameApi task: loader() only offers a task whose Exec
 * calls the subclass's loader(GameApi), which may throw ApiException.
 */
package jp.ralvavex.puzzdex.common;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.LoadOnce;

public abstract class LoadOnceFromApi<T> extends LoadOnce<T> {
	@Override
	protected void loader() {
		GameApi.Offer(new GameApi.Task() {
			@Override
			public void Exec(GameApi api) throws ApiException {
				loader(api);
			}
		});
	}

	abstract protected void loader(GameApi api) throws ApiException;
}
