package com.albetra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.albetra.fragments.SplashFragment;
import com.albetra.models.User;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * The launcher. SplashFragment shows the intro and the login options; this screen runs the e-mail
 * login and sign-up screens and the Google+ sign-in for it.
 */
public class SplashActivity extends BaseActivity implements SplashFragment.SplashCallbacks,
		GoogleApiClient.ConnectionCallbacks {

	/**
	 * Request codes of the screens started from here. Results of screens the fragment starts reach
	 * the fragment through super.onActivityResult.
	 */
	private final int ACTION_LOGIN = 100, ACTION_SIGNUP = 101;

	private SplashFragment fragment;
	private GoogleApiClient googleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// A recreated screen gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			fragment = new SplashFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content_frame, fragment);
			transaction.commit();
		} else {
			fragment = (SplashFragment) getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
	}

	@Override
	public void onLogIn() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, ACTION_LOGIN);
	}

	@Override
	public void onSignUp() {
		Intent intent = new Intent(this, SignupActivity.class);
		startActivityForResult(intent, ACTION_SIGNUP);
	}

	/**
	 * The client is built on the first tap. Once connected, the account is read at once.
	 */
	@Override
	public void onSignIn() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addConnectionCallbacks(this)
					.build();
		}

		if (googleApiClient.isConnected()) {
			signIn();
		} else {
			googleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		signIn();
	}

	/**
	 * The Google+ profile becomes a user of login type "G", which the fragment logs in.
	 */
	private void signIn() {
		Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
		if (person != null) {
			User user = new User();
			user.setLoginType("G");
			user.setLoginId(person.getId());
			user.setFirstName(person.getName().getGivenName());
			user.setLastName(person.getName().getFamilyName());
			user.setEmailId(Plus.AccountApi.getAccountName(googleApiClient));
			user.setImage(person.getImage().getUrl());
			fragment.handleLogin(user);
		} else {
			showToast("Unable to read your Google+ profile.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Login and sign-up store the user before they return RESULT_OK.
		if (requestCode == ACTION_LOGIN || requestCode == ACTION_SIGNUP) {
			if (resultCode == RESULT_OK) {
				fragment.handleResponse(false);
			}
		}
	}

}
