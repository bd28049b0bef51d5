/*
 * Robolectric tests of the main screen and the screens it leads to: home, drawer, prizes, prize
 * details, fixtures, the picture game, history and error display. A @Before hook routes every
 * background task to a shared thread pool and counts the ones still running, so settle can wait
 * until none run and then idle the main looper to deliver their results. Tests prepare the server
 * through the WS adapters (enrolling, playing and reading contests) and the local database through
 * OrmHelperManager, then open screens with a prize or fixture extra. Prize ids pick fixed server
 * prizes. prizeTwoAtLevelTwo caches its setup in a static field, so prize 2 is played only once
 * per run.
 */
package com.albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.fragments.GameFragment;
import com.albetra.fragments.HistoryFragment;
import com.albetra.fragments.HomeFragment;
import com.albetra.fragments.PlayingFragment;
import com.albetra.fragments.PrizesFragment;
import com.albetra.fragments.ProductsFragment;
import com.albetra.fragments.ProfileFragment;
import com.albetra.fragments.SettingsFragment;
import com.albetra.models.ApplicationError;
import com.albetra.models.Contest;
import com.albetra.models.Fixture;
import com.albetra.models.Game;
import com.albetra.models.Level;
import com.albetra.models.Prize;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;
import com.albetra.wsclient.WSContestsAdapter;
import com.albetra.wsclient.WSGamesAdapter;
import com.albetra.wsclient.WSPlayersAdapter;
import com.albetra.wsclient.WSPrizesAdapter;
import com.albetra.wsclient.WSUsersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The main screen, prizes, fixtures, game, history and errors, and the rules they rest on.
 * Stand-in prizes: 1 home pager, 2 fixtures (played to level 2 once a run), 3 joining, 4 the game,
 * 5 history, 6 playing list, 7 to 9 the pager filter; 10 to 17 stay open; 18 games left midway.
 */
public class MainScreenJobsTest extends JobSupport {

	/**
	 * Incremented before the task reaches the pool, so settle never sees zero between a task being
	 * submitted and starting.
	 */
	private static final AtomicInteger RUNNING = new AtomicInteger();
	/**
	 * A cached pool adds threads as needed, so calls that block do not delay one another.
	 */
	private static final ExecutorService THREADS = Executors.newCachedThreadPool();

