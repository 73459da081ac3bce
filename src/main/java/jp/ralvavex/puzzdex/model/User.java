/*
 * Holds one player's data, read from JSON through the JsonModel annotation, along with the static
 * state for the signed-in user. The static methods fetch a user through GameApi or a Device login
 * and store it in currentUser through UpdateUser(User), which also passes the ticker list to
 * TickerInfo.Init. Login and OfferLogin share loginLock and lastLoginQueued, so that OfferLogin
 * queues a login on App.gameThread at most once per 3000 time units. The instance accessors read
 * stamina values from the UserStatus field, and calcAbsRecoverTime turns its relative recovery
 * time into absolute seconds.
 */
package jp.ralvavex.puzzdex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.Device;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * decamelize maps camelCase field names to lower-case, underscore-separated JSON keys, for the
 * outer class and for ClearInfo alike.
 */
@JsonModel(decamelize = true)
public class User {

	@JsonModel(decamelize = true)
	public static class ClearInfo {
		/**
		 * @return areaId
		 */
		public int getAreaId() {
			return areaId;
		}

		/**
		 * @param areaId
		 *            セットする areaId
		 */
		public void setAreaId(int areaId) {
			this.areaId = areaId;
		}

		/**
		 * @return clearCount
		 */
		public int getClearCount() {
			return clearCount;
		}

		/**
		 * @param clearCount
		 *            セットする clearCount
		 */
		public void setClearCount(int clearCount) {
			this.clearCount = clearCount;
		}

		/**
		 * @return cardCount
		 */
		public int getCardCount() {
			return cardCount;
		}

		/**
		 * @param cardCount
		 *            セットする cardCount
		 */
		public void setCardCount(int cardCount) {
			this.cardCount = cardCount;
		}

		private int areaId;
		private int clearCount;
		private int cardCount;
	};

	public final static int ERROR_NAME_LENGTH = 0x01;
	public final static int ERROR_INVALID_CHARS = 0x02;
	/**
	 * Starts null and is replaced as a whole by UpdateUser(User), so GetCurrentUser returns null
	 * until a fetch or login has succeeded.
	 */
	private static User currentUser = null;
	/**
	 * App.getTime() value of the last login started or queued; it is written only under loginLock
	 * and is read by OfferLogin to throttle logins.
	 */
	private static Long lastLoginQueued = (long) 0;
	private static final Object loginLock = new Object();

	private long userId;
	private String name;
	private int maxInviteCount;
	private int lastlogin;
	private int inviteCount;
	private int inviteCode;
	private boolean flag;
	private int invitedBy;

	private List<CardInfo> deck;
	private CardInfo leader;
	private List<UserNews> userNews;
	private HashMap<String, UserNews> userNewsCache = null;

	private List<StageMaster> activeStage;
	private UserStatus UserStatus;
	public List<ClearInfo> ClearInfo_2;
	public LoginBonusInfo LoginBonus;
	private List<TickerInfo> ticker;
	private int cardCount;
	private boolean tutorial;
	private List<Integer> clearStages;
	private List<Integer> newStages;
	private List<InformationInfo> recentInfoList;
	private long nextRecoverAbsTime;
	private int rank;

	User() {
	}

	public User(long userId) {
		this.userId = userId;
	}

	/**
	 * Errors are logged, not thrown. The method returns currentUser: the fetched user on success,
	 * the user from Login when the server asks for a login, and otherwise the previous value
	 * unchanged.
	 */
	public static User UpdateUser() {
		try {
			User user = GameApi.GetInstance().GetUser();
			if (user != null) {
				// Called before storing, so nextRecoverAbsTime is anchored to the moment of this
				// fetch.
				user.calcAbsRecoverTime();
				User.UpdateUser(user);
			}
		} catch (ApiException e) {
			Log.e("UpdateUser", e);
		} catch (GameException e) {
			// Only the exact message "LoginRequired" triggers a login; Login stores the user it
			// receives, so this path also updates currentUser.
			if (e.getMessage().equals("LoginRequired")) {
				try {
					Login();
				} catch (ApiException e1) {
					Log.e("UpdateUser", e1);
				} catch (GameException e1) {
					Log.e("UpdateUser", e1);
				}
			} else {
				Log.e("UpdateUser", e);
			}
		}
		return currentUser;
	}

	public static void UpdateUser(final User user) {
		currentUser = user;
		// The ticker list is handed to TickerInfo.Init only when the new user carries one.
		if (currentUser.ticker != null)
			TickerInfo.Init(currentUser.ticker);
	}

