// Stand-in for the game service's SDK (sign-in, leaderboards, friendships), which no registry
// serves: not the real service. See README.md.
package com.ktplay.open;

public class KTError {

	public String description;

	public KTError(String description) {
		this.description = description;
	}
}
