/*
 * Robolectric tests that drive the coin screens as a user would: the earn list, the timed
 * number-tile game, app offers, ad and offer-wall entries, paid sharing, invitations, invitation
 * codes and redeeming products. Each test signs in a newly registered user through JobSupport. It
 * then checks what the screens show, reading balances back from the server through the WS adapters
 * and from the local database. The tests treat a new user's balance as 500 coins. The private
 * helpers below walk the tile grid, parse the query and search for tiles with the right sum. They
 * also tap list rows and return the intent the screen started, so each test can check where a row
 * leads.
 */
package com.albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albetra.models.Offer;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;
import com.albetra.wsclient.WSGamesAdapter;
import com.albetra.wsclient.WSOffersAdapter;
import com.albetra.wsclient.WSUsersAdapter;
import com.google.android.gms.ads.AdView;
import com.nativex.monetization.MonetizationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Coins, and the rules they rest on. */
public class CoinsJobsTest extends JobSupport {

	/**
	 * The earn list shows seven rows in a fixed order. Each tap returns the intent the row
	 * started, so the test checks row by row which screen opens.
	 */
	@Test
	public void earnCoinsListsItsEntriesAndDispatchesEachByType() throws Exception {
		User user = signIn("Ava");
		EarnCoinsActivity earn = start(EarnCoinsActivity.class);
		ListView list = (ListView) earn.findViewById(R.id.list_view);
		assertEquals(Arrays.asList("Play number game", "Offers by Fyber", "Offers by PlayWin",
				"Watch a video", "More offers", "Share and earn 50 coins", "Invite to earn 50 coins"),
				rows(list, R.id.tv_text));
		// Row 0 opens the number game and row 2 opens the offers list; rows 1, 3 and 4 are covered
		// in sdkOffersVideoAdsAndNativeXCredit.
		assertEquals(CoinsGameActivity.class.getName(), tap(earn, list, 0).getComponent().getClassName());
		assertEquals(OffersActivity.class.getName(), tap(earn, list, 2).getComponent().getClassName());
		Intent share = tap(earn, list, 5);
		assertEquals(FacebookShareActivity.class.getName(), share.getComponent().getClassName());
		// The share row must ask for payment. Without the extra, the default false would fail this
		// check.
		assertTrue(share.getBooleanExtra("EXTRA_PAY_FOR_SHARING", false));
		assertEquals(InvitationActivity.class.getName(), tap(earn, list, 6).getComponent().getClassName());

		// Without the share entry the invite row moves up and still opens the invitations.
		user.setCanShareFb(false);
		// A new screen is started so that its list is built with the changed flag.
		earn = start(EarnCoinsActivity.class);
		list = (ListView) earn.findViewById(R.id.list_view);
		assertEquals("Invite to earn 50 coins", rows(list, R.id.tv_text).get(5));
		// Seven rows minus the share row leaves six.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(InvitationActivity.class.getName(), tap(earn, list, 5).getComponent().getClassName());
	}

	/**
	 * Plays a whole game through startNumberGame and clearTiles, then compares the result text
	 * with the balance and time the server holds.
	 */
	@Test
	public void numberGameClearsTheTilesBySumsAndEarnsCoins() throws Exception {
		User user = signIn("Ben");
		CoinsGameActivity game = startNumberGame(start(CoinsGameActivity.class));
		clearTiles(game);
		// The result text appears only after the score has gone to the server and come back, so
		// the test polls instead of idling once.
		waitFor(() -> text(game, R.id.tv_tap).startsWith("You have earned"));
		User served = WSUsersAdapter.get(game, user.getId(), "").getUser();
		// The user started with 500 coins, so the difference is what this game paid.
		int earned = served.getCoins() - 500;
		assertEquals("You have earned " + earned + " coins!", text(game, R.id.tv_tap));
		// The payout is 100 minus the seconds used. For example, 110 seconds left means 10 were
		// used, which pays 90 coins.
		assertEquals(100 - (120 - served.getTimeLeft()), earned);
		assertTrue(served.getTimeLeft() < 120);
		// The signed-in user object is updated as well, not only the server's record.
		assertEquals(500 + earned, user.getCoins());
		click(game, R.id.btn_tap);
		assertTrue(game.isFinishing());
	}

