package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melnenia.newFish.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, the Android host here, and prints what the screen shows
 * (see README.md). Without -Ditems it opens the manifest's launcher activity with a few users on
 * the stand-in service; with -Ditems=a,b,c it opens KTItemsActivity with those items.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String items = System.getProperty("items");
		if (items != null) {
			Intent intent = new Intent(app, KTItemsActivity.class).putExtra("list", items.split(","));
			KTItemsActivity activity = Robolectric.buildActivity(KTItemsActivity.class, intent).setup().get();
			ListAdapter adapter = activity.getListView().getAdapter();
			System.out.println("KTItemsActivity, " + adapter.getCount() + " rows:");
			for (int i = 0; i < adapter.getCount(); i++) {
				System.out.println("  " + adapter.getItem(i));
			}
			return;
		}
		String[] boards = {"classic_01", "arcade_01", "hell_01"};
		for (int b = 0; b < boards.length; b++) {
			for (int i = 1; i <= 12 - 4 * b; i++) {
				KTLeaderboard.setScore(boards[b], new KTUser("player" + i, ""), 100L * i + b);
			}
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends FragmentActivity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(FragmentActivity.class);
		FragmentActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
		for (String tab : new String[] {"tab1", "tab2", "tab3"}) {
			tabHost.setCurrentTabByTag(tab);
			settle();
			View view = currentTab(activity);
			System.out.println(tab + "  " + ((TextView) view.findViewById(R.id.total_count)).getText());
			for (String row : rows(view)) {
				System.out.println("  " + row);
			}
		}
	}

	/** Waits for the rows being built in the background, then runs what they post to the main looper. */
	static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		awaitRowThreads();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the threads that build rows in the background, without running the main looper. */
	static void awaitRowThreads() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof Fragment1.GetNetworkImageThread) {
				thread.join();
			}
		}
	}

	/** The view of the selected tab's Fragment1. */
	static View currentTab(FragmentActivity activity) {
		FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
		return activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()).getView();
	}

	/** Each listed row as "rank nickname score", drawn by the list's adapter; the footer left out. */
	static List<String> rows(View tab) {
		ListView listView = tab.findViewById(R.id.list_view_item);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount() - listView.getFooterViewsCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			rows.add(((TextView) row.findViewById(R.id.rank)).getText() + " "
					+ ((TextView) row.findViewById(R.id.username)).getText() + " "
					+ ((TextView) row.findViewById(R.id.score)).getText());
		}
		return rows;
	}
}
