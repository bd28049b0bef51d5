/*
 * Lists ways to earn coins and routes a tapped entry to another screen, a browser page or an ad
 * SDK offer. onCreate builds the action list from fixed type codes, with some labels carrying coin
 * amounts read from the cached user, and configures the video ad SDK with the user's id.
 * onItemClick dispatches on the tapped entry's type code, not its position. onStart opens an
 * analytics session and builds a new interstitial whose listener displays it once fetched, and
 * onStop ends that session. The NativeX status is a static field shared by all instances, which a
 * session callback moves from connecting to connected or error.
 */
package com.albetra;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.SessionListener;
import com.playerize.superrewards.SuperRewards;
import com.albetra.adapters.EarnCoinActionListAdapter;
import com.albetra.models.EarnCoinAction;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarnCoinsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * These three codes are the values NATIVEX_STATUS can take once initializeNativeX has run.
	 */
	public static final int NATIVEX_CONNECTING = 100;
	public static final int NATIVEX_CONNECTION_ERROR = 101;
	public static final int NATIVEX_CONNECTED = 102;
	/**
	 * Because the field is static, it outlives this screen. Until initializeNativeX runs it holds
	 * 0, which matches none of the codes, so showNativeXAds then does nothing.
	 */
	public static int NATIVEX_STATUS;
	private ListView listView;
	private List<EarnCoinAction> actions;
	private FlurryAdInterstitial mFlurryAdInterstitial = null;
	private SuperRewards superRewards;
	private ProgressBar progressBar;
	private RelativeLayout flurryAdLayout;
	private SSAPublisher mSSAPublisher;
	/**
	 * Set when the user asks for NativeX while the session is still connecting, so the session
	 * callback can finish that request.
	 */
	private boolean showNativeX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_coins);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list_view);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		listView.setOnItemClickListener(this);

		addActions();
		flurryAdLayout = new RelativeLayout(this);
		superRewards = new SuperRewards(getResources(), "com.albetra");

		initializeAdColony();

	}

	/**
	 * The order of the adds is the list order, and click positions index into this list. The share
	 * entry exists only when canShareFb is true, so entries after it shift by one; that is
	 * harmless because the click handler reads the type, not the position.
	 */
	private void addActions() {

		actions = new ArrayList<EarnCoinAction>();
		actions.add(new EarnCoinAction(100,
				"Play number game", R.drawable.puzzle));
		actions.add(new EarnCoinAction(109,
				"Offers by Fyber", R.drawable.fyber));
		actions.add(new EarnCoinAction(102,
				"Offers by PlayWin", R.drawable.play));
		actions.add(new EarnCoinAction(107,
				"Watch a video", R.drawable.video));
		actions.add(new EarnCoinAction(110,
				"More offers", R.drawable.more_offers));
		if (getUser().canShareFb()) {
			actions.add(new EarnCoinAction(101,
					"Share and earn " + getUser().getFbShareCoins() + " coins",
					R.drawable.facebook_circle));
		}
		actions.add(new EarnCoinAction(105,
				"Invite to earn " + getUser().getFbOldUserCoins() + " coins", R.drawable.email));

		showActions();
	}

	private void showActions() {
		progressBar.setVisibility(View.GONE);
		// The adapter wraps the same list that onItemClick indexes, which keeps positions and
		// entries aligned.
		EarnCoinActionListAdapter adapter = new EarnCoinActionListAdapter(this,
				actions);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		switch (item.getItemId()) {

		case android.R.id.home: {
			onBackPressed();
			result = true;
		}
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		EarnCoinAction action = actions.get(position);
		// Type codes are the ones assigned in addActions. For example, tapping "Watch a video" has
		// type 107 and reaches showAdcolony.
		if (action.getType() == 100) {
			Intent intent = new Intent(this, CoinsGameActivity.class);
			startActivity(intent);

		} else if (action.getType() == 101) {
			Intent intent = new Intent(this, FacebookShareActivity.class);
			// The share screen receives EXTRA_PAY_FOR_SHARING set to true.
			intent.putExtra("EXTRA_PAY_FOR_SHARING", true);
			startActivity(intent);

		} else if (action.getType() == 103) {
			showSuperSonicAds();
		} else if (action.getType() == 104) {
			showNativeXAds();
		} else if (action.getType() == 102) {
			Intent intent = new Intent(this, OffersActivity.class);
			startActivity(intent);
		} else if (action.getType() == 105) {
			handleInvite();
		} else if (action.getType() == 106) {
			// The user id is appended as the uid query parameter.
			String URL = "https://wall.superrewards.com/super/offers?h=YOUR_SUPERREWARDS_HASH&uid="
					+ getUser().getId();

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(URL));
			startActivity(i);

		} else if (action.getType() == 108) {
			String URL = "http://www.offertoro.com/ifr/show/YOUR_OFFERTORO_PUB_ID/"
					+ getUser().getId() + "/YOUR_OFFERTORO_APP_ID";

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(URL));
			startActivity(i);

		} else if (action.getType() == 107) {
			showAdcolony();

		} else if (action.getType() == 109) {
			showFyberAds();

		} else if (action.getType() == 110) {
			// The interstitial is built in onStart, so it exists before any click. If no ad is
			// ready yet, a waiting dialog opens and a fetch starts; the listener's onFetched later
			// hides the dialog and displays the ad.
			if (!mFlurryAdInterstitial.isReady()) {
				showProgressDialog(R.string.please_wait);
				mFlurryAdInterstitial.fetchAd();
			} else {
				mFlurryAdInterstitial.displayAd();
			}
		}

	}

	private void initializeAdColony() {

		// If the package lookup fails, the version name falls back to "1.0". For example, version
		// 2.3 gives "version:2.3,store:google".
		String version;

		try {
			PackageInfo pInfo;

			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0";
			e.printStackTrace();
		}
		String clientOptions = "version:" + version + ",store:google";
		AdColony.configure(this, clientOptions, "YOUR_ADCOLONY_APP_ID",
				"YOUR_ADCOLONY_ZONE_ID");
		AdColony.setCustomID(Long.toString(getUser().getId()));
	}

	private void initializeSuperSonicAds() {

		try {
			// A NullPointerException from the factory is caught and printed, which leaves
			// mSSAPublisher null.
			mSSAPublisher = SSAFactory.getPublisherInstance(this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void showFyberAds() {

		Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(
				getApplicationContext(), true);

		startActivity(intent);
	}

	private void showAdcolony() {

		// The video is wrapped in a confirmation dialog and a results dialog. The toast appears at
		// once, whether or not a video actually plays.
		AdColonyV4VCAd ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID")
				.withConfirmationDialog().withResultsDialog();
		ad.show();
		showToast("Videos will be shown only if available.");

	}

	private void showSupersonicVideo() {
		// The waiting dialog stays up until the SDK reports back. Every outcome except a
		// successful init with ad units — no more offers, a failed init, or a count of zero —
		// falls back to showAdcolony.
		showProgressDialog(R.string.please_wait);
		try {
			mSSAPublisher.initRewardedVideo("YOUR_SUPERSONIC_APP_KEY",
					Long.toString(getUser().getId()), null,
					new OnRewardedVideoListener() {

						@Override
						public void onRVNoMoreOffers() {

							hideProgressDialog();
							showAdcolony();

						}

						@Override
						public void onRVInitSuccess(AdUnitsReady aur) {

							hideProgressDialog();
							// The unit count arrives as a string and is parsed here. For example,
							// "2" shows the video, while "0" falls back to the other video SDK.
							if (Integer.parseInt(aur.getNumOfAdUnits()) > 0) {
								mSSAPublisher.showRewardedVideo();
							} else {
								showAdcolony();
							}
						}

						@Override
						public void onRVInitFail(String error) {
							hideProgressDialog();
							showAdcolony();
						}

						@Override
						public void onRVGeneric(String eventName, String eventData) {

						}

						@Override
						public void onRVAdCredited(int credits) {

						}
					});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void showSuperSonicAds() {
		// The waiting dialog closes when the offer wall shows or when showing it fails; on failure
		// a toast is also shown.
		showProgressDialog(R.string.please_wait);
		mSSAPublisher.showOfferWall("YOUR_SUPERSONIC_APP_KEY",
				Long.toString(getUser().getId()), null,
				new OnOfferWallListener() {

					@Override
					public void onOWShowSuccess() {

						hideProgressDialog();

					}

					@Override
					public boolean onOWAdCredited(int credits, int totalCredits,
							boolean totalCreditsFlag) {
						return false;

					}

					@Override
					public void onGetOWCreditsFailed(String error) {

					}

					@Override
					public void onOWShowFail(String error) {
						hideProgressDialog();
						showToast("Error while fetching offers");
					}

					@Override
					public void onOWGeneric(String eventName, String eventData) {

					}
				});
	}

	private void showNativeXAds() {
		// If the session is still connecting, the dialog stays up and showNativeX is set. The
		// session callback calls this method again after connecting, so the ad then opens. If the
		// connection failed, only a toast appears.
		if (NATIVEX_STATUS == NATIVEX_CONNECTED) {
			showProgressDialog(R.string.please_wait);
			MonetizationManager.showAd(this, NativeXAdPlacement.Store_Open);
		} else if (NATIVEX_STATUS == NATIVEX_CONNECTING) {
			showProgressDialog(R.string.please_wait);
			showNativeX = true;
		} else if (NATIVEX_STATUS == NATIVEX_CONNECTION_ERROR) {
			showToast("Error while connecting. Check internet connection and restart your app.");
		}

	}

	/**
	 * onFetched hides the dialog that onItemClick opened and displays the ad; onError hides it and
	 * shows a toast instead.
	 */
	private FlurryAdInterstitialListener interstitialAdListener = new FlurryAdInterstitialListener() {
		@Override
		public void onFetched(FlurryAdInterstitial adInterstitial) {
			hideProgressDialog();
			adInterstitial.displayAd();
		}

		@Override
		public void onVideoCompleted(FlurryAdInterstitial adInterstitial) {
			showToast("You have earned coins for watching this video.");

		}

		@Override
		public void onError(FlurryAdInterstitial adInterstitial,
				FlurryAdErrorType adErrorType, int errorCode) {
			hideProgressDialog();
			showToast("No offers available at the moment. \nCome back later.");

		}

		@Override
		public void onDisplay(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onClose(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onAppExit(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onClicked(FlurryAdInterstitial adInterstitial) {

		}

		@Override
		public void onRendered(FlurryAdInterstitial adInterstitial) {

		}
	};

	/**
	 * When a banner space receives an ad, the dialog is hidden and the ad is displayed into
	 * flurryAdLayout, created in onCreate. A failure shows a toast and also hides the dialog.
	 */
	private FlurryAdListener flurryAdListener = new FlurryAdListener() {

		@Override
		public void spaceDidReceiveAd(String adSpace) {
			hideProgressDialog();
			FlurryAds.displayAd(EarnCoinsActivity.this, adSpace, flurryAdLayout);

		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
			EarnCoinsActivity.this
					.showToast("No offers available at the moment. \nCome back later.");

			hideProgressDialog();

		}

		@Override
		public void onVideoCompleted(String adSpace) {

		}

		@Override
		public void onRenderFailed(String adSpace) {

		}

		@Override
		public void onRendered(String adSpace) {

		}

		@Override
		public void onApplicationExit(String adSpace) {

		}

		@Override
		public void onAdOpened(String adSpace) {

		}

		@Override
		public void onAdClosed(String adSpace) {

		}

		@Override
		public void onAdClicked(String adSpace) {

		}

		@Override
		public boolean shouldDisplayAd(String adSpace, FlurryAdType adType) {

			return true;
		}

	};

	/**
	 * This runs on every onStart, paired with onEndSession in onStop. The targeting cookies pass
	 * the user id under the key "uid".
	 */
	private void initializeFlurry() {

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// The interstitial of an earlier start is released before it is replaced.
		if (mFlurryAdInterstitial != null) {
			mFlurryAdInterstitial.destroy();
		}
		mFlurryAdInterstitial = new FlurryAdInterstitial(this, "PlayWinAds");

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Long.toString(getUser().getId()));
		FlurryAdTargeting adTargeting = new FlurryAdTargeting();
		adTargeting.setUserCookies(map);

		mFlurryAdInterstitial.setTargeting(adTargeting);
		mFlurryAdInterstitial.setListener(interstitialAdListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

		initializeFlurry();

	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);

	}

	@Override
	public void onDestroy() {
		// The base class first releases the banner, the database helper and any dialog; then the
		// publisher and interstitial are released here.
		super.onDestroy();
		if (mSSAPublisher != null) {
			mSSAPublisher.release(this);
		}
		if (mFlurryAdInterstitial != null) {
			mFlurryAdInterstitial.destroy();
		}

	}

	@Override
	public void onPause() {
		// Any waiting dialog is dismissed on pause. Ad callbacks that arrive later call
		// hideProgressDialog, which does nothing when no dialog is showing.
		hideProgressDialog();
		super.onPause();
		AdColony.pause();
		if (mSSAPublisher != null) {
			mSSAPublisher.onPause(this);
		}
	}

	@Override
	public void onResume() {
		// The base class registers the error receiver and resumes the banner before the ad SDKs
		// resume here.
		super.onResume();
		AdColony.resume(this);
		if (mSSAPublisher != null) {
			mSSAPublisher.onResume(this);
		}

	}

	private void handleInvite() {
		Intent intent = new Intent(this, InvitationActivity.class);
		startActivity(intent);
	}

	private void initializeNativeX() {
		// The status is set to connecting before the session request, so clicks during the wait
		// take the deferred path in showNativeXAds.
		NATIVEX_STATUS = NATIVEX_CONNECTING;

		MonetizationManager.enableLogging(false);

		MonetizationManager.createSession(this, "YOUR_NATIVEX_APP_ID", new SessionListener() {

			@Override
			public void createSessionCompleted(boolean success,
					boolean offerWallEnabled, String reason) {
				// The deferred dialog is hidden whichever way the session ends. On success,
				// showNativeXAds runs again with the connected status and opens its own dialog.
				if (showNativeX) {
					hideProgressDialog();
				}
				if (success) {
					NATIVEX_STATUS = NATIVEX_CONNECTED;
					if (showNativeX) {
						showNativeXAds();
					}
				} else {
					if (showNativeX) {
						EarnCoinsActivity.this
								.showToast("Error while connecting...");
					}
					NATIVEX_STATUS = NATIVEX_CONNECTION_ERROR;
				}
				// Clearing the flag after either outcome means a deferred request is served at
				// most once.
				showNativeX = false;
			}
		});
	}

}
