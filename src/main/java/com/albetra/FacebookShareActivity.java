package com.albetra;

import android.os.AsyncTask;
import android.os.Bundle;

import com.albetra.utils.Digest;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Posts the invite message to the user's Facebook feed and finishes. With EXTRA_PAY_FOR_SHARING
 * set, a successful post is reported to the server, which pays the share coins once. The screen
 * has no layout; the progress dialog shows until it finishes.
 */
public class FacebookShareActivity extends BaseActivity {

	private boolean payForSharing;
	/**
	 * The session callback can fire more than once; only the first opened state posts.
	 */
	private boolean posted;

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				postStatus(session);
			} else if (state.isClosed()) {
				hideProgressDialog();
				if (exception != null) {
					showToast(exception.getMessage());
				} else {
					showToast("Unable to connect to Facebook.");
				}
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payForSharing = getIntent().getBooleanExtra("EXTRA_PAY_FOR_SHARING", false);

		showProgressDialog(R.string.please_wait);

		// A session that is not open yet is opened first, with the login screen allowed; the
		// callback posts once it is open.
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			Session.openActiveSession(this, true, callback);
		} else {
			postStatus(session);
		}
	}

	/**
	 * The message is the one InvitationActivity sends: the user's invite code and the download
	 * link.
	 */
	private void postStatus(Session session) {
		if (posted) {
			return;
		}
		posted = true;

		String link = "http://app-download.example/";
		String message = "Install PlayWin application for Android and get amazing gifts for free. Enter "+getUser().getInviteCode()+" as invitation code.";
		String body = message+" Download from "+link;

		Request request = Request.newStatusUpdateRequest(session, body, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error == null) {
					if (payForSharing) {
						new SharedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						hideProgressDialog();
						showToast("Shared on Facebook.");
						finish();
					}
				} else {
					hideProgressDialog();
					showToast(error.getErrorMessage());
					finish();
				}
			}
		});
		request.executeAsync();
	}

	private class SharedTask extends AsyncTask<Void, Void, com.albetra.models.Response> {

		@Override
		protected com.albetra.models.Response doInBackground(Void... params) {
			return WSUsersAdapter.fbShared(getApplicationContext(), getUser().getId(),
					Digest.getKeyHash(FacebookShareActivity.this));
		}

		@Override
		protected void onPostExecute(com.albetra.models.Response result) {
			super.onPostExecute(result);
			hideProgressDialog();

			if (result.getStatusCode() == WSResponse.OK) {
				// The coins are the share reward stored with the user; the share entry goes away
				// until the server allows sharing again.
				addCoins(getUser().getFbShareCoins());
				getUser().setCanShareFb(false);
				setUser(getUser());
				showToast("You have earned " + getUser().getFbShareCoins() + " coins.");
			} else {
				if (result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
					showToast(getString(result.getMessageId()));
				} else {
					showToast(result.getStatusMessage());
				}
			}
			finish();
		}
	}

}
