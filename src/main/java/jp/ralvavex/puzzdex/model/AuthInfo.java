/*
 * GetDummy returns a new AuthInfo each call, with fixed session values and the user from
 * User.GetDummy.
 */
package jp.ralvavex.puzzdex.model;

public class AuthInfo {
	public String sessionId;
	public int updateFlag;
	public User user;

	public static AuthInfo GetDummy() {
		AuthInfo instance = new AuthInfo();
		instance.sessionId = "session-id:0";
		instance.updateFlag = 0;
		instance.user = User.GetDummy();
		return instance;
	}
}
