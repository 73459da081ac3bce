/*
 * A client for a game server's HTTP API. The static Init creates the GameApiImpl instance held in
 * a static field. The public methods turn game actions into request paths or form bodies, send
 * them through the abstract Get/Post/GetJPP/PostJPP/GetBinary transport a subclass supplies, and
 * parse the replies with the generated *Gen readers. Parse and stream failures are rewrapped as
 * ApiException, while server-reported errors surface through AssertNoError or CheckError, and
 * CheckError can throw GameException. Login stores a session key that getSessionKey hands out,
 * blocking callers while a login runs, and downloads are cached as .data files whose revision sits
 * in matching .rev files.
 */
package jp.ralvavex.puzzdex.lib;

import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.InitJson;
import jp.ralvavex.puzzdex.model.AchievementTitles;
import jp.ralvavex.puzzdex.model.AchievementTitlesGen;
import jp.ralvavex.puzzdex.model.Achievements;
import jp.ralvavex.puzzdex.model.AchievementsGen;
import jp.ralvavex.puzzdex.model.AreaInfo;
import jp.ralvavex.puzzdex.model.AreaInfoResponseGen;
import jp.ralvavex.puzzdex.model.CardEvolutionConditions;
import jp.ralvavex.puzzdex.model.CardEvolutionConditionsGen;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.CardInfoGen;
import jp.ralvavex.puzzdex.model.CardListInfo;
import jp.ralvavex.puzzdex.model.CardListInfoGen;
import jp.ralvavex.puzzdex.model.CardsResponse;
import jp.ralvavex.puzzdex.model.CardsResponseGen;
import jp.ralvavex.puzzdex.model.CharacterVoices;
import jp.ralvavex.puzzdex.model.CharacterVoicesGen;
import jp.ralvavex.puzzdex.model.Deck;
import jp.ralvavex.puzzdex.model.DeckResponseGen;
import jp.ralvavex.puzzdex.model.DungeonProgress;
import jp.ralvavex.puzzdex.model.DungeonProgressGen;
import jp.ralvavex.puzzdex.model.DungeonResultResponseGen;
import jp.ralvavex.puzzdex.model.EnterToQuestResponse;
import jp.ralvavex.puzzdex.model.EnterToQuestResponseGen;
import jp.ralvavex.puzzdex.model.EnterToRaidResponse;
import jp.ralvavex.puzzdex.model.EnterToRaidResponseGen;
import jp.ralvavex.puzzdex.model.EvolutionMap;
import jp.ralvavex.puzzdex.model.EvolutionMapGen;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.ralvavex.puzzdex.model.FriendListInfoGen;
import jp.ralvavex.puzzdex.model.GachaResponse;
import jp.ralvavex.puzzdex.model.GachaResponseGen;
import jp.ralvavex.puzzdex.model.GetQuestHelpersGen;
import jp.ralvavex.puzzdex.model.HelpInfo;
import jp.ralvavex.puzzdex.model.HelpInfoGen;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.model.InformationInfo;
import jp.ralvavex.puzzdex.model.InformationInfoGen;
import jp.ralvavex.puzzdex.model.InviteResult;
import jp.ralvavex.puzzdex.model.InviteResultGen;
import jp.ralvavex.puzzdex.model.LayerInfo;
import jp.ralvavex.puzzdex.model.LoginResponse;
import jp.ralvavex.puzzdex.model.LoginResponseGen;
import jp.ralvavex.puzzdex.model.MissionInfo;
import jp.ralvavex.puzzdex.model.MissionInfoResponseGen;
import jp.ralvavex.puzzdex.model.MissionMaster;
import jp.ralvavex.puzzdex.model.MonthlyAccountResponse;
import jp.ralvavex.puzzdex.model.MonthlyAccountResponseGen;
import jp.ralvavex.puzzdex.model.Present;
import jp.ralvavex.puzzdex.model.PresentReceiveResponse;
import jp.ralvavex.puzzdex.model.PresentReceiveResponseGen;
import jp.ralvavex.puzzdex.model.PresentResponseGen;
import jp.ralvavex.puzzdex.model.Progress;
import jp.ralvavex.puzzdex.model.QuestInfo;
import jp.ralvavex.puzzdex.model.QuestInfoGen;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.ralvavex.puzzdex.model.QuestPrizeInfo;
import jp.ralvavex.puzzdex.model.QuestResultResponseGen;
import jp.ralvavex.puzzdex.model.RecentGachaInfo;
import jp.ralvavex.puzzdex.model.RecentGachaInfoGen;
import jp.ralvavex.puzzdex.model.RefreshResponse;
import jp.ralvavex.puzzdex.model.RefreshResponseGen;
import jp.ralvavex.puzzdex.model.SaveBaseCardResponse;
import jp.ralvavex.puzzdex.model.SaveBaseCardResponseGen;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserResponse;
import jp.ralvavex.puzzdex.model.UserResponseGen;
import jp.ralvavex.puzzdex.model.UserStatus;
import jp.brilavia.android.AndroidUtil;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ActionLog;
import jp.brilavia.core.ActionLogGen;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.ApiResponse;
import jp.brilavia.core.ApiResponseGen;
import jp.brilavia.core.ExternalStringGen;
import jp.brilavia.core.ExternalStringManager;
import jp.brilavia.core.GameException;
import jp.brilavia.core.IOUtil;
import jp.brilavia.core.StringUtil;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.model.DynamicStatus;
import jp.brilavia.opengl.model.DynamicStatusResponseGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameApi
{

	/**
	 * Content type for the hand-built JSON bodies of the result uploads and the action-log upload.
	 */
	private final static String APPLICATION_JSON = "application/json";
	/**
	 * Content type for bodies built as query strings by hand, such as present receipt and deck
	 * saving.
	 */
	private final static String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
	/**
	 * Shared by all instances and guarded by synchronizing on the list itself; ActionLog appends
	 * entries and sendActionLog removes the entries it has taken.
	 */
	private static final ArrayList<ActionLog> actionLogQueue = new ArrayList<ActionLog>();

	/**
	 * Set by Init; GetInstance asserts it is non-null, so Init must run first.
	 */
	private static GameApi instance = null;
	/**
	 * Written by LoginExec after a successful login and read through getSessionKey, which waits on
	 * this object until it is set.
	 */
	protected String sessionKey = null;
	/**
	 * Time of the last sendActionLog pass that did not throw, as returned by App.getTime; it is
	 * compared against a window of 60*1000.
	 */
	private long lastSendTime = 0;
	/**
	 * True only while Login runs; getSessionKey waits while it is set, even if an older session
	 * key exists.
	 */
	private boolean isRunningLogin = false;

	/**
	 * A unit of work run on the game thread with the current GameApi. An ApiException thrown from
	 * Exec is handed to OnException, which by default reports it through App.Exception.
	 */
	public static abstract class Task
	{
		public abstract void Exec(GameApi server) throws ApiException;

		private Action.A1<Throwable> exceptionHandler = new Action.A1<Throwable>()
		{
			@Override
			public void Exec(Throwable e)
			{
				App.Exception(e);
			}
		};

		public void OnException(Throwable e)
		{
			exceptionHandler.Exec(e);
		}

		/**
		 * Returns this, so a handler can be attached while the task is being built and passed to
		 * Offer.
		 */
		public Task setOnException(Action.A1<Throwable> exceptionHandler)
		{
			this.exceptionHandler = exceptionHandler;
			return this;
		}
	}

	/**
	 * Queues the task on App.gameThread. Only ApiException is routed to the task's handler; other
	 * exceptions are not caught here. GetInstance is called when the task runs, not when it is
	 * offered.
	 */
	public static void Offer(final Task task)
	{
		App.gameThread.Offer(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					task.Exec(GetInstance());
				} catch (ApiException e)
				{
					task.OnException(e);
				}
			}
		});
	}

	/**
	 * Must be called before GetInstance or any task runs. It replaces the static instance and
	 * fetches the init resource without a session, turning a GameException into ApiException.
	 */
	public static JSONObject Init() throws ApiException
	{
		instance = new GameApiImpl();
		try
		{
			return instance.Get("/Resource/Info?id=init", true);
		} catch (GameException e)
		{
			throw new ApiException(e);
		}
	}

	public static GameApi GetInstance()
	{
		assert instance != null;
		return GameApi.instance;
	}

	/**
	 * Records a UI action together with the current page path. An entry whose param matches the
	 * last queued one is dropped; only param is compared, not level or action.
	 */
	public static void ActionLog(String level, String action, String param)
	{
		// skip an entry whose param repeats the last queued one
		synchronized (actionLogQueue)
		{
			int size = actionLogQueue.size();
			if (size > 0)
			{
				final ActionLog lastOne = actionLogQueue.get(size - 1);
				if ((param == null && lastOne.getParam() == null) || (param != null && lastOne.getParam() != null && param.equals(lastOne.getParam())))
				{
					return;
				}
			}
		}

		String page = App.getCurrentPagePath();
		ActionLog log = new ActionLog(level, page, action, param);
		synchronized (actionLogQueue)
		{
			actionLogQueue.add(log);
			// Below 50 entries the method stops here. Example: with 49 entries queued, a new entry
			// makes 50, the oldest is removed to bring the count back to 49, and a send is
			// attempted.
			if (actionLogQueue.size() < 50)
			{
				return;
			}
			actionLogQueue.remove(0);
		}

		// Before Init, or before the game thread exists, the entries simply stay queued.
		if (App.gameThread == null || instance == null)
		{
			return;
		}
		// Without a network or without thread capacity no task is offered; the next entry that
		// fills the queue tries again.
		if (!AndroidUtil.IsNetworkConnected(App.GetActivity()) || !App.gameThread.hasCapacity())
		{
			return;
		}
		GameApi.Offer(new Task()
		{
			@Override
			public void Exec(GameApi server) throws ApiException
			{
				server.sendActionLog();
			}
		});
	}

	/**
	 * Marks all info as read on the server, then clears the local recent-info list. If the request
	 * throws, the local list is left as it was.
	 */
	public void ReadInfo() throws ApiException
	{
		new Parser<ApiResponse>()
		{
			@Override
			protected ApiResponse Parse(JsonPullParser jpp) throws IOException, JsonFormatException
			{
				return ApiResponseGen.get(jpp);
			}
		}.Get("/User/ReadInfo", false);
		User.GetCurrentUser().setRecentInfoList(null);
	}

	/**
	 * Removes the entry locally before the request, so the entry is gone from the client's list
	 * even if the request fails.
	 */
	public void ReadInfo(int infoId) throws ApiException
	{
		User.GetCurrentUser().removeRecentInfo(infoId);
		new Parser<ApiResponse>()
		{
			@Override
			protected ApiResponse Parse(JsonPullParser jpp) throws IOException, JsonFormatException
			{
				return ApiResponseGen.get(jpp);
			}
		}.Get("/User/ReadInfo?infoId=" + infoId, false);
	}

	// blocks until a login has finished and a session key is available
	protected String getSessionKey()
	{
		// The unlocked check lets the common case return without taking the monitor. The loop
		// below re-checks under the lock, because Login is synchronized on this object and calls
		// notifyAll when it finishes.
		if (isRunningLogin || sessionKey == null)
		{
			synchronized (this)
			{
				while (isRunningLogin || sessionKey == null)
				{
					try
					{
						// wait releases the monitor so Login can enter; an interrupt is swallowed
						// and the loop keeps waiting. If logins keep failing, sessionKey stays
						// null and callers stay blocked until a later login succeeds.
						wait();
					} catch (InterruptedException e)
					{
					}
				}
			}
		}
		return sessionKey;
	}

	/**
	 * Challenge-response login: fetch a challenge without a session, derive a hash from authCode
	 * and the challenge with StringUtil.HmacSha1, then post the hash with the device id. Because
	 * it is synchronized on this object, it excludes concurrent logins and owns the monitor that
	 * getSessionKey waits on.
	 */
	public synchronized User Login(long deviceId, String authCode) throws ApiException, GameException
	{
		try
		{
			isRunningLogin = true;
			String challenge = LoginChallenge(deviceId);
			String hash = StringUtil.HmacSha1(authCode, challenge);
			return LoginExec(deviceId, hash);
		} finally
		{
			isRunningLogin = false;
			notifyAll();
		}
	}

	/**
	 * Returns the "Value" field of the challenge reply; a missing field raises JSONException,
	 * which becomes ApiException.
	 */
	private String LoginChallenge(long deviceId) throws ApiException, GameException
	{
		String path;
		path = "/Login/Challenge?deviceId=" + deviceId;
		try
		{
			JSONObject result = Get(path, true);
			String value = result.getString("Value");
			return value;
		} catch (JSONException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Sends the client version from InitJson and the device model from Build.MODEL along with the
	 * hash. The session key is stored only after AssertNoError passes.
	 */
	private User LoginExec(long deviceId, String hash) throws ApiException
	{
		int version = InitJson.GetInstance().GetCurrentVersion();
		String path = "/Login/Exec";
		Properties content;
		content = new Properties();
		content.setProperty("deviceId", "" + deviceId);
		content.setProperty("hash", hash);
		content.setProperty("t", "a");
		content.setProperty("v", "" + version);
		content.setProperty("ua", Build.MODEL);
		JsonPullParser jpp = PostJPP(path, content, true);

		try
		{
			LoginResponse lr = LoginResponseGen.get(jpp);
			lr.AssertNoError();
			this.sessionKey = lr.getSessionKey();
			return lr.getUser();
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Returns the cached info file for resId, downloading it when its .rev is missing or older
	 * than rev. Example: the .rev holds 3 and rev is 4, so HasNewer is false, the file is deleted
	 * and fetched again, and 4 is written to the .rev file. The .rev is written only after
	 * LoadInformation returns without throwing.
	 */
	public File GetInformation(final String resId, final int rev) throws ApiException, IOException
	{
		File file = AndroidUtil.GetCacheFileName(resId + ".data");
		if (!HasNewer(resId, rev))
		{
			file.delete();
		}
		if (!file.exists())
		{
			LoadInformation(resId, file, rev);
			SaveRev(resId, rev);
		}
		return file;
	}

	/**
	 * Uses the same cache scheme as GetInformation, but the cache name is resId with "sound"
	 * replaced by "pct" and ".wav" dropped: "sound_01.wav" gives "pct_01.data" and "pct_01.rev".
	 * The download still uses the unmodified resId, and checkSoundFileCache uses the same mapping.
	 */
	public File GetResource(final String resId, final int rev) throws ApiException, IOException
	{
		final String name = resId.replace("sound", "pct").replace(".wav", "");
		File file = AndroidUtil.GetCacheFileName(name + ".data");
		if (!HasNewer(name, rev))
		{
			file.delete();
		}
		if (!file.exists())
		{
			LoadResource(resId, file, rev);
			SaveRev(name, rev);
		}
		return file;
	}

	/**
	 * Loads all page layouts from the cached page.json, refreshing it first when its revision is
	 * older than rev. Holds the locks of both this object and the activity while doing so.
	 */
	public synchronized HashMap<String, LayoutManager.PageInfo> GetAllPage(final int rev) throws ApiException
	{
		try
		{
			synchronized (App.GetActivity())
			{
				final File file = AndroidUtil.GetCacheFileName("page.json");

				final HashMap<String, LayoutManager.PageInfo> ret = new IOUtil.StreamFunction<HashMap<String, LayoutManager.PageInfo>>()
				{
					@Override
					public HashMap<String, LayoutManager.PageInfo> Function() throws IOException
					{
						// Function may only throw IOException, so an ApiException is wrapped here
						// and unwrapped by the outer catch. Both paths delete page.json, so a
						// half-written or unreadable file is not reused.
						try
						{
							if (!HasNewer("page.json", rev))
							{
								file.delete();
							}
							if (!file.exists())
							{
								LoadPage(file, rev);
								SaveRev("page.json", rev);
							}
							InputStream is = Open(file);
							return LayoutManager.LoadFromStream(is);
						} catch (IOException e)
						{
							if (file.exists())
								file.delete();
							throw e;
						} catch (ApiException e)
						{
							if (file.exists())
								file.delete();
							throw new IOException(e);
						}
					}
				}.GetResult();
				return ret;
			}
		} catch (IOException e)
		{
			// Restores the original ApiException when it was wrapped above; any other I/O failure
			// becomes a new ApiException.
			if (e.getCause() instanceof ApiException)
			{
				throw (ApiException) e.getCause();
			} else
			{
				throw new ApiException("Failed to load GetAllPage", e);
			}
		}
	}

	/**
	 * Writes rev as decimal text to resId + ".rev". A write failure is only logged and is not
	 * reported to the caller.
	 */
	private void SaveRev(final String resId, final int rev)
	{
		try
		{
			final File revFile = AndroidUtil.GetCacheFileName(resId + ".rev");
			new IOUtil.StreamTask()
			{
				@Override
				public void Task() throws IOException
				{
					FileOutputStream fos = Using(new FileOutputStream(revFile));
					OutputStreamWriter osw = Using(new OutputStreamWriter(fos));
					BufferedWriter bw = Using(new BufferedWriter(osw));
					bw.write("" + rev);
				}
			}.RunWithException();
		} catch (IOException e)
		{
			Log.e("IOError", e);
		}
	}

	/**
	 * Returns true when the .rev file exists and its trimmed first line is an integer of at least
	 * requiredRev; for example, a stored 5 passes for a required 4 or 5. A missing file or an
	 * IOException gives false, which makes callers delete the file and download it again.
	 */
	private boolean HasNewer(String resId, int requiredRev)
	{
		boolean ret = false;
		try
		{
			File revFile = AndroidUtil.GetCacheFileName(resId + ".rev");
			if (revFile.exists())
			{
				FileInputStream fis = new FileInputStream(revFile);
				String line = IOUtil.ReadFirstLine(fis);
				int curRev = Integer.parseInt(line.trim());
				if (curRev >= requiredRev)
				{
					ret = true;
				}
			}
		} catch (IOException e)
		{
		}
		return ret;
	}

	/**
	 * Streams /Resource/info for resId at rev into file. StreamTask.Task may throw only
	 * IOException, so an ApiException deletes the partial file and is rewrapped.
	 */
	private void LoadInformation(final String resId, final File file, final int rev) throws ApiException
	{
		new IOUtil.StreamTask()
		{
			@Override
			public void Task() throws IOException
			{
				try
				{
					FileOutputStream os = Using(new FileOutputStream(file));
					BufferedOutputStream bos = Using(new BufferedOutputStream(os));
					GetBinary("/Resource/info?id=" + resId + "&r=" + rev, bos);
					bos.flush();
					os.flush();
				} catch (ApiException e)
				{
					file.delete();
					throw new IOException(e);
				}
			}
		}.run();
	}

	/**
	 * Works like LoadInformation but fetches from /Resource/?id= with the caller's unmapped resId.
	 */
	private void LoadResource(final String resId, final File file, final int rev) throws ApiException
	{
		new IOUtil.StreamTask()
		{
			@Override
			public void Task() throws IOException
			{
				try
				{
					FileOutputStream os = Using(new FileOutputStream(file));
					BufferedOutputStream bos = Using(new BufferedOutputStream(os));
					GetBinary("/Resource/?id=" + resId + "&r=" + rev, bos);
					bos.flush();
					os.flush();
				} catch (ApiException e)
				{
					file.delete();
					throw new IOException(e);
				}
			}
		}.run();
	}

	/**
	 * The path embeds the client version, so version 12 gives client=a12. On failure the file is
	 * deleted. An ApiException cause is rethrown; any other I/O error is shown in an error dialog
	 * and the method returns without throwing.
	 */
	private void LoadPage(final File file, final int rev) throws ApiException
	{
		try
		{
			new IOUtil.StreamTask()
			{

				@Override
				public void Task() throws IOException
				{
					try
					{
						FileOutputStream os = Using(new FileOutputStream(file));
						BufferedOutputStream bos = Using(new BufferedOutputStream(os));
						GetBinary("/Resource/AllPage?client=a" + InitJson.GetInstance().GetCurrentVersion() + "&r=" + rev, bos);
					} catch (ApiException e)
					{
						throw new IOException(e);
					}
				}
			}.RunWithException();
		} catch (IOException e)
		{
			file.delete();
			Throwable cause = e.getCause();
			if (cause != null && (cause instanceof ApiException))
			{
				throw (ApiException) cause;
			} else
			{
				UIManager.ErrorDialog(e);
			}
		}
	}

	/**
	 * Binds a new device identity using secret and returns the server's DeviceId; the asserts act
	 * only when assertions are enabled. A GameException is rethrown as ApiException and keeps its
	 * message.
	 */
	public long BindDevice(String secret, String newEncedId, String newAuthCode, String email) throws ApiException
	{
		assert newEncedId != null;
		assert newAuthCode != null;
		assert email != null;
		try
		{
			String path = "/Login/BindDevice";
			Properties content;
			content = new Properties();
			content.setProperty("secret", secret);
			content.setProperty("newEncedId", newEncedId);
			content.setProperty("newAuthCode", newAuthCode);
			content.setProperty("email", email);
			content.setProperty("deviceType", "Android");
			JSONObject result = Post(path, content, true);
			return result.getLong("DeviceId");
		} catch (JSONException e)
		{
			throw new ApiException(e);
		} catch (GameException e)
		{
			throw new ApiException(e.getMessage(), e);
		}
	}

	/**
	 * Registers a device without a session, sending the chosen starter card id as "c", and returns
	 * the DeviceId from the reply.
	 */
	public long RegistDevice(String encedUid, String authCode, String email, String userName, int selectedCardId) throws ApiException
	{
		assert encedUid != null;
		assert authCode != null;
		assert email != null;
		assert userName != null;
		try
		{
			String path = "/Login/RegisterDevice";
			Properties content;
			content = new Properties();
			content.setProperty("encedId", encedUid);
			content.setProperty("authCode", authCode);
			content.setProperty("email", email);
			content.setProperty("userName", userName);
			content.setProperty("deviceType", "Android");
			content.setProperty("c", "" + selectedCardId);
			JSONObject result = Post(path, content, true);
			return result.getLong("DeviceId");
		} catch (JSONException e)
		{
			throw new ApiException(e);
		} catch (GameException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Returns 0 instead of throwing when the reply contains an "Error" key; otherwise returns
	 * DeviceId, and a missing DeviceId becomes ApiException.
	 */
	public long UpdateAuthCode(String encedId, String authCode, String email) throws ApiException, GameException
	{
		assert encedId != null;
		assert authCode != null;
		assert email != null;
		try
		{
			String path = "/Login/UpdateAuthCode";
			Properties content;
			content = new Properties();
			content.setProperty("encedId", encedId);
			content.setProperty("authCode", authCode);
			content.setProperty("email", email);
			JSONObject result = Post(path, content, true);
			return (result.has("Error")) ? 0 : result.getLong("DeviceId");
		} catch (JSONException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * A typical read endpoint: GET with the session, parse with the generated reader, call
	 * AssertNoError, return the payload, and rewrap parse and stream failures as ApiException.
	 */
	public List<AreaInfo> GetActiveArea(int stageMasterId) throws ApiException
	{
		String path = "/Quest/ActiveAreaInfo?stageMasterId=" + stageMasterId;
		JsonPullParser jpp = GetJPP(path, false);
		try
		{
			AreaInfo.AreaInfoResponse areaInfoResponse = AreaInfoResponseGen.get(jpp);
			areaInfoResponse.AssertNoError();
			return areaInfoResponse.getAreaList();
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	public List<Helper> GetQuestHelpers() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Quest/HelperCandidates", false);
		try
		{
			Helper.GetQuestHelpers ret = GetQuestHelpersGen.get(jpp);
			ret.AssertNoError();
			return ret.getHelperCands();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * helperId is sent as 0 when no helper is chosen, and the nonce passes through unchanged.
	 * CheckError may throw GameException for errors the server reports.
	 */
	public QuestInfo EnterToQuest(QuestMaster quest, Helper helper, int deckId, String nonce) throws ApiException, GameException
	{
		assert quest != null;
		Properties content = new Properties();
		content.setProperty("questMasterId", "" + quest.getQuestMasterId());
		content.setProperty("deckId", "" + deckId);
		if (helper != null)
		{
			content.setProperty("helperId", "" + helper.getUserId());
		} else
		{
			content.setProperty("helperId", "0");
		}
		content.setProperty("nonce", nonce);
		JsonPullParser jpp = PostJPP("/Quest/EnterToQuest2/", content, false);
		try
		{
			EnterToQuestResponse ret = EnterToQuestResponseGen.get(jpp);
			ret.CheckError();
			return ret.getQuestInfo();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Confirms an entered quest. Every failure, including server errors, is logged and swallowed,
	 * so callers never see an exception from here.
	 */
	public void Enter2Confirm(QuestInfo questInfo)
	{
		try
		{
			Properties content = new Properties();
			content.setProperty("questId", "" + questInfo.getQuestId());
			JsonPullParser jpp = PostJPP("/Quest/EnterToQuest2Confirm/", content, false);
			ApiResponse.AssertNoError(jpp, "Enter2");
		} catch (Throwable e)
		{
			Log.e("Enter2", questInfo.getClass().getName() + questInfo.getQuestMasterId(), e);
		}
	}

	/**
	 * Mutates the caller's QuestInfo: the deck and each layer's foes are set to null before
	 * encoding, so they are not sent and are gone from the object afterwards. The encoded
	 * QuestInfo is wrapped by string concatenation in an object under 'Result'.
	 */
	public QuestPrizeInfo PostQuestResult(QuestInfo responce) throws ApiException
	{
		try
		{
			StringWriter sw = new StringWriter();
			responce.setDeck(null);
			for (LayerInfo layer : responce.getLayers())
			{
				layer.setFoes(null);
			}
			QuestInfoGen.encode(sw, responce);
			String content = "{'Result':" + sw.toString() + "}";
			Log.d("PostQuestResult", content);
			JsonPullParser jpp = PostJPP("/Quest/QuestResult", content, APPLICATION_JSON, false);
			QuestPrizeInfo.QuestResultResponse qResp = QuestResultResponseGen.get(jpp);
			qResp.AssertNoError();
			return qResp.getPrize();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Builds the same form as EnterToQuest, but the raid battle id goes in "i". Returns the whole
	 * response after CheckError.
	 */
	public EnterToRaidResponse EnterToRaid(long raidBattleId, Helper helper, int deckId, String nonce) throws ApiException, GameException
	{
		Properties content = new Properties();
		content.setProperty("i", "" + raidBattleId);
		content.setProperty("deckId", "" + deckId);
		if (helper != null)
		{
			content.setProperty("helperId", "" + helper.getUserId());
		} else
		{
			content.setProperty("helperId", "0");
		}
		content.setProperty("nonce", nonce);
		JsonPullParser jpp = PostJPP("/Raid/EnterToRaid/", content, false);
		try
		{
			EnterToRaidResponse ret = EnterToRaidResponseGen.get(jpp);
			ret.CheckError();
			return ret;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Sends the quest id as "h"; like Enter2Confirm, it only logs failures.
	 */
	public void RaidConfirm(QuestInfo questInfo)
	{
		try
		{
			Properties content = new Properties();
			content.setProperty("h", "" + questInfo.getQuestId());
			JsonPullParser jpp = PostJPP("/Raid/ConfirmEnter/", content, false);
			ApiResponse.AssertNoError(jpp, "Enter2");
		} catch (Throwable e)
		{
			Log.e("Enter2", e);
		}
	}

	/**
	 * Unlike PostQuestResult, this clears only the deck, so the layers' foes are encoded and sent.
	 */
	public QuestPrizeInfo PostRaidResult(QuestInfo responce) throws ApiException
	{
		try
		{
			StringWriter sw = new StringWriter();
			responce.setDeck(null);
			QuestInfoGen.encode(sw, responce);
			String content = "{'Result':" + sw.toString() + "}";
			Log.d("PostRaidResult", content);
			JsonPullParser jpp = PostJPP("/Raid/RaidResult", content, APPLICATION_JSON, false);
			QuestPrizeInfo.QuestResultResponse qResp = QuestResultResponseGen.get(jpp);
			qResp.AssertNoError();
			return qResp.getPrize();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * On a parse failure, ApiResponse.CheckError runs on the same parser first. A server-side
	 * error can then come out as GameException before the parse failure is reported as
	 * ApiException.
	 */
	public User GetUser() throws ApiException, GameException
	{
		JsonPullParser jpp = GetJPP("/User/", false);
		try
		{
			UserResponse ret = UserResponseGen.get(jpp);
			ret.CheckError();
			return ret.getUser();
		} catch (JsonFormatException e)
		{
			ApiResponse.CheckError(jpp);
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	public void UpdateUserName(String newName) throws GameException, ApiException
	{
		Properties prop = new Properties();
		prop.setProperty("newName", newName);
		JsonPullParser jpp = PostJPP("/User/UpdateName", prop, false);
		try
		{
			ApiResponse res = ApiResponseGen.get(jpp);
			res.CheckError();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	public CharacterVoices GetVoices(int characterId) throws GameException, ApiException
	{
		Properties prop = new Properties();
		prop.setProperty("p", "0");
		prop.setProperty("c", "" + characterId);
		JsonPullParser jpp = PostJPP("/User/GetVoices", prop, false);
		try
		{
			CharacterVoices res = CharacterVoicesGen.get(jpp);
			return res;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	public AchievementTitles GetAchievement(int categoryId) throws GameException, ApiException
	{
		Properties prop = new Properties();
		prop.setProperty("p", "0");
		prop.setProperty("c", "" + categoryId);
		JsonPullParser jpp = PostJPP("/User/GetAchievementTitles", prop, false);
		try
		{
			AchievementTitles res = AchievementTitlesGen.get(jpp);
			return res;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}

	}

	/**
	 * Applies the user in the reply through User.UpdateUser before AssertNoError. A non-empty
	 * "used" text is then thrown as GameException.
	 */
	public void UseGoldRefresh(String nonce) throws ApiException, GameException
	{
		Properties prop = new Properties();
		prop.setProperty("nonce", nonce);
		JsonPullParser jpp = PostJPP("/User/UseGoldRefresh", prop, false);
		try
		{
			RefreshResponse res = RefreshResponseGen.get(jpp);
			User.UpdateUser(res.getUser());
			res.AssertNoError();
			if (!res.getUsed().isEmpty())
			{
				throw new GameException(res.getUsed());
			}
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Posts an empty form and applies the returned user; the reply gets no error check.
	 */
	public void ReceiveLoginBonus() throws ApiException
	{

		Properties prop = new Properties();
		JsonPullParser jpp = PostJPP("/User/ReceiveLoginBonus", prop, false);

		try
		{
			LoginResponse res = LoginResponseGen.get(jpp);
			User user = res.getUser();
			User.UpdateUser(user);
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}

	}

	/**
	 * Buffers the whole binary reply in memory, then parses a list from the bytes.
	 */
	public List<EvolutionMap> EvolutionMap() throws ApiException
	{
		Log.d("EvolutionMap", "/Resource/EvolutionMap");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GetBinary("/Resource/GetEvolutionMap", os);
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			return EvolutionMapGen.getList(is);
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Sorts the caller's array in place, joins the names with ':' and replaces '/' with '*'; for
	 * example, {"b/y.png","a/x.png"} gives "a*x.png:b*y.png". The r parameter is 1 in
	 * low-resolution mode and 0 otherwise; the log line leaves it out.
	 */
	public byte[] Tex(final String[] files, final long rev) throws ApiException
	{
		final StringBuilder s = new StringBuilder();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
		{
			if (i > 0)
			{
				s.append(':');
			}
			s.append(files[i]);
		}
		final String url = s.toString().replace('/', '*');

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Log.d("Tex", "/Resource/Tex?h=" + rev + "&f=" + url);
		GetBinary("/Resource/Tex?h=" + rev + "&f=" + url + "&r=" + (GameConst.LowResolution ? 1 : 0), os);
		return os.toByteArray();
	}

	/**
	 * After a successful fetch, stores the sort setting s*10+e for list type t in the user's
	 * status. For example, s=3, e=1, t=2 stores 31 in sortType2; a t outside 0..3 stores nothing.
	 */
	public CardListInfo GetCardList(int p, int e, int s, int t) throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Card/CardList?p=" + p + "&e=" + e + "&s=" + s + "&t=" + t, false);
		try
		{
			CardListInfo cardInfo = CardListInfoGen.get(jpp);
			cardInfo.AssertNoError();
			final int enced = s * 10 + e;
			UserStatus us = User.GetCurrentUser().getUserStatus();
			switch (t)
			{
			case 0:
				us.setSortType0(enced);
				break;
			case 1:
				us.setSortType1(enced);
				break;
			case 2:
				us.setSortType2(enced);
				break;
			case 3:
				us.setSortType3(enced);
				break;
			}

			return cardInfo;
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	/**
	 * Sends the same query as GetCardList but does not store the sort setting.
	 */
	public CardListInfo GetEvoBase(int p, int e, int s, int t) throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Card/CardListEvoBase?p=" + p + "&e=" + e + "&s=" + s + "&t=" + t, false);
		try
		{
			CardListInfo cardInfo = CardListInfoGen.get(jpp);
			cardInfo.AssertNoError();
			return cardInfo;
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	public CardListInfo GetCardBookList(int p) throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Card/CardBookList?p=" + p, false);
		try
		{
			return CardListInfoGen.get(jpp);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Works like GetCardList against the recycle list and stores the same sort setting for t.
	 */
	public CardListInfo GetCardRecycleList(int p, int e, int s, int t) throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Card/CardRecycleList?p=" + p + "&e=" + e + "&s=" + s + "&t=" + t, false);
		try
		{
			CardListInfo cardInfo = CardListInfoGen.get(jpp);
			cardInfo.AssertNoError();
			final int enced = s * 10 + e;
			UserStatus us = User.GetCurrentUser().getUserStatus();
			switch (t)
			{
			case 0:
				us.setSortType0(enced);
				break;
			case 1:
				us.setSortType1(enced);
				break;
			case 2:
				us.setSortType2(enced);
				break;
			case 3:
				us.setSortType3(enced);
				break;
			}

			return cardInfo;
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	/**
	 * Draws from the gacha by GET, with the nonce in the query; CheckError may throw
	 * GameException.
	 */
	public List<CardInfo> Gacha(int type, int count, long nonce) throws ApiException, GameException
	{
		JsonPullParser jpp = GetJPP("/Gacha/Run?t=" + type + "&c=" + count + "&nonce=" + nonce, false);
		try
		{
			GachaResponse gr = GachaResponseGen.get(jpp);
			gr.CheckError();
			return gr.getResult();
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	public List<RecentGachaInfo> RecentGachaResult() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Gacha/Recent", false);
		try
		{
			return RecentGachaInfoGen.getList(jpp);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	public List<Present> GetPresent() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Present/", false);
		try
		{
			Present.PresentResponse res = PresentResponseGen.get(jpp);
			res.AssertNoError();
			return res.getPresents();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Builds a form body that repeats presentIds, so (5, 9) gives "presentIds=5&presentIds=9";
	 * with no ids the body is empty. The response is returned without an error check.
	 */
	public PresentReceiveResponse ReceivePresent(long... presentId) throws GameException, ApiException
	{
		StringBuilder sb = new StringBuilder();
		boolean f = true;
		for (long i : presentId)
		{
			if (!f)
			{
				sb.append("&");
			}
			f = false;
			sb.append("presentIds=").append(i);
		}

		JsonPullParser jpp = PostJPP("/Present/Receive", sb.toString(), APPLICATION_X_WWW_FORM_URLENCODED, false);
		try
		{
			return PresentReceiveResponseGen.get(jpp);
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Sends the request and does not parse the reply.
	 */
	public void UpdatePushKey(long deviceId, String pushKey) throws ApiException
	{
		Properties content = new Properties();
		content.setProperty("deviceId", "" + deviceId);
		content.setProperty("pushKey", pushKey);
		PostJPP("/User/UpdatePushKey", content, false);
	}

	/**
	 * Repeats c= for each id, so {4,7} gives /Card/Sell?c=4&c=7; an empty array sends nothing. The
	 * reply is not checked.
	 */
	public void SellCard(long[] cardIds) throws ApiException
	{
		if (cardIds.length > 0)
		{
			final StringBuilder sb = new StringBuilder(100);
			sb.append("/Card/Sell?");
			for (int i = 0; i < cardIds.length; i++)
			{
				if (i >= 1)
				{
					sb.append('&');
				}
				sb.append("c=").append(cardIds[i]);
			}
			GetJPP(sb.toString(), false);
		}
	}

	/**
	 * Uses the same query form as SellCard against the recycle-to-medal endpoint.
	 */
	public void RecycleCard(long[] cardIds) throws ApiException
	{
		if (cardIds.length > 0)
		{
			final StringBuilder sb = new StringBuilder(100);
			sb.append("/Card/RecycleToMedal?");
			for (int i = 0; i < cardIds.length; i++)
			{
				if (i >= 1)
				{
					sb.append('&');
				}
				sb.append("c=").append(cardIds[i]);
			}
			GetJPP(sb.toString(), false);
		}
	}

	/**
	 * Material ids go as repeated m= and the base card goes last as b=, so base 1 with {2,3} gives
	 * ?m=2&m=3&b=1. Nothing is sent without materials.
	 */
	public void TraningCard(long baseCardId, Long[] materialCardIds) throws ApiException
	{
		if (materialCardIds.length > 0)
		{
			final StringBuilder sb = new StringBuilder(100);
			sb.append("/CardTraning/Traning?");
			for (int i = 0; i < materialCardIds.length; i++)
			{
				if (i >= 1)
				{
					sb.append('&');
				}
				sb.append("m=").append(materialCardIds[i]);
			}
			sb.append('&');
			sb.append("b=").append(baseCardId);
			GetJPP(sb.toString(), false);
		}
	}

	/**
	 * The path is "/CardEvolution/Conditions?&b=" followed by the id, for example ?&b=42.
	 */
	public CardEvolutionConditions GetEvolutionConditions(long baseCardId) throws ApiException
	{
		final StringBuilder sb = new StringBuilder(100);
		sb.append("/CardEvolution/Conditions?");
		sb.append('&');
		sb.append("b=").append(baseCardId);
		JsonPullParser jpp = GetJPP(sb.toString(), false);
		try
		{
			return CardEvolutionConditionsGen.get(jpp);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Unlike TraningCard there is no empty check, so zero materials yields ?&b= with only the base
	 * id.
	 */
	public void EvolutionCard(long baseCardId, Long[] materialCardIds) throws ApiException
	{
		final StringBuilder sb = new StringBuilder(100);
		sb.append("/CardEvolution/Evolution?");
		for (int i = 0; i < materialCardIds.length; i++)
		{
			if (i >= 1)
			{
				sb.append('&');
			}
			sb.append("m=").append(materialCardIds[i]);
		}
		sb.append('&');
		sb.append("b=").append(baseCardId);
		GetJPP(sb.toString(), false);
	}

	public FriendListInfo GetFriendUserById(long userId) throws ApiException
	{
		final StringBuilder sb = new StringBuilder(100);
		sb.append("/Friend/UserById?userId=").append(userId);
		JsonPullParser jpp = GetJPP(sb.toString(), false);
		try
		{
			FriendListInfo ret = FriendListInfoGen.get(jpp);
			ret.AssertNoError();
			return ret;
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * a is sent as 1 or 0; p, e and s pass through unchanged.
	 */
	public FriendListInfo GetRecommendedList(int p, int e, int s, boolean a) throws ApiException
	{
		String path = "/Friend/RecommendedList?p=" + p + "&e=" + e + "&s=" + s + "&a=" + (a ? 1 : 0);
		JsonPullParser jpp = GetJPP(path, false);
		try
		{
			FriendListInfo ret = FriendListInfoGen.get(jpp);
			ret.AssertNoError();
			return ret;
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	public FriendListInfo GetFriendRequestList(int p, int e, int s, boolean a) throws ApiException
	{
		String path = "/Friend/FriendRequestList?p=" + p + "&e=" + e + "&s=" + s + "&a=" + (a ? 1 : 0);
		JsonPullParser jpp = GetJPP(path, false);
		try
		{
			FriendListInfo ret = FriendListInfoGen.get(jpp);
			ret.AssertNoError();
			return ret;
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	/**
	 * This overload sends p and n instead of the e, s and a filters.
	 */
	public FriendListInfo GetFriendRequestList(int p, int n) throws ApiException
	{
		String path = "/Friend/FriendRequestList?p=" + p + "&n=" + n;
		JsonPullParser jpp = GetJPP(path, false);
		try
		{
			FriendListInfo ret = FriendListInfoGen.get(jpp);
			ret.AssertNoError();
			return ret;
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	/**
	 * Unlike the recommended and request lists, the reply is returned without AssertNoError.
	 */
	public FriendListInfo GetFriendList(int p, int e, int s, boolean a) throws ApiException
	{
		String path = "/Friend/FriendList?p=" + p + "&e=" + e + "&s=" + s + "&a=" + (a ? 1 : 0);
		JsonPullParser jpp = GetJPP(path, false);
		try
		{
			return FriendListInfoGen.get(jpp);
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	public FriendListInfo GetFriendListAll() throws ApiException
	{
		String path = "/Friend/FriendListAll";
		JsonPullParser jpp = GetJPP(path, false);
		try
		{
			return FriendListInfoGen.get(jpp);
		} catch (JsonFormatException e1)
		{
			throw new ApiException(e1);
		} catch (IOException e1)
		{
			throw new ApiException(e1);
		}
	}

	/**
	 * CheckError lets a refusal reported by the server reach the caller as GameException.
	 */
	public void FriendAccept(long fId) throws ApiException, GameException
	{
		JsonPullParser jpp = GetJPP("/Friend/Accept?friendUserId=" + fId, false);
		ApiResponse.CheckError(jpp);
	}

	/**
	 * The reply is not checked.
	 */
	public void FriendReject(long fId) throws ApiException
	{
		GetJPP("/Friend/Reject?friendUserId=" + fId, false);
	}

	public void FriendPropose(long fId) throws ApiException, GameException
	{
		JsonPullParser jpp = GetJPP("/Friend/Propose?friendUserId=" + fId, false);
		ApiResponse.CheckError(jpp);
	}

	public void FriendCancel(long fId) throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Friend/Cancel?friendUserId=" + fId, false);
		ApiResponse.AssertNoError(jpp, "failed to cancel");
	}

	public List<Deck> GetDecks() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Deck/Index", false);
		try
		{
			Deck.DeckResponse dep = DeckResponseGen.get(jpp);
			dep.AssertNoError();
			return dep.getDecks();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Encodes the slots as c0, c1 and so on, sending a null slot as 0; deck 2 with [card 10, null]
	 * gives "deckId=2&c0=10&c1=0".
	 */
	public void setDeck(int deckId, List<CardInfo> cards) throws ApiException, GameException
	{
		StringBuilder sb = new StringBuilder("deckId=" + deckId);
		for (int i = 0; i < cards.size(); i++)
		{
			CardInfo cardInfo = cards.get(i);
			sb.append("&c").append(i).append("=").append(cardInfo != null ? cardInfo.getCardId() : 0L);
		}

		JsonPullParser jpp = PostJPP("/Deck/SetDeck", sb.toString(), APPLICATION_X_WWW_FORM_URLENCODED, false);
		try
		{
			ApiResponse dep = ApiResponseGen.get(jpp);
			dep.CheckError();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	// uploads at most once a minute; the queued logs are dropped either way
	private void sendActionLog()
	{
		// count fixes how many entries this pass owns; the finally removes that many from the
		// front even if the upload is skipped or fails.
		List<ActionLog> logs = null;
		int count = 0;
		try
		{
			synchronized (actionLogQueue)
			{
				count = actionLogQueue.size();
				if (count == 0)
				{
					return;
				}
				// Copies under the lock so encoding and posting run without holding it, leaving
				// ActionLog free to append.
				logs = new ArrayList<ActionLog>(actionLogQueue.subList(0, count));
			}

			long now = App.getTime();
			// At most 50 entries are encoded. lastSendTime is refreshed after every pass that does
			// not throw, whether it sent or not, so a send happens only when a minute has passed
			// since the previous such pass.
			if (lastSendTime < now - 60 * 1000l)
			{
				StringWriter sw = new StringWriter();
				ActionLogGen.encodeList(sw, logs.subList(0, Math.min(50, logs.size())));
				String content = "{logs:" + sw.toString() + "}";

				PostJPP("/ActionLog/", content, APPLICATION_JSON, false);
			}
			lastSendTime = App.getTime();
		} catch (Throwable e)
		{
			Log.v("ActionLog", "failed to upload actionLogs", e);
		} finally
		{
			synchronized (actionLogQueue)
			{
				// entries may have been added meanwhile; remove only those taken above
				actionLogQueue.subList(0, Math.min(count, actionLogQueue.size())).clear();
			}
		}
	}

	public List<HelpInfo> GetHelp() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Help/GetHelp", false);
		try
		{
			return HelpInfoGen.getList(jpp);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}
	
	public List<InformationInfo> GetInformation() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Resource/Information", false);
		try
		{
			return InformationInfoGen.getList(jpp);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Posts the quest name, quest id and nonce; CheckError may throw GameException.
	 */
	public void UseGoldContinue(String quest, long questId, String nonce) throws ApiException, GameException
	{
		Properties prop = new Properties();
		prop.setProperty("nonce", nonce);
		prop.setProperty("qm", quest);
		prop.setProperty("id", "" + questId);
		JsonPullParser jpp = PostJPP("/Quest/Continue", prop, false);
		ApiResponse.CheckError(jpp);
	}

	public List<MissionInfo> GetMissionInfo() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Mission/", false);
		try
		{
			MissionInfo.MissionInfoResponse res = MissionInfoResponseGen.get(jpp);
			res.AssertNoError();
			return res.getMissions();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Unlike EnterToQuest, this omits helperId entirely when there is no helper.
	 */
	public void EnterToMission(MissionMaster mission, Helper helper, int deckId, String nonce) throws GameException, ApiException
	{
		assert mission != null;
		Properties content = new Properties();
		content.setProperty("missionMasterId", "" + mission.getMissionMasterId());
		content.setProperty("deckId", "" + deckId);
		if (helper != null)
		{
			content.setProperty("helperId", "" + helper.getUserId());
		}
		content.setProperty("nonce", nonce);

		JsonPullParser jpp = PostJPP("/Mission/EnterToMission/", content, false);
		try
		{
			ApiResponse res = ApiResponseGen.get(jpp);
			res.CheckError();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Clears only the deck, like PostRaidResult, so the layers' foes are sent.
	 */
	public QuestPrizeInfo PostMissionResult(QuestInfo responce) throws ApiException
	{
		try
		{
			StringWriter sw = new StringWriter();
			responce.setDeck(null);
			QuestInfoGen.encode(sw, responce);
			String content = "{'Result':" + sw.toString() + "}";
			Log.d("PostMissionResult", content);
			JsonPullParser jpp = PostJPP("/Mission/MissionResult", content, APPLICATION_JSON, false);
			QuestPrizeInfo.QuestResultResponse qResp = QuestResultResponseGen.get(jpp);
			qResp.AssertNoError();
			return qResp.getPrize();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * The assert requires a non-empty code when assertions are enabled; errors from the server
	 * come through CheckError.
	 */
	public InviteResult InviteEnterCode(String code) throws ApiException, GameException
	{
		assert code != null && code.length() > 0;
		Properties content = new Properties();
		content.setProperty("code", "" + code);
		JsonPullParser jpp = PostJPP("/Invite/EnterCode/", content, false);
		try
		{
			InviteResult ret = InviteResultGen.get(jpp);
			ret.CheckError();
			return ret;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}
	
	/**
	 * Reuses the invite reply reader for serial codes and returns nothing beyond the error check.
	 */
	public void SerialEnterCode(String code) throws GameException, ApiException
	{
		Properties content = new Properties();
		content.setProperty("code", "" + code);
		JsonPullParser jpp = PostJPP("/Serial/EnterCode/", content, false);
		try
		{
			InviteResult ret = InviteResultGen.get(jpp);
			ret.CheckError();
			return;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}


	public CardInfo GetCard(long cardId) throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Card/?cardId=" + cardId, false);
		try
		{
			CardInfo ci = CardInfoGen.get(jpp);
			return ci;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Runs without a session, so it can be used before login.
	 */
	public List<CardInfo> GetInitialCards() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Info/InitialCard", true);
		try
		{
			CardsResponse cr = CardsResponseGen.get(jpp);
			cr.AssertNoError();
			return cr.getCards();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * The news id goes in the query string while the form stays empty.
	 */
	public void ReadNews(String id) throws ApiException
	{
		Properties content = new Properties();
		JsonPullParser jpp = PostJPP("/User/ReadNews?n=" + id, content, false);
		ApiResponse.AssertNoError(jpp, "ReadNews");
	}

	public JSONObject CheckPayment(String productId) throws ApiException, GameException
	{
		final String path = "/Payment/Check?dc=1&av=2&pid=" + productId;
		return Get(path, false);
	}

	public JSONObject GetPaymentListA(String paymentVersion) throws ApiException, GameException
	{
		final String path = "/Payment/ListA?av=" + paymentVersion;
		return Get(path, false);
	}

	public void Expand(String nonce) throws ApiException
	{
		Properties prop = new Properties();
		prop.setProperty("nonce", nonce);
		JsonPullParser jpp = PostJPP("/User/Expand", prop, false);
		ApiResponse.AssertNoError(jpp, "Expand");
	}

	public int MonthlyAccount() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/User/MonthlyAccount", false);
		try
		{
			MonthlyAccountResponse mar = MonthlyAccountResponseGen.get(jpp);
			mar.AssertNoError();
			return mar.getTotal();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Records the base card locally before the request, so the local value changes even if the
	 * request fails.
	 */
	public SaveBaseCardResponse SaveBaseCard(long cardId) throws ApiException
	{
		User.GetCurrentUser().getUserStatus().setLastBaseCardId(cardId);
		Properties content = new Properties();
		JsonPullParser jpp = PostJPP("/User/SaveBaseCard?i=" + cardId, content, false);
		try
		{
			return SaveBaseCardResponseGen.get(jpp);
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Fetches the strings without a session through a Parser.
	 */
	public List<ExternalStringManager.ExternalString> GetExternalStrings() throws ApiException
	{
		return new Parser<List<ExternalStringManager.ExternalString>>()
		{
			@Override
			public List<ExternalStringManager.ExternalString> Parse(JsonPullParser jpp) throws IOException, JsonFormatException
			{
				return ExternalStringGen.getList(jpp);
			}
		}.Get("/Resource/ExternalStrings", true);
	}

	/**
	 * Parser.Post always sends with the session.
	 */
	public void Callback(String id) throws ApiException
	{
		Properties param = new Properties();
		param.setProperty("id", id);
		new Parser<ApiResponse>()
		{
			@Override
			public ApiResponse Parse(JsonPullParser jpp) throws IOException, JsonFormatException
			{
				return ApiResponseGen.get(jpp);
			};
		}.Post("/Dynamic/Callback", param);
	}

	/**
	 * When the reply's error is "LoginRequired", logs in again and repeats the call. If that login
	 * throws GameException, the status of the failed reply is returned.
	 */
	public List<DynamicStatus> GetDynamicStatus(String id, String p) throws ApiException
	{
		Parser<DynamicStatus.DynamicStatusResponse> parser = new Parser<DynamicStatus.DynamicStatusResponse>()
		{
			@Override
			public DynamicStatus.DynamicStatusResponse Parse(JsonPullParser jpp) throws IOException, JsonFormatException
			{
				return DynamicStatusResponseGen.get(jpp);
			}
		};
		DynamicStatus.DynamicStatusResponse response = parser.Get("/Dynamic/Status/?id=" + id + "&p=" + p, false);
		String error = response.getError();
		if (error != null)
		{
			if (error.equals("LoginRequired"))
			{
				try
				{
					User.Login();
					return GetDynamicStatus(id, p);
				} catch (GameException e)
				{
				}
			}
		}
		return response.getStatus();
	}

	public DungeonProgress GetDungeonProgress() throws ApiException
	{
		JsonPullParser jpp = GetJPP("/Dungeon103000Quest/Progress", false);
		try
		{
			DungeonProgress res = DungeonProgressGen.get(jpp);
			res.AssertNoError();
			return res;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Sends the floor and the first-challenge flag from the progress; helperId is 0 when there is
	 * no helper.
	 */
	public QuestInfo EnterToDungeon(Progress dProgress, Helper helper, int deckId, String nonce) throws ApiException, GameException
	{
		assert dProgress != null;
		Properties content = new Properties();
		content.setProperty("floor", "" + dProgress.getFloor());
		content.setProperty("deckId", "" + deckId);
		if (helper != null)
		{
			content.setProperty("helperId", "" + helper.getUserId());
		} else
		{
			content.setProperty("helperId", "0");
		}
		content.setProperty("isFirstChallenge", "" + dProgress.getIsFirstChallenge());
		content.setProperty("nonce", nonce);
		JsonPullParser jpp = PostJPP("/Dungeon103000Quest/EnterToQuest/", content, false);
		try
		{
			EnterToQuestResponse ret = EnterToQuestResponseGen.get(jpp);
			ret.CheckError();
			return ret.getQuestInfo();
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Confirms with the quest id and the first-challenge flag; like the other confirm calls, it
	 * logs and swallows every failure.
	 */
	public void EnterToDungeonConfirm(QuestInfo questInfo)
	{
		try
		{
			Properties content = new Properties();
			content.setProperty("questId", "" + questInfo.getQuestId());
			content.setProperty("isFirstChallenge", "" + questInfo.getIsFirstChallenge());
			JsonPullParser jpp = PostJPP("/Dungeon103000Quest/EnterToQuestConfirm/", content, false);
			ApiResponse.AssertNoError(jpp, "Enter2");
		} catch (Throwable e)
		{
			Log.e("Enter2", e);
		}
	}

	/**
	 * Clears the deck and the layers' foes like PostQuestResult, but returns the whole dungeon
	 * response rather than only the prize.
	 */
	public QuestPrizeInfo.DungeonResultResponse PostDungeonResult(QuestInfo responce) throws ApiException
	{
		try
		{
			StringWriter sw = new StringWriter();
			responce.setDeck(null);
			for (LayerInfo layer : responce.getLayers())
			{
				layer.setFoes(null);
			}
			QuestInfoGen.encode(sw, responce);
			String content = "{'Result':" + sw.toString() + "}";
			Log.d("PostQuestResult", content);
			JsonPullParser jpp = PostJPP("/Dungeon103000Quest/QuestResult", content, APPLICATION_JSON, false);
			QuestPrizeInfo.DungeonResultResponse qResp = DungeonResultResponseGen.get(jpp);
			qResp.AssertNoError();
			return qResp;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Returns the path of the cached file that GetResource would use for resId, or null if it has
	 * not been downloaded. It does not check the revision.
	 */
	public String checkSoundFileCache(final String resId) throws ApiException
	{
		final String name = resId.replace("sound", "pct").replace(".wav", "");
		File file = null;
		try
		{
			file = AndroidUtil.GetCacheFileName(name + ".data");
		} catch (IOException e)
		{
			throw new ApiException(e);
		}
		return file.exists() ? file.getPath() : null;
	}
	
	/**
	 * An ApiException from the transport is wrapped in a new ApiException.
	 */
	public Achievements checkAchievement() throws ApiException
	{
		JsonPullParser jpp;
		try
		{
			jpp = PostJPP("/User/AchievementTitles", new Properties(), false);
			Achievements res = AchievementsGen.get(jpp);
			return res;
		} catch (IOException e)
		{
			throw new ApiException(e);
		} catch (JsonFormatException e)
		{
			throw new ApiException(e);
		} catch (ApiException e) 
		{
			throw new ApiException(e);
		}
	}

	/**
	 * Writes the raw reply body to os; used for resources, pages, textures and the evolution map.
	 */
	public abstract void GetBinary(String path, OutputStream os) throws ApiException;

	/**
	 * withoutSession is true for calls made before a session exists, such as Init, the login steps
	 * and device registration.
	 */
	protected abstract JSONObject Get(String path, boolean withoutSession) throws ApiException, GameException;

	protected abstract JSONObject Post(String path, Properties param, boolean withoutSession) throws ApiException, GameException;

	protected abstract JSONObject Post(String path, String content, String contentType, boolean withoutSession) throws ApiException, GameException;

	protected abstract JsonPullParser GetJPP(String path, boolean withoutSession) throws ApiException;

	protected abstract JsonPullParser PostJPP(String path, Properties param, boolean withoutSession) throws ApiException;

	protected abstract JsonPullParser PostJPP(String path, String content, String contentType, boolean withoutSession) throws ApiException;

	/**
	 * An inner class bound to this GameApi: it calls the transport and turns parse and stream
	 * failures into ApiException, so each subclass supplies only Parse.
	 */
	public abstract class Parser<RESULT>
	{
		public RESULT Get(String path, boolean withoutSession) throws ApiException
		{
			JsonPullParser jpp = GetJPP(path, withoutSession);
			return getResult(jpp);
		}

		public RESULT Post(String path, Properties param) throws ApiException
		{
			JsonPullParser jpp = PostJPP(path, param, false);
			return getResult(jpp);
		}

		private RESULT getResult(JsonPullParser jpp) throws ApiException
		{
			try
			{
				return Parse(jpp);
			} catch (IOException e)
			{
				throw new ApiException(e);
			} catch (JsonFormatException e)
			{
				throw new ApiException(e);
			}
		}

		protected abstract RESULT Parse(JsonPullParser jpp) throws IOException, JsonFormatException;
	}
}
