package org.cocos2dx.cpp;

import android.support.v4.app.Fragment;

/**
 * Base of the leaderboard fragments. It keeps the index that newInstance hands it.
 */
public class BaseFragment extends Fragment {

	protected int index;

	public void setIndex(int index) {
		this.index = index;
	}
}
