/*
 * Runs the signed-in user's main screen. A navigation drawer has a header with the user's name,
 * coin count and picture, and its entries either swap fragments into the content frame or launch
 * the earn-coins activity. onCreate wires the drawer and shows the home fragment. It then starts
 * the Tapjoy and NativeX sessions, a background check of pending install offers, GCM registration,
 * and ads. SponsorPay starts on every resume, and the Google API client follows onStart and
 * onStop. The isHome flag decides whether Back returns home or leaves, and PrefManager keys keep
 * the offer check time, the GCM id and the app version between launches.
 */
package com.albetra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemCurrencyData;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV2;
import com.nativex.monetization.listeners.SessionListener;
import com.albetra.adapters.MenuListAdapter;
import com.albetra.fragments.HistoryFragment;
import com.albetra.fragments.HomeFragment;
import com.albetra.fragments.PlayingFragment;
import com.albetra.fragments.PrizesFragment;
import com.albetra.fragments.ProductsFragment;
import com.albetra.fragments.ProfileFragment;
import com.albetra.fragments.SettingsFragment;
import com.albetra.models.Offer;
import com.albetra.models.Response;
import com.albetra.models.SideMenuItem;
import com.albetra.ui.CircularImageView;
import com.albetra.utils.Digest;
import com.albetra.utils.ImageManager;
import com.albetra.utils.Log;
import com.albetra.utils.PrefManager;
import com.albetra.wsclient.WSOffersAdapter;
import com.albetra.wsclient.WSResponse;
import com.albetra.wsclient.WSUsersAdapter;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends BaseActivity {

	private String TAG = MainActivity.class.getName();

	/**
	 * mTitle is the title of the current screen, restored when the drawer closes. mDrawerTitle is
	 * the activity title captured once in onCreate; it is shown while the drawer is open and
	 * reused as the home screen title.
	 */
	private CharSequence mTitle, mDrawerTitle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private FragmentManager mFragmentManager;

	/**
	 * Inflated once and re-attached on every populateSideMenu; as the list header it occupies
	 * position 0, which shifts every menu entry up by one.
	 */
	private View mHeaderView;

	/**
	 * Loaded once per activity instance and never reloaded, so together with interstitialShown at
	 * most one interstitial appears per instance.
	 */
	private InterstitialAd interstitial;

	private PrefManager prefManager;

	private GoogleApiClient mGoogleApiClient;

	private GoogleCloudMessaging gcm;

	private String gcmRegId;

	private int currentAppVersion;

	/**
	 * Request code handed to the Play Services error dialog; onActivityResult does not distinguish
	 * it from ACTION_EARN_COINS.
	 */
	private final int ACTION_PLAY_SERVICES_DIALOG = 100;

	private final int ACTION_EARN_COINS = 101;

	/**
	 * Cleared after the first successful NativeX session, so redeemCurrency is triggered from the
	 * session callback only once.
	 */
	private boolean showNativeX = true;

	private boolean interstitialShown = false;

	/**
	 * Fetched lazily by OffersTask.isInstalled and then reused for every package lookup.
	 */
	private PackageManager packageManager;

	/**
	 * True while the home fragment is meant to be showing; onBackPressed uses it to choose between
	 * going home and leaving the activity.
	 */
	private boolean isHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		

		// Both titles start as the activity title, so opening the drawer always shows this
		// original title.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// Inflated without a parent because the ListView attaches it itself as a header view.
		mHeaderView = getLayoutInflater().inflate(R.layout.layout_menu_header, null);
		mDrawerList.setOnItemClickListener(menuClickListener);

		// Must be set before handleHome below, which uses it to place the first fragment.
		mFragmentManager = getSupportFragmentManager();
		// Created before checkCompletedOffers and checkGcm, both of which read stored preferences
		// through it.
		prefManager = new PrefManager(getApplicationContext());

		// Creates mDrawerToggle, which onPostCreate, onConfigurationChanged and
		// onOptionsItemSelected all dereference later.
		setNavigationDrawer();
		populateSideMenu();
		handleHome();
		initializeTapjoy();
		initializeNativeX();
		checkCompletedOffers();
		// If Play Services are missing and the error is unrecoverable, this calls finish(), yet
		// the remaining setup below still runs.
		checkGcm();

		// Google Ads
		showAdmobBannerAds();
		// Started here so the ad has time to load before the first navigation calls
		// displayInterstitial.
		initializeInterstitialAd();

		// Google Plus
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Plus.API, null).addScope(Plus.SCOPE_PLUS_LOGIN).build();		
	}

	private void setNavigationDrawer() {
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// The toggle swaps the action bar title between the screen title and the drawer title. It
		// invalidates the options menu so it is rebuilt for the new state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};

		// Registering the toggle as the drawer listener is what delivers the open and close
		// callbacks above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		// The toggle consumes taps on the home icon to open or close the drawer; every other item
		// goes to the base class.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		}else{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void setTitle(CharSequence title){
		// Stores the title so onDrawerClosed can restore it; every fragment handler calls this
		// before replacing the content.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override	
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);		
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void populateSideMenu(){

		TextView name = (TextView) mHeaderView.findViewById(R.id.tv_name);
		TextView coins = (TextView) mHeaderView.findViewById(R.id.tv_coins);
		CircularImageView imageView = (CircularImageView) mHeaderView.findViewById(R.id.img_profile);

		// getUser() must return a non-null user here, since its name, coins and image are read
		// without checks.
		name.setText(getUser().getFullName());
		coins.setText(Integer.toString(getUser().getCoins()));

		// Only a non-empty image reference is loaded; otherwise the layout's default picture stays
		// in place.
		if(getUser().getImage() != null && !getUser().getImage().isEmpty()){
			ImageManager manager = new ImageManager(this);
			manager.loadImage(imageView, getUser().getImage());
		}

		// The order of these nine entries must match the switch in menuClickListener. With the
		// header at position 0, home is 1 and logout is 9.
		List<SideMenuItem> menuItems = new ArrayList<SideMenuItem>();
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_home));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_earn));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_prizes));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_fixtures));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_history));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_redeem));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_profile));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_settings));
		menuItems.add(new SideMenuItem(R.drawable.default_menu, R.string.menu_logout));

		// Removing before adding keeps a single header when onResume repopulates the menu after a
		// user update.
		mDrawerList.removeHeaderView(mHeaderView);		
		mDrawerList.addHeaderView(mHeaderView);		
		mDrawerList.setAdapter(new MenuListAdapter(menuItems, this));
	}	

	private AdapterView.OnItemClickListener menuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The drawer closes for every position, including a tap on the header.
			mDrawerLayout.closeDrawer(mDrawerList);
			// Cleared for every tap; only handleHome (position 1) sets it back to true.
			isHome = false;

			switch (position) {
			case 0:
				// DRAWER HEADER		
				break;

			case 1:				
				handleHome();
				break;

			case 2:				
				handleEarnCoins();
				break;

			case 3:
				handlePrizes();
				break;

			case 4:
				handleFixtures();
				break;

			case 5:
				handleHistory();
				break;			

			case 6:
				handleProducts();
				break;			

			case 7:
				handleProfile();				
				break;

			case 8:
				handleSettings();
				break;

			case 9:
				handleLogout();
				break;

			default:
				break;
			}

			// Every tap except logout asks for the interstitial, header taps included, but
			// displayInterstitial shows it at most once.
			if(position != 9){
				displayInterstitial();
			}
		}
	};

	/**
	 * Public handler receiving clicks from the home screen buttons, dispatched by view id. Unlike
	 * the drawer path, it never triggers the interstitial.
	 */
	public void handleHomeOptions(View view){
		isHome = false;
		if (view.getId() == R.id.home_btn_contests) {
			handlePrizes();

		} else if (view.getId() == R.id.home_btn_earn_coins) {
			handleEarnCoins();

		} else if (view.getId() == R.id.home_btn_fixtures) {
			handleFixtures();

		} else if (view.getId() == R.id.home_btn_history) {
			handleHistory();

		} else if (view.getId() == R.id.home_btn_profile) {
			handleProfile();

		} else if (view.getId() == R.id.home_btn_redeem) {
			handleProducts();
			return;

		} else if (view.getId() == R.id.home_btn_settings) {
			handleSettings();
		}
	}

	/**
	 * Each handler replaces the fragment in content_frame without adding to the back stack. Back
	 * navigation is therefore decided in onBackPressed, not by the fragment manager.
	 */
	private void handleHome() {
		isHome = true;
		setTitle(mDrawerTitle);
		HomeFragment fragment = new HomeFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit();
	}

	private void handleProfile() {
		setTitle(this.getString(R.string.menu_profile));
		ProfileFragment fragment = new ProfileFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit();
	}

	private void handlePrizes() {
		setTitle(this.getString(R.string.menu_prizes));
		PrizesFragment fragment = new PrizesFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();		
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit();
	}

	private void handleHistory() {
		setTitle(this.getString(R.string.menu_history));
		HistoryFragment fragment = new HistoryFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();		
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit();
	}
	
	private void handleFixtures() {
		setTitle(this.getString(R.string.menu_fixtures));
		PlayingFragment fragment = new PlayingFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();		
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit();
	}

	/**
	 * Opens a separate activity instead of a fragment, so the title and the current fragment stay
	 * unchanged underneath.
	 */
	private void handleEarnCoins(){
		Intent intent = new Intent(this, EarnCoinsActivity.class);	
		startActivityForResult(intent, ACTION_EARN_COINS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, from either request code, marks the screen as home. A Back press after
		// returning therefore finishes the activity, whichever fragment is showing.
		isHome = true;
		displayInterstitial();
	}

	private void handleSettings() {
		setTitle(this.getString(R.string.menu_settings));
		SettingsFragment fragment = new SettingsFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();		
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit(); 
	}

	private void handleProducts() {
		setTitle(this.getString(R.string.menu_redeem));
		ProductsFragment fragment = new ProductsFragment();
		FragmentTransaction ft = mFragmentManager.beginTransaction();		
		ft.replace(R.id.content_frame, fragment, null);
		ft.commit(); 
	}

	/**
	 * Only the positive button logs out; the negative button has no listener and simply closes the
	 * dialog.
	 */
	private void handleLogout(){
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.alerts)
		.setTitle(R.string.logout_title)
		.setMessage(R.string.logout_message)
		.setCancelable(true)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				logout();
			}
		})
		.show();
	}	

	private void logout() {
		// The progress dialog stays visible for the one-second delay below and is dismissed just
		// before leaving.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.logging_out), false);

		Handler handler = new Handler();
		// The Runnable runs on the main thread after 1000 ms. It clears the local database,
		// preferences (including the offer and GCM keys) and the application's user, then returns
		// to the splash screen.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				getDatabaseHelper().clear();		
				PrefManager prefManager = new PrefManager(getApplicationContext());
				prefManager.clearPreferences();
				((PlayWinApplication)getApplication()).setUser(null);


				// The Google+ account is cleared only if the client is currently connected; the
				// client is then disconnected and reconnected.
				if(mGoogleApiClient.isConnected()){
					// Signing out of Google+
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					mGoogleApiClient.connect();
				}

				progressDialog.dismiss();

				// navigate to the initial screen
				Intent intent = new Intent(MainActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();				
			}
		}, 1000);

	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, otherwise returns to the home fragment, and only on
		// home leaves the activity.
		if(mDrawerLayout.isDrawerOpen(mDrawerList)){
			mDrawerLayout.closeDrawer(mDrawerList);
		}else if(!isHome){
			handleHome();
		}else{
			super.onBackPressed();
		}
	}

	private void initializeInterstitialAd(){
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");		 
		AdRequest adRequest = new AdRequest.Builder().build();		 		 
		interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {

		// If the ad has not finished loading, nothing is shown and no retry is scheduled; a later
		// call may still show it.
		if (interstitial.isLoaded() && !interstitialShown) {
			interstitial.show();
			interstitialShown = true;
		}
	}

	// ---------
	// TAPJOY
	// ---------

	private void initializeTapjoy(){

		// Set before the request so other code reading the static status sees a pending connection
		// until a callback replaces it.
		TAPJOY_STATUS = TAPJOY_CONNECTING;

		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("enable_logging", "false");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags, new TapjoyConnectNotifier() {

			@Override
			public void connectSuccess() {
				TAPJOY_STATUS = TAPJOY_CONNECTED;
				// Tapjoy's user id is the signed-in user's numeric id as a decimal string, for
				// example 42 becomes "42".
				TapjoyConnect.getTapjoyConnectInstance().setUserID(Long.toString(getUser().getId()));
				Log.d("TAPJOY", "Connection established");				
			}

			@Override
			public void connectFail() {
				TAPJOY_STATUS = TAPJOY_CONNECTION_ERROR;
				Log.d("TAPJOY", "Connection failed");				
			}
		});
	}	

	/**
	 * Static, so other classes can read the connection state; only the three constants below are
	 * ever assigned to it.
	 */
	public static int TAPJOY_STATUS;	
	public static final int TAPJOY_CONNECTING = 100;
	public static final int TAPJOY_CONNECTION_ERROR = 101;
	public static final int TAPJOY_CONNECTED = 102;	

	// --------
	// NativeX
	// --------

	private void initializeNativeX(){

		NATIVEX_STATUS = NATIVEX_CONNECTING;
		MonetizationManager.enableLogging(false);
		MonetizationManager.createSession(this, "YOUR_NATIVEX_APP_ID", new SessionListener() {

			@Override
			public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId) {				

				// The currency listener is registered before redeemCurrency so that redemption
				// results reach onRedeem.
				if (success) {
					MonetizationManager.setCurrencyListener(currencyListener);
					NATIVEX_STATUS = NATIVEX_CONNECTED;
					if(showNativeX){
						MonetizationManager.redeemCurrency();
						showNativeX = false;
					}
				} else {
					NATIVEX_STATUS = NATIVEX_CONNECTION_ERROR;
				}				
			}
		});

	}

	/**
	 * Each redemption callback starts its own NativeXTask on the thread pool, keeping the web
	 * service calls off the UI thread.
	 */
	private CurrencyListenerBase currencyListener = new CurrencyListenerV2() {

		public void onRedeem(RedeemCurrencyData info) {
			NativeXTask task = new NativeXTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
		}		
	};

	/**
	 * For each balance, the amount string is parsed as a float and truncated to an int; for
	 * example "12.7" is sent as "12" and "0.5" as "0". Each balance is sent with the receipt at
	 * the same index. Server responses are discarded and the task returns null.
	 */
	private class NativeXTask extends AsyncTask<RedeemCurrencyData, Void, Response>{

		private int amount;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();						
		}

		@Override
		protected Response doInBackground(RedeemCurrencyData... params) {

			RedeemCurrencyData data = params[0];
			List<com.nativex.monetization.business.Balance> balances = data.getBalances();
			List<String> receipts = data.getReceipts();

			for(int i = 0; i < balances.size(); i ++){
				com.nativex.monetization.business.Balance balance = data.getBalances().get(i);
				amount = (int) Float.parseFloat(balance.getAmount());			
				WSUsersAdapter.redeemNativex(getApplicationContext(), getUser().getId(), Integer.toString(amount), receipts.get(i), Digest.getKeyHash(MainActivity.this));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Response result){
			super.onPostExecute(result);			
		}
	}	

	/**
	 * Static state for NativeX sessions, using the same 100 to 102 values as the Tapjoy status but
	 * tracked separately.
	 */
	public static int NATIVEX_STATUS;

	public static final int NATIVEX_CONNECTING = 100;

	public static final int NATIVEX_CONNECTION_ERROR = 101;

	public static final int NATIVEX_CONNECTED = 102;

	// --------
	// FYBER
	// --------

	@Override
	protected void onResume() {
		super.onResume();

		// SponsorPay is started on every resume, not just once per activity.
		initializeFyber();

		// Other screens set this application-wide flag. It is cleared before the refresh so the
		// header is rebuilt once per update.
		if(((PlayWinApplication) getApplication()).isUserUpdated()){
			((PlayWinApplication) getApplication()).setUserUpdated(false);
			populateSideMenu();
		}
	}

	private void initializeFyber(){
		// A RuntimeException from SponsorPay.start is logged rather than propagated, so resume
		// continues if the start fails.
		try{
			SponsorPay.start("YOUR_FYBER_APP_ID", Long.toString(getUser().getId()), "YOUR_FYBER_SECURITY_TOKEN", this);
		}catch(RuntimeException e){
			Log.d(TAG, e.getLocalizedMessage());
		}
	}

	// --------------
	// OFFERS
	// --------------

	private void checkCompletedOffers(){
		// Both timestamps default to "0", so with nothing stored no check runs. For example, start
		// 5000 and check 3000 starts the task, while equal values skip it.
		long start = Long.parseLong(prefManager.readPreference("PREF_OFFER_START", "0"));
		long check = Long.parseLong(prefManager.readPreference("PREF_OFFER_CHECK", "0"));		

		if(start > check){			
			OffersTask task = new OffersTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class OffersTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected Response doInBackground(Void... params) {

			// The offers request runs on a pool thread; the response must be non-null with a
			// non-null offer list for the loop below.
			Response response = WSOffersAdapter.get(getApplicationContext(), getUser().getId(), Digest.getKeyHash(MainActivity.this));

			List<Offer> list = response.getOffers();
			List<Offer> installing = new ArrayList<Offer>();		

			//filter list elements with status = S
			for(int i = 0; i < list.size(); i++){

				Offer item = list.get(i);
				if(item.getStatus().equals("S")){
					installing.add(item);
				}
			}


			// The check time is stamped only when no offers have status "S". While any remain,
			// check stays behind start and each launch repeats the reports.
			if(installing.size() == 0){
				prefManager.writeIntoPreferences(new String[]{"PREF_OFFER_CHECK"},
						new String[]{Long.toString(System.currentTimeMillis())});
			}else{

				for(int i = 0; i < installing.size(); i++){
					Offer item = installing.get(i);
					// Each pending offer is reported as installed or not installed according to a
					// local package lookup.
					if(isInstalled(item.getPackageName())){
						WSOffersAdapter.installed(getApplicationContext(), getUser().getId(), item.getPackageName(), Digest.getKeyHash(MainActivity.this));
					}else{
						WSOffersAdapter.notInstalled(getApplicationContext(), getUser().getId(), item.getPackageName(), Digest.getKeyHash(MainActivity.this));
					}
				}
			}		

			return null;
		}

		@Override
		protected void onPostExecute(Response result){
			super.onPostExecute(result);			
		}

		/**
		 * A package counts as installed when getPackageInfo succeeds; NameNotFoundException means
		 * it is absent.
		 */
		private boolean isInstalled(String packageName){

			if(packageManager == null){
				packageManager = getPackageManager();
			}

			try{
				packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				return true;
			}catch(PackageManager.NameNotFoundException exception){
				return false;
			}
		}
	}

	// -----------------
	// GOOGLE CLOUD MESSAGING
	// ----------------

	private void checkGcm(){

		if(checkPlayServices()){

			gcm = GoogleCloudMessaging.getInstance(this);
			gcmRegId = prefManager.readPreference("PREF_GCM_REG_ID", "");
			// The default Integer.MIN_VALUE cannot equal a normal versionCode, so a missing stored
			// version forces registration.
			int appVersion = Integer.parseInt(prefManager.readPreference("PREF_APP_VERSION", Integer.toString(Integer.MIN_VALUE)));
			currentAppVersion = getAppVersion(getApplicationContext());

			// Registration repeats when no id is stored or the versionCode differs from the stored
			// one, for example after an app update.
			if(gcmRegId.isEmpty() || appVersion != currentAppVersion){
				registerInBackground();
			}
		}
	}

	/**
	 * A recoverable problem shows Google's error dialog, while an unsupported device finishes the
	 * activity; both cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, ACTION_PLAY_SERVICES_DIALOG).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Looking up the app's own package should always succeed, so a failure is rethrown as an
	 * unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void registerInBackground() {
		RegistrationTask task = new RegistrationTask();
		// Uses the default executor.
		task.execute();
	}

	/**
	 * Calls to gcm.register block, so they run here in the background. The id is sent to the
	 * server only when non-null, and any exception is printed with the response left null.
	 */
	private class RegistrationTask extends AsyncTask<Void, Void, Response> {

		@Override
		protected Response doInBackground(Void... params) {

			Response response = null;

			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				}
				gcmRegId = gcm.register("YOUR_GCM_SENDER_ID");
				if (gcmRegId != null) {					
					response = WSUsersAdapter.gcm(getApplicationContext(), getUser().getId(), gcmRegId, Digest.getKeyHash(MainActivity.this));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Response response) {

			// The id and version are saved only after the server answers OK; otherwise nothing is
			// stored and the next launch registers again.
			if(gcmRegId != null && !gcmRegId.isEmpty() 
					&& response != null && response.getStatusCode() == WSResponse.OK){
				prefManager.writeIntoPreferences(new String[]{"PREF_GCM_REG_ID", "PREF_APP_VERSION"},
						new String[]{gcmRegId, Integer.toString(currentAppVersion)});
			}			
		}
	}

	// -----------------------
	// GOOGLE PLUS
	// ----------------------

	@Override
	public void onStart() {
		super.onStart();
		// Connected on every start; logout reconnects it as well after clearing the account.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Disconnects only an already-connected client.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}	
}
