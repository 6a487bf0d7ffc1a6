package colu.my.videoteca.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRetriever {

	/**
	 * The body of the answer; null for an HTTP error; the literal "no-internet" when the server
	 * can't be reached (MovieSeeker compares it with ==).
	 */
	public String retrieve(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(getClass().getSimpleName(), "Error " + connection.getResponseCode() + " for URL " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), "No connection for URL " + url, e);
			return "no-internet";
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
