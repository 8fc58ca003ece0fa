/*
 * Exercises the search flow under Robolectric: the main activity opens the search screen, text is
 * entered, the progress dialog on search_result is waited out, and the back key returns to the
 * main activity. The tests cover the search history list, the markers and centre on the result
 * map, and the result list. They also tap a marker so that its callout image opens route_start
 * with the tapped point, check the no-hit and many-hit cases, and check TimeReduce's duration
 * text.
 */
package com.veltetia.trssaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tool.TimeReduce;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Clicks search1 on whatever activity is in front, so the main screen must be on top when this
	 * is called.
	 */
	private static search openSearch(AppRunner app) {
		app.front().findViewById(R.id.search1).performClick();
		return (search) app.front();
	}

	private static search_result find(AppRunner app, String text) {
		search s = openSearch(app);
		((EditText) s.findViewById(R.id.edit)).setText(text);
		s.findViewById(R.id.search).performClick();
		search_result r = (search_result) app.front();
		// The search must show a ProgressDialog, and the helper returns only after the dialog
		// closes, so callers see finished results.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		AppRunner.waitFor(() -> !dialog.isShowing());
		return r;
	}

	/**
	 * Sends a full down and up back-key pair, then requires the main activity to be in front.
	 */
	private static void back(AppRunner app, Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(app.front() instanceof LBS_TraSafActivity);
	}

	@Test
	public void searchSavesHistoryAndOpensResults() {
		AppRunner app = AppRunner.launch();
		search s = openSearch(app);
		// An empty search only shows a toast and stays on the search screen.
		s.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索值", ShadowToast.getTextOfLatestToast());
		assertSame(s, app.front());
		back(app, s);

		// The search text reaches search_result as its "Address" extra.
		assertEquals("世纪", find(app, "世纪").getIntent().getStringExtra("Address"));
		back(app, app.front());
		back(app, find(app, "东方明珠"));

		s = openSearch(app);
		String texts = AppRunner.texts(s);
		// A history entry may be preceded by its age from TimeReduce, such as 12秒 or 1分5秒. The
		// group is optional because equal times give an empty string.
		String age = "((1分)?\\d+秒\n)?";
		// The later search, 东方明珠, must be listed before 世纪, and any text after them may contain no
		// digits.
		assertTrue(texts, texts.matches(age + "东方明珠\n" + age + "世纪\n\\D*"));
		ListView lv = s.findViewById(R.id.lv);
		assertEquals(2, lv.getCount());
		// Position 1 is the older entry, 世纪, so clicking it reopens the results for that text.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		Activity r = app.front();
		assertTrue(r instanceof search_result);
		assertEquals("世纪", r.getIntent().getStringExtra("Address"));
	}

	@Test
	public void resultsShowHitsCalloutAndRoute() {
		AppRunner app = AppRunner.launch();
		search_result r = find(app, "世纪");
		MapView map = r.findViewById(R.id.map);
		// Layer index 1 of the result map holds one marker per hit, three for 世纪.
		assertEquals(3, ((GraphicsLayer) map.getLayers()[1]).getNumberOfGraphics());
		assertEquals(121.551, map.getCenter().getX(), 1e-9);
		assertEquals(31.216, map.getCenter().getY(), 1e-9);

		r.findViewById(R.id.search_result_list).performClick();
		AppRunner.idle();
		String texts = AppRunner.texts(r);
		// The list shows after the looper idles, and the screen text must hold these lines in this
		// order.
		assertTrue(texts, texts.contains("纪公园\n纪大道站\n纪汇广场\n"));

		// Converts the station's map point to pixels using the current centre and resolution, then
		// taps there.
		Point s = map.toScreenPoint(new Point(121.5275, 31.229));
		AppRunner.tap(map, (float) s.getX(), (float) s.getY());
		assertEquals("世纪大道站", ((TextView) map.findViewById(R.id.callout_address)).getText().toString());
		// The float casts round the pixel, so the point read back here is the one the app saw. The
		// route extras are compared with it at 1e-12, not with 121.5275, 31.229.
		Point tapped = map.toMapPoint((float) s.getX(), (float) s.getY());

		map.findViewById(R.id.callout_image).performClick();
		Activity route = app.front();
		assertTrue(route instanceof route_start);
		assertEquals("世纪大道站", ((TextView) route.findViewById(R.id.route_start_endtv)).getText().toString());
		// The x coordinate travels under "lat" and the y coordinate under "lon".
		assertEquals(tapped.getX(), route.getIntent().getDoubleExtra("lat", 0), 1e-12);
		assertEquals(tapped.getY(), route.getIntent().getDoubleExtra("lon", 0), 1e-12);
	}

	@Test
	public void oneHitIsCentredNoHitToastsAndElevenAreAllKept() {
		AppRunner app = AppRunner.launch();
		search_result r = find(app, "东方明珠");
		MapView map = r.findViewById(R.id.map);
		// A single hit gives one marker and centres the map on it.
		assertEquals(1, ((GraphicsLayer) map.getLayers()[1]).getNumberOfGraphics());
		assertEquals(121.4997, map.getCenter().getX(), 1e-9);
		assertEquals(31.2397, map.getCenter().getY(), 1e-9);
		back(app, r);

		r = find(app, "不存在");
		// No hit gives a toast and an empty marker layer, and opening the list then gives its own
		// toast.
		assertEquals("没有查询到要查询的。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((GraphicsLayer) ((MapView) r.findViewById(R.id.map)).getLayers()[1]).getNumberOfGraphics());
		r.findViewById(R.id.search_result_list).performClick();
		assertEquals("没有查询到结果", ShadowToast.getTextOfLatestToast());
		back(app, r);

		r = find(app, "站");
		// A query matching many names keeps all eleven markers.
		assertEquals(11, ((GraphicsLayer) ((MapView) r.findViewById(R.id.map)).getLayers()[1]).getNumberOfGraphics());
	}

	@Test
	public void timeReduceDropsZeroFields() throws Exception {
		// Equal times give an empty string, and zero fields are left out, so 1日5分 has no hours or
		// seconds. Passing the later time first still gives 30秒.
		assertEquals("", new TimeReduce("2024-03-05 10:20:30", "2024-03-05 10:20:30").getResult());
		assertEquals("1日5分", new TimeReduce("2024-03-05 10:20:30", "2024-03-06 10:25:30").getResult());
		assertEquals("2月3日4时5分6秒",
				new TimeReduce("2024-01-02 03:04:05", "2024-03-05 07:09:11").getResult());
		assertEquals("30秒", new TimeReduce("2024-03-05 10:20:45", "2024-03-05 10:20:15").getResult());
		assertEquals("12时", new TimeReduce("2024-03-05 01:00:00", "2024-03-05 13:00:00").getResult());
	}
}
