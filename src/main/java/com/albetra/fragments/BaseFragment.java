/*
 * Serves as the shared base for the app's fragments. It loads three font weights from assets in
 * onCreate for subclasses to use when building views, and keeps a lazily acquired DatabaseHelper
 * that onDestroy releases. It reads and changes the current User held on the PlayWinApplication
 * object, loading it from the database when none is held. It also wraps a reusable progress
 * dialog, vibration, long toasts and an error broadcast built from a server Response.
 */
package com.albetra.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.albetra.PlayWinApplication;
import com.albetra.models.ApplicationError;
import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;

public class BaseFragment extends Fragment {

	private static final String TAG = BaseFragment.class.getName();

	private DatabaseHelper databaseHelper;
	private ProgressDialog progressDialog;
	private Vibrator vibrator;
	protected Typeface typeFace;
	protected Typeface typeFaceMedium;
	protected Typeface typeFaceBold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/dosis.light.ttf");
		this.typeFaceMedium = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/dosis.medium.ttf");
		this.typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/dosis.bold.ttf");
	}

	/**
	 * Acquired on first use under this class's name as key; onDestroy releases it under the same
	 * key and clears the field, so a later call acquires it again.
	 */
	protected DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OrmHelperManager.getHelper(TAG, getActivity(),
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OrmHelperManager.releaseHelper(TAG);
			databaseHelper = null;
		}
	}

	public User getUser() {
		// The application object acts as the cache: the database is read only when it holds no
		// user, and the loaded user is stored there for all later calls.
		if (((PlayWinApplication) getActivity().getApplication()).getUser() == null) {
			((PlayWinApplication) getActivity().getApplication())
					.setUser(getDatabaseHelper().getUser());
		}
		return ((PlayWinApplication) getActivity().getApplication()).getUser();
	}

	public void setUser(User user) {
		((PlayWinApplication) getActivity().getApplication()).setUser(user);
	}

	public void addCoins(int coins) {
		// Changes the cached user in memory only and flags it as updated; nothing is written to
		// the database here, saveUser does that.
		getUser().setCoins(getUser().getCoins() + coins);
		((PlayWinApplication) getActivity().getApplication())
				.setUserUpdated(true);
	}

	public void saveUser() {
		getDatabaseHelper().createUser(
				((PlayWinApplication) getActivity().getApplication()).getUser());
	}

	protected void showProgressDialog(int resId) {
		// A dialog that is still showing only has its message replaced, so repeated calls do not
		// stack a second dialog.
		if (progressDialog == null||!progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(resId), false);
		} else {
			progressDialog.setMessage(getString(resId));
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

	public void vibrate(int time) {
		if (vibrator == null) {
			vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(time);
	}
	
	protected void showToast(String text){
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}
	
	public void handleError(Response response){
		if(getActivity()!=null){
			ApplicationError error=new ApplicationError();
			error.setMessageId(response.getMessageId());
			error.setStatusCode(response.getStatusCode());
			error.setStatusMessage(response.getStatusMessage());
			Intent intent=new Intent();
			intent.putExtra(ApplicationError.class.getName(), error);
			// Sent as a broadcast with this action string, carrying the error under the
			// ApplicationError class name as extra key; nothing is sent when the fragment is
			// detached.
			getActivity().sendBroadcast(intent.setAction("ACTION_APPLICATION_ERROR"));
		}
	}

}
