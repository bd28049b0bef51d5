/*
 * Signs the user in by email and password. login checks the two fields and starts LoginTask, which
 * sends them in a new User together with the key hash. On success the returned user is stored,
 * RESULT_OK is set for the caller and the screen closes. The running task is kept in a field so
 * onDestroy can cancel it.
 */
package com.albetra;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseActivity {

	private LoginTask mTask;

	private EditText emailView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		emailView = (EditText) findViewById(R.id.et_email);
		passwordView = (EditText) findViewById(R.id.et_password);
	}

	public void login(View view) {
		String emailId = emailView.getText().toString();
		String password = passwordView.getText().toString();

		// Emptiness is tested on trimmed text, but the untrimmed values are sent. For example, an
		// email typed with a trailing space passes and is sent with that space.
		if (emailId.trim().length() == 0) {
			showToast(getString(R.string.prompt_email));
		} else if (password.trim().length() == 0) {
			showToast(getString(R.string.prompt_pass));
		} else {
			// Each valid tap starts a new task and replaces mTask, so onDestroy cancels only the
			// latest one.
			mTask = new LoginTask();
			mTask.execute(emailId, password);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home :
			onBackPressed();
			handled = true;
			break;

		default :
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		// A login still running is cancelled, so it never updates or finishes this screen.
		if (mTask != null) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private class LoginTask extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(String... params) {
			User user = new User();
			user.setEmailId(params[0]);
			user.setPassword(params[1]);
			
			return WSUsersAdapter.emailLogin(getApplicationContext(), user, Digest.getKeyHash(LoginActivity.this));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			
			if(result.getStatusCode() == WSResponse.OK) {
				setUser(result.getUser());
				// The caller sees RESULT_OK only after a successful login, and any other exit
				// leaves RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			} else {
				// A failure keeps the screen open and shows the resource message when one is set,
				// or the status message otherwise.
				if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
					showToast(getString(result.getMessageId()));
				else
					showToast(result.getStatusMessage());
			}
		}
	}
}
