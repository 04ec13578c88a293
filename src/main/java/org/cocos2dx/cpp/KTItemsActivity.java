/*
 * Supplies its list items from the string array extra "list" of the intent that started it.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

public class KTItemsActivity extends BaseListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String[] items() {
		return getIntent().getStringArrayExtra("list");
	}
}