	/**
	 * Covers two lifecycle cases: a recreated game screen, and screens that are gone when their
	 * failed call returns.
	 */
	@Test
	public void numberGameKeepsOneGameWhenRecreatedAndShowsNothingOnceLeft() throws Exception {
		signIn("Nia");
		// Recreated: the saved game comes back alone.
		ActivityController<CoinsGameActivity> recreated = Robolectric.buildActivity(
				CoinsGameActivity.class).setup().recreate();
		// After recreation only the restored game fragment is present. A second added fragment
		// would make this 2.
		assertEquals(1, recreated.get().getSupportFragmentManager().getFragments().size());

		// Left while the score or the game's time is sent, and the call fails.
		CoinsGameActivity game = startNumberGame(recreated.get());
		// Held from here on: the score call made when the tiles clear, and the loading call of the
		// screen built next.
		List<Runnable> held = holdBackgroundCalls();
		clearTiles(game);
		ActivityController<CoinsGameActivity> loading = Robolectric.buildActivity(
				CoinsGameActivity.class).setup();
		// With no active network the held calls fail when they run.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// The failed results are posted to the main looper and wait there until it idles.
		runHeld(held);
		// Both screens are destroyed before the looper idles, so the results arrive at screens
		// that are gone.
		recreated.pause().stop().destroy();
		loading.pause().stop().destroy();
		idle();
		// No toast shows, so neither failure reached the user.
		assertNull(toast());
	}

	/**
	 * Sets the remaining time too low to play, then checks each reply of the earn-time button for
	 * each value of TAPJOY_STATUS.
	 */
	@Test
	public void numberGameRefusesTooLittleTimeAndEarnTimeFollowsTapjoy() throws Exception {
		User user = signIn("Cleo");
		// Records 100 seconds of play, which leaves 20 of the 120, below the 30-second minimum the
		// screen states.
		WSGamesAdapter.playCoinGame(RuntimeEnvironment.getApplication(), user.getId(), 100, "");
		CoinsGameActivity game = start(CoinsGameActivity.class);
		// A Close button instead of Next shows that the screen refused to start a game.
		waitFor(() -> "Close".equals(text(game, R.id.btn_tap)));
		assertEquals("You don't have sufficient time to play.\nMinimum 30 seconds required.\n"
				+ "You have 20 seconds.", text(game, R.id.tv_tap));
		// TAPJOY_STATUS is a static field read at click time. Setting it changes every later test
		// in the same run that reads it.
		MainActivity.TAPJOY_STATUS = MainActivity.TAPJOY_CONNECTING;
		click(game, R.id.btn_earn_time);
		assertEquals("Connecting... Try after some time.", toast());
		MainActivity.TAPJOY_STATUS = MainActivity.TAPJOY_CONNECTION_ERROR;
		click(game, R.id.btn_earn_time);
		assertEquals("Connection Error. Please check internet connection or restart app.", toast());
		MainActivity.TAPJOY_STATUS = MainActivity.TAPJOY_CONNECTED;
		click(game, R.id.btn_earn_time);
		// When the status is connected, the reply goes into tv_tap instead of a toast.
		assertEquals("It may take some time for earned seconds to reflect.", text(game, R.id.tv_tap));
		click(game, R.id.btn_tap);
		assertTrue(game.isFinishing());
	}

