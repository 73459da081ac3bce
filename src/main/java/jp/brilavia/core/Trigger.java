/*
 * Wraps one volatile flag that threads set and read as on or off.
 */
package jp.brilavia.core;

/**
 * マルチスレッド対応オフトリガー
 */
public class Trigger {
	private volatile boolean b;

	public boolean on() {
		return b;
	}

	public boolean off() {
		return !b;
	}

	public void set(boolean b) {
		this.b = b;
	}
}
