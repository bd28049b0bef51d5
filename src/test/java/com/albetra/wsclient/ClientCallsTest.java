package com.albetra.wsclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.albetra.JobSupport;
import com.albetra.R;
import com.albetra.models.Response;
import com.albetra.models.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** Job 30 and the client's own rules: the request hash and the failure codes. */
public class ClientCallsTest extends JobSupport {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getJarCoinsAreCreditedOncePerToken() {
		long id = register("Jay", "India").getId();
		assertEquals(0, WSUsersAdapter.redeemGetJar(context, id, "40", "jar-1", "").getStatusCode());
		assertEquals(540, WSUsersAdapter.get(context, id, "").getUser().getCoins());

		Response again = WSUsersAdapter.redeemGetJar(context, id, "40", "jar-1", "");
		assertEquals(1, again.getStatusCode());
		assertEquals("These coins have already been credited", again.getStatusMessage());
		assertEquals(540, WSUsersAdapter.get(context, id, "").getUser().getCoins());
	}

	@Test
	public void hashIsTheMd5OfTheValuesInOrderThenTheKey() throws Exception {
		List<NameValuePair> pairs = Arrays.<NameValuePair>asList(
				new BasicNameValuePair("user_id", "17"), new BasicNameValuePair("coins", "40"));
		byte[] md5 = MessageDigest.getInstance("MD5").digest("1740key".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)),
				WSBaseAdpter.generateHash(pairs, "key"));
	}

	@Test
	public void failuresCarryTheMessageTheScreensShow() throws Exception {
		List<NameValuePair> pairs = Arrays.<NameValuePair>asList(
				new BasicNameValuePair("user_id", "1"), new BasicNameValuePair("hash", ""));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Response absent = NetworkHelper.postRequest(context,
				"http://localhost:" + port + "/users/get/", pairs);
		assertEquals(WSResponse.IO_ERROR, absent.getStatusCode());
		assertEquals(R.string.err_io, absent.getMessageId());

		Response unknown = NetworkHelper.postRequest(context,
				WSBaseAdpter.constructUrl("users/unknown/", null), pairs);
		assertEquals(WSResponse.CLIENT_PROTOCOL_ERROR, unknown.getStatusCode());
		assertEquals(R.string.err_protocol, unknown.getMessageId());

		// A refusal keeps message id 0, so the screens show the server's words.
		Response refused = WSUsersAdapter.get(context, 0, "");
		assertEquals(1, refused.getStatusCode());
		assertEquals(0, refused.getMessageId());
		assertEquals("Unknown user", refused.getStatusMessage());

		Response failed = new Response();
		failed.setStatusCode(WSResponse.SYSTEM_ERROR);
		assertEquals(R.string.err_system, failed.getMessageId());
	}
}