	/**
	 * Holds loginLock for the whole login; the start time is recorded first, so OfferLogin skips
	 * new requests for the next 3000 units even when this login fails.
	 */
	public static void Login() throws ApiException, GameException {
		synchronized (loginLock) {
			lastLoginQueued = App.getTime();
			Device device = Device.GetInstance();
			UpdateUser(device.Login());
		}
	}

	public static User GetDummy() {
		User user = new User(0);
		user.name = "dummy";
		return user;
	}

	public static User GetCurrentUser() {
		return currentUser;
	}

	/**
	 * Checks run in order, so a name that is too long and has spaces returns only
	 * ERROR_NAME_LENGTH: "a" gives 1, "ab cd" gives 2, "abcd" gives 0. The length is counted by
	 * String.length and must be 2 to 8.
	 */
	public static int ValidateName(final String name) {
		if (name.length() < 2 || 8 < name.length()) {
			return ERROR_NAME_LENGTH;
		}
		if (Pattern.matches("(?s).*[\\s \u3000\\n\\r].*", name) || name.equals("チュートリアル中")) {
			return 2;
		}
		return 0;
	}

	public static void OfferLogin() {
		synchronized (loginLock) {
			// With lastLoginQueued at 10000, a call at 12000 fails the test because 10000 <= 9000
			// is false, and nothing is queued; at 13000 the test passes. The time is stored under
			// the lock before queuing, so concurrent callers see it.
			if (lastLoginQueued <= App.getTime() - 3000) {
				lastLoginQueued = App.getTime();
				// The caller's stack context is captured here and set again inside the task, so
				// errors logged on the game thread are wrapped with it.
				final Throwable context = App.getStackContext();
				App.gameThread.Offer(new Runnable() {
					@Override
					public void run() {
						App.setContext(context);
						try {
							Login();
						} catch (ApiException e) {
							Log.e("Login", App.wrapStackContext(e));
						} catch (GameException e) {
							// A device that is not registered sends the app to the "topPage" state
							// instead of logging an error.
							if ((e.getMessage().equals("Device Not registered. RegisterDevice first."))) {
								App.SetState("topPage");
							} else {
								Log.e("Login", App.wrapStackContext(e));
							}
						}
					}
				});
			}
		}
	}

	public List<StageMaster> getActiveStage() {
		return activeStage;
	}

	public void setActiveStage(List<StageMaster> activeStage) {
		this.activeStage = activeStage;
	}

	public List<CardInfo> getDeck() {
		// Never returns null; the empty list created here is stored, so items added to it stay
		// with the user.
		if (deck == null) {
			deck = new ArrayList<CardInfo>();
		}
		return deck;
	}

	public void setDeck(List<CardInfo> deck) {
		this.deck = deck;
	}

	public CardInfo getLeader() {
		return leader;
	}

	public void setLeader(CardInfo leader) {
		this.leader = leader;
	}

	public boolean hasLoginBonus() {
		return LoginBonus != null;
	}

