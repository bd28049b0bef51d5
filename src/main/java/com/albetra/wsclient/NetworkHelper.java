/*
 * Sends POST requests and turns every outcome into a Response, so callers check a status code
 * instead of catching exceptions. postRequest form-encodes name/value pairs and
 * postRequestWithFile builds a multipart body in memory. Both pass the bytes and the content type
 * to post, which checks connectivity, opens the connection, writes the body and reads the reply.
 * Errors raised while building a body become IO_ERROR in the public methods, and errors during the
 * exchange are mapped inside post.
 */
package com.albetra.wsclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albetra.models.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts requests to the web service. The returned Response carries status 0 and the body when the
 * server answered 200; otherwise it carries one of the WSResponse error codes and no body.
 */
public class NetworkHelper {

	/**
	 * Milliseconds: up to 15 s to open the connection, then up to 30 s of waiting on any single
	 * read once connected.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * A form-encoded (UTF-8) POST of the pairs. A null value is sent as an empty field.
	 */
	public static Response postRequest(Context context, String url, List<NameValuePair> nameValuePairs) {
		try {
			return post(context, url, "application/x-www-form-urlencoded; charset=UTF-8",
					encodeForm(nameValuePairs));
		} catch (IOException e) {
			e.printStackTrace();
			Response response = new Response();
			response.setStatusCode(WSResponse.IO_ERROR);
			return response;
		}
	}

	/**
	 * A multipart POST with the field user_id and the JPEG at imagePath as the file field image.
	 */
	public static Response postRequestWithFile(Context context, String url, String userId, String imagePath) {
		try {
			// The boundary only has to differ from the body's content, and the current time in
			// milliseconds gives a fresh value for each call.
			String boundary = "----" + System.currentTimeMillis();
			File file = new File(imagePath);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Parts are separated by CRLF lines. The file part's headers end with a blank line,
			// and the raw JPEG bytes follow directly after it.
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"user_id\"\r\n\r\n"
					+ userId + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// A missing file throws FileNotFoundException, which is an IOException, so the call
			// returns IO_ERROR before any network check is made.
			InputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The closing delimiter carries a trailing "--", which tells the server that no parts
			// follow.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			return post(context, url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			Response response = new Response();
			response.setStatusCode(WSResponse.IO_ERROR);
			return response;
		}
	}

	private static byte[] encodeForm(List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		// For the pairs (prize_id, 7) and (level, 2) the result is prize_id=7&level=2. URLEncoder
		// turns a space into + and other reserved characters into %XX escapes.
		for (NameValuePair pair : nameValuePairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return form.toString().getBytes("UTF-8");
	}

	/**
	 * A time-out before the connection is made is a connect time-out; any later one is a read
	 * time-out.
	 */
	private static Response post(Context context, String url, String contentType, byte[] body) {
		Response response = new Response();

		// Without an active, connected network no connection is opened, and the caller gets
		// CONNECTION_ERROR.
		if (!isNetworkAvailable(context)) {
			response.setStatusCode(WSResponse.CONNECTION_ERROR);
			return response;
		}

		HttpURLConnection connection = null;
		boolean connected = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.connect();
			// This flag is the only thing that tells the two time-outs apart in the catch below,
			// so it must stay directly after connect().
			connected = true;

			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			// getResponseCode waits for the status line after the body has been sent. Any status
			// other than 200, including other 2xx codes, becomes CLIENT_PROTOCOL_ERROR, and the
			// body is not read.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				InputStream in = connection.getInputStream();
				try {
					copy(in, text);
				} finally {
					in.close();
				}
				response.setStatusCode(WSResponse.OK);
				// The body is decoded as UTF-8 whatever charset the server declares.
				response.setResponse(text.toString("UTF-8"));
			} else {
				response.setStatusCode(WSResponse.CLIENT_PROTOCOL_ERROR);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response.setStatusCode(connected ? WSResponse.READ_TIMEOUT : WSResponse.CONNECT_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			response.setStatusCode(WSResponse.IO_ERROR);
		} finally {
			// Runs on success and on every caught error, so an opened connection is released on
			// every path.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads in 4 KB chunks until read returns -1. It closes neither stream, so each caller closes
	 * its own.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

}
