/*
 * Holds the signed-in player as process-wide static state, along with the per-user data decoded
 * from the server's JSON. UpdateUser asks GameApi for fresh data and stores it, falling back to
 * Login when the server reports 'LoginRequired'. Login signs in through Device and records when it
 * ran, and OfferLogin uses that same timestamp to queue Login on the game thread at most once per
 * three seconds. Each stored user pushes its ticker list, when present, into TickerInfo. Instance
 * members are plain accessors, with a few derived lookups over the clear records and the news
 * list.
 */
package jp.brilavia.toarupuz.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jp.brilavia.android.Device;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.toarupuz.lib.GameApi;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = true)
public class User {
	public final static int ERROR_NAME_LENGTH = 1;
	public final static int ERROR_INVALID_CHARS = 2;

	/** 実際のUser */
	private static User currentUser = null;
	/** 最後にLoginをQueueに入れた時刻 */
	private static long lastLoginQueued = 0L;

	/**
	 * Returns the stored user even when the refresh fails, so callers may get stale data or null.
	 * A 'LoginRequired' failure triggers a synchronous Login; if that also fails, both the login
	 * error and the original one are logged.
	 */
	public static User UpdateUser() {
		try {
			User me = GameApi.GetInstance().GetUser();
			if (me != null) {
				UpdateUser(me);
			}
		} catch (ApiException e) {
			Log.e("UpdateUser", e.getMessage(), e);
		} catch (GameException e) {
			if (e.getMessage().equals("LoginRequired")) {
				try {
					Login();
					return currentUser;
				} catch (ApiException e2) {
					Log.e("UpdateUser", e2.getMessage(), e2);
				} catch (GameException e2) {
					Log.e("UpdateUser", e2.getMessage(), e2);
				}
			}
			Log.e("UpdateUser", e.getMessage(), e);
		}
		return currentUser;
	}

	/**
	 * The argument must be non-null, since its ticker list is read right after it is stored.
	 */
	public static void UpdateUser(User user) {
		currentUser = user;
		if (currentUser.ticker != null) {
			// 取得できる時はすべて反映させる
			TickerInfo.Init(currentUser.ticker);
		}
	}

