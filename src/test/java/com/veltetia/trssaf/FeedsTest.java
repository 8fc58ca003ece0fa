/*
 * Robolectric tests for three data paths. The obstruction reader takes 60-byte little-endian
 * records from a local socket on port 8001 and keeps them by id. The registration call sends its
 * form through HTTPS, here tunnelled by a local CONNECT proxy to a local TLS server whose
 * self-signed certificate only this test trusts. The proxy and TLS settings are global to the JVM,
 * so the test saves them and restores them at the end. A query saved as recent must come back as a
 * suggestion for a matching prefix and not for another.
 */
package com.veltetia.trssaf;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import data.ObsControl;
import data.Obstruction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	/**
	 * Record layout: three ints (type 1, id, length 60), then latitude, longitude, length, width,
	 * height and speed as doubles; 12 + 48 = 60 bytes.
	 */
	private static byte[] obstruction(int id, double speed) {
		return ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(id).putInt(60)
				.putDouble(31.23).putDouble(121.56).putDouble(4.5).putDouble(1.8).putDouble(1.5).putDouble(speed)
				.array();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void obstructionFeedKeepsTheRecordsTheServerSent() throws Exception {
		ServerSocket server = AppRunner.serve(8001, obstruction(7, 12), obstruction(8, 3));
		ObsControl obs = new ObsControl();
		// A daemon thread cannot keep the test JVM alive if it is still blocked in a read.
		obs.setDaemon(true);
		try {
			obs.start();
			Map<Integer, Obstruction> map = obs.getDataMap();
			// Record 8 is sent 200 ms after record 7 on the same connection, so once 8 is present
			// 7 is too.
			AppRunner.waitFor(() -> map.containsKey(8));
			assertEquals(3, map.get(8).speed, 0);
			Obstruction o = map.get(7);
			assertEquals(7, o.id);
			assertEquals(60, o.data_length);
			double[] got = { o.latitude, o.longitude, o.length, o.width, o.height, o.speed };
			// Arrays.toString gives one exact string to compare for all six doubles, in field
			// order.
			assertEquals("[31.23, 121.56, 4.5, 1.8, 1.5, 12.0]", java.util.Arrays.toString(got));
		} finally {
			server.close();
			// its loop never ends and would go on reading other tests' servers on 8001
			obs.stop();
		}
	}

	@Test
	public void registrationPostsTheFormOverTlsAndReturnsTheAnswer() throws Exception {
		// a certificate for the registry's name, which this test alone trusts
		File keys = new File(System.getProperty("java.io.tmpdir"), "registry-" + System.nanoTime() + ".p12");
		char[] pass = "changeit".toCharArray();
		// The running JDK's keytool writes an RSA key pair whose certificate carries the name as a
		// SAN, so hostname checking passes; waitFor blocks until the file exists.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "registry", "-dname", "CN=registry.example", "-ext", "san=dns:registry.example",
				"-validity", "2", "-keystore", keys.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, pass);
		}
		// The store is already loaded into memory, so the temporary file is no longer needed.
		keys.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as key store and trust store, so the client trusts exactly this
		// one self-signed certificate.
		tmf.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Port 0 lets the system pick a free port; the proxy later reads it back from getAddress.
		HttpsServer registry = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		registry.setHttpsConfigurator(new HttpsConfigurator(tls));
		List<String> got = new ArrayList<>();
		// The handler records the request line with its Content-Type and then the body, so with
		// the proxy's CONNECT line first, got holds three entries in order.
		registry.createContext("/", ex -> {
			got.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
			got.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			byte[] answer = "{\"result\":\"ok\"}".getBytes(UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		registry.start();
		// a proxy that tunnels each CONNECT to the registry, so the name leads to this machine
		ServerSocket proxy = new ServerSocket(0, 50, loopback);
		// Serves a single client: it records the CONNECT request line, skips the headers up to the
		// blank line, answers 200, then copies bytes both ways until either side closes.
		new Thread(() -> {
			try (Socket client = proxy.accept();
					Socket upstream = new Socket(loopback, registry.getAddress().getPort())) {
				BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8));
				got.add(head.readLine());
				while (!head.readLine().isEmpty()) {
					// the request's headers
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
				// Registry-to-client copying runs on its own thread while this thread copies
				// client-to-registry, so neither direction blocks the other.
				new Thread(() -> {
					try {
						upstream.getInputStream().transferTo(client.getOutputStream());
					} catch (IOException ignored) {
						// the tunnel closed
					}
				}).start();
				client.getInputStream().transferTo(upstream.getOutputStream());
			} catch (IOException ignored) {
				// the tunnel closed
			}
		}).start();
		// The default socket factory is global to the JVM, so it is saved here and restored in
		// finally.
		SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// HttpsURLConnection reads these standard JVM properties and then opens HTTPS through the
		// proxy with CONNECT.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			assertEquals("{\"result\":\"ok\"}", new Regist_dev().regist());
			assertEquals("CONNECT registry.example:38008 HTTP/1.1", got.get(0));
			assertEquals("POST /api/v1/devices/android/reg/YOUR_DEVICE_UID application/x-www-form-urlencoded",
					got.get(1));
			assertEquals("appid=YOUR_APP_ID&appsecret=YOUR_APP_SECRET", got.get(2));
			// With the registry and proxy gone the connection fails, and regist is expected to
			// return null.
			registry.stop(0);
			proxy.close();
			assertNull(new Regist_dev().regist());
		} finally {
			// Clears the global proxy and TLS settings so later tests connect directly with the
			// system trust.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
			registry.stop(0);
			proxy.close();
		}
	}

	/**
	 * saveRecentQuery may finish its write after the call returns, so the first query is retried
	 * with waitFor.
	 */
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

	/**
	 * The typed text goes in as the first selection argument; each row's SUGGEST_COLUMN_TEXT_1 is
	 * collected, so the result reads like "[人民广场]" or "[]".
	 */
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