	/** Background calls run on counted threads, so a test can wait for them all. */
	@Before
	public void countBackgroundCalls() {
		// Replaces the executor for tasks started from now on. holdBackgroundCalls replaces it
		// again in the tests that call it.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			RUNNING.incrementAndGet();
			THREADS.execute(() -> {
				try {
					task.run();
				} finally {
					// The decrement runs even when a task throws; otherwise settle would wait
					// until waitFor gives up.
					RUNNING.decrementAndGet();
				}
			});
		});
	}

	/**
	 * Checks the drawer header, the home summary, the open prizes and the contest pager. Then
	 * checks that each home button and its drawer entry open the same screen, and the order in
	 * which Back closes the drawer, the screen and the app.
	 */
	@Test
	public void homeShowsTheUserAndEachButtonAndDrawerEntryOpensItsScreen() throws Exception {
		User user = signIn("Mona");
		// A picture URL on the user, so the header loads an image.
		user.setImage(BuildConfig.BASE_URL + "images/prize_1.png");
		// Enrolling two users in prize 1 gives the home pager a fixture to show.
		enroll(1, user, register("Omar", "India"));
		MainActivity main = start(MainActivity.class);
		settle();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		View header = drawer.getAdapter().getView(0, null, drawer);
		assertEquals("Mona Tester|500", texts(header, R.id.tv_name, R.id.tv_coins));
		// Waits until the 64-pixel server image has replaced the placeholder.
		loaded((ImageView) header.findViewById(R.id.img_profile));
		View home = content(main).getView();
		assertEquals("500 Coins", text(home, R.id.tv_coins));
		assertTrue(home.findViewById(R.id.layout_contests).isShown());
		View page = ((ViewPager) home.findViewById(R.id.view_pager)).getChildAt(0);
		// The time left is matched with any minute from 50 to 59, since the clock moves while the
		// test runs.
		assertTrue(texts(page, R.id.tv_prize, R.id.tv_name_1, R.id.tv_name_2, R.id.tv_time_left)
				.matches("Gold Mug Level 1 / 1\\|MT\\|OT\\|Time Left: 23h 5\\dm"));
		// More than eight prizes are open: the first eight show.
		List<Prize> open = WSPrizesAdapter.getNew(app(), user.getId(), "").getPrizes();
		ViewGroup prizes = (ViewGroup) home.findViewById(R.id.prize_container);
		// The home screen shows the first eight open prizes in the server's order.
		assertEquals(8, prizes.getChildCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(open.get(i).getName(), text(prizes.getChildAt(i), R.id.prize_name));
		}

		// Each home button and its drawer entry open the same screen; the drawer's Home returns.
		int[] buttons = { R.id.home_btn_contests, R.id.home_btn_earn_coins, R.id.home_btn_fixtures,
				R.id.home_btn_history, R.id.home_btn_redeem, R.id.home_btn_profile,
				R.id.home_btn_settings };
		// Parallel to buttons and screens: entry i of the drawer opens the same screen as button
		// i.
		int[] entries = { 3, 2, 4, 5, 6, 7, 8 };
		Class<?>[] screens = { PrizesFragment.class, EarnCoinsActivity.class, PlayingFragment.class,
				HistoryFragment.class, ProductsFragment.class, ProfileFragment.class,
				SettingsFragment.class };
		// Each round opens the screen by button, returns home by drawer entry 1, opens it by
		// drawer entry, and goes back with Back. shown removes any started intent, so each round
		// begins with none pending.
		for (int i = 0; i < buttons.length; i++) {
			content(main).getView().findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shown(main));
			shadowOf(drawer).performItemClick(1);
			assertEquals(HomeFragment.class.getName(), shown(main));
			shadowOf(drawer).performItemClick(entries[i]);
			assertEquals(screens[i].getName(), shown(main));
			main.onBackPressed();
			assertEquals(HomeFragment.class.getName(), shown(main));
		}

		content(main).getView().findViewById(R.id.home_btn_settings).performClick();
		settle();
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Opening the drawer animates it, and frames runs the animation to its end.
		layout.openDrawer(drawer);
		frames(layout);
		assertTrue(layout.isDrawerOpen(drawer));
		// The first Back closes the drawer and leaves Settings in place.
		main.onBackPressed();
		frames(layout);
		assertFalse(layout.isDrawerOpen(drawer));
		assertEquals(SettingsFragment.class, content(main).getClass());
		main.onBackPressed();
		settle();
		assertEquals(HomeFragment.class, content(main).getClass());
		assertFalse(main.isFinishing());
		// Back on the home screen finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * The main screen's calls are held until after it is built, and their results arrive once it
	 * is destroyed. The test passes if idling then throws nothing.
	 */
	@Test
	public void homeLeftWhileItsCallsRunShowsNothingOfThem() throws Exception {
		signIn("Hal");
		List<Runnable> held = holdBackgroundCalls();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		// Runs the held calls; their results wait on the main looper.
		runHeld(held);
		// The answers reach a home that is gone: nothing of them runs.
		controller.pause().stop().destroy();
		// Delivers the results to the destroyed screen.
		idle();
	}

	@Test
	public void prizesListOpensTheDetailsOfATappedPrize() throws Exception {
		User user = signIn("Pia");
		// Drawer entry 3 lists the open prizes.
		ListView list = listFromDrawer(3);
		List<Prize> open = WSPrizesAdapter.getNew(app(), user.getId(), "").getPrizes();
		assertEquals(open.size(), list.getAdapter().getCount());
		int row = 0;
		// Searches for the row of prize 3; the server's list must contain it.
		while (open.get(row).getId() != 3) {
			row++;
		}
		assertEquals("Cyan Bike|50|Slots Left: " + open.get(row).getSlotsLeft() + " / 8",
				texts(list.getAdapter().getView(row, null, list), R.id.prize_name, R.id.tv_coins,
						R.id.tv_slots));
		shadowOf(list).performItemClick(row);
		// The list's context is the main activity, which started the details screen.
		Activity details = follow((Activity) list.getContext());
		assertEquals(DetailsActivity.class, details.getClass());
		assertEquals("Cyan Bike", details.getTitle());
		// Lets the details screen's calls finish before the test ends.
		settle();
	}

	/**
	 * Joining prize 3 takes its 50 coins, updates the status and the remaining slots, and keeps
	 * the prize and game tabs working.
	 */
	@Test
	public void joiningAPrizeTakesItsCoinsAndRebuildsTheDetails() throws Exception {
		User user = signIn("Joe");
		Prize prize = serverPrize(user, 3);
		Activity details = open(DetailsActivity.class, prize);
		ViewPager pager = (ViewPager) details.findViewById(R.id.view_pager);
		assertEquals("Coins Required: 50|Join now!|Slots Left: " + prize.getSlotsLeft(),
				texts(details, R.id.tv_coins, R.id.tv_status, R.id.tv_slots_left));
		// Finds the Join button in the pager by its text.
		withText(pager, "Join").performClick();
		assertEquals("Join this contest?", shadowOf(alert()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals("Contest will start after the slots fill!|Slots Left: "
				+ (prize.getSlotsLeft() - 1), texts(details, R.id.tv_status, R.id.tv_slots_left));
		assertFalse(details.findViewById(R.id.btn_results).isShown());
		// 500 - 50 = 450 on the server.
		assertEquals(450, WSUsersAdapter.get(app(), user.getId(), "").getUser().getCoins());

		View tabs = details.findViewById(R.id.indicator);
		withText(tabs, "PRIZE").performClick();
		idle();
		assertTrue(withText(pager, "A bike in cyan colour.").isShown());
		withText(tabs, "GAME").performClick();
		idle();
		withText(pager, "Practice Games").performClick();
		// The practice button starts PracticeGamesActivity instead of changing a fragment.
		assertEquals(PracticeGamesActivity.class.getName(), shown((FragmentActivity) details));
	}

	/**
	 * Prize 2 is at level 2 of 2. Its fixtures screen shows a page per level, with rows under
	 * group or final headers, and stores the finished level locally.
	 */
	@Test
	public void fixturesOfAPrizeShowEachLevelUnderItsHeaders() throws Exception {
		User user = signIn("Vic");
		prizeTwoAtLevelTwo();
		Activity details = open(DetailsActivity.class, serverPrize(user, 2));
		assertEquals("Current Level: 2 / 2", text(details, R.id.tv_status));
		withText(details.findViewById(R.id.view_pager), "Results and Fixtures").performClick();
		Activity fixtures = follow(details);
		settle();
		ViewPager pager = (ViewPager) fixtures.findViewById(R.id.view_pager);
		assertEquals("LEVEL 1|LEVEL 2", pager.getAdapter().getPageTitle(0) + "|"
				+ pager.getAdapter().getPageTitle(1));
		// The pager opens at the current level: level 2 is page index 1.
		assertEquals(1, pager.getCurrentItem());
		StickyListHeadersListView one = levelList(fixtures, 1);
		assertEquals(2, one.getAdapter().getCount());
		// Level-1 rows use the group letter as header id, so 'A' is 65. Ann's 2 tiles beat Ben's 4
		// despite the longer time; Cal and Dee tie at 3 tiles, and Dee's 4000 beats Cal's 5000.
		assertRow(one, 0, 'A', "Group A|Ann Tester|Won|Ben Tester|Lost");
		assertRow(one, 1, 'B', "Group B|Cal Tester|Lost|Dee Tester|Won");
		StickyListHeadersListView two = levelList(fixtures, 2);
		assertEquals(1, two.getAdapter().getCount());
		// The final's header id is 1, and neither player has played yet.
		assertRow(two, 0, 1, "Final|Ann Tester|Yet to play|Dee Tester|Yet to play");

		// A played row shows both players' initials, tiles and times; Ann's 3000 shows as 00:03:00
		// and Ben's 1000 as 00:01:00.
		one.getWrappedList().performItemClick(null, 0, 0);
		assertEquals("AT: \n    Tiles: 2\n    Time: 00:03:00\n\n"
				+ "BT: \n    Tiles: 4\n    Time: 00:01:00", shadowOf(alert()).getMessage());
		alert().dismiss();
		// An unplayed final shows no dialog.
		two.getWrappedList().performItemClick(null, 0, 0);
		assertNull(alert());
		// The past level is kept for the next view.
		assertEquals(20, db().getLevel(2, 1).getStatus());
		assertEquals(4, db().getContests(2, 1).size());
	}

	/**
	 * The playing list shows the user's fixture, opens it with a plain start, refreshes its row
	 * when the main screen resumes, and sends Back to home.
	 */
	@Test
	public void playingListShowsEachFixtureOpensItAndIsFreshWhenItShowsAgain() throws Exception {
		User user = signIn("Ned");
		enroll(6, user, register("Ola", "India"));
		// The controller is kept so that the main screen can be paused and resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity main = controller.get();
		settle();
		// Drawer entry 4 shows the playing list.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(4);
		settle();
		ListView list = (ListView) content(main).getView().findViewById(R.id.list_view);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getAdapter().getView(0, null, list), R.id.tv_prize, R.id.tv_name_1,
				R.id.tv_name_2, R.id.tv_status)
				.matches("Coral Lamp Level 1 / 1\\|NT\\|OT\\|Time Left: 23h 5\\dm Play Now!"));
		// A row used again for a player with no picture shows the blank square, not the last one.
		Fixture playing = (Fixture) list.getAdapter().getItem(0);
		playing.getContest2().setImage(BuildConfig.BASE_URL + "images/prize_1.png");
		View row = list.getAdapter().getView(0, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.img_profile_2);
		loaded(picture);
		playing.getContest2().setImage("");
		// Rebinds the same row view with the picture cleared, as a list does when it reuses a row.
		list.getAdapter().getView(0, row, list);
		assertEquals(R.drawable.blank_square, shadowOf(picture.getDrawable()).getCreatedFromResId());
		shadowOf(list).performItemClick(0);
		// A plain start: a result would reach the main screen's own handler, which marks home.
		assertEquals(-1, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		Activity fixture = follow(main);
		assertEquals("Coral Lamp", fixture.getTitle());
		assertEquals("Ned Tester|Ola Tester", texts(fixture, R.id.tv_name_1, R.id.tv_name_2));

		// Back on the list after a game: its row is fresh, and Back goes home, not out.
		play(user, 6, 1, 3, 2000);
		// Pausing and resuming reloads the list.
		controller.pause().resume();
		settle();
		// The user has played and the opponent has not, so the row now waits for the result.
		assertEquals("Waiting for result", text(list.getAdapter().getView(0, null, list),
				R.id.tv_status));
		main.onBackPressed();
		settle();
		assertEquals(HomeFragment.class, content(main).getClass());
		assertFalse(main.isFinishing());
	}

	/**
	 * Plays prize 4 through the fixture screen. A wrong answer is refused and a padded correct one
	 * is accepted. A second try is refused, and the rival's later score decides the contest.
	 */
	@Test
	public void aGameIsPlayedScoredAndDecidedWithTheOpponent() throws Exception {
		User user = signIn("Tia");
		User rival = register("Rex", "India");
		enroll(4, user, rival);
		FixtureActivity activity = fixture(user, 4).get();
		assertEquals("Playing for Teal Pen|Level 1 / 1|Tia Tester|Rex Tester|Yet to play",
				texts(activity, R.id.tv_prize_name, R.id.tv_level, R.id.tv_name_1, R.id.tv_name_2,
						R.id.tv_status_2));
		// Taps Play and confirms, which replaces the fixture with the game fragment.
		play(activity);
		assertEquals(GameFragment.class, content(activity).getClass());
		View start = activity.findViewById(R.id.btn_start);
		// The start button shows once the game has loaded.
		waitFor(() -> start.getVisibility() == View.VISIBLE);
		loaded((ImageView) activity.findViewById(R.id.image));
		// Opening the game marks the user's contest as P on the server.
		assertEquals("P", contests(4).get(0).getStatus());

		start.performClick();
		// Lets real time pass after the start, so the recorded time is not zero (checked below).
		Thread.sleep(20);
		// Three tiles are opened, and the counter shows 3.
		for (int tile : new int[] { R.id.btn_1, R.id.btn_22, R.id.btn_56 }) {
			activity.findViewById(tile).performClick();
		}
		assertEquals("Tiles Opened: 3", text(activity, R.id.tv_tiles));
		EditText answer = (EditText) activity.findViewById(R.id.et_answer);
		View accept = activity.findViewById(R.id.btn_accept);
		answer.setText("blue");
		accept.performClick();
		assertEquals("Incorrect answer. Try again.", toast());
		// Spaces around the answer are ignored.
		answer.setText(" pink ");
		accept.performClick();
		settle();
		assertTrue(shadowOf(alert()).getMessage().toString()
				.startsWith("Your score has been submitted"));
		// The negative button closes the game with RESULT_OK.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		Contest mine = contests(4).get(0);
		// The contest is stored as Y with the 3 tiles opened.
		assertEquals("Y 3", mine.getStatus() + " " + mine.getTiles());
		assertFalse("00:00:00".equals(mine.getFormattedTime()));

		// A second try is refused and closes the screen; once it is gone, nothing of it runs.
		ActivityController<FixtureActivity> again = fixture(user, 4);
		play(again.get());
		settle();
		assertEquals("This game is not open to you", toast());
		assertTrue(again.get().isFinishing());
		// Moves the clock on after the refused screen is destroyed, so anything it posted runs
		// now.
		again.pause().stop().destroy();
		pass(1000);

		// The rival opens 5 tiles against the user's 3, and fewer tiles wins: user W, rival L.
		play(rival, 4, 1, 5, 1000);
		List<Contest> decided = contests(4);
		assertEquals("W L", decided.get(0).getStatus() + " " + decided.get(1).getStatus());
		Prize closed = serverPrize(user, 4);
		// The prize closes as C, and the user's status is W.
		assertEquals("C W", closed.getStatus() + " " + closed.getUserStatus());
	}

	/**
	 * Leaving the game while its clock runs, or while it loads, must not submit a score or run the
	 * screen's code.
	 */
	@Test
	public void aGameLeftWhileItRunsOrLoadsRunsNothingMore() throws Exception {
		User user = signIn("Gia");
		User rival = register("Rio", "India");
		enroll(18, user, rival);
		// Left with the clock running: the clock stops with the screen.
		ActivityController<FixtureActivity> running = fixture(user, 18);
		play(running.get());
		View start = running.get().findViewById(R.id.btn_start);
		waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		running.pause().stop().destroy();
		// Moves the clock on by thirty minutes, so any tick the destroyed game posted would run
		// now.
		pass(30 * 60 * 1000);

		// Left while the game opens: the contest is played, and nothing of the screen runs.
		((PlayWinApplication) app()).setUser(rival);
		List<Runnable> held = holdBackgroundCalls();
		ActivityController<FixtureActivity> loading = fixture(rival, 18);
		play(loading.get());
		// Runs the first held call. Its result waits on the looper.
		runHeld(held);
		// waitFor idles the looper, which delivers that result and starts the next call, held in
		// turn.
		waitFor(() -> !held.isEmpty());
		runHeld(held);
		// The screen is destroyed before the second result is delivered.
		loading.pause().stop().destroy();
		idle();
		// Both contests stay at P: the user left mid-game and the rival never got past loading.
		assertEquals("P P", contests(18).get(0).getStatus() + " " + contests(18).get(1).getStatus());
	}

	/**
	 * A closed prize appears in history, and viewing it stores it locally with the user's result.
	 */
	@Test
	public void historyListsClosedPrizesAndKeepsTheOneViewed() throws Exception {
		User user = signIn("Uma");
		User rival = register("Val", "India");
		enroll(5, user, rival);
		// 2 tiles against the rival's 6, so the user wins whatever the times.
		play(user, 5, 1, 2, 4000);
		play(rival, 5, 1, 6, 3000);
		// Drawer entry 5 shows the history.
		ListView list = listFromDrawer(5);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Navy Cap|Result: Won|W", texts(list.getAdapter().getView(0, null, list),
				R.id.prize_name, R.id.tv_status, R.id.tv_sign));
		shadowOf(list).performItemClick(0);
		Activity details = follow((Activity) list.getContext());
		settle();
		assertEquals("You have won this contest!", text(details, R.id.tv_status));
		// Opening the details stored the prize in the database with the user's W.
		Prize stored = db().getPrize(5);
		assertEquals("Navy Cap W", stored.getName() + " " + stored.getUserStatus());
	}

	/**
	 * A failed call shows as a toast on the details screen, and as a banner in the main screen's
	 * error layout.
	 */
	@Test
	public void aFailedCallReachesTheErrorBannerOrAToast() throws Exception {
		signIn("Eve");
		// Id 999 is not known to the server, which replies "Unknown prize".
		Prize unknown = new Prize();
		unknown.setId(999);
		unknown.setName("Lost Prize");
		unknown.setStatus("N");
		open(DetailsActivity.class, unknown);
		assertEquals("Unknown prize", toast());

		// With no active network, the main screen's calls fail before reaching the server.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MainActivity main = start(MainActivity.class);
		settle();
		ViewGroup errors = (ViewGroup) main.findViewById(R.id.layout_error);
		// A single banner is shown.
		assertEquals(1, errors.getChildCount());
		assertEquals(NETWORK_TEXT, text(errors.getChildAt(0), R.id.tv_error));
	}

	// The rules the jobs rest on

	@Test
	public void homePagerKeepsOnlyFixturesYetToPlayWithTimeLeft() throws Exception {
		// The home pager keeps only fixtures that have level time left and that the user has not
		// yet played.
		User user = signIn("Lea");
		User rival = register("Max", "India");
		for (long prize = 7; prize <= 9; prize++) {
			enroll(prize, user, rival);
		}
		// 8 has no level time left; in 9 the user has played.
		play(user, 9, 1, 3, 2000);
		MainActivity main = start(MainActivity.class);
		settle();
		ViewPager pager = (ViewPager) content(main).getView().findViewById(R.id.view_pager);
		// Only the prize with neither condition remains.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Olive Mug Level 1 / 1", text(pager.getChildAt(0), R.id.tv_prize));
	}

	/** The prize's status and the user's pick the contest page's text and button. */
	@Test
	public void detailsShowTheStatusOfThePrizeAndOfTheUser() throws Exception {
		// Prize 10 is open with almost two days left, so the page offers Join.
		User user = signIn("Kim");
		assertTrue(status(open(DetailsActivity.class, serverPrize(user, 10)))
				.matches("Time Left: 1d 23h 5\\dm\\|Join"));
		// The user who lost prize 2 at level 1 becomes the signed-in user.
		User loser = prizeTwoAtLevelTwo();
		((PlayWinApplication) app()).setUser(loser);
		assertEquals("You have lost at level 1 / 2|Results and Fixtures",
				status(open(DetailsActivity.class, serverPrize(loser, 2))));

		// A closed prize stored locally is shown as stored, without a call. A started prize
		// before its first level is reached the same way, as the stand-in never answers it.
		String[] cases = { "C L 3 2 You have lost at level 2 / 3|Results and Fixtures",
				"P P 0 0 Contest is about to start!" };
		for (int i = 0; i < cases.length; i++) {
			// The limit of 5 splits off four values and keeps the rest as the expected text. For
			// example, "C L 3 2 ..." gives status C, user status L, current level 3, user level 2
			// and "You have lost at level 2 / 3|Results and Fixtures".
			String[] values = cases[i].split(" ", 5);
			Prize prize = new Prize();
			// Ids from 900 up are not known to the server.
			prize.setId(900 + i);
			prize.setName("Case " + i);
			prize.setStatus(values[0]);
			prize.setUserStatus(values[1]);
			prize.setCurrentLevel(Integer.parseInt(values[2]));
			prize.setUserLevel(Integer.parseInt(values[3]));
			prize.setTotalLevels(3);
			prize.setProductDetails("");
			prize.setGameDetails("");
			db().createPrize(prize);
			// The extra carries only the id, the name and C, so everything else shown comes from
			// the stored record.
			Prize closed = new Prize();
			closed.setId(prize.getId());
			closed.setName(prize.getName());
			closed.setStatus("C");
			assertEquals(values[4], status(open(DetailsActivity.class, closed)));
		}
	}

	/**
	 * A level stored with status 20 takes its contests from the database. A level with status 10,
	 * or with no stored contests, takes them from the server.
	 */
	@Test
	public void pastLevelsComeFromTheDatabaseUnlessMarkedOrEmpty() throws Exception {
		User user = signIn("Wes");
		prizeTwoAtLevelTwo();
		Prize prize = serverPrize(user, 2);
		// Marks level 1 of prize 2 with status 20 before storing two local contests.
		db().createLevel(level(20));
		for (String name : new String[] { "Kept", "Held" }) {
			Contest contest = new Contest();
			contest.setPrizeId(2);
			contest.setLevel(1);
			contest.setFirstName(name);
			contest.setLastName("Player");
			contest.setImage("");
			contest.setGroupName("A");
			db().createContest(contest);
		}
		// The first row shows a local contest, so the server was not asked.
		assertEquals("Kept Player", firstName(open(FixturesActivity.class, prize)));
		db().deleteLevel(2, 1);
		// Replaces the level with status 10.
		db().createLevel(level(10));
		assertEquals("Ann Tester", firstName(open(FixturesActivity.class, prize)));
		// The contests from the server have been stored locally.
		assertEquals("Ann Tester", db().getContests(2, 1).get(0).getFullName());
		db().deleteContests(2, 1);
		// With no stored contests, the server is asked again.
		assertEquals("Ann Tester", firstName(open(FixturesActivity.class, prize)));
	}

	/**
	 * Code 100 shows the fixed text for its message id in the banner, or as a toast where the
	 * screen has no banner. Code 200 toasts the server's message.
	 */
	@Test
	public void errorsShowAFixedTextInTheBannerAndServerMessagesAsToasts() throws Exception {
		signIn("Ida");
		// A screen that has paused and resumed shows an error once.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class)
				.setup().pause().resume();
		login.get().sendBroadcast(new Intent(BaseActivity.ACTION_APPLICATION_ERROR)
				.putExtra(ApplicationError.class.getName(), error(200, 0, "Refused once")));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		login.pause().stop().destroy();
		MainActivity main = start(MainActivity.class);
		settle();
		ViewGroup errors = (ViewGroup) main.findViewById(R.id.layout_error);
		// The status message is not shown for code 100; the message id picks the text.
		main.handleError(error(100, R.string.err_system, "ignored"));
		assertEquals(SYSTEM_TEXT, text(errors.getChildAt(0), R.id.tv_error));
		// A code-200 error toasts its message and adds no second banner.
		main.handleError(error(200, R.string.err_system, "Refused by the service"));
		assertEquals("Refused by the service", toast());
		assertEquals(1, errors.getChildCount());
		// A screen with no place for the banner shows its text as a toast.
		start(LoginActivity.class).handleError(error(100, R.string.err_system, "ignored"));
		assertEquals(SYSTEM_TEXT, toast());
	}

	// Helpers

	private static final String NETWORK_TEXT =
			"Network connection error! \n Please check your internet connection.";
	private static final String SYSTEM_TEXT =
			"OOPS! Looks like something went wrong! Please try after some time.";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each call takes the helper under this class's key. JobSupport clears the helper counts
	 * before every test.
	 */
	private static DatabaseHelper db() {
		return OrmHelperManager.getHelper("MainScreenJobsTest", app(), DatabaseHelper.class);
	}

	/**
	 * The fragment currently in content_frame, or null when there is none.
	 */
	private static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The screen shown once background calls are done: a screen started, else the fragment. */
	private static String shown(FragmentActivity activity) throws InterruptedException {
		// Settles first and then removes the started intent, so a screen is seen only once, and a
		// later call falls back to the fragment.
		settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null ? next.getComponent().getClassName()
				: content(activity).getClass().getName();
	}

	/** The texts of the views with the given ids, joined by "|". */
	private static String texts(Object root, int... ids) {
		StringBuilder joined = new StringBuilder();
		for (int id : ids) {
			// Activity roots search their window; every other root is cast to View.
			View view = root instanceof Activity ? ((Activity) root).findViewById(id)
					: ((View) root).findViewById(id);
			joined.append(joined.length() > 0 ? "|" : "").append(((TextView) view).getText());
		}
		return joined.toString();
	}

	/**
	 * Depth first, in child order, with an exact match on the whole text; returns the first match
	 * or null.
	 */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until no background call is running, with their results shown. */
	private static void settle() throws InterruptedException {
		// Idling can deliver a result whose handler starts a new call, so the wait repeats until
		// none runs after an idle.
		do {
			waitFor(() -> RUNNING.get() == 0);
			idle();
		} while (RUNNING.get() > 0);
	}

	/** Runs the drawer's slide as the frames of a second would. */
	private static void frames(DrawerLayout layout) {
		// Twenty steps of 50 ms make one second; computeScroll moves the drawer's slide on at each
		// step.
		for (int i = 0; i < 20; i++) {
			pass(50);
			layout.computeScroll();
		}
	}

	/** Waits until the stand-in's 64-pixel image shows in the view. */
	private static void loaded(ImageView view) throws InterruptedException {
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64);
	}

	/** Starts the main screen and opens the list of a drawer entry. */
	private static ListView listFromDrawer(int position) throws InterruptedException {
		// Settles before the tap so that the main screen has loaded, and again after, so the list
		// has its data.
		MainActivity main = start(MainActivity.class);
		settle();
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(position);
		settle();
		return (ListView) content(main).getView().findViewById(R.id.list_view);
	}

	private static void enroll(long prizeId, User... users) {
		for (User user : users) {
			// Every enrollment must return status 0.
			assertEquals(0,
					WSPlayersAdapter.enroll(app(), user.getId(), prizeId, "").getStatusCode());
		}
	}

	/** Plays a user's game through the app's client, as GameFragment does. */
	private static void play(User user, long prizeId, int level, int tiles, long time) {
		Game game = new Game();
		game.setUserId(user.getId());
		game.setPrizeId(prizeId);
		game.setLevel(level);
		assertEquals(0, WSGamesAdapter.getGame(app(), game, "").getStatusCode());
		assertEquals(0, WSContestsAdapter.play(app(), game, "").getStatusCode());
		game.setTiles(tiles);
		game.setTime(time);
		assertEquals(0, WSContestsAdapter.update(app(), game, "").getStatusCode());
	}

	/** Opens the user's fixture of the prize as the playing list does. */
	private static ActivityController<FixtureActivity> fixture(User user, long prizeId) {
		// The fixture whose prize matches becomes the extra. With no match, the screen starts
		// without one.
		Intent intent = new Intent(app(), FixtureActivity.class);
		for (Fixture fixture : WSPrizesAdapter.getPlaying(app(), user, "").getFixtures()) {
			if (fixture.getPrize().getId() == prizeId) {
				intent.putExtra(Fixture.class.getName(), fixture);
			}
		}
		ActivityController<FixtureActivity> controller = Robolectric.buildActivity(
				FixtureActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** Taps Play on the fixture and confirms. */
	private static void play(FixtureActivity fixture) {
		// Confirms the dialog that Play opens.
		fixture.findViewById(R.id.btn_play_1).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private static List<Contest> contests(long prizeId) {
		return WSContestsAdapter.get(app(), prizeId, 1, "").getContests();
	}

	private static Prize serverPrize(User user, long prizeId) {
		return WSPrizesAdapter.get(app(), user.getId(), prizeId, "").getPrizes().get(0);
	}

	/**
	 * Kept for the whole run, because prize 2 can be filled and played only once on the server.
	 */
	private static User prizeTwoLoser;

	/**
	 * Fills prize 2 and plays its first level once a run: Ann and Dee meet in the final; Ben, who
	 * lost at level 1, is returned.
	 */
	private static synchronized User prizeTwoAtLevelTwo() {
		// A later call returns the same loser without touching the server.
		if (prizeTwoLoser != null) {
			return prizeTwoLoser;
		}
		User ann = register("Ann", "India");
		User ben = register("Ben", "India");
		User cal = register("Cal", "India");
		User dee = register("Dee", "India");
		enroll(2, ann, ben, cal, dee);
		// Ann's 2 tiles beat Ben's 4, and in the other group Dee's 4000 beats Cal's 5000 at 3
		// tiles each.
		play(ann, 2, 1, 2, 3000);
		play(ben, 2, 1, 4, 1000);
		play(cal, 2, 1, 3, 5000);
		play(dee, 2, 1, 3, 4000);
		prizeTwoLoser = ben;
		return ben;
	}

	/** Opens a prize's details or fixtures as the app does, with the prize as the extra. */
	private static Activity open(Class<? extends Activity> screen, Prize prize) throws Exception {
		// Settles so that the screen's calls have finished before the caller reads it.
		Activity activity = start(screen,
				new Intent(app(), screen).putExtra(Prize.class.getName(), prize));
		settle();
		return activity;
	}

	/**
	 * A level row for level 1 of prize 2 with the given status.
	 */
	private static Level level(int status) {
		Level level = new Level();
		level.setPrizeId(2);
		level.setLevel(1);
		level.setStatus(status);
		return level;
	}

	/**
	 * Looks for the pager page whose EXTRA_LEVEL matches and skips null entries in the fragment
	 * list.
	 */
	private static StickyListHeadersListView levelList(Activity fixtures, int level) {
		for (Fragment page : content((FragmentActivity) fixtures).getChildFragmentManager()
				.getFragments()) {
			if (page != null && page.getArguments().getInt("EXTRA_LEVEL") == level) {
				return (StickyListHeadersListView) page.getView().findViewById(R.id.list_view);
			}
		}
		throw new AssertionError("no page for level " + level);
	}

	/** The details' status text, and the button's when it shows. */
	private static String status(Activity details) {
		// The button's text is added only while the button is shown.
		TextView button = (TextView) details.findViewById(R.id.btn_results);
		return text(details, R.id.tv_status) + (button.isShown() ? "|" + button.getText() : "");
	}

	/**
	 * The first player's name in the first row of level 1.
	 */
	private static String firstName(Activity fixtures) {
		StickyListHeadersListView list = levelList(fixtures, 1);
		return text(list.getAdapter().getView(0, null, list), R.id.tv_name_1);
	}

	/** Checks a fixture row under its header: header text and id, then both players. */
	private static void assertRow(StickyListHeadersListView list, int position, long headerId,
			String shown) {
		StickyListHeadersAdapter adapter = list.getAdapter();
		// The header id must match as well as the header text.
		assertEquals(headerId, adapter.getHeaderId(position));
		assertEquals(shown, text(adapter.getHeaderView(position, null, list), R.id.tv_group_name)
				+ "|" + texts(adapter.getView(position, null, list), R.id.tv_name_1,
						R.id.tv_status_1, R.id.tv_name_2, R.id.tv_status_2));
	}

	/**
	 * Builds an error with only the status code, message id and message set.
	 */
	private static ApplicationError error(int code, int messageId, String message) {
		ApplicationError error = new ApplicationError();
		error.setStatusCode(code);
		error.setMessageId(messageId);
		error.setStatusMessage(message);
		return error;
	}
}
