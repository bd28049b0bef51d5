/*
 * Shows one contest prize as three swipeable pages (contest state, prize text, game text) under a
 * tab indicator, and lets the user join the contest or open its fixtures. onActivityCreated reads
 * the Prize from the arguments and calls initialize. For a completed ("C") prize, initialize uses
 * the locally stored copy if there is one; otherwise it fetches a fresh copy with PrizeTask on the
 * thread pool. Both paths end in showDetails, which rebuilds the pager adapter so every page is
 * inflated from the current prize field. Joining runs PlayerTask after a confirmation dialog, and
 * a successful enroll calls initialize again so the pages show the user's new status.
 */
package com.albetra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetra.FixturesActivity;
import com.albetra.PracticeGamesActivity;
import com.albetra.R;
import com.albetra.models.Prize;
import com.albetra.models.Response;
import com.albetra.utils.Digest;
import com.albetra.utils.ImageManager;
import com.albetra.wsclient.WSPlayersAdapter;
import com.albetra.wsclient.WSPrizesAdapter;
import com.albetra.wsclient.WSResponse;
import com.viewpagerindicator.TabPageIndicator;

public class DetailsFragment extends BaseFragment {

	private Prize prize;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	private LinearLayout layoutValues;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Set while the contest page is built and read by that page's button listener to choose
	 * between joining and opening fixtures; if no status branch sets it, it keeps its last value,
	 * and a click with 0 does nothing.
	 */
	private int action;
	private final int ACTION_JOIN = 100;
	private final int ACTION_FIXTURES = 200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_details, container,
				false);

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		layoutValues = (LinearLayout) view.findViewById(R.id.layout_values);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		imageView = (ImageView) view.findViewById(R.id.image);

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		prize = (Prize) getArguments().getSerializable("com.albetra.models.Prize");
		initialize();
	}

	private void initialize() {
		// Details stay hidden until showDetails runs, so an empty pager is not shown while
		// PrizeTask loads.
		layoutValues.setVisibility(View.GONE);
		boolean callService = false;

		// Only completed ("C") prizes are read from the local database; any other status, or a
		// prize missing from the database, goes to the service.
		if (prize.getStatus().equals("C")) {
			Prize p = getDatabaseHelper().getPrize(prize.getId());

			if (p == null) {
				callService = true;
			} else {
				prize = p;
			}
		} else {
			callService = true;
		}

		if (callService) {
			new PrizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			showDetails();
		}

		// The image loads from the argument or database copy right away, even while the service
		// call is still running.
		ImageManager imageManager = new ImageManager(getActivity());
		imageManager.loadImage(imageView, prize.getImage());
	}

	private void handleResponse(Response response) {
		// The first prize in the response replaces the field, and every page is then rebuilt from
		// it.
		prize = response.getPrizes().get(0);
		showDetails();
	}

	private void showDetails() {
		layoutValues.setVisibility(View.VISIBLE);
		// Setting null first drops the pages built from the old prize before the new adapter
		// instantiates fresh ones.
		viewPager.setAdapter(null);
		viewPager.setAdapter(new PrizePagerAdapter());
		// Rebinding the indicator makes the tab titles follow the new adapter.
		indicator.setViewPager(viewPager);
	}

	private void handleJoin() {

		new AlertDialog.Builder(getActivity())
				.setTitle("Join Contest")
				.setMessage("Join this contest?")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton("Join", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new PlayerTask().execute();
					}
				}).show();
	}

	/**
	 * Builds each page on demand from the fragment's prize field: position 0 is contest state with
	 * the action button, 1 is product details, and any other position is game details with a
	 * practice button.
	 */
	private class PrizePagerAdapter extends PagerAdapter {

		/**
		 * The order matches the positions in instantiateItem, and getCount returns this length, so
		 * there are 3 pages.
		 */
		private String[] titles = { "CONTEST", "PRIZE", "GAME" };

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;

			if (position == 0) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.layout_contest_details, null);
				((TextView) view.findViewById(R.id.tv_name)).setText(Html
						.fromHtml(prize.getName()));
				((TextView) view.findViewById(R.id.tv_coins)).setText(Html
						.fromHtml("Coins Required: " + prize.getCoins()));
				((TextView) view.findViewById(R.id.tv_slots)).setText(Html
						.fromHtml("Total Slots: " + prize.getSlots()));
				((TextView) view.findViewById(R.id.tv_slots_left)).setText(Html
						.fromHtml("Slots Left: " + prize.getSlotsLeft()));

				TextView status = (TextView) view.findViewById(R.id.tv_status);
				Button button = (Button) view.findViewById(R.id.btn_results);

				// Status "N" offers joining unless the user's own status has left "N". "P" shows
				// level progress once the current level is above 0. "C" shows the final outcome.
				// Any other status leaves the inflated text and button as they are.
				if (prize.getStatus().equals("N")) {

					if (prize.getUserStatus().equals("N")) {
						action = ACTION_JOIN;
						button.setText("Join");

						// Enroll type "T" shows a countdown from getFullTimeLeft; other enroll
						// types just invite the user to join.
						if (prize.getEnrollType().equals("T")) {
							status.setText("Time Left: "
									+ prize.getFullTimeLeft());
						} else {
							status.setText("Join now!");
						}
					} else {
						status.setText("Contest will start after the slots fill!");
						button.setVisibility(View.GONE);
					}

				} else if (prize.getStatus().equals("P")) {
					action = ACTION_FIXTURES;

					// Level 0 means the contest has not begun, so there are no results to show and
					// the button is hidden.
					if (prize.getCurrentLevel() == 0) {
						status.setText("Contest is about to start!");
						button.setVisibility(View.GONE);
					} else {

						if (prize.getUserStatus().equals("L")) {
							status.setText("You have lost at level "
									+ prize.getUserLevel() + " / "
									+ prize.getTotalLevels());
							button.setText("Results and Fixtures");
						} else {
							status.setText("Current Level: "
									+ prize.getCurrentLevel() + " / "
									+ prize.getTotalLevels());
							button.setText("Results and Fixtures");
						}
					}

				} else if (prize.getStatus().equals("C")) {
					action = ACTION_FIXTURES;

					// A user status other than "L" or "W" keeps the layout's default status text
					// but still gets the button.
					if (prize.getUserStatus().equals("L")) {
						status.setText("You have lost at level "
								+ prize.getUserLevel() + " / "
								+ prize.getTotalLevels());
					} else if (prize.getUserStatus().equals("W")) {
						status.setText("You have won this contest!");
					}

					button.setText("Results and Fixtures");
				}

				// The listener reads the shared action field when it is clicked, not when the page
				// is built.
				view.findViewById(R.id.btn_results).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (action == ACTION_FIXTURES) {
									Intent i = new Intent(getActivity(),
											FixturesActivity.class);
									i.putExtra("com.albetra.models.Prize", prize);
									startActivity(i);
								} else if (action == ACTION_JOIN) {
									handleJoin();
								}

							}
						});

			} else if (position == 1) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.layout_text_item, null);
				((TextView) view.findViewById(R.id.tv_text)).setText(Html
						.fromHtml(prize.getProductDetails()));

			} else {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.layout_text_item, null);
				((TextView) view.findViewById(R.id.tv_text)).setText(Html
						.fromHtml(prize.getGameDetails()));
				// The button is visible only on the game page, where it opens practice games.
				view.findViewById(R.id.button)
						.setVisibility(View.VISIBLE);
				((Button) view.findViewById(R.id.button))
						.setText("Practice Games");
				view.findViewById(R.id.button)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(),
										PracticeGamesActivity.class);
								startActivity(i);
							}

						});
			}

			// Each page is returned as its own key, which isViewFromObject relies on when it
			// compares by identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position within the three titles; for example, position 4 gives
			// "PRIZE".
			return titles[position % titles.length];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Fetches the current prize by id for the logged-in user while the progress bar is shown.
	 */
	private class PrizeTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Once the fragment has no activity the request is skipped and null is returned.
			return getActivity() == null ? null : WSPrizesAdapter.get(
					getActivity().getApplicationContext(), getUser().getId(),
					prize.getId(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			// A null result leaves the progress bar visible and the details hidden.
			if (result != null) {
				progressBar.setVisibility(View.GONE);

				if (result.getStatusCode() == WSResponse.OK) {
					handleResponse(result);
				} else {
					handleError(result);
				}
			}
		}
	}

	/**
	 * Enrolls the logged-in user in this prize behind a modal progress dialog.
	 */
	private class PlayerTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}

		@Override
		protected Response doInBackground(Void... params) {
			return getActivity() == null ? null : WSPlayersAdapter.enroll(
					getActivity().getApplicationContext(), getUser().getId(),
					prize.getId(), Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response result) {
			super.onPostExecute(result);

			if (result != null) {
				hideProgressDialog();

				if (result.getStatusCode() == WSResponse.OK) {
					// A prize being joined has status "N", so initialize always reloads it through
					// PrizeTask rather than the database.
					initialize();
				} else {
					handleError(result);
				}
			}
		}
	}
}
