package com.baidu.hi.blog.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.hi.blog.BlogTestRunner;
import com.baidu.hi.blog.R;
import com.baidu.hi.blog.config.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppHost;
import standin.BlogServer;

/**
 * The place picker, reached by its own action (the text screen hides its opener): the places near
 * the location SDK's fix (within 5 km of Tian'anmen), a keyword search through the map place
 * search within 2 km, and the picked place handed back.
 */
@RunWith(BlogTestRunner.class)
public class LocationTest {

	@Test
	public void showsNearbyPlacesSearchesByKeywordAndReturnsThePickedOne() throws Exception {
		BlogServer.start();
		Location screen = (Location) AppHost.start(new Intent(Constant.LOCATION_INTENT));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Five rows: the current position first, then four places near the fix.
		AppHost.until(() -> list.getCount() == 5);
		// The first row is the current position, known by its address text, not a place name.
		assertEquals("当前所在位置", place(list, 0).address);
		assertEquals("天安门", place(list, 1).name);
		assertEquals("北京站", place(list, 4).name);

		((EditText) screen.findViewById(R.id.keyword)).setText("博物");
		// the results, and the current position put back on top at the next fix
		AppHost.until(() -> list.getCount() == 3 && "国家博物馆".equals(place(list, 1).name));
		assertEquals("故宫博物院", place(list, 2).name);
		// The list has no headers, so position 2 is the third row, the second match.
		list.performItemClick(null, 2, 2);
		assertTrue(screen.isFinishing());
		// The pick is handed back with this result code, its name, address and coordinates, the
		// coordinates checked to 1e-6.
		assertEquals(Constant.TEXT_LOCATION_RESULT_CODE, shadowOf(screen).getResultCode());
		Intent picked = shadowOf(screen).getResultIntent();
		assertEquals("故宫博物院", picked.getStringExtra("name"));
		assertEquals("北京市东城区景山前街4号", picked.getStringExtra("address"));
		assertEquals(39.9240, picked.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals(116.4034, picked.getDoubleExtra("lontitude", 0), 1e-6);
	}

	@Test
	public void aKeywordWithASpaceFindsItsPlace() throws Exception {
		BlogServer.start();
		Location screen = (Location) AppHost.start(new Intent(Constant.LOCATION_INTENT));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		AppHost.until(() -> list.getCount() == 5);
		((EditText) screen.findViewById(R.id.keyword)).setText("东长安街 16号");
		// Two rows: the current position and the one match.
		AppHost.until(() -> list.getCount() == 2 && "国家博物馆".equals(place(list, 1).name));
	}

	private static com.baidu.hi.blog.model.Location place(ListView list, int row) {
		// No header rows, so a list position is the row itself.
		return (com.baidu.hi.blog.model.Location) list.getItemAtPosition(row);
	}
}
