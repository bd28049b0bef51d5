/*
 * Lists ways to earn coins and dispatches a tap to an in-app game, a share screen, a share-invite
 * chooser, or one of the offer walls. onActivityCreated builds the action list, giving each entry
 * an integer type code. onItemClick matches on that code, not on the list position, so the display
 * order and the optional Facebook row don't change dispatch. The SupersonicAds publisher is
 * created once in onActivityCreated and is handed the fragment's pause, resume and destroy events.
 * NativeX readiness comes from a static status kept by MainActivity.
 */
package com.albetra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.playerize.superrewards.SuperRewards;
import com.albetra.CoinsGameActivity;
import com.albetra.FacebookShareActivity;
import com.albetra.MainActivity;
import com.albetra.OffersActivity;
import com.albetra.R;
import com.albetra.adapters.EarnCoinActionListAdapter;
import com.albetra.models.EarnCoinAction;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.listeners.OnOfferWallListener;

import java.util.ArrayList;
import java.util.List;

public class EarnCoinsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private List<EarnCoinAction> actions;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_earn_coins, container,
				false);

		listView = (ListView) view.findViewById(R.id.list_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnItemClickListener(this);
		actions = new ArrayList<EarnCoinAction>();
		// Type codes 100 to 106 are what onItemClick dispatches on; the display order differs from
		// numeric order.
		actions.add(new EarnCoinAction(100,
				"Play number game", R.drawable.puzzle));
		actions.add(new EarnCoinAction(103,
				"Offers by SupersonicAds", R.drawable.supersonic));
		actions.add(new EarnCoinAction(104,
				"Offers by NativeX", R.drawable.nativex));
		actions.add(new EarnCoinAction(102,
				"Offers by Play Win", R.drawable.play));
		actions.add(new EarnCoinAction(106,
				"Offers by SuperRewards", R.drawable.super_rewards));

		// The share row appears only when the user may share on Facebook, which shifts the
		// positions of the rows after it.
		if (getUser().canShareFb()) {
			actions.add(new EarnCoinAction(101,
					"Share and earn " + getUser().getFbShareCoins() + " coins",
					R.drawable.facebook_circle));
		}

		actions.add(new EarnCoinAction(105,
				"Invite to earn " + getUser().getFbOldUserCoins() + " coins",
				R.drawable.email));

		showActions();
		// Needed only by row 106, and created after the list is shown.
		superRewards = new SuperRewards(getResources(), "com.albetra");
		initializeSuperSonicAds();
	}

	private void showActions() {
		progressBar.setVisibility(View.GONE);
		EarnCoinActionListAdapter adapter = new EarnCoinActionListAdapter(
				getActivity(), actions);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter was given, so both stay aligned.
		EarnCoinAction action = actions.get(position);

		if (action.getType() == 100) {
			Intent i = new Intent(getActivity(), CoinsGameActivity.class);
			startActivity(i);
		} else if (action.getType() == 101) {
			Intent i = new Intent(getActivity(), FacebookShareActivity.class);
			startActivity(i);
		} else if (action.getType() == 103) {
			showSuperSonicAds();
		} else if (action.getType() == 104) {
			showNativeXAds();
		} else if (action.getType() == 102) {
			Intent i = new Intent(getActivity(), OffersActivity.class);
			startActivity(i);
		} else if (action.getType() == 105) {
			handleInvite();
		} else if (action.getType() == 106) {
			// showOffers needs an attached activity, so a tap after detaching does nothing.
			if (getActivity() != null) {
				superRewards.showOffers(getActivity(),
						"SUPER_REWARDS_APP_HASH", Long.toString(getUser()
								.getId()));
			}
		}
	}

	SuperRewards superRewards;
	private SSAPublisher mSSAPublisher;

	/**
	 * Without an attached activity, or if creation throws NullPointerException, mSSAPublisher
	 * stays null and the lifecycle forwards below skip it.
	 */
	private void initializeSuperSonicAds() {
		try {

			if (getActivity() != null) {
				mSSAPublisher = SSAFactory.getPublisherInstance(getActivity());
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void showSuperSonicAds() {
		// The dialog stays up until the wall reports success or failure, or until onPause hides
		// it.
		showProgressDialog(R.string.please_wait);

		mSSAPublisher.showOfferWall("SUPERSONIC_APP_KEY", Long.toString(getUser()
				.getId()), null, new OnOfferWallListener() {

			@Override
			public boolean onOWAdCredited(int credits, int totalCredits,
					boolean totalCreditsFlag) {
				return false;
			}

			@Override
			public void onOWShowSuccess() {
				hideProgressDialog();
			}

			@Override
			public void onOWShowFail(String error) {
				hideProgressDialog();
				showToast("Error while fetching offers");
			}

			@Override
			public void onOWGeneric(String eventName, String eventData) {

			}

			@Override
			public void onGetOWCreditsFailed(String error) {

			}
		});
	}

	private void showNativeXAds() {
		// NATIVEX_STATUS is a static value on MainActivity. Only NATIVEX_CONNECTED shows the ad,
		// NATIVEX_CONNECTING and NATIVEX_CONNECTION_ERROR show a toast, and any other value does
		// nothing.
		if (MainActivity.NATIVEX_STATUS == MainActivity.NATIVEX_CONNECTED) {
			// No NativeX callback here hides this dialog; onPause does, when the fragment pauses.
			showProgressDialog(R.string.please_wait);
			MonetizationManager.showAd(getActivity(),
					NativeXAdPlacement.Store_Open);
		} else if (MainActivity.NATIVEX_STATUS == MainActivity.NATIVEX_CONNECTING) {
			showToast("Connecting... Try afer some time.");
		} else if (MainActivity.NATIVEX_STATUS == MainActivity.NATIVEX_CONNECTION_ERROR) {
			showToast("Error while connecting. Check internet connection and restart your app.");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mSSAPublisher != null && getActivity() != null) {
			mSSAPublisher.release(getActivity());
		}
	}

	@Override
	public void onPause() {
		// The dialog is hidden before pausing so one left open by an offer wall or ad does not
		// outlive the screen.
		hideProgressDialog();
		super.onPause();

		if (mSSAPublisher != null && getActivity() != null) {
			mSSAPublisher.onPause(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mSSAPublisher != null && getActivity() != null) {
			mSSAPublisher.onResume(getActivity());
		}
	}

	private void handleInvite() {
		// The invite code makes the message specific to this user, and ACTION_SEND with text/plain
		// lets the chooser offer any app that can send text.
		String message = "Install Play Win application for Android and get amazing gifts for free. Enter "
				+ getUser().getInviteCode()
				+ " as invitation code. Download from http://app-download.example/";
		String subject = "Download Play Win for Android!";

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, message);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);

		startActivity(Intent.createChooser(i, "Invite using.."));
	}
}
