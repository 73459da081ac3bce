/*
 * Holds this device's login identity: a numeric device id and an auth code, kept in a private
 * two-line file. The constructor loads them and, when there is no stored code, creates a random
 * one with id 0, which counts as unregistered. Register, ChangeDevice and UpdateAuthCode send the
 * encoded device id, the auth code and the Google account to GameApi, keep the device id it
 * returns, and rewrite the file in the same order the constructor reads it. Login then presents
 * the id and code, and getSecretCode builds a short code from them.
 */
package jp.brilavia.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.User;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.IOUtil;
import jp.brilavia.core.StringUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.UIManager;

/**
 * Singleton created when the class loads, so App.GetActivity must already return the activity
 * before this class is first used.
 */
public class Device {
	/** 暗号化時のキー */
	public static final String EncryptKey = "YOUR_ENCRYPT_KEY";
	
	/** デバイスファイル名 */
	private static String FileName = "device.dat";

	/** インスタンス */
	private static Device instance = new Device();

	/** デバイスID */
	private long deviceId;

	/** 認証コード */
	private String authCode;

	/**
	 * コンストラクタ
	 */
	private Device () {
		// Defaults stay in place when the file is missing or has fewer than two lines.
		deviceId = 0;
		authCode = "";

		final OpenGLSurfaceActivity mainActivity = App.GetActivity();

		assert(mainActivity != null);

		try {
			new IOUtil.StreamTask() {
				@Override
				public void Task() throws IOException {
					FileInputStream fis = Using(mainActivity.openFileInput(FileName));
					InputStreamReader reader = Using(new InputStreamReader(fis));
					BufferedReader br = Using(new BufferedReader(reader));

					// The file layout is the auth code on the first line and the device id on the
					// second, as the write methods below produce it.
					String code = br.readLine();
					String id = br.readLine();
					if(code != null && id != null) {
						authCode = code;
						deviceId = Long.parseLong(id);
					}
				}
			}.RunWithException();
		} catch (FileNotFoundException e) {
			// 未登録の場合はファイルが存在しない
		} catch (IOException e) {
			UIManager.ErrorDialog(e);
		}
		// An empty code means no usable stored identity, so a new random UUID becomes the code and
		// the id is reset to unregistered.
		if(authCode.length() == 0) {
			authCode = UUID.randomUUID().toString();
			deviceId = 0;
		}
	}

	/**
	 * インスタンスを取得。
	 * @return インスタンス
	 */
	static public Device GetInstance() {
		return instance;
	}

	/**
	 * 登録されているか。
	 * @return 真ならば登録済
	 * @throws ApiException APIエラーが発生したとき
	 * @throws GameException ゲームエラーが発生したとき
	 */
	public boolean IsRegistered() throws ApiException,GameException {
		// Only a positive id counts as registered; the constructor's default of 0 does not.
		return deviceId > 0;
	}

	/**
	 * デバイスを登録する。
	 * @param userName ユーザー名
	 * @param selectCardID 選択されたカード
	 * @throws ApiException APIエラーが発生したとき
	 */
	public void Register(String userName,int selectCardID) throws ApiException {
		try {
			final OpenGLSurfaceActivity mainActivity = App.GetActivity();
			String encedUid = GetEncedUDID(mainActivity);
			String email = GetGoogleAccount(mainActivity);
			String encedEmail = StringUtil.encrypt(EncryptKey, email, "AES");
			GameApi gameApi = GameApi.GetInstance();
			// The server's id replaces the stored one before the file is written, so the file
			// always holds the newest id.
			deviceId = gameApi.RegistDevice(encedUid,authCode,encedEmail,userName,selectCardID);

			new IOUtil.StreamTask() {
				@Override
				public void Task() throws IOException {
					FileOutputStream fos = Using(mainActivity.openFileOutput(FileName, Context.MODE_PRIVATE));
					OutputStreamWriter osw = Using(new OutputStreamWriter(fos));
					BufferedWriter bw = Using(new BufferedWriter(osw));
					bw.write(authCode);
					bw.newLine();
					bw.write("" + deviceId);
					bw.newLine();
				}
			}.RunWithException();
		} catch(IOException e){
			throw new ApiException(e);
		}
	}

