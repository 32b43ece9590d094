// Stand-in for the fugu HTTP helper library, which no registry serves: a plain HTTP client
// written from its callers (static getByteArray, postByteArray and getByteSave).
package com.fugu.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpSession {

	/** GETs the url: the body, or null on any failure or a status outside 2xx. */
	public static byte[] getByteArray(String url) {
		return request(url, "GET");
	}

	/** POSTs to the url (its query carries the parameters): the body, or null on failure. */
	public static byte[] postByteArray(String url) {
		return request(url, "POST");
	}

	/** Downloads the url into file; true when the whole body was written. */
	public static boolean getByteSave(String url, File file) {
		byte[] data = getByteArray(url);
		if (data == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}

	private static byte[] request(String url, String method) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.getOutputStream().close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