	public long GetUserId() {
		return userId;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * getSt, getMaxSt and getNextRecoverTime read from the UserStatus field, which must be set
	 * first.
	 */
	public int getSt() {
		return UserStatus.getSt();
	}

	public long getUserId() {
		return userId;
	}

	void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public long getNextRecoverTime() {
		return UserStatus.getNextRecoverTime();
	}

	void setName(String name) {
		assert (name != null);
		this.name = name;
	}

	public UserStatus getUserStatus() {
		return UserStatus;
	}

	public void setUserStatus(UserStatus userStatus) {
		this.UserStatus = userStatus;
	}

	public int getMaxSt() {
		return UserStatus.getMaxSt();
	}

	public List<ClearInfo> getClearInfo() {
		return ClearInfo_2;
	}

	public void setClearInfo(List<ClearInfo> clearInfo) {
		ClearInfo_2 = clearInfo;
	}

	public ClearInfo getClearInfo(final int areaId) {
		ArrayUtil<ClearInfo> arrays = new ArrayUtil<ClearInfo>(getClearInfo());
		ClearInfo first = arrays.First(new Action.F1<Boolean, ClearInfo>() {
			@Override
			public Boolean Exec(ClearInfo info) {
				return info.areaId == areaId;
			}
		});
		// When First finds no match, a ClearInfo with zero counts is returned but not added to
		// ClearInfo_2, so changes to it are not kept.
		if (first == null) {
			first = new ClearInfo();
			first.areaId = areaId;
			first.clearCount = 0;
			first.cardCount = 0;
		}
		return first;
	}

	public LoginBonusInfo getLoginBonus() {
		return LoginBonus;
	}

	public void setLoginBonus(LoginBonusInfo loginBonusInfo) {
		LoginBonus = loginBonusInfo;
	}

	public void loadActiveArea(final StageMaster stage,
			final Action.A1<List<AreaInfo>> onLoaded) {
		assert (stage != null);
		// Both the fetch and onLoaded run on the game thread; an ApiException is rethrown
		// unchecked inside that task, and onLoaded is then not called.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				List<AreaInfo> as = null;
				try {
					as = GameApi.GetInstance().GetActiveArea(
							stage.getStageMasterId());
					assert (as != null);
					onLoaded.Exec(as);
				} catch (ApiException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public List<TickerInfo> getTicker() {
		return ticker;
	}

	public void setTicker(List<TickerInfo> ticker) {
		this.ticker = ticker;
	}

	public List<Deck> getAllDeck() {
		// Must be called on the game thread; each call makes a new GameApi request and nothing is
		// cached.
		assert (App.CheckGameThread());
		try {
			return GameApi.GetInstance().GetDecks();
		} catch (ApiException e) {
			throw new RuntimeException(e);
		}
	}

	public int getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(int inviteCode) {
		this.inviteCode = inviteCode;
	}

	public int getInvitedBy() {
		return invitedBy;
	}

	public void setInvitedBy(int invitedBy) {
		this.invitedBy = invitedBy;
	}

	public int getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public int getMaxInviteCount() {
		return maxInviteCount;
	}

	public void setMaxInviteCount(int maxInviteCount) {
		this.maxInviteCount = maxInviteCount;
	}

	public int getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(int lastlogin) {
		this.lastlogin = lastlogin;
	}

	public List<UserNews> getUserNews() {
		return userNews;
	}

	public void setUserNews(List<UserNews> userNews) {
		this.userNews = userNews;
	}

	public HashMap<String, UserNews> getUserNewsMap() {
		// Built once, keyed by userNewsId, with a later duplicate id overwriting an earlier one;
		// because the cache then stays non-null, a later setUserNews does not change the map.
		if (userNewsCache == null) {
			userNewsCache = new HashMap<String, UserNews>();
			for (UserNews item : userNews) {
				userNewsCache.put(item.userNewsId, item);
			}
		}
		return userNewsCache;
	}

	public int getCardCount() {
		return cardCount;
	}

	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}

	public boolean isTutorial() {
		return tutorial;
	}

	public void setTutorial(boolean tutorial) {
		this.tutorial = tutorial;
	}

	public List<Integer> getClearStages() {
		return clearStages;
	}

	public void setClearStages(List<Integer> clearStages) {
		this.clearStages = clearStages;
	}

	public List<Integer> getNewStages() {
		return newStages;
	}

	public void setNewStages(List<Integer> newStages) {
		this.newStages = newStages;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public List<InformationInfo> getRecentInfoList() {
		return this.recentInfoList;
	}

	public void setRecentInfoList(List<InformationInfo> recentInfoList) {
		this.recentInfoList = recentInfoList;
	}

	public long getNextRecoverAbsTime() {
		return nextRecoverAbsTime;
	}

	public void setNextRecoverAbsTime(long nextRecoverAbsTime) {
		this.nextRecoverAbsTime = nextRecoverAbsTime;
	}

	public void calcAbsRecoverTime() {

		// absolute time in seconds of the next recovery, remaining time capped at 600
		boolean isFull = UserStatus.getMaxSt() <= UserStatus.getSt();
		// Per the existing comment, App.getTime()/1000 is the current time in seconds. With st 5
		// of 10, nextRecoverTime 900 and a time of 1000000, this gives 600 + 1000 = 1600; at full
		// stamina it gives just 1000.
		long absTime = (isFull ? 0 : Math.min(UserStatus
				.getNextRecoverTime(), 600)) + App.getTime()
				/ 1000;

		setNextRecoverAbsTime(absTime);
	}

	// 引数で指定したnewsIdのinformationInfoを最新情報リストから除去
	public void removeRecentInfo(int newsId) {
		// The break ends the loop right after the removal, so only the first matching entry is
		// removed and the for-each loop does not advance over the changed list.
		for (InformationInfo readInfo : recentInfoList) {
			if (readInfo.getInformationId() == newsId) {
				recentInfoList.remove(readInfo);
				break;
			}
		}
	}
}