	/**
	 * シークレットコードを使って端末を引き継ぐ。
	 * @param secret シークレットコード
	 * @throws ApiException APIエラーが発生したとき
	 */
	public void ChangeDevice(String secret)throws ApiException{
		try{
			final OpenGLSurfaceActivity mainActivity = App.GetActivity();
			String encedUid = GetEncedUDID(mainActivity);
			String email = GetGoogleAccount(mainActivity);
			String encedEmail = StringUtil.encrypt(EncryptKey, email, "AES");
			
			GameApi gameApi = GameApi.GetInstance();
			// Binds this device to an existing account by its secret; the same auth code is kept
			// and saved with the new id.
			deviceId = gameApi.BindDevice(secret,encedUid,authCode,encedEmail);
			
			new IOUtil.StreamTask(){
				@Override
				public void Task() throws IOException {
					FileOutputStream fos = Using(mainActivity.openFileOutput(FileName,Context.MODE_PRIVATE));
					OutputStreamWriter osw = Using(new OutputStreamWriter(fos));
					BufferedWriter bw = Using(new BufferedWriter(osw));
					bw.write(authCode);
					bw.newLine();
					bw.write("" + deviceId);
					bw.newLine();
				}
			}.RunWithException();
		} catch(IOException e){
			throw new ApiException(e);
		}
	}

	/**
	 * 認証コード更新。
	 * @return 成功したら真。
	 * @throws ApiException APIエラーが発生したとき
	 * @throws GameException ゲームエラーが発生したとき
	 */
	public boolean UpdateAuthCode() throws ApiException,GameException {
		boolean ret = false;
		try {
			final OpenGLSurfaceActivity mainActivity = App.GetActivity();
			String encedUid = GetEncedUDID(mainActivity);
			String email = GetGoogleAccount(mainActivity);
			// The email is sent unencrypted here, unlike in Register and ChangeDevice.
			if(email==null) email = "<unknown>";
			GameApi gameApi = GameApi.GetInstance();
			deviceId = gameApi.UpdateAuthCode(encedUid,authCode,email);
			// An id of 0 still replaces deviceId, so IsRegistered turns false, but the file is not
			// rewritten and false is returned.
			if(deviceId!=0) {
				new IOUtil.StreamTask() {
					@Override
					public void Task() throws IOException {
						FileOutputStream fos = Using(mainActivity.openFileOutput(FileName, Context.MODE_PRIVATE));
						OutputStreamWriter osw = Using(new OutputStreamWriter(fos));
						BufferedWriter bw = Using(new BufferedWriter(osw));
						bw.write(authCode);
						bw.newLine();
						bw.write("" + deviceId);
						bw.newLine();
					}
				}.RunWithException();
				ret = true;
			}
		} catch(IOException e) {
			throw new ApiException(e);
		}
		return ret;
	}

	/**
	 * Googleアカウントを取得。
	 * @param context コンテキスト
	 * @return Googleアカウント
	 */
	private String GetGoogleAccount(Context context){
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// Uses the first account of type "com.google", or an empty string when there is none.
		return accounts.length>0 ? accounts[0].name : "";
	}

	/**
	 * 暗号化したUDIDを取得
	 * @param context コンテキスト
	 * @return 暗号化されたUDID
	 */
	public String GetEncedUDID(Context context){
		String udid = AndroidUtil.GetUDID(context);
		// The raw UDID is not sent; it is passed through StringUtil.HmacSha1 keyed with
		// EncryptKey.
		String enced = StringUtil.HmacSha1(EncryptKey,udid);
		return enced;
	}

	/**
	 * ログイン
	 * @return 現在のユーザー情報
	 * @throws ApiException APIエラーが発生したとき
	 * @throws GameException ゲームエラーが発生したとき
	 */
	public User Login() throws ApiException,GameException{
		GameApi gameApi = GameApi.GetInstance();
		// Uses the current fields, so with an unregistered device the id sent is 0.
		return gameApi.Login(deviceId,authCode);
	}

	/**
	 * デバイスのIDを取得
	 * @return デバイスID
	 */
	public long getDeviceId(){
		return deviceId;
	}

	/**
	 * シークレットコードを取得
	 * @return シークレットコード
	 */
	public String getSecretCode(){
		// Id, a dash and at most the first 8 code characters, upper-cased: id 123 with code
		// "ab12cd34-..." gives "123-AB12CD34".
		return (deviceId+"-"+authCode.substring(0,java.lang.Math.min(8, authCode.length()))).toUpperCase();
	}
}
