/*
 * Base screen that the app's activities extend. It ties an application-error receiver, an ad
 * banner and a lazily opened database helper to the activity lifecycle. Errors broadcast with
 * ACTION_APPLICATION_ERROR reach handleError only between onResume and onPause, while the receiver
 * is registered. The current user is cached on the application object and loaded from the database
 * on first use; coin changes set the application's updated flag rather than writing to the
 * database. Subclasses share the progress-dialog and toast helpers, and onDestroy releases the
 * banner, the helper and any showing dialog.
 */
package com.albetra;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.albetra.models.ApplicationError;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;
import com.albetra.wsclient.WSResponse;

public class BaseActivity extends FragmentActivity {

	/**
	 * The receiver reads the error from the intent as a serializable extra stored under the
	 * ApplicationError class name.
	 */
	public static final String ACTION_APPLICATION_ERROR = "ACTION_APPLICATION_ERROR";

	protected static final String TAG = BaseActivity.class.getSimpleName();
	private ProgressDialog progressDialog;
	/**
	 * Null until showAdmobBannerAds runs, and every lifecycle method skips it while null.
	 */
	private AdView adView;
	/**
	 * Opened on demand by getDatabaseHelper and released in onDestroy.
	 */
	private DatabaseHelper databaseHelper;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receivers registered this way run on the main thread, so handleError can touch views
			// directly.
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(ACTION_APPLICATION_ERROR)) {
					handleError((ApplicationError) intent
							.getSerializableExtra("com.albetra.models.ApplicationError"));
				} 
				
			}

		}
	};

	@Override
	protected void onResume() {
		IntentFilter errorFilter = new IntentFilter(ACTION_APPLICATION_ERROR);
		// The receiver is registered on every resume and unregistered on every pause, where a
		// failing unregister is caught and printed.
		registerReceiver(receiver, errorFilter);

		super.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	
	/**
	 * The helper is requested under TAG, which is the same string, BaseActivity, for every
	 * subclass because it is a static field of this class. Each screen keeps its helper until
	 * onDestroy releases it under that same key.
	 */
	protected DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = OrmHelperManager.getHelper(TAG, this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

	@Override
	public void onDestroy() {

		if (adView != null) {
			adView.destroy();

		}

		if (databaseHelper != null) {
            OrmHelperManager.releaseHelper(TAG);
            // Clearing the field lets a later getDatabaseHelper call obtain a new helper instead
            // of reusing a released one.
            databaseHelper = null;
        }

		// A dialog still showing goes with the screen, so its window does not leak.
		hideProgressDialog();

		super.onDestroy();

	}


	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}

		try {
			if(receiver != null)
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}

	
	/**
	 * Every screen reads the same user object held by the application, so a change made on one
	 * screen is seen on all the others.
	 */
	public User getUser()
	{
		if(((PlayWinApplication)this.getApplication()).getUser() == null){
			((PlayWinApplication)this.getApplication()).setUser(getDatabaseHelper().getUser());
		}
		
		return((PlayWinApplication)this.getApplication()).getUser();
	}
	
		
	/**
	 * The user is cached app-wide first and then written through the database helper.
	 */
	public void setUser(User user) {
		((PlayWinApplication)this.getApplication()).setUser(user);
		getDatabaseHelper().createUser(user);
	}
	
	
	/**
	 * Only the in-memory user changes, so persisting it is left to whatever reads the updated
	 * flag. For example, 40 coins plus 25 gives 65, and a negative argument subtracts.
	 */
	public void addCoins(int coins){
		getUser().setCoins(getUser().getCoins()+coins);
		((PlayWinApplication)this.getApplication()).setUserUpdated(true);
	}

	/**
	 * A dialog that is already showing only gets new text, so repeated calls never stack dialogs.
	 * Otherwise a new dialog opens with an empty title and non-indeterminate progress.
	 */
	protected void showProgressDialog(int resId) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(getString(resId));
		} else {
			progressDialog = ProgressDialog.show(BaseActivity.this, "",
					getString(resId), false);
		}
	}

	protected void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	
	
	/**
	 * error must not be null. A non-zero message id with a status other than 200 shows a fixed
	 * text: 100 gets the generic text, and any other status gets the network text. Otherwise the
	 * server's status message is toasted. Screens without R.id.layout_error fall back to a toast.
	 */
	public void handleError(ApplicationError error){
		// This is null when the current layout has no error container, which leads to the toast
		// branch.
		final RelativeLayout errorContainer = (RelativeLayout) findViewById(R.id.layout_error);
		if (error.getMessageId() != WSResponse.DEFAULT_MESSAGE_ID
				&& error.getStatusCode() != WSResponse.APPLICATION_ERROR) {
			String msg;
			if (error.getStatusCode() == WSResponse.SYSTEM_ERROR) {
				msg = "OOPS! Looks like something went wrong! Please try after some time.";
			} else {
				msg = "Network connection error! \n Please check your internet connection.";
			}
			if (errorContainer != null) {
				// Older error views are removed first, so only one banner is ever shown.
				errorContainer.removeAllViews();
				final View view = getLayoutInflater().inflate(
						R.layout.layout_error, null);
				view.setBackgroundResource(R.drawable.error);
				((TextView) view.findViewById(R.id.tv_error)).setText(msg);
				view.findViewById(R.id.btn_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The banner slides out, and the container is emptied only when
								// the animation ends, so the view stays visible while it animates.
								final Animation animation = AnimationUtils
										.loadAnimation(BaseActivity.this, R.anim.out_from_up);
								animation
										.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {
												errorContainer.removeAllViews();
											}
										});
								view.startAnimation(animation);
							}
						});
				errorContainer.addView(view);
				// The new banner slides in from the top.
				final Animation animation = AnimationUtils.loadAnimation(
						BaseActivity.this, R.anim.in_from_up);
				view.startAnimation(animation);
			} else {
				showToast(msg);
			}
		} else {
			showToast(error.getStatusMessage());

		}
	}
	
	
	 /**
	  * This expects R.id.ad_layout to be a LinearLayout in the current content view. Each call
	  * builds a new AdView and overwrites the field, so pause, resume and destroy reach only the
	  * latest banner.
	  */
	 public void showAdmobBannerAds() { 
	    	adView = new AdView(this);
	    	adView.setAdSize(AdSize.BANNER);
	    	adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	    	LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
			layout.addView(adView);
				
				// Initiate a generic request to load it with an ad
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
	    }

}
