/*
 * Collects a new account's first name, last name, email and password and registers it in the
 * background. signup checks the fields in that order and shows the prompt for the first blank one.
 * Only when all four are non-blank does SignupTask send them, with a key hash, to
 * WSUsersAdapter.register. A successful reply stores the returned user, reports RESULT_OK to the
 * caller and closes the screen, while a failure leaves the form open and shows a toast.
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

public class SignupActivity extends BaseActivity {

	private SignupTask mTask;
	private EditText firstNameView, lastNameView, emailView, passwordView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		firstNameView = (EditText) findViewById(R.id.et_first_name);
		lastNameView = (EditText) findViewById(R.id.et_last_name);
		emailView = (EditText) findViewById(R.id.et_email);
		passwordView = (EditText) findViewById(R.id.et_password);
	}

	public void signup(View v) {
		String firstName, lastName, email, password;
		firstName = firstNameView.getText().toString();
		lastName = lastNameView.getText().toString();
		email = emailView.getText().toString();
		password = passwordView.getText().toString();

		// Blankness is judged after trimming, so a password of only spaces is refused, but the
		// values are sent untrimmed.
		if (firstName.trim().length() == 0) {
			showToast(getString(R.string.prompt_fn));
		} else if (lastName.trim().length() == 0) {
			showToast(getString(R.string.prompt_ln));
		} else if (email.trim().length() == 0) {
			showToast(getString(R.string.prompt_email));
		} else if (password.trim().length() == 0) {
			showToast(getString(R.string.prompt_pass));
		} else {
			mTask = new SignupTask();
			mTask.execute(firstName, lastName, email, password);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	public void onBackPressed() {
		// Closing without setResult leaves the caller the default RESULT_CANCELED, distinct from
		// the RESULT_OK a successful signup sends.
		finish();
	}
	
	private class SignupTask extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}
		
		@Override
		protected Response doInBackground(String... params) {
			// params follow the execute order in signup: first name, last name, email, password.
			User user = new User();
			user.setFirstName(params[0]);
			user.setLastName(params[1]);
			user.setEmailId(params[2]);
			user.setPassword(params[3]);
			return WSUsersAdapter.register(getApplicationContext(), user, Digest.getKeyHash(SignupActivity.this));
		}
		
		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if (result.getStatusCode() == WSResponse.OK) {
				setUser(result.getUser());
				setResult(RESULT_OK);
				finish();
			} else {
				// A message resource id in the response, when it differs from the default, takes
				// precedence over the raw status message.
				if (result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
					showToast(getString(result.getMessageId()));
				} else {
					showToast(result.getStatusMessage());
				}
			}
		}
	}
}
