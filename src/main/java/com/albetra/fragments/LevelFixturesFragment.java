/*
 * Shows the fixtures of one level of a prize as a sticky-header list, where each fixture pairs two
 * consecutive contests. onActivityCreated picks the data source. A past level is read from the
 * database when a usable cached copy exists, the current level is always fetched through
 * ContestTask, and a later level only shows the empty-state text. Fetched results go through
 * handleResponse, which draws the list and writes past levels back to the database. showResult
 * builds the fixtures field from contests, and onItemClick reads fixtures by list position.
 */
package com.albetra.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetra.R;
import com.albetra.adapters.LevelFixturesAdapter;
import com.albetra.models.Contest;
import com.albetra.models.Fixture;
import com.albetra.models.Level;
import com.albetra.models.Prize;
import com.albetra.models.Response;
import com.albetra.utils.Digest;
import com.albetra.wsclient.WSContestsAdapter;
import com.albetra.wsclient.WSResponse;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LevelFixturesFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Level being shown, read from the EXTRA_LEVEL argument and compared with
	 * prize.getCurrentLevel() to choose where the contests come from.
	 */
	private int level;
	private Prize prize;
	private ProgressBar progressBar;
	private StickyListHeadersListView listView;
	/**
	 * Contests in stored or received order; showResult pairs index i with i+1 into one fixture.
	 */
	private List<Contest> contests;
	private List<Fixture> fixtures;
	private TextView tvNoContests;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_level_fixtures, container, false);
		tvNoContests = (TextView) view.findViewById(R.id.tv_no_contests);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		listView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prize = (Prize) getArguments().getSerializable(Prize.class.getName());
		level = getArguments().getInt("EXTRA_LEVEL");
		boolean isServer = false;
		// A past level goes to the server when there is no cached row, the row has status 10, or
		// it has no contests. For example, with current level 5 and level 3 cached with status 20
		// and 4 contests, two fixtures show without a request.
		if(level < prize.getCurrentLevel()){
			Level lvl = getDatabaseHelper().getLevel(prize.getId(), level);
			if(lvl == null || lvl.getStatus() == 10){
				isServer = true;
			} else {
				contests = getDatabaseHelper().getContests(prize.getId(), level);
				if(contests.size() == 0)
					isServer = true;
			}
		} else if(level == prize.getCurrentLevel()){
			isServer = true;
		} else {
			// Levels beyond the current one make no request, so the list stays empty.
			tvNoContests.setVisibility(View.VISIBLE);
		}

		if(isServer)
			new ContestTask().execute();
		else if(level < prize.getCurrentLevel()){
			showResult();
		}
	}

	private void showResult(){
		fixtures = new ArrayList<>();
		// Steps by two, so contests must come in pairs: 6 contests give fixtures (0,1), (2,3) and
		// (4,5).
		for(int i = 0; i < contests.size(); i += 2){
			Fixture f = new Fixture();
			f.setPrize(prize);
			f.setContest1(contests.get(i));
			f.setContest2(contests.get(i + 1));
			fixtures.add(f);
		}
		listView.setAdapter(new LevelFixturesAdapter(fixtures, level, getActivity()));
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contest contest1 = fixtures.get(position).getContest1();
		Contest contest2 = fixtures.get(position).getContest2();
		// The results dialog appears only when at least one side of the fixture has status W;
		// other taps do nothing.
		if(contest1.getStatus().equals("W") || contest2.getStatus().equals("W")){
			StringBuilder sb = new StringBuilder();
			sb.append(contest1.getInitials()).append(": \n    Tiles: ").append(contest1.getTiles()).append("\n")
					.append("    Time: ").append(contest1.getFormattedTime()).append("\n\n")
					.append(contest2.getInitials()).append(": \n    Tiles: ").append(contest2.getTiles()).append("\n")
					.append("    Time: ").append(contest2.getFormattedTime());
			new AlertDialog.Builder(getActivity())
					.setTitle("Results")
					.setMessage(sb.toString())
					.setNegativeButton("OK", null)
					.create().show();
		}
	}

	private void handleResponse(Response response){
		contests = response.getContests();
		showResult();
		// Only past levels are written back; the current level is never cached, so
		// onActivityCreated fetches it on every visit.
		if(level < prize.getCurrentLevel()){
			// replace the cached level and its contests
			getDatabaseHelper().deleteLevel(prize.getId(), level);
			getDatabaseHelper().deleteContests(prize.getId(), level);
			Level lvl = new Level();
			lvl.setLevel(level);
			lvl.setPrizeId(prize.getId());
			// onActivityCreated rejects only status 10, so a row written here with status 20 is
			// reused on the next visit.
			lvl.setStatus(20);
			getDatabaseHelper().createLevel(lvl);
			for(int i = 0; i < contests.size(); i++){
				getDatabaseHelper().createContest(contests.get(i));
			}
		}
	}

	/**
	 * Fetches the level's contests off the main thread and passes the result to handleResponse or
	 * handleError on the main thread.
	 */
	private class ContestTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Response doInBackground(Void... params) {
			// The context and key hash both need the activity, so a detached fragment yields null,
			// which onPostExecute ignores.
			if(getActivity() == null)
				return null;
			return WSContestsAdapter.get(getActivity().getApplicationContext(), prize.getId(), level, Digest.getKeyHash(getActivity()));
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

}
