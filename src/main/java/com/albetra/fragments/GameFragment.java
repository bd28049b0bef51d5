/*
 * Runs one timed puzzle round for a prize. A background request fetches the game for the prize,
 * level and user, its image is loaded, and a second request registers the play before the start
 * button appears. Pressing start hides the loading layer, starts the ViewFlipper cycling and
 * starts a count-up clock; each tile press rotates a tile away and counts it. The typed answer is
 * hashed and checked against the game's token, and a match submits the tile count and elapsed
 * time. Any failed request or image load shows a toast and finishes the activity.
 */
package com.albetra.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albetra.R;
import com.albetra.models.Game;
import com.albetra.models.Prize;
import com.albetra.models.Response;
import com.albetra.ui.Rotate3dAnimation;
import com.albetra.utils.Digest;
import com.albetra.utils.ImageManager;
import com.albetra.wsclient.WSContestsAdapter;
import com.albetra.wsclient.WSGamesAdapter;
import com.albetra.wsclient.WSResponse;

public class GameFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Read from the fragment arguments under the key "com.albetra.models.Prize"; supplies the id
	 * and current level for the game request.
	 */
	private Prize prize;
	
	/**
	 * Built in onActivityCreated and passed to all three tasks; its image is read after GameTask
	 * succeeds, and its tiles and time are set just before UpdateTask runs.
	 */
	private Game game;
	
	/**
	 * Upper bound of a round: 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes, after which the
	 * timer's onFinish closes the activity.
	 */
	private final long MAX_TIME = 30 * 60 *  1000;

	private ViewFlipper mFlipper;
	
	private TextView tvTiles;
	
	private TextView tvTime;
	
	private TextView tvLoading;
	
	private Button startButton;
	
	private View loadingView;
	
	private ImageButton btnAccept;
	
	private View animView;
	
	private EditText etAnswer;
	
	private ImageView imageView;
	
	/**
	 * Wall-clock ms when start was pressed; both the on-screen clock and the submitted time are
	 * measured from it rather than from the timer's remaining time.
	 */
	private long startTime;
	
	/**
	 * Count of tile presses, shown in tvTiles and stored on the game when the answer matches.
	 */
	private int tiles;
	
	/**
	 * Created only when start is pressed, so it is null before that; onDestroy checks for null
	 * before cancelling.
	 */
	private CountDownTimer countDownTimer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game,container, false);
		
		mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
		tvTiles = (TextView) view.findViewById(R.id.tv_tiles);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        	
        // All 36 tile buttons (rows 1-6, 11-16, up to 51-56) share one listener that rotates the
        // pressed view away and raises the count.
        view.findViewById(R.id.btn_1).setOnClickListener(tileClickListener);
        view.findViewById(R.id.btn_2).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_3).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_4).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_5).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_6).setOnClickListener(tileClickListener);    	
    	view.findViewById(R.id.btn_11).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_12).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_13).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_14).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_15).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_16).setOnClickListener(tileClickListener);	        	    	
    	view.findViewById(R.id.btn_21).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_22).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_23).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_24).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_25).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_26).setOnClickListener(tileClickListener);

    	view.findViewById(R.id.btn_31).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_32).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_33).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_34).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_35).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_36).setOnClickListener(tileClickListener);
    	
    	view.findViewById(R.id.btn_41).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_42).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_43).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_44).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_45).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_46).setOnClickListener(tileClickListener);
    	
    	view.findViewById(R.id.btn_51).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_52).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_53).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_54).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_55).setOnClickListener(tileClickListener);
    	view.findViewById(R.id.btn_56).setOnClickListener(tileClickListener);
    	
    	startButton = (Button) view.findViewById(R.id.btn_start);
    	btnAccept = (ImageButton) view.findViewById(R.id.btn_accept);
    	etAnswer = (EditText) view.findViewById(R.id.et_answer);
    	animView = view.findViewById(R.id.layout_anim);
    	loadingView = view.findViewById(R.id.layout_loading);
    	tvLoading = (TextView) view.findViewById(R.id.tv_loading);
    	imageView = (ImageView) view.findViewById(R.id.image);
    	
		return view;	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getArguments() must hold a Prize under this key, since prize.getId() is used below
		// without a null check.
		prize = (Prize) getArguments().getSerializable("com.albetra.models.Prize");
		
		startButton.setOnClickListener(this);
		btnAccept.setOnClickListener(this);
		
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.push_up_out));
		
        // Runs on the main looper one second later; getActivity() is checked because the fragment
        // may have detached by then.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Skipped once the game is ready to start, so the loading bar stays hidden.
				if(getActivity() != null && startButton.getVisibility() != View.VISIBLE) startLoading();
			}
		}, 1000);
        
        // Request parameters for GameTask: prize id, the prize's current level and the logged-in
        // user's id.
        game = new Game();
        game.setPrizeId(prize.getId());
        game.setLevel(prize.getCurrentLevel());
        game.setUserId(getUser().getId());
        
        // Starts the chain GameTask, then image load, then PlayTask, then readyToStart;
        // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of waiting on the
        // serial executor.
        new GameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Final step of the loading chain, called from PlayTask on success: stops the sliding bar and
	 * swaps the loading text for the start button.
	 */
	private void readyToStart(){
		// getAnimation() is null when the delayed startLoading never ran because loading finished
		// within a second; catching the NullPointerException lets the method still hide the views.
		try {
			animView.getAnimation().cancel();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		animView.setVisibility(View.GONE);
		tvLoading.setVisibility(View.GONE);
    	startButton.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Counts up rather than down: CountDownTimer only drives a 50 ms tick, and each tick formats
	 * the time since startTime as minutes:seconds:hundredths.
	 */
	private void startTimer(){
		
		startTime = System.currentTimeMillis();
		countDownTimer = new CountDownTimer(MAX_TIME, 50) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				long timePassed = System.currentTimeMillis() - startTime;
		    	// Example: timePassed = 125,430 ms gives hundredths = 12,543 % 100 = 43, seconds =
		    	// 125, minutes = 2, seconds = 5, shown as "02:05:43".
		    	int hundredths = (int) ((timePassed / 10) % 100);
		    	int seconds = (int) (timePassed / 1000);
		    	int minutes = seconds / 60;	    	
		    	seconds = seconds % 60;
		    	
		    	String time = "";		    	
		    	// Each field is padded to two digits; minutes stay at or below 30 because the
		    	// timer stops at MAX_TIME.
		    	if(minutes < 10) time += "0" + minutes + ":";
		    	else time += minutes + ":";
		    	
		    	if(seconds < 10) time += "0" + seconds + ":";
		    	else time += seconds + ":";
		    	
		    	if(hundredths < 10) time += "0" + hundredths;
		    	else time += hundredths;
		    	
		    	tvTime.setText("Time Elapsed: " + time);
		    	
			}
			
			@Override
			public void onFinish() {
				getActivity().finish();
			}
		};
		countDownTimer.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops further ticks and the onFinish call once the fragment is gone.
		if(countDownTimer != null) countDownTimer.cancel();
	}
	
	/**
	 * Slides animView from fully off the left edge (minus its width) to the parent's right edge
	 * every 3 s, after a 300 ms start offset, repeating until readyToStart cancels it.
	 */
	private void startLoading() {
		View parent = (View) animView.getParent();		
		TranslateAnimation anim = new TranslateAnimation(-animView.getWidth(), parent.getWidth(), 0f, 0f);
		anim.setDuration(3000);
		anim.setStartOffset(300);
		anim.setRepeatMode(Animation.RESTART);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(),android.R.anim.decelerate_interpolator));		
		animView.startAnimation(anim);
		animView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Only reachable once readyToStart has made the button visible; the loading layer is
		// hidden, the flipper starts cycling its children and the clock begins.
		if(v.getId() == startButton.getId()){
			loadingView.setVisibility(View.GONE);
			mFlipper.startFlipping();
			startTimer();
		}else if(v.getId() == btnAccept.getId()){
			// Trimmed and upper-cased so letter case and surrounding spaces in the typed answer
			// don't change the hash.
			String token = etAnswer.getText().toString().trim().toUpperCase();
			// the answer is accepted when its MD5 hash matches the game token
			if(Digest.md5(token).equals(game.getToken())){
				// Cancelling first freezes the display; the stored time is measured again here
				// from startTime, so it includes the few ms since the last tick.
				countDownTimer.cancel();
				game.setTiles(tiles);
				game.setTime(System.currentTimeMillis() - startTime);
				new UpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				showToast("Incorrect answer. Try again.");
			}
		}
	}
	
	/**
	 * Submits the finished game; a progress dialog covers the wait, and on a non-OK status the
	 * activity finishes after a toast.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.please_wait);
		}
		
		@Override
		protected Response doInBackground(Void... params) {
			// Returning null makes onPostExecute skip all handling when the fragment has detached.
			if(getActivity() == null) return null;
			return WSContestsAdapter.update(getActivity().getApplicationContext(),
					game,Digest.getKeyHash(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			
			if(response != null && getActivity() != null){
				hideProgressDialog();
				if(response.getStatusCode() == WSResponse.OK){
					handleUpdateResponse();
				}else{
					// Prefers the string resource named by the message id; falls back to the
					// server's status text when the id is the default.
					if(response.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
						showToast(getString(response.getMessageId()));
					else
						showToast(response.getStatusMessage());
					getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * The dialog's only button sets RESULT_OK and then finishes, so the launching screen learns a
	 * score was submitted.
	 */
	private void handleUpdateResponse(){
		new AlertDialog.Builder(getActivity())
		.setTitle("Play Game")
		.setMessage("Your score has been submitted. You will be notified once the results are out.")
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}).show();
	}
	
	/**
	 * First request: fetches the game for the prize, level and user; on success handleGameResponse
	 * loads its image.
	 */
	private class GameTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected Response doInBackground(Void... params) {
			if(getActivity() == null) return null;
			return WSGamesAdapter.getGame(getActivity().getApplicationContext(), game, Digest.getKeyHash(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			// A response that arrives once the fragment has detached is ignored.
			if(response != null && getActivity() != null){
				if(response.getStatusCode() == WSResponse.OK){
					handleGameResponse();
				}else{
					if(response.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
						showToast(getString(response.getMessageId()));
					else
						showToast(response.getStatusMessage());
					getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * Registers the play once the image is in place; success marks the activity result OK even
	 * before the round is played, then shows the start button.
	 */
	private class PlayTask extends AsyncTask<Void, Void, Response>{

		@Override
		protected Response doInBackground(Void... params) {
			if(getActivity() == null) return null;
			return WSContestsAdapter.play(getActivity().getApplicationContext(), 
					game,
					Digest.getKeyHash(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			
			if(response != null && getActivity() != null){
				if(response.getStatusCode() == WSResponse.OK){
					getActivity().setResult(Activity.RESULT_OK);
					readyToStart();
				}else{
					if(response.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID)
						showToast(getString(response.getMessageId()));
					else
						showToast(response.getStatusMessage());
					
					getActivity().finish();
				}
			}
		}
	}
	
	/**
	 * Reads the image from the shared game object that GameTask passed to the service, and hands
	 * loading results to listener.
	 */
	private void handleGameResponse(){		
		ImageManager manager = new ImageManager(getActivity());
		manager.loadImage(imageView,game.getImage(), listener);
	}
	
	/**
	 * Drives the next loading step: a completed image load starts PlayTask, while a failed or
	 * cancelled load shows a toast and ends the activity.
	 */
	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener(){
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			showToast("Error while loading game");
			getActivity().finish();
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			new PlayTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			 super.onLoadingFailed(imageUri, view, failReason);
			 showToast("Error while loading game");
			 getActivity().finish();
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}
	};
	
	private View.OnClickListener tileClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			applyRotation(v);    	
			tiles++;		
			tvTiles.setText("Tiles Opened: " + tiles);
		}
	}; 

	/**
	 * Turns the tile from 0 to 90 degrees about its centre at depth 310, so it ends edge-on;
	 * fillAfter holds that pose, and INVISIBLE rather than GONE keeps its slot in the layout.
	 */
	private void applyRotation(final View v) {
    	float start = 0.0f;
    	float end = 90f;
    	
    	float centerX = v.getWidth() / 2.0f;
        float centerY = v.getHeight() / 2.0f;
        float depthZ = 310f;
        
    	final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, depthZ, true);
    	rotation.setDuration(300);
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
				v.setVisibility(View.INVISIBLE);
			}
		});
		v.startAnimation(rotation);
    }
}
