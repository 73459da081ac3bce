package jp.ralvavex.puzzdex.model;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * ログイン時サーバーから返ってくるレスポンス
 */
@JsonModel(decamelize = false)
public class LoginResponse extends ApiResponse {

	/** セッションキー */
	private String SessionKey;

	/** ユーザ情報 */
	private User User;

	/**
	 * @return SessionKey
	 */
	public String getSessionKey() {
		return SessionKey;
	}

	/**
	 * @param sessionKey
	 *            セットする SessionKey
	 */
	public void setSessionKey(String sessionKey) {
		SessionKey = sessionKey;
	}

	/**
	 * @return User
	 */
	public User getUser() {
		return User;
	}

	/**
	 * @param user
	 *            セットする User
	 */
	public void setUser(User user) {
		// In an expression the bare name User refers to this field, not to the type of the same
		// name.
		User = user;
	}

}
