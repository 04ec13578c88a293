/*
 * Drives MainActivity under Robolectric against KTLeaderboard, KTAccountManager and KTFriendship,
 * whose static state each test sets before launching. The tests check the rows, count label, list
 * footer, buttons and toasts of the tabs. Every launch, tab switch, click and footer scroll ends
 * in AppHost's settle, so rows built in the background are listed before any assertion. Pages hold
 * ten rows, so boards of 10, 20 and 25 users give one full page, two full pages, and two full
 * pages plus a short one. NATIVE graphics mode lets served avatar bytes really decode.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.AppHost.awaitRowThreads;
import static org.cocos2dx.cpp.AppHost.currentTab;
import static org.cocos2dx.cpp.AppHost.rows;
import static org.cocos2dx.cpp.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTFriendship;
import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTUser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melnenia.newFish.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** What the leaderboard tabs do, run through MainActivity and Fragment1 as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

	/**
	 * Prefixes of the count label, one for the global board's total and one for the friends
	 * board's count. Assertions append the expected number, as in TOTAL + 12.
	 */
	private static final String TOTAL = "\u603b\u4eba\u6570" + "：";
	private static final String FRIENDS = "\u597d\u53cb\u6570" + "：";

	private MainActivity activity;

	/**
	 * The boards and the sign-in are static and outlive a test, so every board is dropped and the
	 * account cleared before each test. setAccount(null) also clears loggedIn.
	 */
	@Before
	public void reset() {
		KTLeaderboard.clear();
		KTAccountManager.setAccount(null);
	}

	@After
	public void finish() {
		// activity stays null in a test that never launched.
		if (activity != null) {
			activity.finish();
		}
	}

	/** Puts count users on the board, user i scoring i, so that user count ranks first. */
	private static KTUser[] board(String leaderboardId, int count) {
		// For count 3 the board holds u1=1, u2=2 and u3=3, and it lists u3, u2, u1 as ranks 1 to
		// 3. The returned objects are the board's own keys, so they can be signed in and given
		// friends.
		KTUser[] users = new KTUser[count];
		for (int i = 1; i <= count; i++) {
			users[i - 1] = new KTUser("u" + i, "");
			KTLeaderboard.setScore(leaderboardId, users[i - 1], i);
		}
		return users;
	}

	private View launch() throws InterruptedException {
		// setup runs create, start and resume, and settle then lets tab1's first page finish.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return currentTab(activity);
	}

	private View showTab(String tag) throws InterruptedException {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		settle();
		return currentTab(activity);
	}

	/**
	 * Returns the tab so that calls chain, as in click(launch(), R.id.button3).
	 */
	private static View click(View tab, int id) throws InterruptedException {
		tab.findViewById(id).performClick();
		settle();
		return tab;
	}

	private static String label(View tab) {
		return ((TextView) tab.findViewById(R.id.total_count)).getText().toString();
	}

	private static ListView list(View tab) {
		return tab.findViewById(R.id.list_view_item);
	}

	/** Scrolls the list so that its footer (at the position after the last row) is on screen. */
	private static void scrollToFooter(View tab) throws InterruptedException {
		stopAtFooter(tab);
		settle();
	}

	/** Stops the list's scrolling with its footer on screen, without running what that posts. */
	private static void stopAtFooter(View tab) {
		ListView listView = list(tab);
		// Calls the list's own scroll listener directly instead of scrolling for real.
		AbsListView.OnScrollListener listener = shadowOf(listView).getOnScrollListener();
		// The adapter's count includes the footer view, so its last position is the footer. With
		// 10 rows the count is 11 and footer is 10.
		int footer = listView.getAdapter().getCount() - 1;
		// Reports eight visible items that end at the footer. For footer 10 that is first 3,
		// visible 8 and total 11, so first + visible equals total.
		listener.onScroll(listView, footer - 7, 8, footer + 1);
		listener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Drawable avatar(View tab, int position) {
		ListView listView = list(tab);
		// A null convertView makes the adapter build a fresh row, so the drawable is the one set
		// for that position now.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((ImageView) row.findViewById(R.id.img)).getDrawable();
	}

	private static void serve(HttpServer server, String path, byte[] body) {
		// Every request to the path is answered with status 200 and exactly the given body length.
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	@Test
	public void eachTabListsTheFirstPageOfItsBoardWithAvatars() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the avatar
		// URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/headiamge.png"));
		// Served with status 200, so the download succeeds but the bytes cannot decode.
		byte[] notImage = "not an image".getBytes();
		serve(server, "/good.png", png);
		serve(server, "/bad.png", notImage);
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			board("classic_01", 10);
			KTLeaderboard.setScore("classic_01", new KTUser("pictured", base + "/good.png"), 300);
			KTLeaderboard.setScore("classic_01", new KTUser("broken", base + "/bad.png"), 200);
			KTLeaderboard.setScore("arcade_01", new KTUser("arcade", ""), 5);
			KTLeaderboard.setScore("hell_01", new KTUser("hell", ""), 7);

			View tab1 = launch();
			// Twelve users are counted: ten from board plus pictured and broken. The first page
			// lists ten of them, and pictured leads with 300.
			assertEquals(TOTAL + 12, label(tab1));
			assertEquals(Arrays.asList("1 pictured 300", "2 broken 200", "3 u10 10", "4 u9 9", "5 u8 8",
					"6 u7 7", "7 u6 6", "8 u5 5", "9 u4 4", "10 u3 3"), rows(tab1));
			Drawable pictured = avatar(tab1, 0);
			// The downloaded PNG decodes into a real bitmap instead of the default resource.
			assertTrue(((BitmapDrawable) pictured).getBitmap() != null);
			assertNotEquals(R.drawable.headiamge, shadowOf(pictured).getCreatedFromResId());
			// broken's body does not decode and u10 has an empty URL, so both fall back to
			// headiamge.
			assertEquals(R.drawable.headiamge, shadowOf(avatar(tab1, 1)).getCreatedFromResId());
			assertEquals(R.drawable.headiamge, shadowOf(avatar(tab1, 2)).getCreatedFromResId());

			// Each tab reads its own board: tab2 lists only arcade_01's user and tab3 only
			// hell_01's.
			assertEquals(Arrays.asList("1 arcade 5"), rows(showTab("tab2")));
			assertEquals(Arrays.asList("1 hell 7"), rows(showTab("tab3")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void scrollingToTheFooterLoadsTheNextPageUntilAShortOne() throws Exception {
		board("classic_01", 25);
		View tab = launch();
		ListView listView = list(tab);
		// The first page was full (10 of 25), so the footer offers more.
		assertEquals(1, listView.getFooterViewsCount());

		// Stopping at the footer twice before the page's rows come in asks for that page once.
		stopAtFooter(tab);
		// Twenty rows, not thirty, shows that the second stop did not ask for the same page again.
		scrollToFooter(tab);
		assertEquals(20, rows(tab).size());
		// Index 10 is rank 11. Of 25 users scoring 1 to 25, ranks 1 to 10 are u25 to u16, so rank
		// 11 is u15.
		assertEquals("11 u15 15", rows(tab).get(10));
		assertEquals(TOTAL + 25, label(tab));

		scrollToFooter(tab);
		// The third page starts at index 20 and holds only five users, u5 down to u1. The footer
		// stays until the next stop.
		assertEquals("21 u5 5", rows(tab).get(20));
		assertEquals("25 u1 1", rows(tab).get(24));
		assertEquals(1, listView.getFooterViewsCount());

		// The short page ends paging: the next stop at the footer removes it and asks for nothing.
		scrollToFooter(tab);
		// The footer is gone and the row count is unchanged, so no request followed.
		assertEquals(0, listView.getFooterViewsCount());
		assertEquals(25, rows(tab).size());
	}

	@Test
	public void anEmptyPageRemovesTheFooterAndToasts() throws Exception {
		board("classic_01", 20);
		KTLeaderboard.addLeaderboard("arcade_01");
		View tab1 = launch();
		// The first stop loads ranks 11 to 20, which is the whole board.
		scrollToFooter(tab1);
		assertEquals(20, rows(tab1).size());

		// After two full pages the third is empty: the count of the whole board stays.
		scrollToFooter(tab1);
		// The empty page still reports the whole board's total of 20, so the label keeps it.
		assertEquals(TOTAL + 20, label(tab1));
		assertEquals(0, list(tab1).getFooterViewsCount());
		// An empty page raises a toast whose text is "[]".
		assertEquals("[]", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		View tab2 = showTab("tab2");
		// arcade_01 is held but empty, so even the first page is empty: total 0, no footer and the
		// same toast. The reset above makes sure this toast comes from tab2.
		assertEquals(TOTAL + 0, label(tab2));
		assertEquals(0, list(tab2).getFooterViewsCount());
		assertEquals("[]", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLayoutPassWhileAPageIsBuiltDoesNotThrow() throws Exception {
		board("classic_01", 3);
		View tab = launch();
		ListView listView = list(tab);
		// An EXACTLY spec of 480 pixels, used for both width and height.
		int spec = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);

		// A frame measures the list, a load starts and builds its rows, then the frame lays it out.
		listView.measure(spec, spec);
		// button2 reloads the global board, and this click does not settle.
		tab.findViewById(R.id.button2).performClick();
		// Lets the background thread build the rows while their hand-over to the main looper stays
		// queued.
		awaitRowThreads();
		// ListView's layout throws if its adapter's count changed without a notification since the
		// measure. So the rows built off the main thread must not reach the adapter yet.
		listView.layout(0, 0, 480, 480);
		settle();
		// Still three rows after the reload, so the new first page replaced the listed rows
		// instead of being appended.
		assertEquals(Arrays.asList("1 u3 3", "2 u2 2", "3 u1 1"), rows(tab));
	}

	@Test
	public void friendsRankingShowsTheAccountAndItsFriendsAndGlobalComesBack() throws Exception {
		// users[1] is u2, befriended with u5 and u1. Its friends board is u5 (5), u2 (2) and u1
		// (1), count 3, and u3, u4 and u6 are left out.
		KTUser[] users = board("classic_01", 6);
		users[1].addFriend(users[4]);
		users[1].addFriend(users[0]);
		// The login view signs in the account that was just set.
		KTAccountManager.setAccount(users[1]);
		KTAccountManager.showLoginView(true, (isSuccess, user, error) -> { });
		View tab = launch();

		// The global page still being built when the friends board opens is not listed there.
		tab.findViewById(R.id.button2).performClick();
		// Opening the friends board settles, so the global page started just above finishes too.
		// Yet none of its six rows appear.
		click(tab, R.id.button3);
		assertEquals(Arrays.asList("1 u5 5", "2 u2 2", "3 u1 1"), rows(tab));
		assertEquals(FRIENDS + 3, label(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.friend_btn).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.login_btn).getVisibility());
		assertTrue(tab.findViewById(R.id.button3).isSelected());

		// Back on the global board: all six users, u6 first, with the total restored and the
		// selection flipped.
		click(tab, R.id.button2);
		assertEquals(6, rows(tab).size());
		assertEquals("1 u6 6", rows(tab).get(0));
		assertEquals(TOTAL + 6, label(tab));
		assertEquals(View.GONE, tab.findViewById(R.id.friend_btn).getVisibility());
		assertTrue(tab.findViewById(R.id.button2).isSelected());
		assertFalse(tab.findViewById(R.id.button3).isSelected());
	}

	@Test
	public void friendsRankingLoggedOutAsksForLoginWithoutARequest() throws Exception {
		board("classic_01", 3);
		View tab = launch();

		// No account is signed in after reset, so the friends tab shows the login prompt.
		click(tab, R.id.button3);
		assertTrue(rows(tab).isEmpty());
		// Touching the list before any page has come keeps the footer for the pages to come.
		shadowOf(list(tab)).getOnScrollListener().onScrollStateChanged(list(tab), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, list(tab).getFooterViewsCount());
		assertEquals("请先登录！", label(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.friend_btn).getVisibility());
		// A friends request without an account would fail with "Not signed in", and service errors
		// are toasted. No toast shows that no request was made.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void loginLoadsTheFriendsBoardOrToastsTheError() throws Exception {
		KTUser[] users = board("classic_01", 4);
		users[0].addFriend(users[2]);
		// reset left no account, so the friends tab opens on the login button.
		View tab = click(launch(), R.id.button3);

		click(tab, R.id.login_btn);
		// showLoginView with no account fails with this error, which is toasted, and the prompt
		// stays.
		assertEquals("No account to sign in", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.login_btn).getVisibility());

		// The same click now signs in u1, whose only friend is u3. The board is u3 then u1, count
		// 2.
		KTAccountManager.setAccount(users[0]);
		click(tab, R.id.login_btn);
		assertEquals(Arrays.asList("1 u3 3", "2 u1 1"), rows(tab));
		assertEquals(FRIENDS + 2, label(tab));
		assertEquals(View.GONE, tab.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.friend_btn).getVisibility());
		assertTrue(tab.findViewById(R.id.button3).isSelected());
	}

	@Test
	public void friendRequestsButtonOpensTheRequestsViewAndKeepsTab3Selected() throws Exception {
		KTUser[] users = board("classic_01", 2);
		KTAccountManager.setAccount(users[0]);
		KTAccountManager.showLoginView(true, (isSuccess, user, error) -> { });
		View tab = click(launch(), R.id.button3);
		// The counter is static and never reset, so it is compared with its value before the
		// click.
		int before = KTFriendship.getFriendRequestsViewCount();

		click(tab, R.id.friend_btn);
		assertEquals(before + 1, KTFriendship.getFriendRequestsViewCount());
		assertTrue(tab.findViewById(R.id.button3).isSelected());
	}

	@Test
	public void leaveButtonFinishesTheActivity() throws Exception {
		board("classic_01", 1);
		// button1 leaves the screen by finishing the activity.
		click(launch(), R.id.button1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceErrorsOfEitherBoardAreToasted() throws Exception {
		// Only arcade_01 is held, so tab1's classic_01 is missing. Both the global request and,
		// once signed in, the friends request fail with the same error.
		KTUser[] users = board("arcade_01", 2);
		KTAccountManager.setAccount(users[0]);
		KTAccountManager.showLoginView(true, (isSuccess, user, error) -> { });
		View tab = launch();
		assertEquals("No leaderboard classic_01", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(tab).isEmpty());

		// Cleared so that the next assertion sees a toast raised by the friends request.
		ShadowToast.reset();
		click(tab, R.id.button3);
		assertEquals("No leaderboard classic_01", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(tab).isEmpty());
	}
}
