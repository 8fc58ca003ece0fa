/*
 * Drives the route planning and guidance screens under Robolectric through AppRunner. The first
 * test opens route_start with a point and a destination name, presses the swap button, then
 * searches, which must hand the same point to route_result while route_start finishes. The second
 * test opens route_result toward a point, feeds position fixes and reads back the rendered screen
 * text and the map scale.
 */
package com.veltetia.trssaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	/**
	 * The x value goes under "lat" and the y value under "lon", and the assertions read them back
	 * under those same keys.
	 */
	private static Intent to(Class<?> cls, double x, double y) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("lat", x).putExtra("lon", y);
	}

	@Test
	public void planningFillsTheDestinationSwapsAndOpensGuidanceForItsPoint() {
		AppRunner app = AppRunner.launch();
		Activity a = app.open(route_start.class, to(route_start.class, 121.4997, 31.2397)
				.putExtra("route_end", "东方明珠"));
		EditText start = a.findViewById(R.id.route_start_starttv);
		EditText end = a.findViewById(R.id.route_start_endtv);
		assertEquals("东方明珠", end.getText().toString());
		assertTrue(AppRunner.texts(a).contains("我的位置 - 地图选点"));

		// The swap moves the destination name into the start field and leaves the end field empty.
		a.findViewById(R.id.route_start_change).performClick();
		assertEquals("东方明珠", start.getText().toString());
		assertEquals("", end.getText().toString());

		a.findViewById(R.id.title_search).performClick();
		Activity r = app.front();
		assertTrue(r instanceof route_result);
		assertTrue(a.isFinishing());
		// route_result gets the point route_start was opened with, even after the swap emptied the
		// end field.
		assertEquals(121.4997, r.getIntent().getDoubleExtra("lat", 0), 0);
		assertEquals(31.2397, r.getIntent().getDoubleExtra("lon", 0), 0);
	}

	@Test
	public void guidanceSolvesOnTheFirstFixAndWarnsOnTheRoute() {
		AppRunner app = AppRunner.launch();
		route_result r = app.open(route_result.class, to(route_result.class, 121.58, 31.25));
		AppRunner.fix(121.57, 31.24);
		// The checks wait until the hidden segments layer holds two graphics, because solving
		// starts from the first fix.
		AppRunner.waitFor(() -> r.hiddenSegmentsLayer.getNumberOfGraphics() == 2);
		assertEquals(r, app.front());
		assertTrue(AppRunner.texts(r).contains("[map centre 121.57000,31.24000, graphics 2 2]"));
		// MapView scale is resolution × 111000 × 96 / 0.0254, so a scale of 2000 means about
		// 4.77e-6 degrees per pixel.
		assertEquals(2000, r.mMapView.getScale(), 1e-6);

		AppRunner.fix(121.575, 31.245);
		String shown = AppRunner.texts(r);
		// The shown text is passed as the assertion message, so a failure prints the whole screen.
		assertTrue(shown, shown.contains("graphics 1 2]\n"));
		assertTrue(shown, shown.contains("前方向东北行驶,全长1462.9米,大约需要:3分钟"));

		// at the destination, its marker and the route's end are both under the position
		AppRunner.fix(121.58, 31.25);
		// The same guidance text is still shown at the destination.
		assertTrue(AppRunner.texts(r).contains("前方向东北行驶,全长1462.9米,大约需要:3分钟"));
	}
}
