/*
 * Calls WSUsersAdapter against the web service and checks the Response each call returns: a GetJar
 * token that is used twice is refused the second time without a second credit, and a refused get
 * reports the server's own message.
 */
package com.albetra.wsclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.albetra.JobSupport;
import com.albetra.models.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** GetJar coins, and a refusal as the client hands it to the screens. */
public class ClientCallsTest extends JobSupport {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getJarCoinsAreCreditedOncePerToken() {
		long id = register("Jay", "India").getId();
		assertEquals(0, WSUsersAdapter.redeemGetJar(context, id, "40", "jar-1", "").getStatusCode());
		assertEquals(540, WSUsersAdapter.get(context, id, "").getUser().getCoins());

		// The same token "jar-1" is sent again: the call gets status 1 with the server's message,
		// and the balance stays at 540.
		Response again = WSUsersAdapter.redeemGetJar(context, id, "40", "jar-1", "");
		assertEquals(1, again.getStatusCode());
		assertEquals("These coins have already been credited", again.getStatusMessage());
		assertEquals(540, WSUsersAdapter.get(context, id, "").getUser().getCoins());
	}

	@Test
	public void aRefusalKeepsMessageIdZeroSoTheScreensShowTheServersWords() {
		// Id 0 is refused with status 1 and messageId 0, and the text "Unknown user" comes in the
		// status message.
		Response refused = WSUsersAdapter.get(context, 0, "");
		assertEquals(1, refused.getStatusCode());
		assertEquals(0, refused.getMessageId());
		assertEquals("Unknown user", refused.getStatusMessage());
	}
}
