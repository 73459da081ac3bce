/*
 * Starts a load at most once and keeps its result. load calls the subclass's loader, which
 * delivers its value through setResult, possibly later from another thread. A non-null result
 * counts as loaded, and refresh clears it so the next load starts again.
 */
package jp.brilavia.core;

import jp.brilavia.android.Log;

public abstract class LoadOnce<T> {
	private Action.A1<T> onLoaded = null;

	private volatile T obj;

	private volatile boolean loading;

	// setResultは同期されているが、
	// getResultは同期されてない…
	public T getResult() {
		return obj;
	}

	protected synchronized void setResult(T r) {
		Log.d("LoadOnce", this.toString() + ":setResult");
		// The callback runs inside the lock before obj is stored, so getResult still returns the
		// old value while it runs.
		if (onLoaded != null) {onLoaded.Exec(r);}
		obj = r;
		loading = false;
		Log.d("LoadOnce", this.toString() + ":/setResult");
	}

	protected abstract void loader();

	// まだロード中ではなく、ロード済み出なければ loader()を呼ぶ
	// 同じインスタンスだったら、二重に呼ばない
	// ロード済みかどうかを返す
	public boolean load() {
		if (loading || isLoaded()) {
			return isLoaded();
		}
		synchronized (this) {
			// Checked again under the lock, so two threads that both passed the first test do not
			// both call loader.
			if (loading || isLoaded()) {
				return isLoaded();
			}
			Log.d("LoadOnce", this.toString() + ":start:load");
			loading = true;
			loader();
			Log.d("LoadOnce", this.toString() + ":started:load");
		}
		// True only if loader set the result before returning; an asynchronous loader reports
		// false here.
		return isLoaded();
	}

	public boolean isLoaded() {
		// already loaded
		return obj != null;
	}

	// 結果を破棄して再ロードできるようにする
	public synchronized void refresh() {
		Log.d("LoadOnce", this.toString() + ":refresh");
		obj = null;
		loading = false;
		Log.d("LoadOnce", this.toString() + ":/refresh");
	}

	public void setOnLoaded(Action.A1<T> a1) {
		onLoaded = a1;
	}
}
