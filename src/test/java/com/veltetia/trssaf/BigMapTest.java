/*
 * Robolectric tests for the big-map screen, which is opened from the main screen's layer button
 * and followed through AppRunner. They check that GPS fixes and "BigMap" broadcasts move both maps
 * together, and that the trun_auto switch decides whether a position elsewhere closes the screen.
 * They check the centre and layer buttons, including the toast when there is no fix. A local
 * socket on port 8001 feeds little-endian car and lane records, and the tests check that a warning
 * appears and then clears. They also check that a record's 16-bit header splits into a type and an
 * id.
 */
package com.veltetia.trssaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BigMapTest {
	/**
	 * The tests wait for this text to appear and then to disappear from the screen's windows.
	 */
	private static final String WARNING = "注意！附近有危险车辆！";
	private AppRunner app;

	/**
	 * Clicking the main screen's layer button starts the big map; front() follows that start, and
	 * the cast fails if any other screen ends up in front.
	 */
	private BigMap open() {
		app = AppRunner.launch();
		app.front().findViewById(R.id.layer).performClick();
		return (BigMap) app.front();
	}

	/**
	 * Both maps must show the same centre, each to within 1e-9 degrees.
	 */
	private static void assertCentre(Activity a, double x, double y) {
		for (int id : new int[] {R.id.bigmap_map, R.id.bigmap_map1}) {
			Point c = ((MapView) a.findViewById(id)).getCenter();
			assertEquals(x, c.getX(), 1e-9);
			assertEquals(y, c.getY(), 1e-9);
		}
	}

	/** A position as the main screen broadcasts it. */
	private static void broadcast(double lon, double lat) {
		// Sends the same action and extras the main screen broadcasts, then runs the main looper
		// so the receiver has handled it before any check.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("BigMap").putExtra("latitude", lat).putExtra("longitude", lon));
		AppRunner.idle();
	}

	private static ByteBuffer record(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Builds a 50-byte car record: three shorts (6), three doubles (24), three floats (12) and a
	 * timestamp long (8). 0x1000 | id puts type 1 in the top four bits and the id in the low
	 * twelve, as recordTypesIdsAndClientParsing shows.
	 */
	private static byte[] car(int id, int flag, double lat, double lon) {
		return record(50).putShort((short) (0x1000 | id)).putShort((short) 50).putShort((short) flag)
				.putDouble(lat).putDouble(lon).putDouble(4).putFloat(10).putFloat(90).putFloat(5)
				.putLong(System.currentTimeMillis()).array();
	}

	/**
	 * Builds an 18-byte lane record: a short with type 3 in its top bits (2 bytes), then the left
	 * and right distances (8 each).
	 */
	private static byte[] lane(int id, double left, double right) {
		return record(18).putShort((short) (0x3000 | id)).putDouble(left).putDouble(right).array();
	}

	@Test
	public void broadcastPositionsMoveBothMapsAndLeavingTheAreasCloses() {
		BigMap a = open();
		AppRunner.fix(121.536, 31.18);
		assertCentre(a, 121.536, 31.18);

		// With trun_auto off, a broadcast position only moves both maps and this screen stays in
		// front; with it on, the next position brings the main screen back to the front.
		LBS_TraSafActivity.settingShref.write("trun_auto", false);
		broadcast(121.3, 31.3);
		assertSame(a, app.front());
		assertCentre(a, 121.3, 31.3);

		LBS_TraSafActivity.settingShref.write("trun_auto", true);
		broadcast(121.31, 31.3);
		assertTrue(app.front() instanceof LBS_TraSafActivity);
	}

	@Test
	public void centreRecentresOrToastsWithoutFixAndLayerCloses() {
		BigMap a = open();
		for (int id : new int[] {R.id.bigmap_map, R.id.bigmap_map1}) {
			((MapView) a.findViewById(id)).centerAt(new Point(121.6, 31.3), false);
		}
		// After the maps are moved away, the centre button is expected to bring both back to
		// 121.54, 31.175.
		a.findViewById(R.id.bigmap_center).performClick();
		assertCentre(a, 121.54, 31.175);

		// Without a location the button only shows the "定位失败" toast.
		BigMap.mLocation = null;
		a.findViewById(R.id.bigmap_center).performClick();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.bigmap_layer).performClick();
		assertTrue(app.front() instanceof LBS_TraSafActivity);
		// the closed screen's timer has stopped
		assertThrows(IllegalStateException.class, () -> a.dsrcTimer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void nearCarAndCloseLaneWarnUntilOnlyFarCarsArrive() throws Exception {
		// The far car (flag 1) fills all 30 sends; at 200 ms each, the sends after the first give
		// about six seconds of far cars only.
		byte[] far = car(2, 1, 31.19, 121.56);
		byte[][] records = new byte[30][];
		Arrays.fill(records, far);
		// The first send packs a near car (flag 0), the far car and a lane into one 118-byte chunk
		// (50 + 50 + 18), so the client must split records within one read.
		ByteBuffer first = record(118).put(car(1, 0, 31.1755, 121.5405)).put(far).put(lane(1, 0.1, 0.5));
		records[0] = first.array();
		ServerSocket server = AppRunner.serve(8001, records);
		try {
			BigMap a = open();
			AppRunner.waitFor(() -> AppRunner.texts(a).contains(WARNING));
			// Three graphics are expected while the warning shows and one after it clears; lane
			// distances 0.1 left and 0.5 right are expected to show the left-lane image.
			assertEquals(3, a.dsrcgl.getNumberOfGraphics());
			assertTrue(a.dsrcLaneInfoWindow.isShowing());
			assertEquals(R.drawable.dsrc_left_lane,
					shadowOf(a.imageDsrcLaneInfo.getDrawable()).getCreatedFromResId());

			AppRunner.waitFor(() -> !AppRunner.texts(a).contains(WARNING));
			assertEquals(1, a.dsrcgl.getNumberOfGraphics());
			assertFalse(a.dsrcLaneInfoWindow.isShowing());
			// Finishing the screen and following it with front() destroys it while the server is
			// still open.
			a.finish();
			app.front();
		} finally {
			server.close();
		}
	}

	@Test
	public void recordTypesIdsAndClientParsing() throws Exception {
		// 0x3005: the top four bits give type 3 and the low twelve give id 5; 0x1fff gives type 1
		// and id 0xfff = 4095.
		assertEquals(3, DsrcData.parserType((short) 0x3005));
		assertEquals(5, DsrcData.parserId((short) 0x3005));
		assertEquals(1, DsrcData.parserType((short) 0x1fff));
		assertEquals(4095, DsrcData.parserId((short) 0x1fff));

		// A car cut to 30 of its 50 bytes and a record of unknown type 5 come first; the lane must
		// be the first and only item the iterator yields.
		byte[] shortCar = Arrays.copyOf(car(1, 0, 31.1755, 121.5405), 30);
		byte[] unknown = record(50).putShort((short) 0x5001).array();
		ServerSocket server = AppRunner.serve(8001, shortCar, unknown, lane(7, 0.5, 0.1));
		try {
			DsrcClient dc = new DsrcClient();
			dc.start();
			AppRunner.waitFor(() -> dc.getDataIterator().hasNext());
			Iterator<DsrcData> it = dc.getDataIterator();
			DsrcLaneData d = (DsrcLaneData) it.next();
			assertEquals(7, d.id);
			// lane(7, 0.5, 0.1) was written left first, so 0.1 is the right distance.
			assertEquals(0.1, d.rightDistance, 0);
			assertFalse(it.hasNext());
		} finally {
			server.close();
		}
	}
}
