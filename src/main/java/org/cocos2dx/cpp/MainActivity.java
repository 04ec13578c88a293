/*
 * Sets up the launcher screen by inflating activity_main and building a FragmentTabHost whose
 * three tabs each host a Fragment1 in the realtabcontent frame.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import org.melnenia.newFish.R;

/**
 * The launcher: three leaderboard tabs, each a Fragment1 whose tag picks its board.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
		// setup has to come before addTab, because the host needs its fragment manager and
		// container. The tests select tabs by the tags tab1 to tab3.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("classic"), Fragment1.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("arcade"), Fragment1.class, null);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("hell"), Fragment1.class, null);
	}
}
