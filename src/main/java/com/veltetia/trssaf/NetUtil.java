/*
 * Sends a form-encoded HTTP POST and returns the response body decoded as UTF-8, or null when any
 * step of the exchange throws.
 */
package com.veltetia.trssaf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具
 */
public class NetUtil {

	/**
	 * 以表单方式发送POST请求
	 * @return 服务器返回的内容，失败时为null
	 */
	public String httpPost(String url, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Both limits are 5000 ms, so a host that does not answer or stalls mid-body makes the
			// connect or read throw, and the method returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The request body is fully written and its stream closed before the response is read;
			// a null params throws here and also ends in null.
			try (OutputStream os = conn.getOutputStream()) {
				os.write(params.getBytes("UTF-8"));
			}
			try (InputStream is = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// read returns -1 at end of stream, which stops the loop; every chunk is appended
				// in order before the whole body is decoded once.
				while ((n = is.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				return bos.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and the failure path, so the connection is released even
			// after an early return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
