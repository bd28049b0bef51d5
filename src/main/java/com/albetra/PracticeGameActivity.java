/*
 * Runs one practice round. The EXTRA_ID number picks an image and an expected answer from two
 * resource arrays, and thirty-six tile buttons each rotate out of sight and raise a counter when
 * tapped. initialize schedules a looping slide animation after one second, and at five seconds
 * readyToStart stops it and shows the start button. Start begins flipping the ViewFlipper and a 50
 * ms clock that shows elapsed time. Accept compares the typed text with the answer; a correct
 * answer stops the clock and a dialog closes the screen, and the clock itself closes it after
 * thirty minutes.
 */
package com.albetra;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.albetra.ui.Rotate3dAnimation;

public class PracticeGameActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000); the countdown runs this long
	 * and then finishes the activity.
	 */
	private static final long MAX_TIME = 30 * 60 * 1000;
	private int gameNumber;
	private ViewFlipper mFlipper;
	private TextView tvTiles, tvTime, tvLoading;
	private Button startButton;
	private ImageButton btnAccept;
	private EditText etAnswer;
	/**
	 * Count of tile taps since the screen opened; it only grows and feeds the tvTiles label.
	 */
	private int tiles;
	private CountDownTimer countDownTimer;
	/**
	 * Expected answer read from resources; typed text is trimmed and upper-cased before an exact
	 * comparison, so an entry only matches if it is upper case with no surrounding spaces.
	 */
	private String answer;
	/**
	 * Wall-clock start of the round, set in startTimer; each tick subtracts it from the current
	 * time.
	 */
	private long startTime;
	private View animView, loadingView;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_game);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		tvTiles = (TextView) findViewById(R.id.tv_tiles);
		tvTime = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.btn_1).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_2).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_3).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_4).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_5).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_6).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_11).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_12).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_13).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_14).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_15).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_16).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_21).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_22).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_23).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_24).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_25).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_26).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_31).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_32).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_33).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_34).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_35).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_36).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_41).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_42).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_43).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_44).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_45).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_46).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_51).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_52).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_53).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_54).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_55).setOnClickListener(tileClickListener);
		findViewById(R.id.btn_56).setOnClickListener(tileClickListener);
		startButton = (Button) findViewById(R.id.btn_start);
		btnAccept = (ImageButton) findViewById(R.id.btn_accept);
		etAnswer = (EditText) findViewById(R.id.et_answer);
		animView = findViewById(R.id.layout_anim);
		loadingView = findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		imageView = (ImageView) findViewById(R.id.image);

		initialize();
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

	private void initialize() {
		gameNumber = getIntent().getIntExtra("EXTRA_ID", 1);
		// EXTRA_ID is 1-based, so game 3 reads index 2 of both arrays, and a missing extra
		// defaults to 1 and reads index 0; a number past the array length throws
		// ArrayIndexOutOfBoundsException here.
		answer = getResources().getStringArray(R.array.practice_game_answers)[gameNumber - 1];
		TypedArray images = getResources().obtainTypedArray(R.array.practice_game_images);
		// If the image array entry is not a resource, R.drawable.tv is shown instead.
		imageView.setImageResource(images.getResourceId(gameNumber - 1, R.drawable.tv));
		images.recycle();
		startButton.setOnClickListener(this);
		btnAccept.setOnClickListener(this);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));

		// Both steps are posted to the main thread: at one second the layout has been measured, so
		// startLoading reads real widths rather than 0, and at five seconds readyToStart ends the
		// loading phase.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startLoading();
			}
		}, 1000);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				readyToStart();
			}
		}, 5000);
	}

	private void readyToStart() {
		try {
			// getAnimation returns null when no animation is attached, which the catch absorbs;
			// cancelling matters because the slide repeats forever.
			animView.getAnimation().cancel();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		animView.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
	}

	private void startTimer() {
		startTime = System.currentTimeMillis();
		// Counts down from MAX_TIME in 50 ms steps; ticks only refresh the label, and onFinish
		// ends the screen once the full time has run out.
		countDownTimer = new CountDownTimer(MAX_TIME, 50) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Elapsed time comes from the wall clock rather than millisUntilFinished, so late
				// or skipped ticks do not skew it.
				long timeElapsed = System.currentTimeMillis() - startTime;

				int hundredths;
				String time = "";
				// Example: 75,430 ms gives hundredths (7,543 % 100) = 43, seconds 75 and minutes
				// 1, printed as 01:15:43 once seconds are taken modulo 60 and each part is
				// zero-padded below.
				hundredths = (int) ((timeElapsed / 10) % 100);
				int seconds = (int) (timeElapsed / 1000);
				int minutes = seconds / 60;
				if (minutes < 10)
					time = "0" + minutes + ":";
				else
					time = minutes + ":";
				if (seconds % 60 < 10)
					time += "0" + (seconds % 60) + ":";
				else
					time += seconds % 60 + ":";
				if (hundredths < 10)
					time += "0" + hundredths;
				else
					time += hundredths;

				tvTime.setText("Time Elapsed: " + time);
			}

			@Override
			public void onFinish() {
				finish();
			}
		};
		countDownTimer.start();
	}

	@Override
	public void onDestroy() {
		// A running clock is stopped with the screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void startLoading() {
		// The slide starts one animView width to the left of the view's laid-out position and ends
		// one parent width to the right of it.
		View view = (View) animView.getParent();
		Animation anim = new TranslateAnimation(-animView.getWidth(),
				view.getWidth(), 0, 0);
		anim.setDuration(3000);
		anim.setStartOffset(300);
		anim.setRepeatMode(Animation.RESTART);
		// RESTART with an infinite count keeps it looping until readyToStart cancels it.
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		animView.startAnimation(anim);
		animView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == startButton.getId()) {
			// Start hides the loading layout, then starts the flipper cycling and the elapsed
			// clock together.
			loadingView.setVisibility(View.GONE);
			mFlipper.startFlipping();
			startTimer();
		} else if (v.getId() == btnAccept.getId()) {
			// Example: typing " tower " becomes "TOWER" before the case-sensitive equals.
			String text = etAnswer.getText().toString().trim().toUpperCase();
			if (text.equals(answer)) {
				// Stopping the clock first freezes the displayed time and keeps onFinish from
				// closing the screen while the dialog is up.
				countDownTimer.cancel();
				new AlertDialog.Builder(this).setTitle("Play Game")
						.setMessage("Your answer is correct.")
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			} else {
				showToast("Incorrect answer. Try again.");
			}
		}
	}

	private void applyRotation(final View view) {
		// The rotation is given angles 0 to 90 and the view's centre point.
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;
		final float depthZ = 310f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90,
				centerX, centerY, depthZ, true);
		rotation.setDuration(300);
		// Fill-after holds the final frame until the listener hides the view, so the tile does not
		// snap back when the 300 ms animation ends.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE keeps the tile's space in the layout while hiding it and stops it
				// receiving further taps.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(rotation);
	}

	/**
	 * Shared by all thirty-six tile buttons: each tap rotates the tapped tile away and adds one to
	 * the counter, whose new value is written straight to tvTiles.
	 */
	private View.OnClickListener tileClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			applyRotation(v);
			tiles++;
			tvTiles.setText("Tiles Opened: " + tiles);
		}
	};

}
