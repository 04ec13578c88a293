// Stand-in for the game service's SDK (sign-in, leaderboards, friendships), which no registry
// serves: not the real service. See README.md.
package com.ktplay.open;

/**
 * Sign-in. The login view is not shown: it signs in the account that a run has given.
 */
public class KTAccountManager {

	public interface KTLoginListener {
		void onLoginResult(boolean isSuccess, KTUser user, KTError error);
	}

	private static KTUser account;
	private static boolean loggedIn;

	/** The account that the login view signs in, or null for none. Signs out. */
	public static void setAccount(KTUser user) {
		account = user;
		loggedIn = false;
	}

	public static KTUser currentAccount() {
		return loggedIn ? account : null;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void showLoginView(boolean closeEnabled, KTLoginListener listener) {
		if (account == null) {
			listener.onLoginResult(false, null, new KTError("No account to sign in"));
		} else {
			loggedIn = true;
			listener.onLoginResult(true, account, null);
		}
	}
}
