/*
 * Lists the offers a user can still act on and reports an install when one is tapped. onResume
 * calls initialize each time, which hides the list and the empty text and starts OffersTask.
 * handleResponse then keeps only offers with status N whose package is not installed on the
 * device. Tapping a row starts InstallTask with that offer; on success it records a start time in
 * preferences and opens the store page for the package. Both tasks use the thread-pool executor,
 * so they can run alongside other AsyncTasks.
 */
package com.albetra.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.adapters.OffersAdapter;
import com.albetra.models.Offer;
import com.albetra.models.Response;
import com.albetra.utils.Digest;
import com.albetra.utils.PrefManager;
import com.albetra.wsclient.WSOffersAdapter;
import com.albetra.wsclient.WSResponse;

import java.util.ArrayList;
import java.util.List;

public class OffersFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Filtered offers in list order; onItemClick indexes this by position, so it must hold the
	 * same data as the adapter.
	 */
	private List<Offer> offers;
	private TextView noRecordText;
	private ProgressBar progressBar;
	/**
	 * Looked up on the first isInstalled call and reused for the rest of the filtering.
	 */
	private PackageManager packageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_offers, container, false);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		noRecordText = (TextView) contentView.findViewById(R.id.tv_no_record);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemClickListener(this);
	}

	private void initialize(){
		// Both views are hidden before every reload because handleResponse makes only one of them
		// visible again.
		listView.setVisibility(View.GONE);
		noRecordText.setVisibility(View.GONE);
		new OffersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		new InstallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offers.get(position));
	}

	private void handleResponse(Response response){
		List<Offer> list = response.getOffers();
		offers = new ArrayList<>();
		for(int i = 0; i < list.size(); i++){
			Offer offer = list.get(i);
			// An offer is kept only when its status is N and its app is absent; three N offers
			// with one already installed leave two rows.
			if(offer.getStatus().equals("N")){
				if(!isInstalled(offer.getPackageName()))
					offers.add(offer);
			}
		}
		if(offers.size() > 0){
			listView.setVisibility(View.VISIBLE);
			// The response can arrive after the fragment is detached, so the adapter is set only
			// while an activity is attached.
			if(getActivity() != null)
				listView.setAdapter(new OffersAdapter(getActivity(), offers));
		} else {
			noRecordText.setVisibility(View.VISIBLE);
		}
	}

	private boolean isInstalled(String packageName){
		if(packageManager == null)
			packageManager = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, so reaching
			// the next line means the package is installed.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private class OffersTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Response doInBackground(Void... params) {
			if(getActivity() == null)
				return null;
			return WSOffersAdapter.get(getActivity().getApplicationContext(), getUser().getId(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if(result != null){
				progressBar.setVisibility(View.GONE);
				if(result.getStatusCode() == WSResponse.OK){
					handleResponse(result);
				} else {
					handleError(result);
				}
			}
		}
	}

	private class InstallTask extends AsyncTask<Offer, Void, Response>{

		/**
		 * Kept from doInBackground so that onPostExecute builds the store link for the same offer.
		 */
		private Offer offer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(Offer... params) {
			if(getActivity() == null)
				return null;
			offer = params[0];
			return WSOffersAdapter.installing(getActivity().getApplicationContext(), getUser().getId(), offer.getPackageName(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if(result != null){
				hideProgressDialog();
				if(result.getStatusCode() == WSResponse.OK){
					// save the offer start time, then open the store page
					PrefManager prefManager = new PrefManager(getActivity().getApplicationContext());
					prefManager.writeIntoPreferences(new String[]{"PREF_OFFER_START"}, new String[]{Long.toString(System.currentTimeMillis())});

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + offer.getPackageName()));
					startActivity(intent);
				} else if(result.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID){
					showToast(getString(result.getMessageId()));
				} else {
					showToast(result.getStatusMessage());
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here, and not in onActivityCreated, runs the filter again on return from the
		// store, so an offer whose app was just installed drops out.
		initialize();
	}
	
}