	/**
	 * Checks that an overshooting selection is reset, that a matched triple is cleared for good,
	 * and that cleared tiles ignore taps.
	 */
	@Test
	public void coinGameClearsMatchedTilesAndResetsAnOvershoot() throws Exception {
		signIn("Dora");
		CoinsGameActivity game = startNumberGame();
		List<Button> left = tiles(game);
		int query = query(game);
		// Tiles in falling value, skipping any that would make the sum, until it is passed.
		left.sort((a, b) -> value(b) - value(a));
		List<Button> over = new ArrayList<Button>();
		int sum = 0;
		// Adds tiles from the largest down and skips any tile that would hit the query exactly,
		// stopping once the sum is above it. With query 13 and values 9, 7, 5: 9 gives 9, then 7
		// gives 16, so the loop stops with two tiles tapped.
		for (int i = 0; sum <= query; i++) {
			if (sum + value(left.get(i)) != query) {
				over.add(left.get(i));
				sum += value(left.get(i));
				left.get(i).performClick();
			}
		}
		for (Button tile : over) {
			// Passing the query resets every tapped tile to the unused tag.
			assertEquals("UN_USED", tile.getTag());
		}
		// The running equation is cleared too.
		assertEquals("", text(game, R.id.tv_solution));

		// Tiles tapped during the overshoot are still in the list, because the reset made them
		// usable again.
		List<Button> match = tilesSumming(left, query, 3);
		match.get(0).performClick();
		// After one tile the equation reads, for example, "7 = 7".
		assertEquals(value(match.get(0)) + " = " + value(match.get(0)), text(game, R.id.tv_solution));
		match.get(1).performClick();
		match.get(2).performClick();
		// Matched tiles lose their text and can no longer be tapped.
		for (Button tile : match) {
			assertEquals("", tile.getText().toString());
			assertFalse(tile.isClickable());
		}
		// A cleared tile takes no part in the next sum.
		left.removeAll(match);
		// Picks a tile from the next query's triple, so the cleared tile tapped next is the only
		// possible disturbance.
		Button next = tilesSumming(left, query(game), 3).get(0);
		next.performClick();
		// A tap on a cleared tile must leave the equation showing only the new tile.
		match.get(0).performClick();
		assertEquals(value(next) + " = " + value(next), text(game, R.id.tv_solution));
	}

	/**
	 * Tapping an offer sends the user to the store and marks the offer as installing on the
	 * server. The next start of the main screen reports which marked apps were installed.
	 */
	@Test
	public void offerTapMarksItInstallingAndTheNextStartReportsIt() throws Exception {
		User user = signIn("Eli");
		OffersActivity offers = start(OffersActivity.class);
		ListView list = (ListView) offers.findViewById(R.id.list_view);
		// The list becomes visible only after the offers have loaded.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Puzzle Land", "Word Hunt", "Sky Racer"), rows(list, R.id.tv_name));
		// The store intent is started after a background call, so the test waits for it instead of
		// reading it right away.
		Intent store = tapAndWait(offers, list, 0);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.puzzleland", store.getDataString());
		// The tap stores a start time in the preferences as a positive number.
		assertTrue(Long.parseLong(new com.albetra.utils.PrefManager(offers).readPreference(
				"PREF_OFFER_START", "0")) > 0);
		assertEquals("market://details?id=com.example.skyracer",
				tapAndWait(offers, list, 2).getDataString());
		// The server now lists both tapped offers as installing.
		assertEquals(Arrays.asList("S", "S"), statuses(user, "com.example.puzzleland",
				"com.example.skyracer"));

		// Only one of the two marked apps gets installed before the main screen starts.
		install("com.example.puzzleland");
		start(MainActivity.class);
		// The marked app that was not installed goes back to new.
		waitFor(() -> statuses(user, "com.example.skyracer").equals(Arrays.asList("N")));
		// The balance is 540, which is 40 coins over the starting 500.
		assertEquals(540, serverCoins(user));
		// The installed offer is no longer listed for this user.
		assertEquals(Arrays.asList(), statuses(user, "com.example.puzzleland"));
	}

