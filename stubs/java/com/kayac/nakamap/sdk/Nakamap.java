// Stand-in for the Nakamap chat SDK's com.kayac.nakamap.sdk.Nakamap (not obtainable here). No chat
// service is reached: showChatView() only logs and counts that the chat view was asked for.
package com.kayac.nakamap.sdk;

import android.util.Log;

public class Nakamap {

	private static final Nakamap client = new Nakamap();

	private static int chatViewCount;

	private volatile String newAccountBaseName;

	private Nakamap() {
	}

	public static Nakamap sharedClient() {
		return client;
	}

	/** Base of the name of a chat account made for this user. */
	public void setNewAccountBaseName(String name) {
		newAccountBaseName = name;
	}

	public String getNewAccountBaseName() {
		return newAccountBaseName;
	}

	public static synchronized void showChatView() {
		chatViewCount++;
		Log.i("Nakamap", "showChatView (stand-in) for " + client.newAccountBaseName);
	}

	/** How many times the chat view was opened. */
	public static synchronized int getChatViewCount() {
		return chatViewCount;
	}
}
