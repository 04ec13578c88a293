// Stand-in for the game service's SDK (sign-in, leaderboards, friendships), which no registry
// serves: not the real service. See README.md.
package com.ktplay.open;

import java.util.ArrayList;

/**
 * One page of a leaderboard and the size of the whole board.
 */
public class KTLeaderboardPaginator {

	private final ArrayList<KTUser> users;
	private final int total;

	KTLeaderboardPaginator(ArrayList<KTUser> users, int total) {
		this.users = users;
		this.total = total;
	}

	public ArrayList<KTUser> getUsers() {
		return users;
	}

	public int getItemCount() {
		return users.size();
	}

	public int getTotal() {
		return total;
	}
}
