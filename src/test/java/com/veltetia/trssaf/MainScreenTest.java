/*
 * Robolectric tests for the main screen, launched through AppRunner with its statics reset.
 * Simulated GPS fixes, taps and long presses, and a local socket on port 8002, move the location
 * dot. They check the warning shown near a point, the "BigMap" broadcast and the switch to the big
 * map in preset areas. They check the zoom, location, help and back controls, route planning by
 * long press, and provider handling. Small unit checks cover the nearest-warning choice in
 * CrossingWarning and the little-endian decoding of position records.
 */
package com.veltetia.trssaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void opensWithMapAndControls() {
		// Six map layers are expected, and every one of the ten listed controls must be visible at
		// start.
		LBS_TraSafActivity main = (LBS_TraSafActivity) AppRunner.launch().front();
		MapView map = main.findViewById(R.id.map);
		assertEquals(6, map.getLayers().length);
		for (int id : new int[] { R.id.search1, R.id.search2, R.id.layer, R.id.location, R.id.zoomin,
				R.id.zoomout, R.id.service, R.id.tucen, R.id.setting, R.id.help }) {
			assertTrue(main.findViewById(id).isShown());
		}
	}

	@Test
	public void fixInsideTheBoxWarnsAndDrawsTheSwitchedOnLayers() {
		AppRunner app = AppRunner.launch();
		LBS_TraSafActivity main = (LBS_TraSafActivity) app.front();
		// A fix inside the box should keep the main screen in front, move the location dot,
		// broadcast "BigMap" with the fix, and show the warning.
		AppRunner.fix(121.564, 31.234);
		assertEquals(LBS_TraSafActivity.class, app.front().getClass());
		Graphic dot = main.locaLayer.getGraphic(main.locaLayer.getGraphicIDs()[0]);
		assertEquals(121.564, ((Point) dot.getGeometry()).getX(), 1e-9);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent bigMap = sent.get(sent.size() - 1);
		assertEquals("BigMap", bigMap.getAction());
		assertEquals(31.234, bigMap.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(121.564, bigMap.getDoubleExtra("longitude", 0), 1e-9);
		String screen = AppRunner.texts(main);
		assertTrue(screen, screen.contains("111米\n突发事件\n世纪大道追尾事故\n"));
		assertEquals(0xFFD8582A, ((ColorDrawable) main.crossingWindow.getContentView().getBackground()).getColor());
		// The accident layer switch starts off, so no warning graphics are drawn yet; switching it
		// on before the next fix should draw two.
		assertEquals(0, main.allgl.getNumberOfGraphics());

		LBS_TraSafActivity.tucengShref.write("tuceng_accident", true);
		AppRunner.fix(121.5635, 31.2335);
		assertEquals(2, main.allgl.getNumberOfGraphics());

		// Longitude 116.4 is below 120.711 and latitude 39.9 is above 31.936, so the fix is
		// outside the box and only the range toast appears.
		AppRunner.fix(116.4, 39.9);
		assertEquals("【经度在120.711-122.019，纬度30.664-31.936】", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixInAPresetAreaOpensTheBigMapWhileAutoIsOn() {
		AppRunner app = AppRunner.launch();
		// With trun_auto at its default this fix opens the big map; once the switch is written
		// false, the same fix leaves the main screen in front.
		AppRunner.fix(121.548, 31.231);
		assertEquals(BigMap.class, app.front().getClass());
		app.front().findViewById(R.id.bigmap_layer).performClick();
		assertEquals(LBS_TraSafActivity.class, app.front().getClass());

		LBS_TraSafActivity.settingShref.write("trun_auto", false);
		AppRunner.fix(121.548, 31.231);
		assertEquals(LBS_TraSafActivity.class, app.front().getClass());
	}

	@Test
	public void controls() {
		LBS_TraSafActivity main = (LBS_TraSafActivity) AppRunner.launch().front();
		MapView map = main.findViewById(R.id.map);
		// Before any fix the location button only toasts "定位中。。。".
		main.findViewById(R.id.location).performClick();
		assertEquals("定位中。。。", ShadowToast.getTextOfLatestToast());

		AppRunner.fix(121.564, 31.234);
		double res = map.getResolution();
		// Zoom in halves the resolution and each zoom out doubles it, so res/2 * 2 * 2 = res*2.
		main.findViewById(R.id.zoomin).performClick();
		assertEquals(res / 2, map.getResolution(), 1e-12);
		main.findViewById(R.id.zoomout).performClick();
		main.findViewById(R.id.zoomout).performClick();
		assertEquals(res * 2, map.getResolution(), 1e-12);
		map.centerAt(new Point(121.5, 31.2), false);
		// After the map is moved away, the location button returns it to the fix at scale 2000.
		main.findViewById(R.id.location).performClick();
		assertEquals(2000, map.getScale(), 1e-6);
		assertEquals(121.564, map.getCenter().getX(), 1e-9);

		// tap waits 500 ms after the up event, so each touch counts as a single tap; the first
		// hides the controls and the second shows them again.
		AppRunner.tap(map, 100, 100);
		assertFalse(main.findViewById(R.id.layer).isShown());
		assertFalse(main.findViewById(R.id.help).isShown());
		AppRunner.tap(map, 100, 100);
		assertTrue(main.findViewById(R.id.layer).isShown());

		main.findViewById(R.id.help).performClick();
		assertTrue(main.aboutusPop.isShowing());
		main.findViewById(R.id.help).performClick();
		assertFalse(main.aboutusPop.isShowing());

		// One back press only toasts a prompt; the screen must not start finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void longPressPlansARouteThatStartsGuidance() {
		// The totals are statics, so they are zeroed before the route is planned.
		LBS_TraSafActivity.RoadLength = 0;
		LBS_TraSafActivity.RoadTime = 0;
		AppRunner app = AppRunner.launch();
		LBS_TraSafActivity main = (LBS_TraSafActivity) app.front();
		AppRunner.fix(121.564, 31.234);
		MapView map = main.findViewById(R.id.map);
		// The press point is 60 px right of and 40 px above the centre; its map point is taken
		// first so the destination can be compared later.
		float x = map.getWidth() / 2f + 60;
		float y = map.getHeight() / 2f - 40;
		Point pressed = map.toMapPoint(x, y);
		AppRunner.longPress(map, x, y);
		assertEquals(1, main.routeLayer.getNumberOfGraphics());
		AppRunner.waitFor(() -> main.popupWindow != null);
		Graphic leg = main.hiddenSegmentsLayer.getGraphic(main.hiddenSegmentsLayer.getGraphicIDs()[0]);
		double km = (Double) leg.getAttributeValue("length");
		String screen = AppRunner.texts(main);
		// The popup shows the length with at most one decimal and the time attribute times 60
		// rounded to whole minutes, both from the route's first segment.
		assertTrue(screen, screen.contains("到这里去，全程大约:" + new java.text.DecimalFormat("#.#").format(km)
				+ "公里 / 需要:" + Math.round((Double) leg.getAttributeValue("time") * 60) + "分钟"));

		main.popupWindow.getContentView().findViewById(R.id.show_start).performClick();
		assertEquals(route_result.class, app.front().getClass());
		// route_result.lat is expected to equal the pressed point's x and lon its y.
		assertEquals(pressed.getX(), route_result.lat, 1e-9);
		assertEquals(pressed.getY(), route_result.lon, 1e-9);
	}

	@Test
	public void eachRouteShowsItsOwnTotalsAndAFailedSolveNone() {
		AppRunner app = AppRunner.launch();
		LBS_TraSafActivity main = (LBS_TraSafActivity) app.front();
		AppRunner.fix(121.564, 31.234);
		MapView map = main.findViewById(R.id.map);
		// At resolution 1e-4 the two corner presses are far enough apart to be separate
		// destinations.
		map.zoomToResolution(map.getCenter(), 1e-4);
		AppRunner.longPress(map, map.getWidth() - 10, 10);
		AppRunner.waitFor(() -> main.hiddenSegmentsLayer.getNumberOfGraphics() == 1);
		AppRunner.longPress(map, 10, map.getHeight() - 10);
		AppRunner.waitFor(() -> main.hiddenSegmentsLayer.getNumberOfGraphics() == 2);
		// The popup must show the totals of the second route, not the first and not a sum.
		Graphic leg = main.hiddenSegmentsLayer.getGraphic(main.hiddenSegmentsLayer.getGraphicIDs()[1]);
		PopupWindow shown = main.popupWindow;
		assertEquals("到这里去，全程大约:" + new DecimalFormat("#.#").format(leg.getAttributeValue("length"))
				+ "公里 / 需要:" + new DecimalFormat("#").format((Double) leg.getAttributeValue("time") * 60) + "分钟",
				((TextView) shown.getContentView().findViewById(R.id.showPop_addess)).getText().toString());

		// With no route task the next solve fails; its exception name appears in a toast, while
		// the segment count and the shown popup stay unchanged.
		main.mRouteTask = null;
		AppRunner.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f + 50);
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
		assertEquals(2, main.hiddenSegmentsLayer.getNumberOfGraphics());
		assertSame(shown, main.popupWindow);
	}

	@Test
	public void lastFixNearAWarningIsShownAtStart() {
		// The last known GPS location is set before launch, so the warning must appear without a
		// new fix.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(121.564);
		l.setLatitude(31.234);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		LBS_TraSafActivity main = (LBS_TraSafActivity) AppRunner.launch().front();
		String screen = AppRunner.texts(main);
		assertTrue(screen, screen.contains("111米\n突发事件\n世纪大道追尾事故\n"));
	}

	@Test
	public void providersOffAtStartAreFollowedOnceOnAndReleasedAtDestroy() {
		LocationManager lm = locationManager();
		// Every provider starts disabled; GPS is enabled only after setup, and its first fix must
		// still reach the dot.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<LBS_TraSafActivity> c = Robolectric.buildActivity(LBS_TraSafActivity.class).setup();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppRunner.fix(121.564, 31.234);
		Graphic dot = c.get().locaLayer.getGraphic(c.get().locaLayer.getGraphicIDs()[0]);
		assertEquals(121.564, ((Point) dot.getGeometry()).getX(), 1e-9);
		// Once the screen is destroyed, no location listener may remain registered.
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void positionServerMovesTheMainScreen() throws Exception {
		// the last record comes in two pieces
		byte[] last = position(31.234, 121.564);
		ServerSocket server = AppRunner.serve(8002, position(31.235, 121.560), position(31.236, 121.562),
				Arrays.copyOf(last, 10), Arrays.copyOfRange(last, 10, 24));
		try {
			LBS_TraSafActivity main = (LBS_TraSafActivity) AppRunner.launch().front();
			// An exact compare works because the double decoded from the record's bytes equals the
			// literal that was written.
			AppRunner.waitFor(() -> LBS_TraSafActivity.mLocation.getX() == 121.564);
			assertEquals(31.234, LBS_TraSafActivity.mLocation.getY(), 1e-9);
			Graphic dot = main.locaLayer.getGraphic(main.locaLayer.getGraphicIDs()[0]);
			assertEquals(31.234, ((Point) dot.getGeometry()).getY(), 1e-9);
			String screen = AppRunner.texts(main);
			assertTrue(screen, screen.contains("世纪大道追尾事故"));
		} finally {
			server.close();
		}
	}

	@Test
	public void warningIsTheNearestEnabledTypeWithinRange() {
		// No warning is expected before upDateWarningInfo is called, nor after it while every type
		// is still switched off.
		CrossingWarning cw = new CrossingWarning();
		Point start = new Point(121.563, 31.233);
		assertNull(cw.getWarningPoint(start));
		cw.upDateWarningInfo(start);
		assertNull(cw.getWarningPoint(start));
		cw.setFlagAccident(true);
		cw.setFlagIllegalDetector(true);
		cw.setWarningDis(500);
		// With accidents and illegal detectors on and a 500 m range, the nearest is the accident
		// at about 248.2 m.
		WarningPoint wp = cw.getWarningPoint(start);
		assertEquals("世纪大道追尾事故", wp.getName());
		assertEquals(WarningPoint.ACCIDENT, wp.getTypeInt());
		assertEquals(248.2, wp.getDistance(), 0.1);
		cw.setFlagAccident(false);
		// With accidents off the illegal detector is chosen; with a 300 m range nothing is, so the
		// detector lies between 300 m and 500 m away.
		assertEquals(WarningPoint.ILLEGAL_DETECTOR, cw.getWarningPoint(start).getTypeInt());
		cw.setWarningDis(300);
		assertNull(cw.getWarningPoint(start));
	}

	@Test
	public void positionRecordsAreLittleEndian() {
		assertEquals(121.5, ServiceConnection.byteArrToDouble(le(8).putDouble(121.5).array()), 0);
		assertEquals(-31.25, ServiceConnection.byteArrToDouble(le(8).putDouble(-31.25).array()), 0);
		ServiceConnection sc = new ServiceConnection();
		// {1, 0, 0, 0} reads as 1, so the lowest byte comes first; 0x12345678 is stored as 78 56
		// 34 12.
		assertEquals(1, sc.byteArrToInt(new byte[] { 1, 0, 0, 0 }));
		assertEquals(-2, sc.byteArrToInt(le(4).putInt(-2).array()));
		assertEquals(0x12345678, sc.byteArrToInt(le(4).putInt(0x12345678).array()));
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Writes latitude, longitude and an int 1 (8 + 8 + 4 = 20 bytes) into a 24-byte buffer, so the
	 * last four bytes stay zero.
	 */
	private static byte[] position(double lat, double lon) {
		return le(24).putDouble(lat).putDouble(lon).putInt(1).array();
	}
}
