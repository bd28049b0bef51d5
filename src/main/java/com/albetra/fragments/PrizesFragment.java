/*
 * Loads the user's prizes from the web service once the activity exists and lists them, or shows
 * an empty-state text when there are none. PrizesTask fetches off the main thread and passes a
 * successful response to handlePrizeResponse, which fills the prizes field. onItemClick reads that
 * same list by position and opens DetailsActivity with the chosen prize attached under the Prize
 * class name.
 */
package com.albetra.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetra.DetailsActivity;
import com.albetra.R;
import com.albetra.adapters.PrizeListAdapter;
import com.albetra.models.Prize;
import com.albetra.models.Response;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSPrizesAdapter;
import com.albetra.wsclient.WSResponse;

import java.util.List;

public class PrizesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ProgressBar progressBar;
	private TextView noRecordText;
	/**
	 * The list has no adapter until handlePrizeResponse sets this field, so item clicks can only
	 * come after it is filled.
	 */
	private List<Prize> prizes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_prizes, container, false);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		noRecordText = (TextView) contentView.findViewById(R.id.tv_no_record);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemClickListener(this);
		new PrizesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DetailsActivity.class);
		// The prize is passed as a serializable extra whose key is the class name.
		intent.putExtra(Prize.class.getName(), prizes.get(position));
		startActivity(intent);
	}

	private class PrizesTask extends AsyncTask<Void, Void, Response> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Response doInBackground(Void... params) {
			// A detached fragment yields null, which onPostExecute ignores.
			if(getActivity() == null)
				return null;
			return WSPrizesAdapter.getNew(getActivity().getApplicationContext(), getUser().getId(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			if(result != null){
				progressBar.setVisibility(View.GONE);
				if(result.getStatusCode() == WSResponse.OK){
					handlePrizeResponse(result);
				} else {
					handleError(result);
				}
			}
		}
	}

	private void handlePrizeResponse(Response response){
		prizes = response.getPrizes();
		// An empty list shows the no-record text and sets no adapter.
		if(prizes.size() > 0){
			listView.setAdapter(new PrizeListAdapter(getActivity(), prizes));
		} else {
			noRecordText.setVisibility(View.VISIBLE);
		}
	}

}
