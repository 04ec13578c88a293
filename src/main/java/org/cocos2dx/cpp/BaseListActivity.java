package org.cocos2dx.cpp;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lists the strings that items() returns, one text row each. No items give an empty list.
 */
public abstract class BaseListActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] items = items();
		if (items == null) {
			items = new String[0];
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	public abstract String[] items();
}
