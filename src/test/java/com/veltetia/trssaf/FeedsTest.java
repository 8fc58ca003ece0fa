package com.veltetia.trssaf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.sun.net.httpserver.HttpServer;

import data.ObsControl;
import data.Obstruction;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	@Test
	@SuppressWarnings({ "unchecked", "deprecation" })
	public void obstructionFeedKeepsTheRecordTheServerSent() throws Exception {
		byte[] record = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(7).putInt(60)
				.putDouble(31.23).putDouble(121.56).putDouble(4.5).putDouble(1.8).putDouble(1.5).putDouble(12)
				.array();
		ServerSocket server = AppRunner.serve(8001, record);
		ObsControl obs = new ObsControl();
		obs.setDaemon(true);
		try {
			obs.start();
			Field f = ObsControl.class.getDeclaredField("dataMap");
			f.setAccessible(true);
			Map<Integer, Obstruction> map = (Map<Integer, Obstruction>) f.get(obs);
			AppRunner.waitFor(() -> map.containsKey(1));
			Obstruction o = map.get(1);
			assertEquals(7, o.id);
			assertEquals(60, o.data_length);
			double[] got = { o.latitude, o.longitude, o.length, o.width, o.heigth, o.speed };
			assertEquals("[31.23, 121.56, 4.5, 1.8, 1.5, 12.0]", java.util.Arrays.toString(got));
		} finally {
			server.close();
			// its loop never ends and would go on reading other tests' servers on 8001
			obs.stop();
		}
	}

	@Test
	public void registrationPostsTheFormAndReturnsTheAnswer() throws Exception {
		HttpServer registry = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		List<String> got = new ArrayList<>();
		registry.createContext("/", ex -> {
			got.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
			got.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			byte[] answer = "{\"result\":\"ok\"}".getBytes(UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		registry.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(registry.getAddress().getPort()));
		try {
			assertEquals("{\"result\":\"ok\"}", new Regist_dev().regist());
			assertEquals("POST http://registry.example:38008/api/v1/devices/android/reg/YOUR_DEVICE_UID "
					+ "application/x-www-form-urlencoded", got.get(0));
			assertEquals("appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET", got.get(1));
			registry.stop(0);
			assertNull(new Regist_dev().regist());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			registry.stop(0);
		}
	}

	@Test
	public void savedQueryComesBackAsASuggestion() {
		Context c = RuntimeEnvironment.getApplication();
		new SearchRecentSuggestions(c, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
				.saveRecentQuery("人民广场", null);
		Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		AppRunner.waitFor(() -> suggestions(c, uri, "人民").equals("[人民广场]"));
		assertEquals("[]", suggestions(c, uri, "外滩"));
	}

	private static String suggestions(Context c, Uri uri, String typed) {
		List<String> texts = new ArrayList<>();
		try (Cursor cursor = c.getContentResolver().query(uri, null, null, new String[] { typed }, null)) {
			while (cursor.moveToNext()) {
				texts.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
		}
		return texts.toString();
	}
}
