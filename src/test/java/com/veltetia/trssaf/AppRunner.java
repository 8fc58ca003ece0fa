package com.veltetia.trssaf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app's activities as Android would: each activity an activity starts is opened on top,
 * each that finishes is closed and the one below resumes. Used by the tests and by Start.
 */
class AppRunner {
	/**
	 * The top entry is the activity in front. The launcher activity stays at the bottom.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	/** Launches the app at its launcher activity, with the main screen's statics as at a fresh start. */
	static AppRunner launch() {
		// The main screen's statics outlive a test's activities, so each launch resets them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LBS_TraSafActivity.mLocation = new com.esri.core.geometry.Point(121.563, 31.233);
		LBS_TraSafActivity.isFirstLocation = true;
		LBS_TraSafActivity.isFirst = true;
		AppRunner app = new AppRunner();
		app.open(LBS_TraSafActivity.class, null);
		return app;
	}

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume before it is pushed.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		stack.push(c);
		return c.get();
	}

	/** Follows the activities started and finished so far and returns the one in front. */
	@SuppressWarnings("unchecked")
	Activity front() {
		idle();
		while (true) {
			Activity top = stack.peek().get();
			// getNextStartedActivity consumes the intent, so each start is followed once.
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null) {
				// The covered activity is paused and stopped, as Android does, before the new one
				// opens.
				stack.peek().pause().stop();
				try {
					// Only explicit intents are followed: the class comes from the intent's
					// component.
					open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else if (top.isFinishing() && stack.size() > 1) {
				stack.pop().pause().stop().destroy();
				stack.peek().restart().resume();
			} else {
				break;
			}
			// Finished activities below the front are destroyed without being resumed.
			for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
				ActivityController<? extends Activity> c = it.next();
				if (c != stack.peek() && c.get().isFinishing()) {
					c.pause().stop().destroy();
					it.remove();
				}
			}
			// Lifecycle callbacks may post work or start more activities, so the loop repeats
			// until nothing changes.
			idle();
		}
		return stack.peek().get();
	}

	/** Delivers a GPS fix through the location manager. */
	static void fix(double lon, double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		// the app asks for at most one fix a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Taken after the one-second advance, so the fix is stamped with the advanced clock.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	/** A single tap at (x, y) of the view, confirmed after the double-tap timeout. */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 500 ms is past the default double-tap timeout of 300 ms, so the tap counts as single.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A press held at (x, y) of the view for a second. */
	static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Held longer than the long-press timeout before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		// Wall-clock time, and the sleep lets socket threads make progress between looper runs.
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** The texts of the activity's window and of its open popups, one line each. */
	static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		View decor = activity.getWindow().getDecorView();
		for (View root : windows()) {
			Object lp = root.getLayoutParams();
			// A popup belongs to the activity when its window token is the decor view's.
			if (root == decor || lp instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) lp).token == decor.getWindowToken()) {
				collect(root, sb);
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		try {
			Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
			Object global = wmg.getMethod("getInstance").invoke(null);
			java.lang.reflect.Field f = wmg.getDeclaredField("mViews");
			f.setAccessible(true);
			// Copied, so windows opened or closed while collecting do not disturb the walk.
			return new ArrayList<>((List<View>) f.get(global));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view hides its children too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof MapView) {
			MapView map = (MapView) v;
			// A map shows as its centre to five decimals plus each graphics layer's count, in
			// layer order.
			sb.append(String.format("[map centre %.5f,%.5f, graphics", map.getCenter().getX(),
					map.getCenter().getY()));
			for (Layer layer : map.getLayers()) {
				if (layer instanceof GraphicsLayer) {
					sb.append(' ').append(((GraphicsLayer) layer).getNumberOfGraphics());
				}
			}
			sb.append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * A server on 127.0.0.1 that takes each client's 8-byte greeting and sends it the records,
	 * one every 200 ms, then keeps the connection open.
	 */
	static ServerSocket serve(int port, byte[]... records) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					new Thread(() -> {
						try {
							// readNBytes blocks until all 8 bytes arrive or the client closes.
							s.getInputStream().readNBytes(8);
							OutputStream os = s.getOutputStream();
							for (byte[] r : records) {
								os.write(r);
								os.flush();
								Thread.sleep(200);
							}
						} catch (Exception ignored) {
							// the client left
						}
					}).start();
				}
			} catch (Exception ignored) {
				// the server was closed
			}
		});
		// Daemon, so it never keeps the JVM alive. Closing the server ends accept with an
		// exception.
		t.setDaemon(true);
		t.start();
		return server;
	}
}
