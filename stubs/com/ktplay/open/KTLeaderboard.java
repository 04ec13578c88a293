// Stand-in for the game service's SDK (sign-in, leaderboards, friendships), which no registry
// serves: not the real service. See README.md.
package com.ktplay.open;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Boards computed from the scores that a run puts on them: users ordered by score, highest first,
 * ranked by their 1-based place. Listeners are answered on the caller's thread.
 */
public class KTLeaderboard {

	public interface OnGetLeaderboardListener {
		void onGetLeaderboardResult(boolean isSuccess, String leaderboardID, KTLeaderboardPaginator leaderboard, KTError error);
	}

	public interface OnGetFriendsLeaderboardListener {
		void onGetFriendsLeaderboardResult(boolean isSuccess, String leaderboardID, KTLeaderboardPaginator leaderboard, KTError error);
	}

	private static final Map<String, Map<KTUser, Long>> boards = new HashMap<String, Map<KTUser, Long>>();

	/** Holds the board, empty until scores are put on it. */
	public static void addLeaderboard(String leaderboardId) {
		if (!boards.containsKey(leaderboardId)) {
			boards.put(leaderboardId, new LinkedHashMap<KTUser, Long>());
		}
	}

	/** Puts the user's score on the board, which is held from then on. */
	public static void setScore(String leaderboardId, KTUser user, long score) {
		addLeaderboard(leaderboardId);
		boards.get(leaderboardId).put(user, score);
	}

	/** Drops every board. */
	public static void clear() {
		boards.clear();
	}

	public static void globalLeaderboard(String leaderboardId, int startIndex, int count, OnGetLeaderboardListener listener) {
		List<KTUser> board = ranked(leaderboardId, null);
		if (board == null) {
			listener.onGetLeaderboardResult(false, leaderboardId, null, new KTError("No leaderboard " + leaderboardId));
		} else {
			listener.onGetLeaderboardResult(true, leaderboardId, page(board, startIndex, count), null);
		}
	}

	/** The signed-in account and its friends of the board, ranked among themselves. */
	public static void friendsLeaderboard(String leaderboardId, int startIndex, int count, OnGetFriendsLeaderboardListener listener) {
		KTUser account = KTAccountManager.currentAccount();
		if (account == null) {
			listener.onGetFriendsLeaderboardResult(false, leaderboardId, null, new KTError("Not signed in"));
			return;
		}
		List<KTUser> board = ranked(leaderboardId, account);
		if (board == null) {
			listener.onGetFriendsLeaderboardResult(false, leaderboardId, null, new KTError("No leaderboard " + leaderboardId));
		} else {
			listener.onGetFriendsLeaderboardResult(true, leaderboardId, page(board, startIndex, count), null);
		}
	}

	/** The board's users, ranked; only the account and its friends when one is given. Null when the board is not held. */
	private static List<KTUser> ranked(String leaderboardId, KTUser account) {
		Map<KTUser, Long> scores = boards.get(leaderboardId);
		if (scores == null) {
			return null;
		}
		List<Map.Entry<KTUser, Long>> entries = new ArrayList<Map.Entry<KTUser, Long>>();
		for (Map.Entry<KTUser, Long> entry : scores.entrySet()) {
			if (account == null || entry.getKey() == account || account.isFriend(entry.getKey())) {
				entries.add(entry);
			}
		}
		entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<KTUser> ranked = new ArrayList<KTUser>();
		for (int i = 0; i < entries.size(); i++) {
			ranked.add(entries.get(i).getKey().ranked(i + 1, entries.get(i).getValue()));
		}
		return ranked;
	}

	private static KTLeaderboardPaginator page(List<KTUser> board, int startIndex, int count) {
		int from = Math.min(Math.max(startIndex, 0), board.size());
		int to = Math.min(board.size(), from + count);
		return new KTLeaderboardPaginator(new ArrayList<KTUser>(board.subList(from, to)), board.size());
	}
}
