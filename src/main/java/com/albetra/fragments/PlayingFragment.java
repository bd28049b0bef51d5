/*
 * Loads the fixtures the user is playing on a background task each time the fragment resumes, then
 * fills the list, or also shows the no-record text when the list is empty. Each response replaces
 * the fixtures field, and row taps index into it. The click listener is attached once in
 * onActivityCreated. Every resume first hides the no-record text, so text from an earlier empty
 * load does not stay up while the new list loads.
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

import com.albetra.FixtureActivity;
import com.albetra.R;
import com.albetra.adapters.PlayingListAdapter;
import com.albetra.models.Fixture;
import com.albetra.models.Response;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSPrizesAdapter;
import com.albetra.wsclient.WSResponse;

import java.util.List;

/**
 * Lists the fixtures of the prizes the user is playing. Tapping one opens FixtureActivity; the list
 * is loaded each time it shows, so it is fresh after a game played there.
 */
public class PlayingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ProgressBar progressBar;
	private TextView noRecordText;
	/**
	 * Replaced on each successful load; a tap reads the entry at the tapped row's position, which
	 * matches the adapter built from this same list.
	 */
	private List<Fixture> fixtures;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_playing, container, false);
		listView = (ListView) contentView.findViewById(R.id.list_view);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		noRecordText = (TextView) contentView.findViewById(R.id.tv_no_record);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set once here rather than on resume, since the same list view serves every reload.
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hidden before each reload so that the text from an earlier empty result does not linger
		// once fixtures exist.
		noRecordText.setVisibility(View.GONE);
		// Runs on the thread pool so it does not wait behind other AsyncTasks on the serial
		// executor.
		new PlayingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), FixtureActivity.class);
		intent.putExtra(Fixture.class.getName(), fixtures.get(position));
		startActivity(intent);
	}

	private class PlayingTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Null when the fragment has been detached; onPostExecute then changes nothing on
			// screen.
			if(getActivity() == null)
				return null;
			// Unlike the history call, this passes the whole User rather than only its id.
			return WSPrizesAdapter.getPlaying(getActivity().getApplicationContext(), getUser(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);
			// The progress bar is hidden only for a real response; a null result means there was
			// no activity.
			if(result != null){
				progressBar.setVisibility(View.GONE);
				if(result.getStatusCode() == WSResponse.OK){
					handlePlayingResponse(result);
				} else {
					handleError(result);
				}
			}
		}
	}

	/**
	 * The adapter is set in both cases, so a reload that finds no fixtures also clears the old
	 * rows.
	 */
	private void handlePlayingResponse(Response response){
		fixtures = response.getFixtures();
		listView.setAdapter(new PlayingListAdapter(getActivity(), fixtures));
		// An empty result still gets an adapter with zero rows, and the no-record text is shown as
		// well.
		if(fixtures.size() == 0){
			noRecordText.setVisibility(View.VISIBLE);
		}
	}

}
