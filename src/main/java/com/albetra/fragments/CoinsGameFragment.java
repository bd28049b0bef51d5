/*
 * Runs a timed tile game: random numbers fill a grid of SquareButtons, the player picks tiles that
 * add up to a shown target, and matched tiles are cleared until none remain. GetTask fetches the
 * game from the server, then the single playBtn steps through tapAction: NEXT fills the grid,
 * START starts the timer and first target, and CLOSE finishes the activity. Clearing all tiles
 * before the CountDownTimer ends sends the elapsed seconds through PlayTask and credits the
 * returned coins; expiry only shows a time-over message. randomNumbers mirrors the values of the
 * uncleared tiles.
 */
package com.albetra.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.albetra.MainActivity;
import com.albetra.R;
import com.albetra.models.NumberGame;
import com.albetra.models.Response;
import com.albetra.ui.SquareButton;
import com.albetra.utils.Digest;
import com.albetra.utils.Log;
import com.albetra.utils.RandomRange;
import com.albetra.wsclient.WSGamesAdapter;
import com.albetra.wsclient.WSResponse;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyViewNotifier;

import java.util.ArrayList;
import java.util.Collections;

public class CoinsGameFragment extends BaseFragment implements OnClickListener {

	/**
	 * Tile states are stored as each SquareButton's tag and read by GameButtonClickListener to
	 * move a tile in or out of the selection.
	 */
	private final String STATUS_USED = "USED";
	private final String STATUS_UN_USED = "UN_USED";
	private final String STATUS_SELECTED = "SELECTED";

	private View mainLayout;
	private View tapView;
	private View tapBtns;

	private TextView timerTextView;
	private TextView queryTextView;
	private TextView solutionTextView;
	private TextView tapTextView;

	private Button earnButton;
	private Button playBtn;

	/**
	 * Decides what playBtn does next; it is set from the server's game response, the NEXT click,
	 * time-over and the play result.
	 */
	private int tapAction;
	private final int ACTION_NEXT = 100;
	private final int ACTION_START = 101;
	private final int ACTION_CLOSE = 102;

	private NumberGame game;

	private int requiredSum;
	private int count;

	private CountDownTimer countDownTimer;

	private ArrayList<Integer> selectedButtonIds;
	private ArrayList<Integer> randomNumbers;

	/**
	 * Whole seconds since the timer started, updated on each tick and sent to the server by
	 * PlayTask.
	 */
	private long timeElapsed;
	
	public CoinsGameFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainLayout = inflater.inflate(R.layout.fragment_coins_game, container,
				false);
		tapView = mainLayout.findViewById(R.id.layout_tap);
		tapBtns = mainLayout.findViewById(R.id.tap_btns);
		timerTextView = (TextView) mainLayout.findViewById(R.id.tv_timer);
		queryTextView = (TextView) mainLayout.findViewById(R.id.tv_query);
		solutionTextView = (TextView) mainLayout
				.findViewById(R.id.tv_solution);
		tapTextView = (TextView) mainLayout.findViewById(R.id.tv_tap);
		earnButton = (Button) mainLayout.findViewById(R.id.btn_earn_time);
		playBtn = (Button) mainLayout.findViewById(R.id.btn_tap);

