/*
 * Drives the friend pages through taps on the launched game and checks each outcome in the
 * server's world, which both tests read and change. The first test removes a listed friend,
 * requests them back from the search page, and then refuses and accepts their request. The second
 * test searches by id and meets both full-list refusals. Page changes are awaited by path and
 * server changes by polling frames through MenuSteps.Until. Item finds a list row once its scroll
 * group holds it.
 */
package jp.ralvavex.puzzdex.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.ralvavex.puzzdex.page.friendscene.FriendItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The friend list with a friend's detail and removal, friend requests sent, refused and
 * accepted, and the search by id with its refusals (no such id, a full friend list on either side).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends MenuSteps.OnKnownDevice {
	/**
	 * User id of the device the game is launched on: KnownDeviceHost uses device 1.
	 */
	private static final long ME = 1;
	@After
	public void tearDown() {
		// Runs after every test, because the cap on ME set near the end of the second test is not
		// reset by a finally block.
		world.setFriendCap(ME, null);
	}

	@Test
	public void friendIsRemovedAskedRefusedAndAccepted() throws Exception {
		MenuSteps.ToMyPage(host);
		OpenFriendMenu("firendlist", "friend/p5_friend2");

		// A friend's detail, then the removal
		FriendItem first = Item("p5_friend2_scroll", 0);
		// The test needs at least one friend, since Item asserts that a row shows within 15
		// seconds.
		final long friend = first.getFriendInfo().getUser().getUserId();
		assertTrue(world.getFriends(ME).contains(friend));
		MenuSteps.TapInItem(host, first, "bt_friend01");
		host.Run(2000);
		assertEquals(String.valueOf(friend), host.ShownText("userid"));
		host.TapObject("btn_friend_remove");
		host.Run(1500);
		host.TapObject("btn_remove_ok");
		AwaitFriend(ME, friend, false);

		// A request to the former friend from the recommended users (with no friend left, the game
		// leads there itself)
		if (world.getFriends(ME).isEmpty()) {
			AwaitMessage();
			host.TapObject("common_dialog_ok");
		} else {
			host.Run(1500);
			host.TapObject("btn_nav_search");
		}
		assertTrue(host.WaitFor("friend/p5-3_search2", 20000));
		MenuSteps.TapInItem(host, Item("p5-3_search2_scroll", friend), "request01");
		host.Run(1500);
		host.TapObject("btn_request_ok");
		assertTrue(MenuSteps.Until(host, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return world.getFriendRequests(friend).contains(ME);
			}
		}, 10000));

		// The former friend asks back: refused once, then accepted
		world.askFriend(friend, ME);
		host.TapObject("btn_nav_waiting");
		assertTrue(host.WaitFor("friend/p5-2_waiting2", 20000));
		MenuSteps.TapInItem(host, Item("p5-2_waiting2_scroll", friend), "reject01");
		host.Run(1500);
		host.TapObject("btn_requestcancel_ok");
		assertTrue(MenuSteps.Until(host, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !world.getFriendRequests(ME).contains(friend);
			}
		}, 10000));
		assertFalse(world.getFriends(ME).contains(friend));

		world.askFriend(friend, ME);
		// Going to search and back reloads the waiting page, so the second request is listed.
		host.TapObject("btn_nav_search");
		assertTrue(host.WaitFor("friend/p5-3_search2", 20000));
		host.TapObject("btn_nav_waiting");
		assertTrue(host.WaitFor("friend/p5-2_waiting2", 20000));
		MenuSteps.TapInItem(host, Item("p5-2_waiting2_scroll", friend), "approval01");
		host.Run(1500);
		host.TapObject("btn_approval_ok");
		AwaitFriend(ME, friend, true);
		assertTrue(world.getFriends(friend).contains(ME));
	}

	@Test
	public void userIsFoundByIdAndRequestsToFullListsAreRefused() throws Exception {
		MenuSteps.ToMyPage(host);
		OpenFriendMenu("recommend", "friend/p5-3_search2");
		host.TapObject("btn_idsearch");
		assertTrue(host.WaitFor("friend/p5-3-3_idsearch2", 20000));
		host.Run(1000);

		// No such id
		host.Text("99999");
		host.TapObject("btn_idsearch_go");
		AwaitMessage();
		assertEquals("指定の条件に一致するユーザは存在しません", host.ShownText("common_dialog_body"));
		host.TapObject("common_dialog_ok");
		assertTrue(host.WaitFor("friend/p5-3-3_idsearch2", 20000));
		host.Run(1000);

		// A user who is not a friend, found by id
		long other = 0;
		// Keeps the highest of 4, 3 and 2 that is not ME's friend. With 4 and 3 as friends, ids 4
		// and 3 give 0, and id 2 is kept, which ends the loop.
		for (long id = 4; id >= 2 && other == 0; id--) {
			other = world.getFriends(ME).contains(id) ? 0 : id;
		}
		host.Text(String.valueOf(other));
		host.TapObject("btn_idsearch_go");
		assertTrue(host.WaitFor("friend/p5-3-4_idsearchresult2", 20000));
		FriendItem found = Item("p5-3-4_idsearchresult2_scroll", other);
		assertEquals(world.getUser(other).get("name"), host.ShownText("username01"));

		// That user's friend list is full, then mine is
		List<Long> friends = world.getFriends(ME);
		try {
			// Setting the cap to the user's current friend count makes that list full; the finally
			// block lifts the cap even if an assertion fails.
			world.setFriendCap(other, world.getFriends(other).size());
			Request(found);
			assertEquals("相手のフレンド枠いっぱい", host.ShownText("common_dialog_title"));
			host.TapObject("common_dialog_ok");
			host.Run(1500);
		} finally {
			world.setFriendCap(other, null);
		}
		world.setFriendCap(ME, friends.size());
		Request(found);
		assertEquals("フレンド枠", host.ShownText("common_dialog_title"));
		// The refused request leaves ME's friend list as it was.
		assertEquals(friends, world.getFriends(ME));
	}

	/**
	 * True once the friend's presence in the user's list matches listed; the assertion fails after
	 * 10 seconds.
	 */
	private void AwaitFriend(final long user, final long friend, final boolean listed) throws Exception {
		assertTrue(MenuSteps.Until(host, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return world.getFriends(user).contains(friend) == listed;
			}
		}, 10000));
	}

	/**
	 * Both refusals show a message dialog, so a request ends by waiting for it.
	 */
	private void Request(FriendItem item) throws Exception {
		MenuSteps.TapInItem(host, item, "request01");
		host.Run(1500);
		host.TapObject("btn_request_ok");
		AwaitMessage();
	}

	private void AwaitMessage() throws Exception {
		assertTrue(MenuSteps.Until(host, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return MenuSteps.MessageShown();
			}
		}, 10000));
		// Half a second more before the dialog's text is read or its OK is tapped.
		host.Run(500);
	}

	private void OpenFriendMenu(String button, String page) {
		host.TapObject("btn_footer_friend_new");
		host.Run(1500);
		host.TapObject(button);
		assertTrue(host.WaitFor(page, 20000));
		host.Run(2500);
	}

	/**
	 * The list's item for the user (or, for a user id below 1, the first item), once the list shows it.
	 */
	private FriendItem Item(final String list, final long userId) throws Exception {
		// A one-slot array, since the anonymous visitor can only assign through a final reference;
		// the first match found is kept.
		final FriendItem[] item = new FriendItem[1];
		MenuSteps.Until(host, new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The group is null until the page has stored it, so it is polled again on the
				// next frame.
				Object2DGroup group = (Object2DGroup) App.GetState().getStoredObject(list);
				if (group != null) {
					group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
						@Override
						public void Exec(Object2D node) {
							if (item[0] == null && node instanceof FriendItem
									&& (userId < 1 || ((FriendItem) node).getFriendInfo().getUser().getUserId() == userId)) {
								item[0] = (FriendItem) node;
							}
						}
					});
				}
				return item[0] != null;
			}
		}, 15000);
		// Fails the test when no row showed within 15 seconds.
		assertNotNull(item[0]);
		host.Run(500);
		return item[0];
	}
}
