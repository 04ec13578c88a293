// Stand-in for the game service's SDK (sign-in, leaderboards, friendships), which no registry
// serves: not the real service. See README.md.
package com.ktplay.open;

import java.util.HashSet;
import java.util.Set;

/**
 * A player. On a leaderboard page it also carries its rank and score on that board.
 */
public class KTUser {

	private final String nickname;
	private final String headerUrl;
	private final Set<KTUser> friends;
	private long rank;
	private long score;

	/** headerUrl is "" for a user without a picture. */
	public KTUser(String nickname, String headerUrl) {
		this(nickname, headerUrl, new HashSet<KTUser>());
	}

	private KTUser(String nickname, String headerUrl, Set<KTUser> friends) {
		this.nickname = nickname;
		this.headerUrl = headerUrl;
		this.friends = friends;
	}

	/** Makes the two users friends of each other. */
	public void addFriend(KTUser friend) {
		friends.add(friend);
		friend.friends.add(this);
	}

	boolean isFriend(KTUser other) {
		return friends.contains(other);
	}

	KTUser ranked(long rank, long score) {
		KTUser user = new KTUser(nickname, headerUrl, friends);
		user.rank = rank;
		user.score = score;
		return user;
	}

	public long getRank() {
		return rank;
	}

	public String getNickname() {
		return nickname;
	}

	public long getScore() {
		return score;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}
}
