package org.cocos2dx.cpp;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The leaderboard row adapter: rank, avatar, nickname and score of each user.
 */
public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
