/*
 * Stand-in for the game's server (test/launcher support, not part of the app): the in-memory
 * state and the game API. Master data comes from stubs/server/data/*.json; devices, sessions,
 * users, cards, decks, friends, presents, quest runs and so on live in memory, so a later read
 * shows what an earlier write changed. Only the checks whose error codes the client compares
 * against are made; there are no other game rules. Every answer has the shape the client's
 * *Gen parsers (or org.json readers) expect, and failures go in the "Error" field.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Req;

public final class World {

	static final class Card {
		long id;
		int master;
		int rank = 1;
		long exp;
		boolean isNew;
	}

	static final class Device {
		long id;
		String auth, enced, pushKey, challenge;
		long user;
	}

	static final class U {
		long id, exp, stTime, baseCard, inviteCode, invitedBy, lastLogin, lastGachaNonce, dungeonFloor = 1, dungeonScore;
		String name;
		int st, gold, money, ticket, fp, cardLimit, deckId, maxOpenQuest, inviteCount, bonusDay, dungeonRound = 1, paidTotal;
		/** Room for friends set by a test; null: the rank's. */
		Integer friendCap;
		boolean tutorial, bonusPending;
		String bonusDate = "";
		final List<Card> cards = new ArrayList<Card>();
		final long[][] decks = new long[5][8];
		final Map<Integer, int[]> quests = new HashMap<Integer, int[]>(), missions = new HashMap<Integer, int[]>();
		final Set<Long> friends = new LinkedHashSet<Long>(), requestsIn = new LinkedHashSet<Long>();
		final List<Map<String, Object>> presents = new ArrayList<Map<String, Object>>();
		final Map<String, Integer> news = new LinkedHashMap<String, Integer>();
		final Set<Integer> readInfo = new HashSet<Integer>(), achieved = new HashSet<Integer>(), reported = new HashSet<Integer>(),
				rewarded = new HashSet<Integer>(), book = new HashSet<Integer>();
		final Set<String> usedSerials = new HashSet<String>();
		final int[] sortTypes = new int[4];
		Object lastGacha;
	}

	static final class Raid {
		long id, owner, hp, limit, mvpDamage;
		int boss, status;
		final List<Object> attackers = new ArrayList<Object>();
	}

	private final File dataDir;
	private final boolean loginBonus;
	private final Map<String, Object> init, settings;
	private final Map<Integer, Map<String, Object>> cards = new LinkedHashMap<Integer, Map<String, Object>>(), chars = idMap(),
			specials = idMap(), fevers = idMap(), deckSkills = idMap(), effects = idMap(), foes = idMap(), quests = idMap(),
			areas = idMap(), stages = idMap(), missions = idMap(), bosses = idMap();
	private final Map<Integer, Map<String, Object>> cardMasterCache = idMap();
	private final List<Object> cardRanks, ranks, strings, help, notices, tickers, achievements, bonus, recentGacha;
	private final Map<String, Object> cardData, voices, evolution, gacha, shop, codes, dynamic, dungeon;

	private final Map<Long, Device> devices = new LinkedHashMap<Long, Device>();
	private final Map<Long, U> users = new LinkedHashMap<Long, U>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<Long, Raid> raids = new LinkedHashMap<Long, Raid>();
	private final Map<Long, Map<String, Object>> runs = new HashMap<Long, Map<String, Object>>();
	private final List<Map<String, Object>> actionLogs = new ArrayList<Map<String, Object>>();
	/** Payloads /Payment/Check handed out (payload to user id), and the store orders already paid out. */
	private final Map<String, Long> payloads = new HashMap<String, Long>();
	private final Set<String> orders = new HashSet<String>();
	private final Random random = new Random(20240601L);
	private long nextCardId = 1, nextUserId = 100, nextDeviceId = 100, nextPresentId = 1000, nextRunId = 1;

	World(File dataDir, boolean loginBonus) {
		this.dataDir = dataDir;
		this.loginBonus = loginBonus;
		init = Json.m(load("init"));
		settings = Json.m(init.remove("server"));
		cardData = Json.m(load("cards"));
		index(cards, Json.l(cardData.get("cards")), "card_master_id");
		cardRanks = Json.l(cardData.get("ranks"));
		index(chars, Json.l(load("characters")), "character_master_id");
		Map<String, Object> skills = Json.m(load("skills"));
		index(specials, Json.l(skills.get("special")), "special_skill_master_id");
		index(fevers, Json.l(skills.get("fever")), "fever_skill_master_id");
		index(deckSkills, Json.l(skills.get("deck")), "deck_skill_master_id");
		index(effects, Json.l(skills.get("effects")), "effect_master_id");
		index(foes, Json.l(load("foes")), "foe_master_id");
		index(stages, Json.l(load("stages")), "stage_master_id");
		index(areas, Json.l(load("areas")), "area_master_id");
		index(quests, Json.l(load("quests")), "quest_master_id");
		index(missions, Json.l(load("missions")), "mission_master_id");
		ranks = Json.l(load("ranks"));
		dungeon = Json.m(load("dungeon"));
		Map<String, Object> raid = Json.m(load("raid"));
		index(bosses, Json.l(raid.get("bosses")), "raid_boss_master_id");
		help = Json.l(load("help"));
		Map<String, Object> news = Json.m(load("notices"));
		notices = Json.l(news.get("notices"));
		tickers = Json.l(news.get("tickers"));
		strings = Json.l(load("strings"));
		evolution = Json.m(load("evolution"));
		voices = Json.m(load("voices"));
		gacha = Json.m(load("gacha"));
		recentGacha = new ArrayList<Object>(Json.l(gacha.get("recent")));
		shop = Json.m(load("shop"));
		codes = Json.m(load("codes"));
		dynamic = Json.m(load("dynamic"));
		achievements = Json.l(load("achievements"));
		bonus = Json.l(load("loginbonus"));
		Map<String, Object> people = Json.m(load("users"));
		for (Object o : Json.l(people.get("users"))) {
			addUser(Json.m(o));
		}
		for (Object o : Json.l(people.get("devices"))) {
			Map<String, Object> m = Json.m(o);
			Device d = new Device();
			d.id = Json.n(m, "deviceId", 0);
			d.auth = Json.s(m, "authCode", "");
			d.enced = Json.s(m, "encedId", "");
			d.user = Json.n(m, "userId", 0);
			devices.put(d.id, d);
		}
		for (Object o : Json.l(raid.get("battles"))) {
			Map<String, Object> m = Json.m(o);
			Raid b = new Raid();
			b.id = Json.n(m, "raid_battle_id", 0);
			b.boss = Json.i(m, "raid_boss_master_id");
			b.owner = Json.n(m, "owner_user_id", 0);
			b.hp = Json.n(m, "hp", 1000);
			b.limit = now() + Json.n(m, "time_limit_seconds", 86400);
			raids.put(b.id, b);
		}
	}

	// ---------------------------------------------------------------- access for tests

	/** Every action-log entry the client has uploaded, each with the "user_id" that sent it. */
	public synchronized List<Map<String, Object>> getActionLogs() {
		return new ArrayList<Map<String, Object>>(actionLogs);
	}

	/** The push key registered for a device, or null. */
	public synchronized String getPushKey(long deviceId) {
		Device d = devices.get(deviceId);
		return d == null ? null : d.pushKey;
	}

	/** The User object as the client would read it, or null. */
	public synchronized Map<String, Object> getUser(long userId) {
		U u = users.get(userId);
		return u == null ? null : userJson(u, true);
	}

	/** Sets a user's medals (GoldPoint), for tests of what happens when they run short. */
	public synchronized void setGold(long userId, int gold) {
		users.get(userId).gold = gold;
	}

	/** The user's friends (ids), or an empty list. */
	public synchronized List<Long> getFriends(long userId) {
		U u = users.get(userId);
		return u == null ? new ArrayList<Long>() : new ArrayList<Long>(u.friends);
	}

	/** The users (ids) who have asked this user to be friends, or an empty list. */
	public synchronized List<Long> getFriendRequests(long userId) {
		U u = users.get(userId);
		return u == null ? new ArrayList<Long>() : new ArrayList<Long>(u.requestsIn);
	}

	/** Another user asks this one to be friends, as that user's client would. */
	public synchronized void askFriend(long fromUserId, long toUserId) {
		if (!users.get(toUserId).friends.contains(fromUserId)) {
			users.get(toUserId).requestsIn.add(fromUserId);
		}
	}

	/** Sets the user's room for friends (null: the rank's again), so that a test can fill a friend list. */
	public synchronized void setFriendCap(long userId, Integer cap) {
		users.get(userId).friendCap = cap;
	}

	/** The user's cards as the client would read them (CardId, CardMasterId, Rank, TotalExp ...). */
	public synchronized List<Map<String, Object>> getCards(long userId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Card c : users.get(userId).cards) {
			list.add(cardJson(c, null));
		}
		return list;
	}

	/** The card ids in the slots of one of the user's decks (0: empty). */
	public synchronized long[] getDeck(long userId, int deck) {
		return users.get(userId).decks[deck].clone();
	}

	/** Gives the user a new card of the master id at the rank (a test's setup); returns its card id. */
	public synchronized long giveCard(long userId, int master, int rank) {
		Card c = addCard(users.get(userId), master);
		c.rank = rank;
		c.exp = cardExpAt(rank);
		return c.id;
	}

	/** The names of the user's cards, in the order they were got. */
	public synchronized List<String> getCardNames(long userId) {
		List<String> names = new ArrayList<String>();
		for (Card c : users.get(userId).cards) {
			names.add(Json.s(cards.get(c.master), "card_name", ""));
		}
		return names;
	}

	/** Sets the user's medals and returns the number before, so that a test can put it back. */
	public synchronized int setMedals(long userId, int medals) {
		int before = users.get(userId).gold;
		users.get(userId).gold = medals;
		return before;
	}

	/** Makes the user's notices unread, its achievement titles unannounced and its new-mission news new again. */
	public synchronized void renewNews(long userId) {
		U u = users.get(userId);
		u.readInfo.clear();
		u.reported.clear();
		u.news.put("new_mission", 1);
	}

	/** Puts a present in the user's box (item_type 1 card, 2 medals, 3 coins, ...). */
	public synchronized void givePresent(long userId, int itemType, int itemId, int num, String message) {
		present(users.get(userId), Json.o("item_type", itemType, "item_id", itemId, "num", num), message);
	}

	/** Sets the user's stamina, its next point due in the given seconds (a test's setup). */
	public synchronized void setStamina(long userId, int st, long nextPointSeconds) {
		U u = users.get(userId);
		u.st = st;
		u.stTime = now() - (setting("stRecoverSeconds", 600) - nextPointSeconds);
	}

	/** Sets the size of the user's card box; returns the size it had. */
	public synchronized int setCardLimit(long userId, int limit) {
		U u = users.get(userId);
		int old = u.cardLimit;
		u.cardLimit = limit;
		return old;
	}

	// ---------------------------------------------------------------- dispatch

	Object handle(Req r) {
		switch (r.path) {
		case "/resource/info": {
			String id = r.p("id");
			if ("init".equals(id)) {
				return init;
			}
			Object text = voices.get(id);
			return text == null ? null : String.join("\n", strings(Json.l(text))).getBytes(StandardCharsets.UTF_8);
		}
		case "/resource/externalstrings":
			return strings;
		case "/resource/getevolutionmap":
			return evolutionMap();
		case "/resource/information":
			return notices;
		case "/help/gethelp":
			return help;
		case "/gacha/recent":
			return recentGacha;
		case "/info/initialcard": {
			List<Object> list = new ArrayList<Object>();
			for (Object id : Json.l(cardData.get("initial"))) {
				list.add(cardJson(fresh(((Number) id).intValue()), null));
			}
			return Json.o("Cards", list);
		}
		case "/login/challenge":
			return challenge(r);
		case "/login/exec":
			return loginExec(r);
		case "/login/registerdevice":
			return register(r);
		case "/login/updateauthcode": {
			for (Device d : devices.values()) {
				if (d.enced != null && d.enced.equals(r.p("encedId"))) {
					d.auth = r.p("authCode");
					return Json.o("DeviceId", d.id);
				}
			}
			throw new ApiError("Not Registered");
		}
		case "/login/binddevice":
			return bind(r);
		case "/payment/lista":
		case "/payment/list": {
			Map<String, Object> m = Json.o("paymentCount", Json.l(shop.get("payments")).size());
			int k = 0;
			for (Object o : Json.l(shop.get("payments"))) {
				Map<String, Object> p = Json.m(o);
				m.put("img" + k, p.get("img"));
				m.put("disp" + k, p.get("disp"));
				m.put("pid" + k, p.get("pid"));
				m.put("price" + k, p.get("price"));
				k++;
			}
			return m;
		}
		case "/dynamic/status": {
			String id = r.p("id");
			Object status = "raid".equals(id == null ? null : id.substring(id.indexOf('.') + 1)) ? raidStatus(r.p("p")) : dynamic.get(id);
			return Json.o("StatusId", id, "Status", Json.l(status));
		}
		default:
			return SESSION_AREAS.contains(r.path.substring(1).split("/")[0]) ? session(r, user(r)) : null;
		}
	}

	/** First path segments of the calls that need a logged-in user. */
	private static final Set<String> SESSION_AREAS = new HashSet<String>(java.util.Arrays.asList("user", "quest", "raid", "mission",
			"dungeon103000quest", "card", "cardtraning", "cardevolution", "deck", "gacha", "present", "friend", "invite", "serial", "payment",
			"dynamic", "actionlog"));

	private Object session(Req r, U u) {
		switch (r.path) {
		case "/user":
			return Json.o("User", userJson(u, true));
		case "/user/updatename": {
			String name = r.p("newName");
			if (name == null || name.length() < 2 || name.length() > 8 || name.matches("(?s).*[\\s\u3000].*")
					|| name.equals(Json.s(settings, "tutorialName", ""))) {
				throw new ApiError("InvalidName");
			}
			u.name = name;
			return Json.o();
		}
		case "/user/readinfo":
			if (r.p("infoId") != null) {
				u.readInfo.add((int) r.n("infoId", 0));
			} else {
				for (Object o : notices) {
					u.readInfo.add(Json.i(Json.m(o), "InformationMasterId"));
				}
			}
			return Json.o();
		case "/user/readnews":
			u.news.remove(r.p("n"));
			return Json.o();
		case "/user/getvoices": {
			List<Object> list = new ArrayList<Object>();
			for (Object o : Json.l(Json.m(voices.get("characters")).get(r.p("c")))) {
				Map<String, Object> v = Json.m(o);
				list.add(Json.o("VoiceMaster", Json.o("file_name", v.get("file_name"), "message", v.get("message"), "cond_description",
						v.get("cond_description")), "Enable", !Boolean.FALSE.equals(v.get("enable"))));
			}
			return Json.o("Voices", list);
		}
		case "/user/getachievementtitles": {
			List<Object> list = new ArrayList<Object>();
			for (Object o : achievements) {
				Map<String, Object> a = Json.m(o);
				if (Json.n(a, "cond_category", 0) == r.n("c", -1)) {
					list.add(Json.o("AchievementTitleMaster", titleJson(a), "Enable", achieved(u, a)));
				}
			}
			return Json.o("AchievementTitle", list);
		}
		case "/user/achievementtitles": {
			List<Object> list = new ArrayList<Object>();
			reward(u);
			for (Object o : achievements) {
				Map<String, Object> a = Json.m(o);
				if (achieved(u, a) && u.reported.add(Json.i(a, "id"))) {
					list.add(Json.o("AchievementTitleMaster", titleJson(a), "Enable", true));
				}
			}
			return Json.o("Achieved", list);
		}
		case "/user/usegoldrefresh": {
			String used = "";
			recover(u);
			if (u.st >= maxSt(u)) {
				used = "MaxSt";
			} else if (u.gold < setting("refreshPrice", 1)) {
				used = "NoStone";
			} else {
				u.gold -= setting("refreshPrice", 1);
				u.st = maxSt(u);
				u.stTime = now();
			}
			return Json.o("User", userJson(u, true), "Used", used);
		}
		case "/user/receiveloginbonus":
			if (u.bonusPending && !bonus.isEmpty()) {
				Map<String, Object> day = Json.m(bonus.get(u.bonusDay % bonus.size()));
				present(u, Json.m(day.get("present")), Json.s(day, "name", "ログインボーナス"));
				u.bonusDay = (u.bonusDay + 1) % bonus.size();
				u.bonusPending = false;
			}
			return Json.o("User", userJson(u, true));
		case "/user/expand":
			pay(u, setting("expandPrice", 1));
			u.cardLimit += setting("expandCount", 5);
			return Json.o();
		case "/user/monthlyaccount":
			return Json.o("Total", u.paidTotal);
		case "/user/savebasecard": {
			u.baseCard = r.n("i", 0);
			Card c = find(u, u.baseCard);
			List<Object> table = new ArrayList<Object>();
			for (Object o : cardRanks) {
				if (c == null || Json.n(Json.m(o), "rank", 0) <= Json.n(cards.get(c.master), "max_rank", 1)) {
					table.add(o);
				}
			}
			return Json.o("Result", "ok", "BaseCard", c == null ? null : cardJson(c, u), "BaseCardRank", table, "TrainingExpup",
					Json.l(cardData.get("expUp")));
		}
		case "/user/updatepushkey": {
			Device d = devices.get(r.n("deviceId", 0));
			if (d != null) {
				d.pushKey = r.p("pushKey");
			}
			return Json.o();
		}
		case "/quest/activeareainfo":
			return Json.o("AreaList", areaList(u, (int) r.n("stageMasterId", 0)));
		case "/quest/helpercandidates":
			return Json.o("HelperCands", helpers(u));
		case "/quest/entertoquest2":
			return enterQuest(r, u);
		case "/quest/entertoquest2confirm":
		case "/raid/confirmenter":
		case "/dungeon103000quest/entertoquestconfirm":
			return Json.o();
		case "/quest/questresult":
			return questResult(r, u);
		case "/quest/continue":
			pay(u, setting("continuePrice", 1));
			return Json.o();
		case "/raid/entertoraid":
			return enterRaid(r, u);
		case "/raid/raidresult":
			return raidResult(r, u);
		case "/mission": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> m : missions.values()) {
				int[] c = counts(u.missions, Json.i(m, "mission_master_id"));
				list.add(Json.o("mission_master_id", m.get("mission_master_id"), "can_challenge", 1, "chalenge_count", c[0], "clear_count",
						c[1], "Mission", missionJson(m)));
			}
			return Json.o("Missions", list);
		}
		case "/mission/entertomission": {
			Map<String, Object> m = missions.get((int) r.n("missionMasterId", 0));
			if (m == null) {
				throw new ApiError("Closed");
			}
			enterChecks(u, (int) r.n("deckId", 0), Json.i(m, "st"));
			counts(u.missions, Json.i(m, "mission_master_id"))[0]++;
			spend(u, Json.i(m, "st"));
			helperPoints(u, r.n("helperId", 0));
			return Json.o();
		}
		case "/mission/missionresult": {
			Map<String, Object> m = missions.get(Json.i(posted(r), "QuestMasterId"));
			if (m == null) {
				throw new ApiError("NotFound");
			}
			counts(u.missions, Json.i(m, "mission_master_id"))[1]++;
			u.ticket += Json.i(m, "gacha_ticker");
			return Json.o("Result", "ok", "Prize", prize(u, Json.n(m, "exp", 0), Json.i(m, "money_point"), Json.i(m, "gold_point"),
					new ArrayList<Integer>()));
		}
		case "/dungeon103000quest/progress":
			return Json.o("Progress", progressJson(u), "User", userJson(u, true));
		case "/dungeon103000quest/entertoquest":
			return enterDungeon(r, u);
		case "/dungeon103000quest/questresult":
			return dungeonResult(r, u);
		case "/card/cardlist":
		case "/card/cardlistevobase":
		case "/card/cardrecyclelist":
			return cardList(r, u);
		case "/card/cardbooklist":
			return bookList(u, (int) r.n("p", 1));
		case "/card": {
			Card c = find(u, r.n("cardId", 0));
			return c == null ? Json.o() : cardJson(c, u);
		}
		case "/card/sell":
		case "/card/recycletomedal":
			for (String id : r.all("c")) {
				Card c = find(u, parse(id));
				if (c != null) {
					if (r.path.endsWith("sell")) {
						u.money += Json.i(cards.get(c.master), "price");
					} else {
						u.gold += Json.i(cards.get(c.master), "recycle_medal_gain_base");
					}
					remove(u, c);
				}
			}
			return Json.o();
		case "/cardtraning/traning": {
			Card base = find(u, r.n("b", 0));
			if (base != null) {
				// The client's charge (CardTraning2.getCardTraningCost): the base's rank x 100 for each material.
				int cost = base.rank * 100 * r.all("m").size();
				if (u.money < cost) {
					throw new ApiError("ShortOfMoney");
				}
				u.money -= cost;
				for (String id : r.all("m")) {
					Card m = find(u, parse(id));
					if (m != null && m != base) {
						Map<String, Object> mm = cards.get(m.master);
						// The client's preview: x1.5 for the base's element, times the material's exp-up rate.
						double rate = Json.n(mm, "element", 0) == Json.n(cards.get(base.master), "element", -1) ? 1.5 : 1;
						for (Object o : Json.l(cardData.get("expUp"))) {
							if (Json.n(Json.m(o), "MaterialCardMasterId", 0) == m.master) {
								rate = rate * ((Number) Json.m(o).get("rate")).doubleValue();
							}
						}
						base.exp += (long) ((Json.n(mm, "material_exp_base", 0) + m.exp * Json.n(mm, "material_exp_rate", 0) / 100.0) * rate);
						remove(u, m);
					}
				}
				int max = Json.i(cards.get(base.master), "max_rank");
				base.exp = Math.min(base.exp, cardExpAt(max));
				while (base.rank < max && base.exp >= cardExpAt(base.rank + 1)) {
					base.rank++;
				}
			}
			return Json.o();
		}
		case "/cardevolution/conditions":
			return conditions(u, find(u, r.n("b", 0)));
		case "/cardevolution/evolution":
			evolve(u, find(u, r.n("b", 0)), r.all("m"));
			return Json.o();
		case "/deck/index": {
			List<Object> list = new ArrayList<Object>();
			for (int d = 0; d < u.decks.length; d++) {
				list.add(Json.o("Cards", deckCards(u, d)));
			}
			return Json.o("Decks", list);
		}
		case "/deck/setdeck":
			return setDeck(r, u);
		case "/gacha/run":
			return gachaRun(r, u);
		case "/present":
			return Json.o("Presents", openPresents(u));
		case "/present/receive": {
			List<Object> ok = new ArrayList<Object>(), failed = new ArrayList<Object>();
			for (String id : r.all("presentIds")) {
				for (Map<String, Object> p : openPresents(u)) {
					if (Json.n(p, "present_id", 0) == parse(id)) {
						if (grant(u, Json.i(p, "item_type"), Json.i(p, "item_id"), Json.i(p, "num"))) {
							p.put("status", 1);
							p.put("ReceiveDate", now());
							ok.add(parse(id));
						} else {
							failed.add(Json.s(p, "Name", ""));
						}
					}
				}
			}
			return Json.o("Presents", openPresents(u), "Result", ok, "Failed", failed);
		}
		case "/friend/userbyid": {
			U other = users.get(r.n("userId", 0));
			List<Object> list = new ArrayList<Object>();
			if (other != null && other != u) {
				list.add(friendJson(u, other));
			}
			return Json.o("Count", list.size(), "Info", list, "Total", u.friends.size());
		}
		case "/friend/recommendedlist":
		case "/friend/friendrequestlist":
		case "/friend/friendlist":
		case "/friend/friendlistall":
			return friendList(r, u);
		case "/friend/accept": {
			U other = other(r);
			if (u.requestsIn.contains(other.id)) {
				befriend(u, other);
			}
			return Json.o();
		}
		case "/friend/propose": {
			U other = other(r);
			if (!u.friends.contains(other.id)) {
				if (u.requestsIn.contains(other.id)) {
					befriend(u, other);
				} else {
					checkFriendRoom(u, other);
					other.requestsIn.add(u.id);
				}
			}
			return Json.o();
		}
		case "/friend/reject":
			u.requestsIn.remove(r.n("friendUserId", 0));
			return Json.o();
		case "/friend/cancel": {
			U other = other(r);
			u.friends.remove(other.id);
			other.friends.remove(u.id);
			other.requestsIn.remove(u.id);
			return Json.o();
		}
		case "/invite/entercode": {
			long code = parse(r.p("code"));
			U inviter = null;
			for (U x : users.values()) {
				if (code != 0 && x.inviteCode == code && x != u) {
					inviter = x;
				}
			}
			if (inviter == null) {
				throw new ApiError("InvalidCode");
			}
			if (u.invitedBy != 0) {
				throw new ApiError("AlreadyInvited");
			}
			u.invitedBy = inviter.id;
			inviter.inviteCount++;
			Map<String, Object> invite = Json.m(codes.get("invite"));
			present(u, Json.m(invite.get("present")), Json.s(invite, "message", "招待ボーナス"));
			present(inviter, Json.m(invite.get("present")), Json.s(invite, "message", "招待ボーナス"));
			return Json.o("Result", "ok");
		}
		case "/serial/entercode": {
			String code = r.p("code") == null ? "" : r.p("code").trim();
			for (Object o : Json.l(codes.get("serial"))) {
				Map<String, Object> s = Json.m(o);
				if (code.equalsIgnoreCase(Json.s(s, "code", null))) {
					if (!u.usedSerials.add(code.toUpperCase())) {
						throw new ApiError("OtherReceived");
					}
					present(u, Json.m(s.get("present")), Json.s(s, "message", "シリアルコード"));
					return Json.o("Result", "ok");
				}
			}
			throw new ApiError("InvalidCode");
		}
		case "/payment/check": {
			String payload = "stub-" + u.id + "-" + r.p("pid") + "-" + nextRunId++;
			payloads.put(payload, u.id);
			return Json.o("v", payload);
		}
		case "/payment/ordera":
			return order(u, r.p("d"), r.p("sig"));
		case "/dynamic/callback":
			return Json.o();
		case "/actionlog":
			for (Object o : Json.l(Json.m(Json.parse(r.body)).get("logs"))) {
				Map<String, Object> log = Json.copy(Json.m(o));
				log.put("user_id", u.id);
				actionLogs.add(log);
			}
			return Json.o();
		default:
			return null;
		}
	}

	/**
	 * A paid store purchase (the store's purchase JSON and its signature): its medals are added once per
	 * order, and the answer "ok" (none of retry, completed, error, abort) has the client consume the
	 * purchase. A repeated order is consumed without adding medals again; a purchase whose signature,
	 * product or payload does not check out is refused with "abort".
	 */
	private Object order(U u, String data, String signature) {
		Map<String, Object> purchase = Json.m(Json.parse(data));
		String orderId = Json.s(purchase, "orderId", "");
		if (orders.contains(orderId)) {
			return Json.o("v", "ok");
		}
		Map<String, Object> item = null;
		for (Object o : Json.l(shop.get("payments"))) {
			if (Json.s(Json.m(o), "pid", "").equals(Json.s(purchase, "productId", null))) {
				item = Json.m(o);
			}
		}
		Long payer = payloads.get(Json.s(purchase, "developerPayload", ""));
		if (item == null || payer == null || payer != u.id || Json.n(purchase, "purchaseState", 1) != 0
				|| !storeSignature(data).equals(signature)) {
			return Json.o("v", "abort");
		}
		payloads.remove(Json.s(purchase, "developerPayload", ""));
		orders.add(orderId);
		u.gold += Json.i(item, "medals");
		u.paidTotal += Json.i(item, "price");
		return Json.o("v", "ok");
	}

	/** The billing stand-in's signature of a purchase (stubs/java/com/android/vending/billing/BillingService). */
	private static String storeSignature(String data) {
		try {
			return java.util.Base64.getEncoder().encodeToString(
					java.security.MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- login and devices

	private U user(Req r) {
		Long id = r.session == null ? null : sessions.get(r.session);
		U u = id == null ? null : users.get(id);
		if (u == null) {
			throw new ApiError("LoginRequired");
		}
		return u;
	}

	private Object challenge(Req r) {
		Device d = devices.get(r.n("deviceId", 0));
		if (d == null) {
			throw new ApiError("Device Not registered. RegisterDevice first.");
		}
		d.challenge = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		return Json.o("Value", d.challenge);
	}

	private Object loginExec(Req r) {
		Device d = devices.get(r.n("deviceId", 0));
		if (d == null) {
			throw new ApiError("Device Not registered. RegisterDevice first.");
		}
		if (r.n("v", 0) < Json.n(init, "requiredClientVersion", 0)) {
			throw new ApiError("RequireVersionUp");
		}
		String challenge = d.challenge;
		d.challenge = null;
		if (challenge == null || !hmacSha1(d.auth, challenge).equals(r.p("hash"))) {
			throw new ApiError("Invalid auth.");
		}
		U u = users.get(d.user);
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, u.id);
		u.lastLogin = now();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (loginBonus && !today.equals(u.bonusDate)) {
			u.bonusDate = today;
			u.bonusPending = true;
		}
		return Json.o("SessionKey", key, "User", userJson(u, true));
	}

	private Object register(Req r) {
		if (empty(r.p("encedId"))) {
			throw new ApiError("encedUid");
		}
		if (empty(r.p("authCode"))) {
			throw new ApiError("authCode");
		}
		Map<String, Object> m = Json.copy(Json.m(settings.get("newUser")));
		m.put("user_id", nextUserId++);
		m.put("name", r.p("userName") == null ? "" : r.p("userName"));
		m.put("tutorial", true);
		m.put("inviteCode", 100000 + random.nextInt(900000));
		int c = (int) r.n("c", 0);
		if (cards.containsKey(c)) {
			m.put("cards", Json.a(Json.a(c, 1)));
			m.put("decks", Json.a(Json.a(1)));
		}
		U u = addUser(m);
		Device d = new Device();
		d.id = nextDeviceId++;
		d.auth = r.p("authCode");
		d.enced = r.p("encedId");
		d.user = u.id;
		devices.put(d.id, d);
		return Json.o("DeviceId", d.id);
	}

	/** The transfer code is "&lt;deviceId&gt;-&lt;first 8 chars of the auth code&gt;", upper-cased. */
	private Object bind(Req r) {
		if (empty(r.p("newEncedId"))) {
			throw new ApiError("encedUid");
		}
		if (empty(r.p("newAuthCode"))) {
			throw new ApiError("authCode");
		}
		String secret = r.p("secret") == null ? "" : r.p("secret").trim().toUpperCase();
		int dash = secret.indexOf('-');
		Device d = dash <= 0 ? null : devices.get(parse(secret.substring(0, dash)));
		if (d == null || !secret.equals((d.id + "-" + d.auth.substring(0, Math.min(8, d.auth.length()))).toUpperCase())) {
			throw new ApiError("InvalidSecret");
		}
		if (r.p("newEncedId").equals(d.enced) && r.p("newAuthCode").equals(d.auth)) {
			throw new ApiError("Already registered.");
		}
		d.enced = r.p("newEncedId");
		d.auth = r.p("newAuthCode");
		return Json.o("DeviceId", d.id);
	}

	static String hmacSha1(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- users

	private U addUser(Map<String, Object> m) {
		U u = new U();
		u.id = Json.n(m, "user_id", nextUserId++);
		u.name = Json.s(m, "name", "");
		u.exp = Json.n(m, "exp", 0);
		u.gold = Json.i(m, "gold");
		u.money = Json.i(m, "money");
		u.ticket = Json.i(m, "ticket");
		u.fp = Json.i(m, "friendPoint");
		u.cardLimit = (int) Json.n(m, "cardLimit", 50);
		u.maxOpenQuest = Json.i(m, "maxOpenQuest");
		u.inviteCode = Json.n(m, "inviteCode", 0);
		u.tutorial = Boolean.TRUE.equals(m.get("tutorial"));
		u.lastLogin = now() - Json.n(m, "lastLoginAgo", 0);
		u.st = (int) Json.n(m, "st", maxSt(u));
		u.stTime = now();
		for (Object o : Json.l(m.get("cards"))) {
			List<Object> e = Json.l(o);
			Card c = addCard(u, ((Number) e.get(0)).intValue());
			c.isNew = false;
			c.rank = e.size() > 1 ? ((Number) e.get(1)).intValue() : 1;
			c.exp = cardExpAt(c.rank);
		}
		List<Object> decks = Json.l(m.get("decks"));
		for (int d = 0; d < decks.size() && d < u.decks.length; d++) {
			List<Object> slots = Json.l(decks.get(d));
			for (int s = 0; s < slots.size() && s < 8; s++) {
				int index = ((Number) slots.get(s)).intValue();
				u.decks[d][s] = index > 0 && index <= u.cards.size() ? u.cards.get(index - 1).id : 0;
			}
		}
		for (Map.Entry<String, Object> e : Json.m(m.get("quests")).entrySet()) {
			List<Object> c = Json.l(e.getValue());
			u.quests.put(Integer.valueOf(e.getKey()), new int[] { ((Number) c.get(0)).intValue(), ((Number) c.get(1)).intValue() });
		}
		for (Object o : Json.l(m.get("friends"))) {
			u.friends.add(((Number) o).longValue());
		}
		for (Object o : Json.l(m.get("requestsIn"))) {
			u.requestsIn.add(((Number) o).longValue());
		}
		for (Map.Entry<String, Object> e : Json.m(m.get("news")).entrySet()) {
			u.news.put(e.getKey(), ((Number) e.getValue()).intValue());
		}
		for (Object o : Json.l(m.get("achieved"))) {
			u.achieved.add(((Number) o).intValue());
		}
		users.put(u.id, u);
		for (Object o : Json.l(m.get("presents"))) {
			Map<String, Object> p = Json.m(o);
			present(u, p, Json.s(p, "message", ""));
		}
		// Friendship is mutual: a listed friend lists this user too.
		for (Long f : u.friends) {
			if (users.containsKey(f)) {
				users.get(f).friends.add(u.id);
			}
		}
		return u;
	}

	private Map<String, Object> userJson(U u, boolean full) {
		recover(u);
		reward(u);
		Map<String, Object> rank = rankRow(u.exp);
		long rankExp = Json.n(rank, "exp", 0), next = nextRankExp(rank);
		Map<String, Object> status = Json.o("user_id", u.id, "st", u.st, "max_st", maxSt(u), "max_cost", Json.n(rank, "cost", 50),
				"GoldPoint", u.gold, "money_point", u.money, "gacha_ticket", u.ticket, "friend_point", u.fp, "deck_id", u.deckId,
				"last_st_recover_time", u.stTime, "max_open_quest_id", u.maxOpenQuest, "CardLimit", u.cardLimit, "sort_type0",
				u.sortTypes[0], "sort_type1", u.sortTypes[1], "sort_type2", u.sortTypes[2], "sort_type3", u.sortTypes[3],
				"last_base_card_id", u.baseCard, "RankExp", u.exp - rankExp, "RankMaxExp", Math.max(1, next - rankExp), "MaxFriends",
				friendCap(u), "NextRecoverTime",
				u.st >= maxSt(u) ? 0 : Math.max(0, setting("stRecoverSeconds", 600) - (now() - u.stTime)));
		List<Object> deck = deckCards(u, u.deckId);
		Object leader = null;
		for (Object c : deck) {
			if (leader == null) {
				leader = c;
			}
		}
		if (leader == null && !u.cards.isEmpty()) {
			leader = cardJson(u.cards.get(0), u);
		}
		Map<String, Object> m = Json.o("user_id", u.id, "name", u.name, "rank", Json.n(rank, "rank", 1), "CardCount", u.cards.size(),
				"IsTutorial", u.tutorial, "Flag", false, "invite_code", u.inviteCode, "invited_by", u.invitedBy, "InviteCount",
				u.inviteCount, "MaxInviteCount", setting("maxInviteCount", 5), "LastLoginUnixtime", u.lastLogin, "UserStatus", status,
				"Leader", leader);
		if (!full) {
			m.putAll(Json.o("Deck", Json.a(leader), "ActiveStage", Json.a(), "ClearInfo", Json.a(), "UserNews", Json.a(), "NewStage",
					Json.a(), "ClearStage", Json.a()));
			return m;
		}
		List<Object> active = new ArrayList<Object>(), cleared = new ArrayList<Object>(), clearInfo = new ArrayList<Object>();
		for (Map<String, Object> s : stages.values()) {
			if (!Boolean.TRUE.equals(s.get("hidden"))) {
				active.add(except(s, "hidden"));
			}
			boolean all = true;
			for (Map<String, Object> q : quests.values()) {
				all &= Json.n(q, "stage_master_id", 0) != Json.n(s, "stage_master_id", -1) || counts(u.quests, Json.i(q, "quest_master_id"))[1] > 0;
			}
			if (all) {
				cleared.add(s.get("stage_master_id"));
			}
		}
		for (Map<String, Object> a : areas.values()) {
			int n = 0;
			for (Map<String, Object> q : questsOf(Json.i(a, "area_master_id"))) {
				n += counts(u.quests, Json.i(q, "quest_master_id"))[1] > 0 ? 1 : 0;
			}
			clearInfo.add(Json.o("area_id", a.get("area_master_id"), "clear_count", n, "card_count", 0));
		}
		List<Object> news = new ArrayList<Object>(), recent = new ArrayList<Object>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>(u.news);
		counts.put("present", openPresents(u).size());
		counts.put("friendRequest", u.requestsIn.size());
		counts.put("mission", missions.size());
		counts.put("ticket_gacha", u.ticket);
		int open = 0;
		for (Raid b : raids.values()) {
			open += b.status == 0 && b.limit > now() ? 1 : 0;
		}
		counts.put("raid", open);
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			if (e.getValue() > 0 || u.news.containsKey(e.getKey())) {
				news.add(Json.o("user_news_id", e.getKey(), "count", e.getValue()));
			}
		}
		for (Object o : notices) {
			if (!u.readInfo.contains(Json.i(Json.m(o), "InformationMasterId"))) {
				recent.add(o);
			}
		}
		Object lb = null;
		if (u.bonusPending && !bonus.isEmpty()) {
			List<Object> names = new ArrayList<Object>(), tex = new ArrayList<Object>(), thumbs = new ArrayList<Object>();
			for (Object o : bonus) {
				names.add(Json.m(o).get("name"));
				tex.add(Json.m(o).get("texture"));
				thumbs.add(Json.m(o).get("thumbnail"));
			}
			lb = Json.o("names", names, "textures", tex, "thumbnails", thumbs, "nextBonus", u.bonusDay % bonus.size());
		}
		m.putAll(Json.o("Deck", deck, "ActiveStage", active, "NewStage", Json.a(), "ClearStage", cleared, "ClearInfo", clearInfo,
				"Tickers", tickers, "UserNews", news, "RecentInfoList", recent, "LoginBonus", lb));
		return m;
	}

	private Map<String, Object> rankRow(long exp) {
		Map<String, Object> row = ranks.isEmpty() ? Json.o("rank", 1) : Json.m(ranks.get(0));
		for (Object o : ranks) {
			if (Json.n(Json.m(o), "exp", 0) <= exp) {
				row = Json.m(o);
			}
		}
		return row;
	}

	private long nextRankExp(Map<String, Object> row) {
		for (Object o : ranks) {
			if (Json.n(Json.m(o), "rank", 0) == Json.n(row, "rank", 0) + 1) {
				return Json.n(Json.m(o), "exp", 0);
			}
		}
		return Json.n(row, "exp", 0) + 1;
	}

	private Map<String, Object> rankMasterJson(Map<String, Object> row) {
		long add = nextRankExp(row) - Json.n(row, "exp", 0);
		return Json.o("rank", row.get("rank"), "exp", row.get("exp"), "st", row.get("st"), "cost", row.get("cost"), "friends",
				row.get("friends"), "add_exp", add, "NextAddExp", add);
	}

	private int maxSt(U u) {
		return (int) Json.n(rankRow(u.exp), "st", 10);
	}

	/** One point of stamina every stRecoverSeconds, up to the maximum. */
	private void recover(U u) {
		long step = setting("stRecoverSeconds", 600), max = maxSt(u);
		if (u.st >= max) {
			u.stTime = now();
			return;
		}
		long n = (now() - u.stTime) / step;
		u.st = (int) Math.min(max, u.st + n);
		u.stTime += n * step;
	}

	private void spend(U u, int st) {
		recover(u);
		if (u.st >= maxSt(u)) {
			u.stTime = now();
		}
		u.st -= st;
	}

	private void pay(U u, int gold) {
		if (u.gold < gold) {
			throw new ApiError("ShortOfStone");
		}
		u.gold -= gold;
	}

	// ---------------------------------------------------------------- cards

	private Card addCard(U u, int master) {
		Card c = new Card();
		c.id = nextCardId++;
		c.master = master;
		c.isNew = true;
		u.cards.add(c);
		u.book.add(master);
		return c;
	}

	private static Card fresh(int master) {
		Card c = new Card();
		c.master = master;
		return c;
	}

	private Card find(U u, long id) {
		for (Card c : u.cards) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private void remove(U u, Card c) {
		u.cards.remove(c);
		if (u.baseCard == c.id) {
			u.baseCard = 0;
		}
		for (long[] deck : u.decks) {
			for (int s = 0; s < deck.length; s++) {
				if (deck[s] == c.id) {
					deck[s] = 0;
				}
			}
		}
	}

	private long cardExpAt(int rank) {
		for (Object o : cardRanks) {
			if (Json.n(Json.m(o), "rank", 0) == rank) {
				return Json.n(Json.m(o), "exp_sum", 0);
			}
		}
		return 0;
	}

	private Map<String, Object> cardJson(Card c, U owner) {
		Map<String, Object> m = cards.get(c.master);
		if (m == null) {
			return null;
		}
		int r = c.rank, max = (int) Json.n(m, "max_rank", 1);
		long base = cardExpAt(r), next = r < max ? cardExpAt(r + 1) : base;
		int has = 0;
		if (owner != null) {
			for (Card x : owner.cards) {
				has += x.master == c.master ? 1 : 0;
			}
		}
		Map<String, Object> ch = chars.get(Json.i(m, "character_master_id"));
		Map<String, Object> sp = specials.get(Json.i(m, "special_skill_master_id"));
		Map<String, Object> fe = fevers.get(Json.i(m, "fever_skill_master_id"));
		int id = c.master;
		return Json.o("CardId", c.id, "CardMasterId", id, "CardName", m.get("card_name"), "CharacterMasterId",
				m.get("character_master_id"), "CharacterName", Json.s(ch, "character_name", ""), "Element", m.get("element"), "Hp",
				Json.n(m, "hp", 100) + (r - 1) * Json.n(m, "hp_up", 0), "Attack", Json.n(m, "attack", 10) + (r - 1) * Json.n(m, "attack_up", 0),
				"Defense", Json.n(m, "defense", 0), "Rarity", m.get("rarity"), "Rank", r, "MaxRank", max, "Exp", c.exp - base, "MaxExp",
				Math.max(1, next - base), "NextExp", Math.max(0, next - c.exp), "TotalExp", c.exp, "Cost", m.get("cost"), "Price",
				Json.n(m, "price", 100), "Goodness", 0, "Friendness", 0, "IsNew", c.isNew, "UserHasCount", has, "Description",
				Json.s(m, "description", ""), "MainTextureName", Json.s(m, "main_texture", "card/" + id + ".png"),
				"ThumbnailTextureName", Json.s(m, "thumbnail", "thumb/" + id + ".png"), "SpecialSkillMasterId", Json.n(sp, "special_skill_master_id", 0),
				"SpecialSkillName", Json.s(sp, "description", ""), "SpecialSkillDetail", Json.s(sp, "detail", ""), "SpecialSkillTurn",
				Json.n(sp, "turn", 0), "FeverSkillMasterId", Json.n(fe, "fever_skill_master_id", 0), "FeverSkillName",
				Json.s(fe, "description", ""), "FeverSkillDetail", Json.s(fe, "detail", ""), "CardMaster", cardMasterJson(id));
	}

	private Map<String, Object> cardMasterJson(int id) {
		Map<String, Object> cached = cardMasterCache.get(id);
		if (cached != null) {
			return cached;
		}
		Map<String, Object> m = cards.get(id);
		Map<String, Object> ch = chars.get(Json.i(m, "character_master_id"));
		Map<String, Object> sp = specials.get(Json.i(m, "special_skill_master_id"));
		Map<String, Object> fe = fevers.get(Json.i(m, "fever_skill_master_id"));
		List<Object> related = new ArrayList<Object>();
		for (Object o : Json.l(ch == null ? null : ch.get("RelatedDeckSkill"))) {
			if (deckSkills.containsKey(((Number) o).intValue())) {
				related.add(deckSkills.get(((Number) o).intValue()));
			}
		}
		String cutin = "cutin/" + Json.n(m, "character_master_id", 0) + ".png";
		Map<String, Object> j = Json.o("card_master_id", id, "card_name", m.get("card_name"), "character_master_id",
				m.get("character_master_id"), "element", m.get("element"), "side", Json.n(m, "side", 0), "rarity", m.get("rarity"), "cost",
				m.get("cost"), "max_rank", m.get("max_rank"), "description", Json.s(m, "description", ""), "skill_master_id",
				Json.n(sp, "special_skill_master_id", 0), "skill_name", Json.s(sp, "description", ""), "skill_turn", Json.n(sp, "turn", 0),
				"fever_skill_master_id", Json.n(fe, "fever_skill_master_id", 0), "fever_skill_name", Json.s(fe, "description", ""),
				"evolve_to", Json.n(m, "evolve_to", 0), "special_skill_cutin", Json.s(m, "special_skill_cutin", cutin), "fever_skill_cutin",
				Json.s(m, "fever_skill_cutin", cutin), "SpecialSkill", sp == null ? null : except(sp, "turn"), "FeverSkill", fe,
				"CharacterMaster", ch == null ? null : Json.o("character_master_id", ch.get("character_master_id"), "character_name",
						ch.get("character_name"), "RelatedDeckSkill", related),
				"SpecialSkillEffect", effects.get(Json.i(m, "special_effect")), "FeverSkillEffect", effects.get(Json.i(m, "fever_effect")),
				"material_exp_base", Json.n(m, "material_exp_base", 0), "material_exp_rate", Json.n(m, "material_exp_rate", 0),
				"recycle_medal_gain_base", Json.n(m, "recycle_medal_gain_base", 0));
		cardMasterCache.put(id, j);
		return j;
	}

	/** The eight slots of a deck, an empty slot as null. */
	private List<Object> deckCards(U u, int deck) {
		List<Object> list = new ArrayList<Object>();
		for (long id : u.decks[Math.floorMod(deck, u.decks.length)]) {
			Card c = find(u, id);
			list.add(c == null ? null : cardJson(c, u));
		}
		return list;
	}

	private int deckCost(U u, int deck) {
		int cost = 0;
		for (long id : u.decks[Math.floorMod(deck, u.decks.length)]) {
			Card c = find(u, id);
			cost += c == null ? 0 : Json.i(cards.get(c.master), "cost");
		}
		return cost;
	}

	private Set<Long> protectedIds(U u) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (long[] deck : u.decks) {
			for (long id : deck) {
				if (id != 0) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** 30 a page, pages from 1; e = element (0 all); s = sort: 0 newest, 1 rarity, 2 attack, 3 hp, 4 cost. */
	private Object cardList(Req r, U u) {
		int e = (int) r.n("e", 0), s = (int) r.n("s", 0), t = (int) r.n("t", -1), p = (int) Math.max(1, r.n("p", 1));
		if (t >= 0 && t < 4 && !r.path.endsWith("evobase")) {
			u.sortTypes[t] = s * 10 + e;
		}
		Set<Long> prot = protectedIds(u);
		List<Card> list = new ArrayList<Card>();
		for (Card c : u.cards) {
			Map<String, Object> m = cards.get(c.master);
			if ((e == 0 || Json.n(m, "element", 0) == e) && (!r.path.endsWith("evobase") || Json.n(m, "evolve_to", 0) != 0)
					&& (!r.path.endsWith("recyclelist") || !prot.contains(c.id))) {
				list.add(c);
			}
		}
		final String key = new String[] { "", "rarity", "attack", "hp", "cost" }[Math.floorMod(s, 5)];
		Collections.sort(list, new Comparator<Card>() {
			@Override
			public int compare(Card a, Card b) {
				long d = key.isEmpty() ? 0 : Json.n(cards.get(b.master), key, 0) - Json.n(cards.get(a.master), key, 0);
				return d != 0 ? Long.signum(d) : Long.compare(b.id, a.id);
			}
		});
		List<Object> info = new ArrayList<Object>();
		for (int k = (p - 1) * 30; k < list.size() && k < p * 30; k++) {
			info.add(cardJson(list.get(k), u));
			list.get(k).isNew = false;
		}
		return Json.o("Count", list.size(), "Info", info, "ProtectedCardIds", new ArrayList<Object>(prot), "GatheredCount", u.book.size());
	}

	private Object bookList(U u, int page) {
		List<Integer> ids = new ArrayList<Integer>(cards.keySet());
		Collections.sort(ids);
		List<Object> info = new ArrayList<Object>();
		for (int k = (Math.max(1, page) - 1) * 30; k < ids.size() && k < Math.max(1, page) * 30; k++) {
			info.add(u.book.contains(ids.get(k)) ? cardJson(fresh(ids.get(k)), u) : null);
		}
		return Json.o("Count", ids.size(), "Info", info, "ProtectedCardIds", Json.a(), "GatheredCount", u.book.size());
	}

	private Object conditions(U u, Card base) {
		Map<String, Object> cond = base == null ? null : Json.m(evolution.get("" + base.master));
		int to = base == null ? 0 : Json.i(cards.get(base.master), "evolve_to");
		if (base == null || to == 0 || !cards.containsKey(to)) {
			return Json.o("Cost", 0, "CardEvolutionPatternInfo", Json.a(), "CardEvolutionResultInfo", null);
		}
		List<Object> patterns = new ArrayList<Object>();
		Set<Card> taken = new HashSet<Card>();
		for (Object o : Json.l(cond.get("materials"))) {
			int need = ((Number) o).intValue();
			Card have = null;
			for (Card c : u.cards) {
				if (have == null && c.master == need && c != base && !taken.contains(c)) {
					have = c;
				}
			}
			taken.add(have);
			patterns.add(Json.o("MaterialInfo", have == null ? null : cardJson(have, u), "EvolutionCardMaster", cardJson(fresh(need), null)));
		}
		return Json.o("Cost", Json.n(cond, "cost", 0), "CardEvolutionPatternInfo", patterns, "CardEvolutionResultInfo", cardJson(fresh(to), u));
	}

	/** The base card becomes its evolve_to card at rank 1; materials and the money cost are taken. */
	private void evolve(U u, Card base, List<String> materials) {
		if (base == null || Json.i(cards.get(base.master), "evolve_to") == 0) {
			return;
		}
		int cost = (int) Json.n(Json.m(evolution.get("" + base.master)), "cost", 0);
		if (u.money < cost) {
			throw new ApiError("ShortOfMoney");
		}
		u.money -= cost;
		for (String id : materials) {
			Card m = find(u, parse(id));
			if (m != null && m != base) {
				remove(u, m);
			}
		}
		base.master = Json.i(cards.get(base.master), "evolve_to");
		base.rank = 1;
		base.exp = 0;
		base.isNew = true;
		u.book.add(base.master);
	}

	/** For every card master: the highest rarity its evolve_to chain reaches. */
	private List<Object> evolutionMap() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> m : cards.values()) {
			long max = Json.n(m, "rarity", 1);
			Map<String, Object> c = m;
			for (int k = 0; k < 20 && Json.n(c, "evolve_to", 0) != 0 && cards.containsKey(Json.i(c, "evolve_to")); k++) {
				c = cards.get(Json.i(c, "evolve_to"));
				max = Math.max(max, Json.n(c, "rarity", 1));
			}
			list.add(Json.o("Id", m.get("card_master_id"), "Max", max));
		}
		return list;
	}

	private Object setDeck(Req r, U u) {
		int deck = Math.floorMod((int) r.n("deckId", 0), u.decks.length);
		long[] slots = new long[8];
		int cost = 0;
		for (int s = 0; s < 8; s++) {
			Card c = find(u, r.n("c" + s, 0));
			slots[s] = c == null ? 0 : c.id;
			cost += c == null ? 0 : Json.i(cards.get(c.master), "cost");
		}
		if (slots[0] == 0) {
			throw new ApiError("NoLeader");
		}
		if (cost > Json.n(rankRow(u.exp), "cost", 50)) {
			throw new ApiError("CostOver");
		}
		u.decks[deck] = slots;
		return Json.o();
	}

	private Object gachaRun(Req r, U u) {
		long nonce = r.n("nonce", 0);
		if (nonce != 0 && nonce == u.lastGachaNonce && u.lastGacha != null) {
			return u.lastGacha;
		}
		Map<String, Object> type = Json.m(Json.m(gacha.get("types")).get(r.p("t")));
		List<Object> pool = Json.l(type.get("pool"));
		if (pool.isEmpty()) {
			throw new ApiError("Closed");
		}
		int count = (int) Math.max(1, r.n("c", 1));
		int price = (int) (count == 10 && type.containsKey("price10") ? Json.n(type, "price10", 0) : Json.n(type, "price", 0) * count);
		String currency = Json.s(type, "currency", "gold");
		int have = currency.equals("friend_point") ? u.fp : currency.equals("gacha_ticket") ? u.ticket : currency.equals("gold") ? u.gold : price;
		if (have < price) {
			throw new ApiError("ShortOfStone");
		}
		if (currency.equals("friend_point")) {
			u.fp -= price;
		} else if (currency.equals("gacha_ticket")) {
			u.ticket -= price;
		} else if (currency.equals("gold")) {
			u.gold -= price;
		}
		List<Object> result = new ArrayList<Object>();
		String when = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		for (int k = 0; k < count; k++) {
			Card c = addCard(u, ((Number) pool.get(random.nextInt(pool.size()))).intValue());
			Map<String, Object> j = cardJson(c, u);
			result.add(j);
			recentGacha.add(0, Json.o("CardName", j.get("CardName"), "CharacterName", j.get("CharacterName"), "Rarity", j.get("Rarity"),
					"ThumbnailTextureName", j.get("ThumbnailTextureName"), "Created", when, "UserName", u.name, "Id", c.id));
		}
		while (recentGacha.size() > 10) {
			recentGacha.remove(recentGacha.size() - 1);
		}
		u.lastGachaNonce = nonce;
		u.lastGacha = Json.o("Result", result);
		return u.lastGacha;
	}

	// ---------------------------------------------------------------- presents

	/** Item types: 1 card (item_id = card master id), 2 medals, 3 coins, 4 gacha tickets, 5 friend points. */
	private void present(U u, Map<String, Object> item, String message) {
		int type = (int) Json.n(item, "item_type", 2), id = Json.i(item, "item_id");
		String name, thumb;
		if (type == 1 && cards.containsKey(id)) {
			name = Json.s(cards.get(id), "card_name", "");
			thumb = Json.s(cards.get(id), "thumbnail", "thumb/" + id + ".png");
		} else {
			name = new String[] { "", "", "メダル", "コイン", "ガチャチケット", "フレンドポイント" }[Math.min(5, Math.max(0, type))];
			thumb = "icon/present" + type + ".png";
		}
		u.presents.add(Json.o("user_id", u.id, "present_id", nextPresentId++, "item_type", type, "item_id", id, "num",
				Json.n(item, "num", 1), "message", message, "status", 0, "SendDate", now(), "ReceiveDate", 0, "Expires",
				now() + 30L * 86400, "Thumbnail", thumb, "Name", name));
	}

	private List<Map<String, Object>> openPresents(U u) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : u.presents) {
			if (Json.n(p, "status", 0) == 0) {
				list.add(p);
			}
		}
		return list;
	}

	/** Adds an item; false when a card does not fit into the card box. */
	private boolean grant(U u, int type, int id, int num) {
		switch (type) {
		case 1:
			if (u.cards.size() + num > u.cardLimit || !cards.containsKey(id)) {
				return false;
			}
			for (int k = 0; k < num; k++) {
				addCard(u, id);
			}
			return true;
		case 2:
			u.gold += num;
			return true;
		case 3:
			u.money += num;
			return true;
		case 4:
			u.ticket += num;
			return true;
		default:
			u.fp += num;
			return true;
		}
	}

	// ---------------------------------------------------------------- friends

	private U other(Req r) {
		U other = users.get(r.n("friendUserId", 0));
		if (other == null) {
			throw new ApiError("UserNotFound");
		}
		return other;
	}

	private void checkFriendRoom(U u, U other) {
		if (u.friends.size() >= friendCap(u)) {
			throw new ApiError("MaxFriend");
		}
		if (other.friends.size() >= friendCap(other)) {
			throw new ApiError("MaxFriendOther");
		}
	}

	private long friendCap(U u) {
		return u.friendCap != null ? u.friendCap : Json.n(rankRow(u.exp), "friends", 10);
	}

	private void befriend(U u, U other) {
		checkFriendRoom(u, other);
		u.friends.add(other.id);
		other.friends.add(u.id);
		u.requestsIn.remove(other.id);
		other.requestsIn.remove(u.id);
	}

	/** State: 0 none, 1 asked by this user, 2 asking this user, 3 friends. */
	private Map<String, Object> friendJson(U u, U other) {
		int state = u.friends.contains(other.id) ? 3 : u.requestsIn.contains(other.id) ? 2 : other.requestsIn.contains(u.id) ? 1 : 0;
		return Json.o("User", userJson(other, false), "State", state);
	}

	/** 10 a page unless n is given; FriendListAll is not paged. */
	private Object friendList(Req r, U u) {
		List<Object> all = new ArrayList<Object>();
		for (U other : users.values()) {
			if (other == u) {
				continue;
			}
			Map<String, Object> f = friendJson(u, other);
			int state = Json.i(f, "State");
			boolean take = r.path.endsWith("recommendedlist") ? state != 3 : r.path.endsWith("friendrequestlist") ? state == 2 : state == 3;
			if (take) {
				all.add(f);
			}
		}
		List<Object> page = all;
		if (!r.path.endsWith("friendlistall")) {
			int size = (int) Math.max(1, r.n("n", 10)), p = (int) Math.max(1, r.n("p", 1));
			page = new ArrayList<Object>(all.subList(Math.min(all.size(), (p - 1) * size), Math.min(all.size(), p * size)));
		}
		return Json.o("Count", all.size(), "Info", page, "Total", u.friends.size());
	}

	private List<Object> helpers(U u) {
		List<Object> list = new ArrayList<Object>();
		for (U other : users.values()) {
			if (other != u && !other.cards.isEmpty()) {
				boolean friend = u.friends.contains(other.id);
				Map<String, Object> j = userJson(other, false);
				list.add(Json.o("user_id", other.id, "name", other.name, "rank", j.get("rank"), "Leader", j.get("Leader"), "isFriend", friend,
						"FriendPoint", friend ? 10 : 5));
			}
		}
		return list;
	}

	private void helperPoints(U u, long helperId) {
		U h = users.get(helperId);
		if (h != null && h != u) {
			u.fp += u.friends.contains(h.id) ? 10 : 5;
		}
	}

	// ---------------------------------------------------------------- quests

	private List<Map<String, Object>> questsOf(int area) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : quests.values()) {
			if (Json.n(q, "area_master_id", 0) == area) {
				list.add(q);
			}
		}
		return list;
	}

	private static int[] counts(Map<Integer, int[]> map, int id) {
		int[] c = map.get(id);
		if (c == null) {
			c = new int[2];
			map.put(id, c);
		}
		return c;
	}

	private List<Object> areaList(U u, int stage) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : areas.values()) {
			if (Json.n(a, "stage_master_id", 0) != stage) {
				continue;
			}
			List<Object> qs = new ArrayList<Object>(), mine = new ArrayList<Object>();
			boolean allClear = true, anyTried = false;
			for (Map<String, Object> q : questsOf(Json.i(a, "area_master_id"))) {
				int id = Json.i(q, "quest_master_id");
				qs.add(questMasterJson(q));
				int[] c = u.quests.get(id);
				allClear &= c != null && c[1] > 0;
				if (c != null) {
					anyTried = true;
					mine.add(Json.o("user_id", u.id, "quest_master_id", id, "area_master_id", a.get("area_master_id"), "stage_master_id", stage,
							"challenge_count", c[0], "clear_count", c[1]));
				}
			}
			Map<String, Object> master = Json.copy(a);
			master.put("Quests", qs);
			list.add(Json.o("AreaMaster", master, "UserQuestInfo", mine, "IsNewArea", !anyTried, "IsClearArea", allClear && !qs.isEmpty()));
		}
		return list;
	}

	private Map<String, Object> questMasterJson(Map<String, Object> q) {
		Set<Object> deforms = new LinkedHashSet<Object>(), thumbs = new LinkedHashSet<Object>();
		for (Object l : Json.l(q.get("layers"))) {
			for (Object f : Json.l(Json.m(l).get("foes"))) {
				Map<String, Object> foe = foes.get(((Number) f).intValue());
				deforms.add(Json.n(foe, "deform_id", 0));
				Map<String, Object> card = cards.get(Json.i(foe, "card"));
				if (card != null) {
					thumbs.add(Json.s(card, "thumbnail", "thumb/" + card.get("card_master_id") + ".png"));
				}
			}
		}
		return Json.o("quest_master_id", q.get("quest_master_id"), "quest_name", q.get("quest_name"), "st", Json.n(q, "st", 0), "ColRate",
				q.get("ColRate"), "bg_filename", q.get("bg_filename"), "area_master_id", Json.n(q, "area_master_id", 0), "stage_master_id",
				Json.n(q, "stage_master_id", 0), "free_access", Json.n(q, "free_access", 0), "AllFoeDeformIds", new ArrayList<Object>(deforms),
				"AllThumbnails", new ArrayList<Object>(thumbs));
	}

	private Map<String, Object> foeJson(int id) {
		Map<String, Object> f = foes.get(id);
		if (f == null) {
			return null;
		}
		int card = Json.i(f, "card");
		return Json.o("foe_master_id", id, "skill_master_id", Json.n(f, "skill_master_id", 0), "skill_rate", Json.n(f, "skill_rate", 0),
				"character_master_id", Json.n(f, "character_master_id", 0), "counter_min", Json.n(f, "counter_min", 2), "counter_max",
				Json.n(f, "counter_max", 3), "attack_interval", Json.n(f, "attack_interval", 2), "deform_id", Json.n(f, "deform_id", 0),
				"is_boss", Json.n(f, "is_boss", 0), "IsAllAttack", Boolean.TRUE.equals(f.get("all_attack")), "CardInfo",
				cards.containsKey(card) ? cardJson(fresh(card), null) : null, "CardMasterId", card, "CardName", Json.s(f, "name", ""), "Hp",
				Json.n(f, "hp", 100), "Attack", Json.n(f, "attack", 10), "Defense", Json.n(f, "defense", 0), "Element", Json.n(f, "element", 1),
				"CharacterMasterId", Json.n(f, "character_master_id", 0));
	}

	/** Layer templates are repeated until count layers are made. */
	private List<Object> layersJson(int questId, List<Object> templates, int count) {
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < count && !templates.isEmpty(); k++) {
			Map<String, Object> l = Json.m(templates.get(k % templates.size()));
			List<Object> fs = new ArrayList<Object>();
			for (Object f : Json.l(l.get("foes"))) {
				fs.add(foeJson(((Number) f).intValue()));
			}
			list.add(Json.o("quest_master_id", questId, "layer", k + 1, "card_index", Json.n(l, "card_index", -1), "Foes", fs));
		}
		return list;
	}

	/** The codes Quest compares against: DeckCostOver, then ShortOfSt. */
	private void enterChecks(U u, int deck, int st) {
		if (deckCost(u, deck) > Json.n(rankRow(u.exp), "cost", 50)) {
			throw new ApiError("DeckCostOver");
		}
		recover(u);
		if (u.st < st) {
			throw new ApiError("ShortOfSt");
		}
	}

	private Map<String, Object> newRun(String kind, U u, int master) {
		long id = nextRunId++;
		Map<String, Object> run = Json.o("id", id, "kind", kind, "user", u.id, "master", master);
		runs.put(id, run);
		return run;
	}

	private Map<String, Object> questInfoJson(Map<String, Object> run, U u, Map<String, Object> q, List<Object> layers, int deck) {
		return Json.o("QuestId", run.get("id"), "QuestMasterId", q.get("quest_master_id"), "Result", 0, "StartTime", now(), "EndTime", 0,
				"Point", 0, "ColRate", q.get("ColRate"), "Layers", layers, "QuestMaster", questMasterJson(q), "Deck", deckCards(u, deck),
				"DeckId", deck, "ContinueCount", 0, "IsLastQuest", false, "PrevExp", u.exp);
	}

	private Object enterQuest(Req r, U u) {
		Map<String, Object> q = quests.get((int) r.n("questMasterId", 0));
		if (q == null || (Json.n(q, "quest_master_id", 0) > u.maxOpenQuest && Json.n(q, "free_access", 0) == 0
				&& Json.n(q, "stage_master_id", 0) != Json.n(settings, "tutorialStage", -1))) {
			throw new ApiError("Closed");
		}
		int deck = (int) r.n("deckId", 0), st = (int) Json.n(q, "st", 0);
		enterChecks(u, deck, st);
		spend(u, st);
		counts(u.quests, Json.i(q, "quest_master_id"))[0]++;
		helperPoints(u, r.n("helperId", 0));
		Map<String, Object> run = newRun("quest", u, Json.i(q, "quest_master_id"));
		List<Object> layers = layersJson(Json.i(q, "quest_master_id"), Json.l(q.get("layers")), Json.l(q.get("layers")).size());
		return Json.o("User", userJson(u, true), "QuestInfo", questInfoJson(run, u, q, layers, deck));
	}

	private Map<String, Object> posted(Req r) {
		try {
			return Json.m(Json.m(Json.parse(r.body)).get("Result"));
		} catch (IllegalArgumentException e) {
			throw new ApiError("BadRequest");
		}
	}

	/**
	 * Every posted result is a cleared run: the prize is the quest's exp, coins and medals plus
	 * the drop card of each layer (the foe at the layer's card_index). Clearing a quest opens the
	 * next one in quests.json order.
	 */
	private Object questResult(Req r, U u) {
		Map<String, Object> p = posted(r);
		Map<String, Object> run = runs.remove(Json.n(p, "QuestId", 0));
		int id = run != null ? Json.i(run, "master") : Json.i(p, "QuestMasterId");
		Map<String, Object> q = quests.get(id);
		if (q == null) {
			throw new ApiError("NotFound");
		}
		counts(u.quests, id)[1]++;
		List<Integer> ids = new ArrayList<Integer>(quests.keySet());
		int at = ids.indexOf(id);
		long tutorial = Json.n(settings, "tutorialStage", -1);
		// The tutorial's quest ends the tutorial.
		u.tutorial = u.tutorial && Json.n(q, "stage_master_id", 0) != tutorial;
		if (Json.n(q, "stage_master_id", 0) != tutorial && at + 1 < ids.size() && Json.n(quests.get(ids.get(at + 1)), "stage_master_id", 0) != tutorial) {
			u.maxOpenQuest = Math.max(u.maxOpenQuest, ids.get(at + 1));
		}
		Map<String, Object> prize = Json.m(q.get("prize"));
		return Json.o("Result", "ok", "Prize", prize(u, Json.n(prize, "exp", 0), Json.i(prize, "money"), Json.i(prize, "stone"), drops(q.get("layers"))));
	}

	private List<Integer> drops(Object layers) {
		List<Integer> list = new ArrayList<Integer>();
		for (Object o : Json.l(layers)) {
			Map<String, Object> l = Json.m(o);
			List<Object> fs = Json.l(l.get("foes"));
			int k = (int) Json.n(l, "card_index", -1);
			if (k >= 0 && k < fs.size()) {
				int card = Json.i(foes.get(((Number) fs.get(k)).intValue()), "card");
				if (cards.containsKey(card)) {
					list.add(card);
				}
			}
		}
		return list;
	}

	private Map<String, Object> prize(U u, long exp, int money, int stone, List<Integer> drops) {
		long prev = u.exp;
		Map<String, Object> before = rankRow(prev);
		u.exp += exp;
		u.money += money;
		u.gold += stone;
		List<Object> got = new ArrayList<Object>(), rows = new ArrayList<Object>();
		for (int m : drops) {
			got.add(cardJson(addCard(u, m), u));
		}
		long to = Json.n(rankRow(u.exp), "rank", 1);
		for (Object o : ranks) {
			long rank = Json.n(Json.m(o), "rank", 0);
			if (rank >= Json.n(before, "rank", 1) && rank <= to) {
				rows.add(rankMasterJson(Json.m(o)));
			}
		}
		if (rows.isEmpty()) {
			rows.add(rankMasterJson(before));
		}
		return Json.o("Exp", exp, "Money", money, "Cards", got, "Stone", stone, "PrevExp", prev, "PostExp", u.exp, "RankMasters", rows,
				"RaidBoss", null);
	}

	private Map<String, Object> missionJson(Map<String, Object> m) {
		Map<String, Object> ch = chars.get(Json.i(m, "character_master_id"));
		return Json.o("mission_master_id", m.get("mission_master_id"), "character_master_id", m.get("character_master_id"), "mission_name",
				m.get("mission_name"), "req_num", Json.n(m, "req_num", 0), "st", Json.n(m, "st", 0), "gold_point", Json.n(m, "gold_point", 0),
				"money_point", Json.n(m, "money_point", 0), "gacha_ticker", Json.n(m, "gacha_ticker", 0), "DeformId", Json.n(m, "DeformId", 0),
				"CharacterName", Json.s(ch, "character_name", ""), "NaviFilename", m.get("NaviFilename"), "Foe", foeJson(Json.i(m, "foe")),
				"bg_filename", m.get("bg_filename"), "cutin_filename", m.get("cutin_filename"));
	}

	private Map<String, Object> raidJson(Raid b) {
		Map<String, Object> boss = bosses.get(b.boss);
		Map<String, Object> master = Json.o("raid_boss_master_id", b.boss, "raid_event_master_id", Json.n(boss, "raid_event_master_id", 0),
				"rank", Json.n(boss, "rank", 1), "time_limit", Json.n(boss, "time_limit", 0), "st", Json.n(boss, "st", 0), "name",
				Json.s(boss, "name", ""), "filename", Json.s(boss, "filename", ""), "thumbnail", Json.s(boss, "thumbnail", ""), "bg",
				Json.s(boss, "bg", ""), "FoeMaster", foeJson(Json.i(boss, "foe")));
		return Json.o("raid_battle_id", b.id, "raid_boss_master_id", b.boss, "hp", b.hp, "time_limit_unixtime", b.limit, "owner_user_id",
				b.owner, "mvp_damage", b.mvpDamage, "AttackUserIdList", b.attackers, "status", b.status, "RaidBossMaster", master);
	}

	private Object enterRaid(Req r, U u) {
		Raid b = raids.get(r.n("i", 0));
		if (b == null || !bosses.containsKey(b.boss)) {
			throw new ApiError("RaidNotFound");
		}
		if (b.status != 0 || b.limit <= now()) {
			throw new ApiError("TimeUp");
		}
		if (!b.attackers.contains(u.id) && b.attackers.size() >= setting("raidMaxAttackers", 10)) {
			throw new ApiError("Full");
		}
		int st = (int) Json.n(bosses.get(b.boss), "st", 0);
		enterChecks(u, (int) r.n("deckId", 0), st);
		spend(u, st);
		helperPoints(u, r.n("helperId", 0));
		if (!b.attackers.contains(u.id)) {
			b.attackers.add(u.id);
		}
		Map<String, Object> run = newRun("raid", u, b.boss);
		run.put("battle", b.id);
		return Json.o("RaidBattle", raidJson(b), "RaidHistoryId", run.get("id"));
	}

	/** The boss keeps the posted endHp (never rising); at 0 the battle is over. */
	private Object raidResult(Req r, U u) {
		Map<String, Object> p = posted(r);
		Map<String, Object> run = runs.remove(Json.n(p, "QuestId", 0));
		Raid b = run == null ? null : raids.get(Json.n(run, "battle", 0));
		if (b == null) {
			throw new ApiError("RaidNotFound");
		}
		if (p.containsKey("endHp")) {
			long left = Math.max(0, Json.n(p, "endHp", b.hp));
			b.mvpDamage = Math.max(b.mvpDamage, b.hp - Math.min(b.hp, left));
			b.hp = Math.min(b.hp, left);
		}
		if (b.hp <= 0) {
			b.status = 1;
		}
		Map<String, Object> prize = Json.m(bosses.get(b.boss).get("prize"));
		Map<String, Object> res = prize(u, Json.n(prize, "exp", 0), Json.i(prize, "money"), Json.i(prize, "stone"), new ArrayList<Integer>());
		res.put("RaidBoss", raidJson(b));
		return Json.o("Result", "ok", "Prize", res);
	}

	/**
	 * The "raid" groups of the raid pages: the boss, its HP and the prize of the raid battle the
	 * page's parameter names, or of the first raid battle.
	 */
	private List<Object> raidStatus(String p) {
		Raid b = raids.get(p != null && p.matches("\\d+") ? Long.parseLong(p) : -1L);
		if (b == null && !raids.isEmpty()) {
			b = raids.values().iterator().next();
		}
		List<Object> list = new ArrayList<Object>();
		if (b != null) {
			Map<String, Object> boss = bosses.get(b.boss), prize = Json.m(boss.get("prize"));
			String[][] texts = { { "raid_boss", Json.s(boss, "name", "") },
					{ "raid_hp", "HP " + b.hp + "/" + Json.n(foes.get(Json.i(boss, "foe")), "hp", 0) + (b.status != 0 ? " 討伐済み" : "") },
					{ "raid_prize", "報酬 ゴールド" + Json.n(prize, "money", 0) + " 経験値" + Json.n(prize, "exp", 0) + " メダル" + Json.n(prize, "stone", 0) } };
			for (String[] t : texts) {
				list.add(Json.o("LayoutPath", t[0], "Active", true, "Enable", true, "Text", t[1], "Number", 0, "ScaleX", 1.0, "ScaleY", 1.0,
						"ListObject", new ArrayList<Object>(), "Data", ""));
			}
		}
		return list;
	}

	private Map<String, Object> progressJson(U u) {
		return Json.o("QuestMasterId", Json.n(Json.m(dungeon.get("quest")), "quest_master_id", 103000), "user_id", u.id, "floor",
				u.dungeonFloor, "score", u.dungeonScore, "round", u.dungeonRound);
	}

	/** Each entry covers ten floors made from the dungeon's layer templates. */
	private Object enterDungeon(Req r, U u) {
		Map<String, Object> q = Json.copy(Json.m(dungeon.get("quest")));
		q.put("layers", dungeon.get("layers"));
		int deck = (int) r.n("deckId", 0), st = (int) Json.n(q, "st", 0);
		enterChecks(u, deck, st);
		spend(u, st);
		helperPoints(u, r.n("helperId", 0));
		long floor = Math.max(1, r.n("floor", u.dungeonFloor));
		Map<String, Object> run = newRun("dungeon", u, Json.i(q, "quest_master_id"));
		run.put("floor", floor);
		Map<String, Object> info = questInfoJson(run, u, q, layersJson(Json.i(q, "quest_master_id"), Json.l(dungeon.get("layers")), 10), deck);
		info.put("floor", floor);
		info.put("score", u.dungeonScore);
		return Json.o("User", userJson(u, true), "QuestInfo", info);
	}

	private Object dungeonResult(Req r, U u) {
		Map<String, Object> p = posted(r);
		Map<String, Object> run = runs.remove(Json.n(p, "QuestId", 0));
		long floor = run != null ? Json.n(run, "floor", u.dungeonFloor) : Json.n(p, "floor", u.dungeonFloor);
		u.dungeonFloor = Math.max(u.dungeonFloor, floor + 10);
		if (u.dungeonFloor > Json.n(dungeon, "lastFloor", 103000)) {
			u.dungeonFloor = 1;
			u.dungeonRound++;
		}
		u.dungeonScore = Math.max(u.dungeonScore, Json.n(p, "score", 0));
		List<Object> received = Json.l(dungeon.get("received"));
		for (Object o : received) {
			Map<String, Object> item = Json.m(o);
			present(u, Json.o("item_type", item.get("item_type"), "item_id", item.get("item_id"), "num", item.get("item_num")),
					Json.s(item, "message", ""));
		}
		Map<String, Object> prize = Json.m(dungeon.get("prize"));
		return Json.o("Result", "ok", "Prize", prize(u, Json.n(prize, "exp", 0), Json.i(prize, "money"), Json.i(prize, "stone"),
				drops(dungeon.get("layers"))), "Received", received, "Progress", progressJson(u));
	}

	// ---------------------------------------------------------------- achievements

	/** Category 1 counts the rank, category 4 the card book; others are listed per user in users.json. */
	private boolean achieved(U u, Map<String, Object> a) {
		long param = Json.n(a, "cond_param", 0);
		switch ((int) Json.n(a, "cond_category", 0)) {
		case 1:
			return Json.n(rankRow(u.exp), "rank", 1) >= param;
		case 4:
			return u.book.size() >= param;
		default:
			return u.achieved.contains(Json.i(a, "id"));
		}
	}

	/**
	 * Gives the reward of each title the user has reached (its present, which the title's dialog announces
	 * from its message) once; a read of the user brings the rewards up to date, as one brings the stamina.
	 */
	private void reward(U u) {
		for (Object o : achievements) {
			Map<String, Object> a = Json.m(o), p = Json.m(a.get("present"));
			if (achieved(u, a) && u.rewarded.add(Json.i(a, "id"))) {
				grant(u, Json.i(p, "item_type"), Json.i(p, "item_id"), Json.i(p, "num"));
			}
		}
	}

	private static Map<String, Object> titleJson(Map<String, Object> a) {
		return Json.o("cond_category", a.get("cond_category"), "achievement_title", a.get("achievement_title"), "message", a.get("message"),
				"cond_description", a.get("cond_description"), "cond_param", a.get("cond_param"));
	}

	// ---------------------------------------------------------------- helpers

	/** Each data file is an object whose "_about" key says what it holds; a list sits under "list". */
	private Object load(String name) {
		File f = new File(dataDir, name + ".json");
		try {
			Map<String, Object> m = Json.m(Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
			m.remove("_about");
			return m.containsKey("list") ? m.get("list") : m;
		} catch (IOException e) {
			System.err.println("stub: no data file " + f);
			return null;
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(f + ": " + e.getMessage(), e);
		}
	}

	private static Map<Integer, Map<String, Object>> idMap() {
		return new LinkedHashMap<Integer, Map<String, Object>>();
	}

	private static void index(Map<Integer, Map<String, Object>> into, List<Object> list, String key) {
		for (Object o : list) {
			into.put(Json.i(Json.m(o), key), Json.m(o));
		}
	}

	private static Map<String, Object> except(Map<String, Object> m, String key) {
		Map<String, Object> c = Json.copy(m);
		c.remove(key);
		return c;
	}

	private int setting(String key, int def) {
		return (int) Json.n(settings, key, def);
	}

	private static List<String> strings(List<Object> list) {
		List<String> out = new ArrayList<String>();
		for (Iterator<Object> it = list.iterator(); it.hasNext();) {
			out.add(String.valueOf(it.next()));
		}
		return out;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static long parse(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