	/**
	 * The timestamp is written before the device login, so OfferLogin's three-second window also
	 * covers logins started directly.
	 */
	public static void Login() throws ApiException, GameException {
		lastLoginQueued = App.getTime();

		// ログイン
		Device device = Device.GetInstance();
		User user = device.Login();
		UpdateUser(user);

		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static User GetDummy() {
		User dummy = new User(0);
		dummy.name = "dummy";
		return dummy;
	}

	public static User GetCurrentUser() {
		return currentUser;
	}

	/**
	 * 名前が有効かどうかのチェックをローカルで簡易的に行う
	 *
	 * @param name
	 * @return 一致エラーのタイプ。0であれば有効。
	 */
	public static int ValidateName(String name) {
		int errorType = 0;
		// Length is checked first, so a nine-character name containing a space reports
		// ERROR_NAME_LENGTH, not ERROR_INVALID_CHARS. For example, "a" gives 1, "ab cd" gives 2
		// and "abcd" gives 0.
		if (name.length() < 2 || 8 < name.length()) {
			errorType = ERROR_NAME_LENGTH;
		} else if (Pattern.matches("(?s).*[\\s 　\\n\\r].*", name) || name.equals("チュートリアル中")) {
			errorType = ERROR_INVALID_CHARS;
		}

		return errorType;
	}

	/**
	 * Loginを非同期に呼ぶ。
	 */
	public static void OfferLogin() {
		// 連続で呼ばないようにする
		if (lastLoginQueued <= App.getTime() - (1000 * 3)) {
			lastLoginQueued = App.getTime();
			App.gameThread.Offer(new Runnable() {
				@Override
				public void run() {
					try {
						User.Login();
					} catch (ApiException e) {
						throw new RuntimeException(e);
					} catch (GameException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	private long userId;

	private String name;

	private int rank;

	private List<CardInfo> deck;
	private CardInfo leader;

	/**
	 * The field shares its type's name, which is why setUserStatus spells the type fully
	 * qualified.
	 */
	private UserStatus UserStatus;

	public List<ClearInfo> ClearInfo_2;

	public LoginBonusInfo LoginBonus;

	private List<TickerInfo> ticker;

	private List<StageMaster> activeStage;

	/**
	 * 招待コード
	 */
	private int inviteCode;

	/**
	 * 招待された数
	 */
	private int inviteCount;

	/**
	 * 招待されたか
	 */
	private int invitedBy;

	/**
	 * 次に招待できるようになるまでに必要な招待数
	 */
	private int maxInviteCount;

	/**
	 * お知らせ
	 */
	private List<UserNews> userNews;

	/**
	 * 最終ログイン時刻
	 */
	private int lastlogin;

	/**
	 * 所持カードの数
	 */
	private int cardCount;

	/**
	 * チュートリアル終了しているか
	 */
	private boolean tutorial;

	/**
	 * クリア済エリア ID
	 */
	private List<Integer> clearStages;

	/**
	 * 新規ステージ ID
	 */
	private List<Integer> newStages;

	User() {
	}

	public User(long id) {
		this.userId = id;
	}

	/**
	 * Built on first use by getUserNewsMap and never rebuilt, so it does not follow later
	 * setUserNews calls.
	 */
	private HashMap<String, UserNews> userNewsCache = null;

	public List<StageMaster> getActiveStage() {
		return activeStage;
	}

	public void setActiveStage(List<StageMaster> activeStage) {
		this.activeStage = activeStage;
	}

	/**
	 * Never returns null: an absent deck is replaced by an empty list stored on the user, so
	 * additions made through the result persist.
	 */
	public List<CardInfo> getDeck() {
		if (this.deck == null) {
			this.deck = new ArrayList<CardInfo>();
		}
		return this.deck;
	}

	public void setDeck(List<CardInfo> deck) {
		this.deck = deck;
	}

	public CardInfo getLeader() {
		return this.leader;
	}

	public void setLeader(CardInfo leader) {
		this.leader = leader;
	}

	public boolean hasLoginBonus() {
		return this.LoginBonus != null;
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
	 * Both status getters need UserStatus to be set, because they read through it without a null
	 * check.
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

	void setName(String name) {
		assert name != null;
		this.name = name;
	}

	public UserStatus getUserStatus() {
		return UserStatus;
	}

	public void setUserStatus(jp.brilavia.toarupuz.model.UserStatus userStatus) {
		UserStatus = userStatus;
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

	/**
	 * Returns the first record whose areaId matches. When none matches, a fresh record with zero
	 * clear and card counts is returned but not added to the list, so changes to it are not kept.
	 */
	public ClearInfo getClearInfo(final int areaId) {
		ArrayUtil<ClearInfo> list = new ArrayUtil<ClearInfo>(this.getClearInfo());

		ClearInfo result = list.First(new Action.F1<Boolean, ClearInfo>() {
			@Override
			public Boolean Exec(ClearInfo a) {
				return a.areaId == areaId;
			}
		});
		if (result == null) {
			result = new ClearInfo();
			result.areaId = areaId;
			result.cardCount = 0;
			result.clearCount = 0;
		}
		return result;
	}

	@JsonModel(decamelize = true)
	public static class ClearInfo {
		/**
		 * ID<BR>
		 * エリアIDまたはステージIDを指定する
		 */
		private int areaId;
		/**
		 * クリア数<BR>
		 * クリア数
		 */
		private int clearCount;
		/**
		 * カード数<BR>
		 * カード数
		 */
		private int cardCount;

		public int getAreaId() {
			return areaId;
		}

		public void setAreaId(int areaId) {
			this.areaId = areaId;
		}

		public int getClearCount() {
			return clearCount;
		}

		public void setClearCount(int clearCount) {
			this.clearCount = clearCount;
		}

		public int getCardCount() {
			return cardCount;
		}

		public void setCardCount(int cardCount) {
			this.cardCount = cardCount;
		}
	}

	public LoginBonusInfo getLoginBonus() {
		return LoginBonus;
	}

	public void setLoginBonus(LoginBonusInfo loginBonusInfo) {
		LoginBonus = loginBonusInfo;
	}

	/**
	 * Fetches the areas on the game thread and calls onLoaded there too, not on the caller's
	 * thread. An ApiException is rethrown unchecked on that thread.
	 */
	public void loadActiveArea(final StageMaster stage, final Action.A1<List<AreaInfo>> onLoaded) {
		assert stage != null;

		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try {
					final List<AreaInfo> areaList = GameApi.GetInstance().GetActiveArea(stage.getStageMasterId());
					assert areaList != null;

					onLoaded.Exec(areaList);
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

	/**
	 * @return デッキリスト。
	 */
	public List<Deck> getAllDeck() {
		// The API call blocks, so this must run on the game thread; the assertion checks this when
		// assertions are enabled.
		assert App.CheckGameThread();

		try {
			List<Deck> allDeck = GameApi.GetInstance().GetDecks();
			return allDeck;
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

	/**
	 * Keys are userNewsId values, and when two items share an id the later item wins.
	 */
	public HashMap<String, UserNews> getUserNewsMap() {
		if (this.userNewsCache == null) {
			this.userNewsCache = new HashMap<String, UserNews>();

			// 一度引いたらキャッシュ
			for (UserNews item : this.userNews) {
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

}
