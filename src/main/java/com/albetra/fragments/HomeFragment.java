/*
 * Home screen that loads two lists in parallel when the fragment starts: contests the user can
 * play, shown in a ViewPager with page dots, and new prizes, shown as up to eight inflated rows.
 * Tapping a contest page opens FixtureActivity for a result, and a RESULT_OK reply reloads the
 * contests; tapping a prize opens DetailsActivity. The coin count and profile picture are
 * refreshed from the stored user on each resume.
 */
package com.albetra.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetra.DetailsActivity;
import com.albetra.FixtureActivity;
import com.albetra.R;
import com.albetra.adapters.ContestPagerAdapter;
import com.albetra.models.Contest;
import com.albetra.models.Fixture;
import com.albetra.models.Prize;
import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.ui.CircularImageView;
import com.albetra.utils.Digest;
import com.albetra.utils.ImageManager;
import com.albetra.wsclient.WSPrizesAdapter;
import com.albetra.wsclient.WSResponse;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	
	private ViewPager viewPager;
	
	private CirclePageIndicator indicator;
	
	/**
	 * Holds only the fixtures that pass the filter in handleFixtureResponse; this list backs the
	 * pager adapter.
	 */
	private List<Fixture> fixtures;
	
	/**
	 * Shared by both tasks; whichever returns a response first hides it.
	 */
	private ProgressBar progressBar;
	
	private List<Prize> prizes;
	
	private TextView tvCoins;
	
	private LinearLayout layoutContests, layoutPrizes;
	
	private View homeBtnFixtures, homeBtnRedeem, homeBtnEarn;
	
	private View homeBtnSettings, homeBtnContests, homeBtnProfile; 
	
	private View homeBtnHistory;

	private ImageManager imageManager;
	
	private CircularImageView profileImageView;

	/**
	 * Request code for FixtureActivity; onActivityResult reloads contests only for this code
	 * together with RESULT_OK.
	 */
	private final int ACTION_PLAY = 100;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home,container,false);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		layoutContests = (LinearLayout) view.findViewById(R.id.layout_contests);
		layoutPrizes = (LinearLayout) view.findViewById(R.id.prize_container);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		tvCoins = (TextView) view.findViewById(R.id.tv_coins);
		
		homeBtnContests = view.findViewById(R.id.home_btn_contests);
		homeBtnEarn = view.findViewById(R.id.home_btn_earn_coins);
		homeBtnFixtures = view.findViewById(R.id.home_btn_fixtures);
		homeBtnProfile = view.findViewById(R.id.home_btn_profile);
		homeBtnRedeem = view.findViewById(R.id.home_btn_redeem);
		homeBtnSettings = view.findViewById(R.id.home_btn_settings);
		homeBtnHistory = view.findViewById(R.id.home_btn_history);
		
		profileImageView = (CircularImageView) view.findViewById(R.id.img_profile);
				
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageManager = new ImageManager(getActivity());
		// Kept hidden until handleFixtureResponse finds at least one playable fixture, so an empty
		// or failed load shows nothing.
		layoutContests.setVisibility(View.GONE);
		new FixturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new PrizesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so coin changes made elsewhere show up; the picture
		// is loaded only for a non-null, non-empty image value.
		User user = getUser();
		tvCoins.setText(Integer.toString(user.getCoins()) + " Coins");
		if(user.getImage() != null && !user.getImage().isEmpty())
			imageManager.loadImage(profileImageView, user.getImage());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ACTION_PLAY && resultCode == Activity.RESULT_OK){
			// Hides the old pager before the reload; it is shown again only if the new filtered
			// list is non-empty.
			layoutContests.setVisibility(View.GONE);
			new FixturesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Posts to the UI thread; when called from it, as in onPostExecute, runOnUiThread runs the
	 * Runnable at once.
	 */
	private void hideProgressBar(){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Fetches the user's playing contests; a non-OK status goes to handleError, and a null result
	 * from a detached fragment is ignored.
	 */
	private class FixturesTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			if(getActivity() == null) return null;
			return WSPrizesAdapter.getPlaying(getActivity().getApplicationContext(),
					getUser(), Digest.getKeyHash(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			
			if(response != null && getActivity() != null){
				hideProgressBar();
				if(response.getStatusCode() == WSResponse.OK){
					handleFixtureResponse(response);
				}else{
					handleError(response);
				}
			}
		}		
	}
	
	private void handleFixtureResponse(Response response){
		if(getActivity() == null) return;
		
		// This local list shadows the field: the raw response is read from here, and the filtered
		// copy goes into this.fixtures.
		List<Fixture> fixtures = response.getFixtures();
		
		this.fixtures = new ArrayList<Fixture>();
		
		// keep only fixtures whose first contest is new and still running
		for (int i = 0; i < fixtures.size(); i++) {
			Contest contest = fixtures.get(i).getContest1();
			if(contest != null){
				if(contest.getStatus().equals("N") && contest.getTimeLeft() > 0)
					this.fixtures.add(fixtures.get(i));
			}
		}
		
		if(this.fixtures.size() > 0){
			layoutContests.setVisibility(View.VISIBLE);
			// Each page shares one PagerItemClickListener, which casts the clicked view's tag to
			// Fixture.
			viewPager.setAdapter(new ContestPagerAdapter(getActivity(), new PagerItemClickListener(),this.fixtures));
			indicator.setViewPager(viewPager);	
		}
	}
	
	/**
	 * Fetches new prizes for the user's id, running alongside FixturesTask.
	 */
	private class PrizesTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			if(getActivity() == null) return null;
			return WSPrizesAdapter.getNew(getActivity().getApplicationContext(),
					getUser().getId(), Digest.getKeyHash(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			
			if(response != null){
				progressBar.setVisibility(View.GONE);
				if(response.getStatusCode() == WSResponse.OK){
					handlePrizeResponse(response);
				}else{
					handleError(response);
				}
			}
		}		
	}
	
	private void handlePrizeResponse(Response response){
		if(getActivity() == null) return;
		
		OnPrizeClickListener onClickListener = new OnPrizeClickListener();
		prizes = response.getPrizes();
		// Rows are appended in list order; the check at the end of the loop stops after index 7,
		// so at most eight prizes appear, e.g. 12 prizes give rows 0 to 7.
		for (int i = 0; i < prizes.size(); i++) {
			Prize prize = prizes.get(i);
			View v = getActivity().getLayoutInflater().inflate(R.layout.layout_home_prize_item, null);
			// The tag carries the Prize to OnPrizeClickListener.
			v.setTag(prize);
			v.setClickable(true);
			v.setOnClickListener(onClickListener);
			imageManager.loadImage((ImageView) v.findViewById(R.id.prize_image), prize.getImage());
			
			((TextView) v.findViewById(R.id.prize_name)).setText(prize.getName());
			((TextView) v.findViewById(R.id.tv_coins)).setText(Integer.toString(prize.getCoins()));
			((TextView) v.findViewById(R.id.tv_slots)).setText("Slots Left: " + prize.getSlotsLeft() + " / " + prize.getSlots());
			
			// Time left is shown only for enroll type "T"; other prizes hide the time field
			// entirely.
			if(prize.getEnrollType().equals("T")){
				((TextView) v.findViewById(R.id.tv_time)).setText("Time Left: " + prize.getFullTimeLeft());
			}else{
				v.findViewById(R.id.tv_time).setVisibility(View.GONE);
			}
			
			layoutPrizes.addView(v);
			
			if( i == 7) break;
		}
	}
	
	/**
	 * Opens FixtureActivity for the tapped page's fixture with ACTION_PLAY, so its result comes
	 * back to onActivityResult.
	 */
	public class PagerItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), FixtureActivity.class);
			intent.putExtra("com.albetra.models.Fixture",(Fixture) v.getTag());
			startActivityForResult(intent, ACTION_PLAY);
		}
	}
	
	/**
	 * Opens prize details without waiting for a result.
	 */
	private class OnPrizeClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),DetailsActivity.class);
			intent.putExtra("com.albetra.models.Prize",(Prize) v.getTag());
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == homeBtnContests.getId()){
			
		}else if(v.getId() == homeBtnEarn.getId()){
			
		}else if(v.getId() == homeBtnFixtures.getId()){
			
		}else if(v.getId() == homeBtnProfile.getId()){
			
		}else if(v.getId() == homeBtnRedeem.getId()){
			
		}else if(v.getId() == homeBtnSettings.getId()){
			
		}else if(v.getId() == homeBtnHistory.getId()){
			
		}
	}
}
