/*
 * Checked exception for game errors. getServerStack returns null unless the message-and-stack
 * constructor was used.
 */
package jp.brilavia.core;

public class GameException extends Exception {
	private String serverStack;

	public GameException(Exception cause) {
		super(cause);
	}

	public GameException(String msg) {
		super(msg);
	}

	public GameException(String msg, String serverStack) {
		super(msg);
		this.serverStack = serverStack;
	}

	public String getServerStack() {
		return serverStack;
	}
}
