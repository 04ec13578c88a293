/*
 * Checks that KTItemsActivity lists the String array of its "list" extra, one adapter item per
 * element and in order, and lists nothing when started without that extra.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KTItemsActivityTest {

	@Test
	public void listsTheItemsOfItsListExtraOrNone() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KTItemsActivity.class)
				.putExtra("list", new String[] {"first", "second", "third"});
		ListAdapter adapter = Robolectric.buildActivity(KTItemsActivity.class, intent).setup().get()
				.getListView().getAdapter();
		assertEquals(3, adapter.getCount());
		assertEquals("first", adapter.getItem(0));
		assertEquals("second", adapter.getItem(1));
		assertEquals("third", adapter.getItem(2));

		// Built with no intent at all, so there is no "list" extra. The list must still get an
		// adapter, and that adapter must hold zero rows instead of the start failing.
		adapter = Robolectric.buildActivity(KTItemsActivity.class).setup().get().getListView().getAdapter();
		assertEquals(0, adapter.getCount());
	}
}