		queryTextView.setTypeface(typeFaceBold);
		solutionTextView.setTypeface(typeFaceBold);
		timerTextView.setTypeface(typeFaceBold);
		tapTextView.setTypeface(typeFaceBold);
		((TextView) mainLayout.findViewById(R.id.tv_timer_text))
				.setTypeface(typeFace);
		((TextView) mainLayout.findViewById(R.id.tv_query_text))
				.setTypeface(typeFace);
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		earnButton.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		// The list is created before setDefaults and the fetch, so tile clicks and later queries
		// never see it null; the buttons stay hidden until GetTask's result arrives.
		selectedButtonIds = new ArrayList<Integer>();
		tapBtns.setVisibility(View.GONE);
		setDefaults();
		new GetTask().execute();
	}

	private void initialize() {
		setNumbers();
		prepareToStart();
	}

	private void prepareToStart() {
		tapView.setVisibility(View.VISIBLE);
		timerTextView.setText("0");
		queryTextView.setText("? + ? = ?");
	}

	private void setDefaults() {
		// Walks the two-level layout (rows, then buttons in each row), so every child of a row
		// must be a SquareButton or the cast fails; one shared listener serves all tiles.
		GameButtonClickListener clickListener = new GameButtonClickListener();
		ViewGroup mainView = ((ViewGroup) mainLayout
				.findViewById(R.id.layout_square_main));
		for (int i = 0; i < mainView.getChildCount(); i++) {
			ViewGroup innerView = ((ViewGroup) mainView.getChildAt(i));
			for (int j = 0; j < innerView.getChildCount(); j++) {
				SquareButton button = (SquareButton) innerView.getChildAt(j);
				button.setBackgroundResource(R.drawable.drawable_game_normal);
				button.setClickable(true);
				button.setSoundEffectsEnabled(false);
				button.setTag(STATUS_UN_USED);
				button.setTypeface(typeFaceBold);
				button.setOnClickListener(clickListener);
			}
		}
	}

	private void setNumbers() {
		ViewGroup mainView = ((ViewGroup) mainLayout
				.findViewById(R.id.layout_square_main));
		ViewGroup innerView = ((ViewGroup) mainView.getChildAt(0));
		// Assumes every row has as many buttons as the first; e.g. 4 rows of 4 give count 16, and
		// the numbers are assigned in the same row-by-row order the loop walks.
		count = mainView.getChildCount() * innerView.getChildCount();
		randomNumbers = RandomRange.getRandomNumbers(1, 9, count);
		int index = 0;
		for (int i = 0; i < mainView.getChildCount(); i++) {
			ViewGroup row = ((ViewGroup) mainView.getChildAt(i));
			for (int j = 0; j < row.getChildCount(); j++) {
				SquareButton button = (SquareButton) row.getChildAt(j);
				button.setText(Integer.toString(randomNumbers.get(index)));
				index++;
			}
		}
	}

	private void setNextQuery() {
		selectedButtonIds.clear();
		// An empty list means every tile has been cleared, which ends the game.
		if (randomNumbers.size() != 0) {
			solutionTextView.setText("");
			// Shuffling and then summing the first three values, or all of them if fewer remain,
			// picks the target from tiles still on the board; e.g. remaining 7, 2, 5, 9 shuffled
			// to 5, 9, 2, 7 give a target of 16.
			Collections.shuffle(randomNumbers);
			int sum = 0;
			int index = 0;
			for (int i = 0; i < randomNumbers.size(); i++) {
				sum += randomNumbers.get(i);
				index++;
				if (index == 3) {
					break;
				}
			}
			requiredSum = sum;
			queryTextView.setText("? + ? = " + sum);
		} else {
			// countDownTimer is set here because setNextQuery is first reached from
			// handleGameStart after setTimer.
			countDownTimer.cancel();
			handleGameComplete();
		}
	}

	private void checkSolution() {
		int sum = 0;
		for (int i = 0; i < selectedButtonIds.size(); i++) {
			sum = sum
					+ Integer.parseInt(((SquareButton) mainLayout
							.findViewById(selectedButtonIds.get(i))).getText()
							.toString().trim());
		}
		// Three outcomes: equal clears the picked tiles, above the target drops the whole
		// selection, below it shows the partial sum. E.g. with target 12, picking 5 and 4 shows "5
		// + 4 = 9"; adding 3 then clears all three, while adding 8 instead gives 17 and resets
		// them.
		if (sum == requiredSum) {
			showSolution();
			handleCorrectSum();
		} else {
			if (sum > requiredSum) {
				handleWrongSum();
			} else {
				showSolution();
			}
		}
	}

	private void showSolution() {
		if (selectedButtonIds.size() != 0) {
			int sum = 0;
			String text = "";
			for (int i = 0; i < selectedButtonIds.size(); i++) {
				SquareButton squareButton = ((SquareButton) mainLayout
						.findViewById(selectedButtonIds.get(i)));
				int value = Integer.parseInt(squareButton.getText().toString()
						.trim());
				text = text + value;
				if (i < selectedButtonIds.size() - 1) {
					text = text + " + ";
				}
				sum = sum + value;
			}
			text = text + " = " + sum;
			solutionTextView.setText(text);
			final HorizontalScrollView scrollview = ((HorizontalScrollView) mainLayout
					.findViewById(R.id.layout_solution));
			// Posting defers the scroll until after the current message, and scrolling right keeps
			// the end of a long sum, with its total, in view.
			scrollview.post(new Runnable() {

				@Override
				public void run() {
					scrollview.fullScroll(View.FOCUS_RIGHT);
				}
			});
		} else {
			solutionTextView.setText("");
		}
	}

	private void handleCorrectSum() {
		for (int i = 0; i < selectedButtonIds.size(); i++) {
			SquareButton squareButton = ((SquareButton) mainLayout
					.findViewById(selectedButtonIds.get(i)));
			// The tile keeps its tag, so its empty text is what makes GameButtonClickListener
			// ignore it from now on.
			squareButton.setBackgroundResource(android.R.color.transparent);
			squareButton.setClickable(false);
			int value = Integer.parseInt(squareButton.getText().toString()
					.trim());
			squareButton.setText("");
			// Keeps randomNumbers equal to the values left on the board, so the next target is
			// built only from them.
			removeNumberFromList(value);
		}
		selectedButtonIds.clear();
		setNextQuery();
	}

	private void removeNumberFromList(int value) {
		// Removes only the first equal entry, so with duplicate values each cleared tile removes
		// exactly one copy.
		for (int i = 0; i < randomNumbers.size(); i++) {
			if (randomNumbers.get(i) == value) {
				randomNumbers.remove(i);
				break;
			}
		}
	}

	private void handleWrongSum() {
		// Restores the look and UN_USED tag of every picked tile and empties the selection, so the
		// player starts picking again.
		if (selectedButtonIds.size() != 0) {
			for (int i = 0; i < selectedButtonIds.size(); i++) {
				Button button = ((Button) mainLayout
						.findViewById(selectedButtonIds.get(i)));
				button.setBackgroundResource(R.drawable.drawable_game_normal);
				button.setTag(STATUS_UN_USED);
				button.setTextColor(getActivity().getResources().getColor(
						R.color.game_button_text_color));
			}
			selectedButtonIds.clear();
			solutionTextView.setText("");
		}
	}

	private void setTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Counts down the seconds left from the server's game, ticking once per second.
		countDownTimer = new CountDownTimer(game.getTimeLeft() * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Converts remaining milliseconds into seconds used: e.g. 60 seconds left and
				// 45000 ms remaining give 15.
				timeElapsed = game.getTimeLeft() - millisUntilFinished / 1000;
				timerTextView.setText(Long.toString(timeElapsed));
			}

			public void onFinish() {
				// Shows the full allowance and only a message; no server call is made, unlike
				// handleGameComplete.
				timerTextView.setText(Long.toString(game.getTimeLeft()));
				handleGameOver();
			}
		};
		countDownTimer.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the tick and finish callbacks from touching views after the fragment is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void handleGameComplete() {
		tapView.setVisibility(View.VISIBLE);
		tapTextView.setText(R.string.please_wait);
		tapBtns.setVisibility(View.GONE);
		// The buttons stay hidden while PlayTask reports timeElapsed; handlePlayResponse shows
		// them again with Close.
		new PlayTask().execute();
	}

	private void handleGameOver() {
		tapView.setVisibility(View.VISIBLE);
		tapTextView
				.setText("Time Over!\n You were unable to clear the tiles in required time.\n Your time won't be deducted.");
		playBtn.setText("Close");
		tapAction = ACTION_CLOSE;
	}

	private void handleGameStart() {
		tapView.setVisibility(View.GONE);
		setTimer();
		setNextQuery();
	}

	private void startTapJoy() {
		// TAPJOY_STATUS is static state on MainActivity; the offers open only when it is neither
		// the connection error nor the connecting value.
		if (MainActivity.TAPJOY_STATUS == MainActivity.TAPJOY_CONNECTION_ERROR) {
			Log.d(getTag(), "TapJoy Not Connected");
			showToast("Connection Error. Please check internet connection or restart app.");
		} else if (MainActivity.TAPJOY_STATUS == MainActivity.TAPJOY_CONNECTING) {
			Log.d(getTag(), "TapJoy Connecting");
			showToast("Connecting... Try after some time.");
		} else {
			tapTextView
					.setText("It may take some time for earned seconds to reflect.");
			// Every notifier callback is empty, so opening or closing the offer wall triggers
			// nothing in this fragment.
			if (TapjoyConnect.getTapjoyConnectInstance() != null) {
				TapjoyConnect.getTapjoyConnectInstance()
						.showOffersWithCurrencyID(
								"YOUR_TAPJOY_CURRENCY_ID", false);
				TapjoyConnect.getTapjoyConnectInstance()
						.setTapjoyViewNotifier(new TapjoyViewNotifier() {

							@Override
							public void viewWillOpen(int viewType) {
							}

							@Override
							public void viewWillClose(int viewType) {
							}

							@Override
							public void viewDidOpen(int viewType) {
							}

							@Override
							public void viewDidClose(int viewType) {
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == playBtn.getId()) {
			// Next only fills the grid and states the time limit, relabelling the button Play; the
			// following click starts the timer and the first target.
			if (tapAction == ACTION_NEXT) {
				tapTextView.setText("You have " + game.getTimeLeft()
						+ " seconds to clear all tiles.");
				tapAction = ACTION_START;
				playBtn.setText("Play");
				initialize();
			} else if (tapAction == ACTION_START) {
				handleGameStart();
			} else if (tapAction == ACTION_CLOSE) {
				getActivity().finish();
			}
		} else if (v.getId() == earnButton.getId()) {
			startTapJoy();
		}
	}

	private void handleGetResponse(Response response) {
		game = response.getNumberGame();
		tapBtns.setVisibility(View.VISIBLE);
		// Play is offered only when the time left is at least the time a round requires; e.g. 20
		// seconds left with 30 required leads to Close.
		if (game.getTimeLeft() < game.getTimeRequired()) {
			tapAction = ACTION_CLOSE;
			playBtn.setText("Close");
			tapTextView
					.setText("You don't have sufficient time to play.\nMinimum "
							+ game.getTimeRequired()
							+ " seconds required.\nYou have "
							+ game.getTimeLeft() + " seconds.");
		} else {
			tapTextView.setText(R.string.number_game_text_1);
			tapAction = ACTION_NEXT;
			playBtn.setText("Next");
		}
	}

	private void handlePlayResponse(Response response) {
		game = response.getNumberGame();
		tapBtns.setVisibility(View.VISIBLE);
		tapAction = ACTION_CLOSE;
		playBtn.setText("Close");
		tapTextView.setText("You have earned " + game.getCoins() + " coins!");
		// Credits the coins to the cached user through addCoins; this fragment does not call
		// saveUser.
		addCoins(game.getCoins());
	}

	private class GetTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Runs off the main thread and returns null when the fragment is detached;
			// onPostExecute ignores that null.
			return getActivity() == null ? null : WSGamesAdapter.getCoinGames(
					getActivity().getApplicationContext(), getUser().getId(),
					Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			// A null response, returned when detached, is ignored, and so is any response that
			// arrives once detached. Status 0 means success. Otherwise the message resource is
			// shown when nonzero, else the server text, and the activity closes.
			if (response != null && getActivity() != null) {
				if (response.getStatusCode() == WSResponse.OK) {
					handleGetResponse(response);
				} else {
					if (response.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
						showToast(getString(response.getMessageId()));
					} else {
						showToast(response.getStatusMessage());
					}
					getActivity().finish();
				}
			}
		}

	}

	private class PlayTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Sends timeElapsed, the seconds taken, with the user id and key hash, returning null
			// when detached as GetTask does.
			return getActivity() == null ? null : WSGamesAdapter.playCoinGame(
					getActivity().getApplicationContext(), getUser().getId(),
					timeElapsed, Digest.getKeyHash(getActivity()));
		}

		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			// Same outcome handling as GetTask, except that success goes to handlePlayResponse.
			if (response != null && getActivity() != null) {
				if (response.getStatusCode() == WSResponse.OK) {
					handlePlayResponse(response);
				} else {
					if (response.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID) {
						showToast(getString(response.getMessageId()));
					} else {
						showToast(response.getStatusMessage());
					}
					getActivity().finish();
				}
			}
		}
	}

	private class GameButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Button button = ((Button) v);
			// Cleared tiles have empty text, so clicks on them are ignored entirely.
			if (!button.getText().equals("")) {
				// A null or UN_USED tag selects the tile, SELECTED deselects it, and any other tag
				// leaves it as is; checkSolution then runs after each click, so every pick is
				// checked at once.
				if (v.getTag() != null && !v.getTag().toString().equals(STATUS_UN_USED)) {
					String status = v.getTag().toString();
					if (status.equals(STATUS_SELECTED)) {
						button.setTextColor(getActivity().getResources()
								.getColor(R.color.game_button_text_color));
						v.setBackgroundResource(R.drawable.drawable_game_normal);
						v.setTag(STATUS_UN_USED);
						selectedButtonIds.remove(Integer.valueOf(v.getId()));
					} else if (status.equals(STATUS_USED)) {

					}
				} else {
					button.setTextColor(getActivity().getResources()
							.getColor(R.color.theme_color_light));
					v.setBackgroundResource(R.drawable.drawable_game_selected);
					selectedButtonIds.add(v.getId());
					v.setTag(STATUS_SELECTED);
				}
				checkSolution();
			}
		}
	}

}
