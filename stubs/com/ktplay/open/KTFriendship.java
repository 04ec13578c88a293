// Stand-in for the game service's SDK (sign-in, leaderboards, friendships), which no registry
// serves: not the real service. See README.md.
package com.ktplay.open;

/**
 * Friendships. The friend requests view shows nothing here; its calls are counted.
 */
public class KTFriendship {

	private static int friendRequestsViewCount;

	public static void showFriendRequestsView() {
		friendRequestsViewCount++;
	}

	public static int getFriendRequestsViewCount() {
		return friendRequestsViewCount;
	}
}
