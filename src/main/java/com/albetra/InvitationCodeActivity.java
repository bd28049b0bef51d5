/*
 * Lets a user enter a friend's invitation code and sends it, with the user's id, to the web
 * service. The screen text shows the coins each side gets, read from the current user. A
 * successful check reports the new-user amount and closes the screen.
 */
package com.albetra;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;

public class InvitationCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		User user = getUser();
		
		int fbNewUserCoins = user.getFbNewUserCoins();
		int fbOldUserCoins = user.getFbOldUserCoins();
		
		String text = "If you have been invited by a friend, you can enter invitation code here. \n";
				// Both amounts come from the local user object, not from the server.
				text+= " You will get "+fbNewUserCoins+" coins and your friend will get "+fbOldUserCoins+" coins. \n";
				text+= " Please note that code is case sensitive";
		
		((TextView)findViewById(R.id.tv_text)).setText(text);	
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
	
	public void handleCheck(View view) {
		// The code is not trimmed, so spaces typed around it are sent too. Only a fully empty
		// field is refused.
		String code = ((EditText)findViewById(R.id.et_code)).getText().toString();
		
		if(!code.isEmpty()) {
			new UpdateTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, code
			);
		} else {
			showToast("Please enter invitation code");
		}
	}
	
	private class UpdateTask extends AsyncTask<String, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(String... params) {
			// params[0] is the code from handleCheck, and the request also carries the key hash
			// from Digest.
			return WSUsersAdapter.invitation(getApplicationContext(), 
						getUser().getId(), params[0], Digest.getKeyHash(InvitationCodeActivity.this));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			
			if(result.getStatusCode() == WSResponse.OK) {
				// The coins reported are the user's new-user amount, not a value from the
				// response.
				showToast("You have earned "+getUser().getFbNewUserCoins()+" coins.");
				finish();
			} else {
				if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
					showToast(getString(result.getMessageId()));
				} else {
					showToast(result.getStatusMessage());
				}
			}
		}
	}
	
}