	/**
	 * An offer marked as installing on the server, and an app already present on the device, are
	 * both left out of the list.
	 */
	@Test
	public void offersListsOnlyNewOffersNotInstalled() throws Exception {
		User user = signIn("Fay");
		WSOffersAdapter.installing(RuntimeEnvironment.getApplication(), user.getId(),
				"com.example.skyracer", "");
		install("com.example.wordhunt");
		OffersActivity offers = start(OffersActivity.class);
		ListView list = (ListView) offers.findViewById(R.id.list_view);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Only the offer that is neither marked nor installed remains.
		assertEquals(Arrays.asList("Puzzle Land"), rows(list, R.id.tv_name));

		install("com.example.puzzleland");
		OffersActivity none = start(OffersActivity.class);
		// Once every offer's app is installed, the screen shows its no-record view and hides the
		// list.
		waitFor(() -> none.findViewById(R.id.tv_no_record).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.list_view).getVisibility());
	}

	/**
	 * Covers the main screen's banner ad and its pending credit from MonetizationManager, then the
	 * offer-wall, video and more-offers rows of the earn list.
	 */
	@Test
	public void sdkOffersVideoAdsAndNativeXCredit() throws Exception {
		User user = signIn("Gus");
		// A pending balance of 25.9 is queued for this user's receipt.
		MonetizationManager.addPendingBalance("25.9", "receipt-" + user.getId());
		MainActivity main = start(MainActivity.class);
		LinearLayout ads = (LinearLayout) main.findViewById(R.id.ad_layout);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// The server balance reaches 525: the starting 500 plus 25, with the fraction dropped.
		waitFor(() -> serverCoins(user) == 525);

		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(2);
		// Drawer entry 2 started the earn screen, and follow starts it the way the system would.
		EarnCoinsActivity earn = (EarnCoinsActivity) follow(main);

		ListView list = (ListView) earn.findViewById(R.id.list_view);
		Intent wall = tap(earn, list, 1);
		assertEquals("com.sponsorpay.OFFER_WALL", wall.getAction());
		// The offer wall gets the user id as a string extra.
		assertEquals(Long.toString(user.getId()), wall.getStringExtra("user_id"));
		shadowOf(list).performItemClick(3);
		assertEquals("Videos will be shown only if available.", toast());
		shadowOf(list).performItemClick(4);
		idle();
		// The more-offers row shows a progress dialog while it fetches, and has dismissed it by
		// now.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No "No offers available" toast: the fetched ad was displayed.
		assertEquals("Videos will be shown only if available.", toast());
	}

	/**
	 * Sharing pays 50 coins once. Afterwards the row disappears, and another paid share is refused
	 * without changing the balance.
	 */
	@Test
	public void shareAndEarnPaysOnceAndTheEntryGoes() throws Exception {
		User user = signIn("Hal");
		EarnCoinsActivity earn = start(EarnCoinsActivity.class);
		ListView list = (ListView) earn.findViewById(R.id.list_view);
		shadowOf(list).performItemClick(5);
		Activity share = follow(earn);
		// The share screen toasts the payment and finishes itself.
		waitForToast("You have earned 50 coins.");
		assertTrue(share.isFinishing());
		// 500 + 50 = 550, both on the signed-in user and on the server.
		assertEquals(550, user.getCoins());
		assertEquals(550, serverCoins(user));
		earn = start(EarnCoinsActivity.class);
		assertFalse(rows((ListView) earn.findViewById(R.id.list_view), R.id.tv_text)
				.contains("Share and earn 50 coins"));

		// Opens the share screen directly, since the row that led to it is gone.
		start(FacebookShareActivity.class, new Intent(earn, FacebookShareActivity.class)
				.putExtra("EXTRA_PAY_FOR_SHARING", true));
		waitForToast("You have already been paid for sharing");
		assertEquals(550, serverCoins(user));
	}

	/**
	 * Checks each invite row: the message body, including the user's invite code, and the intent
	 * each row sends.
	 */
	@Test
	public void inviteWaysSendTheMessageWithTheInviteCode() throws Exception {
		User user = signIn("Ida");
		String body = "Install PlayWin application for Android and get amazing gifts for free. Enter "
				+ user.getInviteCode() + " as invitation code. Download from http://app-download.example/";
		InvitationActivity invite = start(InvitationActivity.class);
		ListView list = (ListView) invite.findViewById(R.id.list_view);
		assertEquals(Arrays.asList("Invite on facebook", "Invite by email", "Invite by SMS",
				"Other options"), rows(list, R.id.tv_text));

		// The invite share must not ask for payment. The default of true makes a missing extra
		// fail this check.
		Intent facebook = tap(invite, list, 0);
		assertFalse(facebook.getBooleanExtra("EXTRA_PAY_FOR_SHARING", true));
		start(FacebookShareActivity.class, facebook);
		waitForToast("Shared on Facebook.");

		// The email and other-option rows wrap their intents in a chooser, and chosen unwraps
		// them.
		Intent email = chosen(tap(invite, list, 1));
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		assertEquals(body, email.getStringExtra(Intent.EXTRA_TEXT));
		// The SMS row starts its intent directly, with the body in sms_body.
		Intent sms = tap(invite, list, 2);
		assertEquals("sms:", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
		Intent other = chosen(tap(invite, list, 3));
		assertEquals("text/plain", other.getType());
		assertEquals(body, other.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * A valid invitation code credits both the user who enters it and the owner of the code.
	 */
	@Test
	public void invitationCodeCreditsBothOrShowsTheRefusal() throws Exception {
		// The code's owner is registered but stays signed out; only the second user signs in.
		User friend = register("Jan", "India");
		User user = signIn("Kai");
		InvitationCodeActivity screen = start(InvitationCodeActivity.class);
		// An empty code is refused at once, so the toast is read without waiting.
		submit(screen, "");
		assertEquals("Please enter invitation code", toast());
		// The code counts as typed.
		submit(screen, friend.getInviteCode().toLowerCase());
		waitForToast("Unknown invitation code");
		// A refused code keeps the screen open for another try.
		assertFalse(screen.isFinishing());
		submit(screen, friend.getInviteCode());
		waitForToast("You have earned 100 coins.");
		assertTrue(screen.isFinishing());
		// The user who entered the code gets 100 (500 to 600) and the code's owner gets 50 (500 to
		// 550).
		assertEquals(600, serverCoins(user));
		assertEquals(550, serverCoins(friend));
	}

	/**
	 * Buying deducts the price locally, in the database and on the server; a price above the
	 * balance changes none of them.
	 */
	@Test
	public void redeemBuysAProductAndRefusesShortCoins() throws Exception {
		User user = signIn("Lea");
		MainActivity main = start(MainActivity.class);
		// Drawer entry 6 shows the products.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(6);
		ListView list = products(main);
		assertEquals(Arrays.asList("Gift Card 5", "Headphones", "Tablet"), rows(list, R.id.tv_name));
		// 500 - 150 = 350.
		buy(list, 0, "Get Gift Card 5 for 150 coins?");
		waitForToast("Your request is being processed. We will contact you soon.");
		assertEquals(350, user.getCoins());
		assertEquals(350, savedCoins());
		assertEquals(350, serverCoins(user));

		// 1000 is more than the 350 left, so the purchase is refused and all balances stay at 350.
		buy(list, 2, "Get Tablet for 1000 coins?");
		waitForToast("You do not have enough coins");
		assertEquals(350, user.getCoins());
		assertEquals(350, serverCoins(user));
	}

	/**
	 * The local balance is clamped at zero, while the server deducts from its own balance.
	 */
	@Test
	public void redeemNeverLowersTheBalanceBelowZero() throws Exception {
		User user = signIn("Mo");
		// Lowers only the local balance to 100; the server still holds 500.
		user.setCoins(100);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.home_btn_redeem).performClick();
		// Buying at 350 takes the local 100 to 0 instead of -250, and the server's 500 to 150.
		buy(products(main), 1, "Get Headphones for 350 coins?");
		waitForToast("Your request is being processed. We will contact you soon.");
		assertEquals(0, user.getCoins());
		assertEquals(0, savedCoins());
		assertEquals(150, serverCoins(user));
	}

	/**
	 * Starts a new game screen and takes it past its intro.
	 */
	private static CoinsGameActivity startNumberGame() throws Exception {
		return startNumberGame(start(CoinsGameActivity.class));
	}

	private static CoinsGameActivity startNumberGame(CoinsGameActivity game) throws Exception {
		// Waits for the first Next button, which appears once the game has loaded. Two taps then
		// pass the intro and hide the overlay.
		waitFor(() -> "Next".equals(text(game, R.id.btn_tap)));
		click(game, R.id.btn_tap);
		assertEquals("You have 120 seconds to clear all tiles.", text(game, R.id.tv_tap));
		click(game, R.id.btn_tap);
		assertEquals(View.GONE, game.findViewById(R.id.layout_tap).getVisibility());
		return game;
	}

	/** Clears every tile, a query at a time. */
	private static void clearTiles(Activity game) {
		// Walks the grid once and then removes tiles as they clear, so the list always holds the
		// uncleared tiles.
		List<Button> left = tiles(game);
		while (!left.isEmpty()) {
			// Moves the looper clock on by two seconds, so that work the game posted with a delay
			// has run before the query is read.
			pass(2000);
			// Each query is the sum of three remaining tiles, or of all when fewer remain.
			List<Button> sum = tilesSumming(left, query(game), Math.min(3, left.size()));
			// A null means no remaining tiles make the shown sum.
			assertNotNull("no tiles for " + text(game, R.id.tv_query), sum);
			for (Button tile : sum) {
				tile.performClick();
			}
			left.removeAll(sum);
		}
	}

	/**
	 * Collects the tiles row by row from the nested rows of layout_square_main.
	 */
	private static List<Button> tiles(Activity game) {
		List<Button> tiles = new ArrayList<Button>();
		ViewGroup rows = (ViewGroup) game.findViewById(R.id.layout_square_main);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				tiles.add((Button) row.getChildAt(j));
			}
		}
		return tiles;
	}

	/**
	 * Only for uncleared tiles: a cleared tile has empty text, which does not parse.
	 */
	private static int value(Button tile) {
		return Integer.parseInt(tile.getText().toString());
	}

	/** The required sum that tv_query shows ("? + ? = 13"). */
	private static int query(Activity game) {
		String query = text(game, R.id.tv_query);
		// For "? + ? = 13" this takes " 13" after the equals sign and trims it to 13.
		return Integer.parseInt(query.substring(query.indexOf('=') + 1).trim());
	}

	/** Some count tiles (count 1 to 3) whose values make the sum, or null. */
	private static List<Button> tilesSumming(List<Button> tiles, int sum, int count) {
		// Tries index triples i < j < k in order and returns the first whose values add up to sum.
		// When count is below 3, the unused loops start at n - 1 and run once, and subList(0,
		// count) drops the extra picks. For example, with count 1 each i gives just [tiles[i]].
		int n = tiles.size();
		for (int i = 0; i < n; i++) {
			for (int j = count > 1 ? i + 1 : n - 1; j < n; j++) {
				for (int k = count > 2 ? j + 1 : n - 1; k < n; k++) {
					List<Button> pick = new ArrayList<Button>(Arrays.asList(tiles.get(i), tiles.get(j),
							tiles.get(k)).subList(0, count));
					int total = 0;
					for (Button tile : pick) {
						total += value(tile);
					}
					if (total == sum) {
						return pick;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Idles after the click, so whatever the click posted has run before the caller checks the
	 * screen.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Builds each row through the adapter with no view to reuse, so every row is bound fresh.
	 */
	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return rows;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each tap sees only the intent its
	 * own row started.
	 */
	private static Intent tap(Activity activity, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Peeks while waiting, so the intent is still there to be taken and returned.
	 */
	private static Intent tapAndWait(Activity activity, ListView list, int position)
			throws Exception {
		shadowOf(list).performItemClick(position);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Fails unless the intent is a chooser, and returns the intent it wraps.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * The submit button is taken as the third child of the field's parent, so the layout must keep
	 * that position.
	 */
	private static void submit(InvitationCodeActivity screen, String code) {
		EditText field = (EditText) screen.findViewById(R.id.et_code);
		field.setText(code);
		((ViewGroup) field.getParent()).getChildAt(2).performClick();
		idle();
	}

	/**
	 * The adapter is set only after the products have loaded, so the test waits for it.
	 */
	private static ListView products(Activity main) throws Exception {
		idle();
		ListView list = (ListView) main.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Taps a product and confirms the dialog that asks with the given text. */
	private static void buy(ListView list, int position, String question) throws Exception {
		shadowOf(list).performItemClick(position);
		idle();
		assertEquals(question, shadowOf(alert()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Registers the package with the shadow package manager, so the app's installed-app checks
	 * find it.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The statuses the server's offers/get gives the named packages (N new, S installing). */
	private static List<String> statuses(User user, String... packages) {
		List<String> statuses = new ArrayList<String>();
		for (Offer offer : WSOffersAdapter.get(RuntimeEnvironment.getApplication(), user.getId(), "")
				.getOffers()) {
			if (Arrays.asList(packages).contains(offer.getPackageName())) {
				statuses.add(offer.getStatus());
			}
		}
		return statuses;
	}

	/**
	 * Reads the balance from the server, not from the local user object.
	 */
	private static int serverCoins(User user) {
		return WSUsersAdapter.get(RuntimeEnvironment.getApplication(), user.getId(), "").getUser()
				.getCoins();
	}

	/** The coins of the user stored in the database. */
	private static int savedCoins() {
		// Takes the helper under its own key and releases it afterwards, which keeps the helper
		// counts that JobSupport resets balanced.
		DatabaseHelper helper = OrmHelperManager.getHelper("test", RuntimeEnvironment.getApplication(),
				DatabaseHelper.class);
		int coins = helper.getUser().getCoins();
		OrmHelperManager.releaseHelper("test");
		return coins;
	}
}
