/*
 * Sends the code through GameApi and queues one of three runnables on App.updateThread. These are
 * success, API error or game error, and each shows a dialog that afterwards restores the text
 * input.
 */
package jp.brilavia.toarupuz.page.menuscene;

import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.toarupuz.lib.GameApi;

class SerialCodeRunnable implements Runnable {
	final SerialScene scene;
	private final String code;

	SerialCodeRunnable(SerialScene scene, String code) {
		this.scene = scene;
		this.code = code;
	}

	@Override
	public void run() {
		try {
			final GameApi api = GameApi.GetInstance();
			api.SerialEnterCode(this.code);

			// This line is reached only when SerialEnterCode returns without throwing.
			App.updateThread.Offer(new SerialSuccessRunnable(this));

		} catch (ApiException error) {
			App.updateThread.Offer(new SerialApiErrorRunnable(this, error));
			return;

		} catch (GameException error) {
			App.updateThread.Offer(new SerialGameErrorRunnable(this, error));
			return;

		} finally {
			// This runs on every exit, including an uncaught exception, so the scene's loaded flag
			// is always set back to true.
			this.scene.setLoaded(true);
		}
	}
}
