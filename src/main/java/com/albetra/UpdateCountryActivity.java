/*
 * Lets the user pick a country and saves it to the account. Countries come from the local
 * database; when it has none, CountriesTask fetches them from the service and then re-reads the
 * database before filling the list. A tap asks for confirmation, and then updateCountry sets the
 * name on the current user and UpdateTask sends it. On success the user is stored in the
 * application and flagged as updated, and MainActivity replaces this screen.
 */
package com.albetra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albetra.adapters.CountriesAdapter;
import com.albetra.models.Country;
import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;

import java.util.List;

public class UpdateCountryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Backs the list and is indexed by tap position, so it must stay the same list that was handed
	 * to the adapter.
	 */
	private List<Country> countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_country);
		initialize();
	}

	private void initialize() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		countries = getDatabaseHelper().getCountries();
		// An empty table triggers the fetch; otherwise the stored rows are shown without a network
		// call.
		if (countries.size() == 0) {
			CountriesTask task = new CountriesTask();
			// Runs on the thread pool rather than the default serial executor, so it is not queued
			// behind other AsyncTasks.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			populateCountries();
		}
	}

	private void populateCountries() {
		CountriesAdapter adapter = new CountriesAdapter(this, countries);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		new AlertDialog.Builder(this)
				.setTitle("Update Country")
				.setMessage(
						"You have selected " + countries.get(position).getName()
								+ ".")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is final so this listener, run later, reads the same entry that
						// was named in the message.
						updateCountry(countries.get(position).getName());
					}
				}).show();
	}

	private void updateCountry(String name) {
		User user = getUser();
		// The country is set on the object returned by getUser before the request is sent.
		user.setCountry(name);
		new UpdateTask().execute(user);
	}

	/**
	 * A no-argument overload distinct from the framework's startActivity(Intent), which it calls;
	 * finishing afterwards removes this screen from the back stack.
	 */
	private void startActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private class UpdateTask extends AsyncTask<User, Void, Response> {
		/**
		 * Kept from doInBackground so onPostExecute can hand the same user to the application on
		 * success.
		 */
		private User user;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(User... params) {
			user = params[0];
			return WSUsersAdapter.updateCountry(getApplicationContext(), user,
					Digest.getKeyHash(UpdateCountryActivity.this));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if (result.getStatusCode() == WSResponse.OK) {
				((PlayWinApplication) getApplication()).setUser(user);
				((PlayWinApplication) getApplication()).setUserUpdated(true);
				startActivity();
			} else {
				if (result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
					showToast(getString(result.getMessageId()));
				} else {
					showToast(result.getStatusMessage());
				}
			}
		}
	}

	private class CountriesTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return WSUsersAdapter.getCountries(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if (result.getStatusCode() == WSResponse.OK) {
				// Re-read from the database rather than taken from the response, so the list shows
				// what the fetch left stored there.
				countries = getDatabaseHelper().getCountries();
				populateCountries();
			} else {
				if (result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
					showToast(getString(result.getMessageId()));
				} else {
					showToast(result.getStatusMessage());
				}
			}
		}
	}
}
