package jp.brilavia.core;

/**
 * 進捗通知のコールバック
 */
public interface ProgressListener {
	/**
	 * 中止されたか
	 */
	boolean isAbortFlag();

	/**
	 * 中止時に呼び出される
	 */
	void aborted();

	/**
	 * 全完了時に呼び出される
	 */
	void done();

	/**
	 * 全バイト数設定時に呼び出される
	 * @param total バイト数
	 */
	void setTotal(int total);

	/**
	 * 現在のバイト数設定時に呼び出される
	 * @param pos バイト数
	 */
	void setProgress(int pos);
}
