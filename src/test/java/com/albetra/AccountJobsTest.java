/*
 * Robolectric tests that drive the start, login, signup, country and logout screens. They check
 * which screen each one opens and what the local database, the preferences and the server hold
 * afterwards. Users come from register or signIn, and stored() reads the user row through the
 * database helper named "test". nextOf waits until a screen is finishing and returns the class of
 * the activity it started. resultTo first hands a finished child's result to its caller. Tests
 * that call holdBackgroundCalls and runHeld pause or destroy a screen between those two calls.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.albetra.models.Country;
import com.albetra.models.User;
import com.albetra.orm.DatabaseHelper;
import com.albetra.orm.OrmHelperManager;
import com.albetra.utils.PrefManager;
import com.albetra.wsclient.WSUsersAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Start and account. */
public class AccountJobsTest extends JobSupport {

	/**
	 * No user is registered here, so after the intro the splash is expected to show all four login
	 * choices.
	 */
	@Test
	public void startWithoutStoredUserEndsOnTheLoginOptions() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_fb_login).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_gplus_login).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_pw_login).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.link_singup).getVisibility());
	}

	@Test
	public void startRefreshesTheStoredUserThenOpensMainOrAsksForTheCountry() throws Exception {
		// Coins are checked in both the app's user and the stored row, so the splash must have
		// written the server's copy of the user to both places.
		User user = register("Ivy", "India");
		WSUsersAdapter.fbShared(app(), user.getId(), "");
		assertEquals(MainActivity.class, intro());
		assertEquals(550, app().getUser().getCoins());
		assertEquals(550, stored().getCoins());

		// The country is emptied on the server and the in-memory user is cleared, so the splash
		// has only the server's copy to go by and routes to UpdateCountryActivity.
		user.setCountry("");
		WSUsersAdapter.updateCountry(app(), user, "");
		app().setUser(null);
		assertEquals(UpdateCountryActivity.class, intro());
	}

	@Test
	public void splashPausedWhileRefreshingTheUserRefreshesItAgainOnResume() throws Exception {
		register("Pam", "India");
		// The splash's user refresh is still held when the screen pauses and resumes. After
		// runHeld releases it, the splash must still reach MainActivity.
		List<Runnable> held = holdBackgroundCalls();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class)
				.setup();
		pass(5000);
		splash.pause().resume();
		runHeld(held);
		assertEquals(MainActivity.class, nextOf(splash.get()));
	}

	@Test
	public void splashLeftDuringTheIntroOrTheFacebookLoginRunsNothingMore() throws Exception {
		// Left within the intro's first second.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		// Nothing is asserted for this first case: letting the intro time pass after the destroy
		// must simply not throw.
		pass(5000);

		// Left while the login call runs: the user is stored, and nothing of the screen runs.
		List<Runnable> held = holdBackgroundCalls();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class)
				.setup();
		pass(5000);
		splash.get().findViewById(R.id.btn_fb_login).performClick();
		runHeld(held);
		splash.pause().stop().destroy();
		idle();
		// After the destroy, isFinishing staying false shows the screen did not finish itself once
		// the held call completed. The stored login type "F" shows the call's user was still
		// saved.
		assertFalse(splash.get().isFinishing());
		assertEquals("F", stored().getLoginType());
	}

	@Test
	public void facebookLoginStoresTheGraphUserAndAsksForTheCountry() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		splash.findViewById(R.id.btn_fb_login).performClick();
		// A user created through this button goes on to the country screen. The login id, e-mail
		// and name checked below are those handed back by the test's login.
		assertEquals(UpdateCountryActivity.class, nextOf(splash));
		User user = stored();
		assertEquals("F", user.getLoginType());
		assertEquals("100000000000001", user.getLoginId());
		assertEquals("facebook.user@example.com", user.getEmailId());
		assertEquals("Facebook User", app().getUser().getFullName());
	}

	@Test
	public void googlePlusSignInSendsThePictureAndAsksForTheCountry() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		splash.findViewById(R.id.btn_gplus_login).performClick();
		assertEquals(UpdateCountryActivity.class, nextOf(splash));
		// The picture is read back through WSUsersAdapter.get, so the test proves the sign-in sent
		// it to the server, not only that it was kept on the device.
		User user = WSUsersAdapter.get(app(), stored().getId(), "").getUser();
		assertEquals("G", user.getLoginType());
		assertEquals("google.user@example.com", user.getEmailId());
		assertEquals("https://plus.example.com/stand-in/photo.jpg", user.getImage());
	}

	@Test
	public void emailLoginChecksEmailThenPasswordThenTheServerAndReturnsToTheSplash()
			throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		User user = register("Lou", "India");
		// The user exists on the server but is removed locally, so only a successful login can put
		// a row back for stored() to find.
		db().deleteUser();
		splash.findViewById(R.id.btn_pw_login).performClick();
		LoginActivity login = (LoginActivity) follow(splash);
		// Two spaces count as empty. The e-mail prompt must appear, which also shows the e-mail is
		// checked before the password.
		type(login, R.id.et_email, "  ");
		tap(login, "Log in");
		assertEquals(login.getString(R.string.prompt_email), toast());
		type(login, R.id.et_email, user.getEmailId());
		type(login, R.id.et_password, "  ");
		tap(login, "Log in");
		assertEquals(login.getString(R.string.prompt_pass), toast());

		ConnectivityManager network = (ConnectivityManager) app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the login ends with the no-internet toast. The earlier network
		// info is restored afterwards so the later calls go out.
		shadowOf(network).setActiveNetworkInfo(null);
		type(login, R.id.et_password, "secret");
		tap(login, "Log in");
		waitForToast(login.getString(R.string.err_no_internet));
		shadowOf(network).setActiveNetworkInfo(online);

		type(login, R.id.et_password, "wrong");
		tap(login, "Log in");
		waitForToast("Wrong e-mail or password");
		// A refused password must leave the local database without a user.
		assertNull(stored());
		type(login, R.id.et_password, "secret");
		tap(login, "Log in");
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(user.getId(), stored().getId());
		// This user was registered with a country, so the splash, given the login's RESULT_OK,
		// goes on to MainActivity.
		assertEquals(MainActivity.class, resultTo(splash, login));
	}

	@Test
	public void emailLoginLeftWhileItsCallRunsNeitherReturnsNorCachesTheUser() throws Exception {
		User user = register("Rae", "India");
		db().deleteUser();
		List<Runnable> held = holdBackgroundCalls();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class)
				.setup();
		LoginActivity login = controller.get();
		type(login, R.id.et_email, user.getEmailId());
		type(login, R.id.et_password, "secret");
		tap(login, "Log in");
		runHeld(held);
		// Destruction comes after the held call is released but before idle(), so whatever the
		// call posts back reaches a destroyed screen.
		controller.pause().stop().destroy();
		idle();
		assertFalse(login.isFinishing());
		assertNull(app().getUser());
	}

	@Test
	public void signupRefusesEachEmptyFieldInOrderAndAUsedEmailThenEntersTheApp()
			throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		// The "Old" user supplies an e-mail already known to the server. Its local row is deleted
		// so that stored() shows only what signup writes.
		String used = register("Old", null).getEmailId();
		db().deleteUser();
		splash.findViewById(R.id.link_singup).performClick();
		SignupActivity signup = (SignupActivity) follow(splash);
		int[] fields = { R.id.et_first_name, R.id.et_last_name, R.id.et_email, R.id.et_password };
		int[] prompts = { R.string.prompt_fn, R.string.prompt_ln, R.string.prompt_email,
				R.string.prompt_pass };
		String[] values = { "Sue", "Park", used, "pass1" };
		// Each tap is made before field i is filled, so the prompts come in field order. The first
		// tap, with every field blank, shows prompt_fn; after the first name is typed, it shows
		// prompt_ln, and so on.
		for (int i = 0; i < fields.length; i++) {
			tap(signup, "Sign up");
			assertEquals(signup.getString(prompts[i]), toast());
			type(signup, fields[i], values[i]);
		}
		tap(signup, "Sign up");
		waitForToast("This e-mail is already registered");
		assertNull(stored());

		// nanoTime makes the e-mail unique, so the retry is accepted. The new user starts with 500
		// coins and, having no country, lands on the country screen.
		type(signup, R.id.et_email, "sue." + System.nanoTime() + "@example.com");
		tap(signup, "Sign up");
		waitFor(signup::isFinishing);
		User user = stored();
		assertEquals("Sue Park", user.getFullName());
		assertEquals("E", user.getLoginType());
		assertEquals(500, user.getCoins());
		assertEquals(UpdateCountryActivity.class, resultTo(splash, signup));
	}

	@Test
	public void updateCountryListsTheServersCountriesThenTheStoredOnes() throws Exception {
		User user = register("Una", null);
		app().setUser(user);
		UpdateCountryActivity screen = start(UpdateCountryActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		// Ten countries come from the server. Item 3 is picked, and the dialog must name that
		// country before the positive button saves it locally and on the server.
		assertEquals(10, list.getAdapter().getCount());
		String name = ((Country) list.getAdapter().getItem(3)).getName();
		shadowOf(list).performItemClick(3);
		ShadowAlertDialog dialog = shadowOf(alert());
		assertEquals("You have selected " + name + ".", dialog.getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class, nextOf(screen));
		assertEquals(name, stored().getCountry());
		assertEquals(name, WSUsersAdapter.get(app(), user.getId(), "").getUser().getCountry());

		db().deleteCountries();
		Country atlantis = new Country();
		atlantis.setName("Atlantis");
		db().createCountry(atlantis);
		// There is no waitFor here: the list must fill at once with only Atlantis, so the screen
		// takes its countries from the local table rather than the server's ten.
		ListView again = (ListView) start(UpdateCountryActivity.class).findViewById(R.id.list_view);
		assertEquals(1, again.getAdapter().getCount());
		assertEquals("Atlantis", ((Country) again.getAdapter().getItem(0)).getName());
	}

	@Test
	public void logoutFromTheDrawerClearsEverythingAndReturnsToTheSplash() throws Exception {
		signIn("Leo");
		MainActivity main = start(MainActivity.class);
		// Waiting until the push id is stored lets the logout check below prove the id was
		// cleared, not merely never written.
		waitFor(() -> !prefs().readPreference("PREF_GCM_REG_ID", "").isEmpty());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer position 9 holds Logout. The assertion fails first if the drawer order shifts.
		assertEquals("Logout", text(drawer.getAdapter().getView(9, null, drawer), R.id.tv_text));
		shadowOf(drawer).performItemClick(9);
		press(AlertDialog.BUTTON_POSITIVE);
		pass(1000);
		assertTrue(main.isFinishing());
		assertEquals(SplashActivity.class, nextOf(main));
		assertNull(stored());
		assertNull(app().getUser());
		assertEquals("", prefs().readPreference("PREF_GCM_REG_ID", ""));
	}

	@Test
	public void mainRegistersForPushAndStoresTheIdAndVersion() throws Exception {
		signIn("Gus");
		start(MainActivity.class);
		waitFor(() -> !prefs().readPreference("PREF_GCM_REG_ID", "").isEmpty());
		// The stored version must equal the installed versionCode in string form, as returned by
		// version().
		assertEquals(version(), prefs().readPreference("PREF_APP_VERSION", ""));
	}

	@Test
	public void pushRegistersAgainOnlyWhenTheVersionChanged() throws Exception {
		signIn("Gil");
		prefs().writeIntoPreferences(new String[] { "PREF_GCM_REG_ID", "PREF_APP_VERSION" },
				new String[] { "old-id", version() });
		start(MainActivity.class);
		// Queued background work is let finish before checking, so an unchanged "old-id" means no
		// new registration ran, not that it had not finished yet.
		finishSerialTasks();
		assertEquals("old-id", prefs().readPreference("PREF_GCM_REG_ID", ""));

		prefs().writeIntoPreferences(new String[] { "PREF_APP_VERSION" }, new String[] { "1" });
		start(MainActivity.class);
		// The default "old-id" keeps the wait going even if the key is missing, so only a new id
		// ends it.
		waitFor(() -> !prefs().readPreference("PREF_GCM_REG_ID", "old-id").equals("old-id"));
		assertEquals(version(), prefs().readPreference("PREF_APP_VERSION", ""));
	}

	private static PlayWinApplication app() {
		return (PlayWinApplication) RuntimeEnvironment.getApplication();
	}

	private static DatabaseHelper db() {
		// Every read and delete in these tests goes through the helper keyed "test".
		return OrmHelperManager.getHelper("test", app(), DatabaseHelper.class);
	}

	private static User stored() {
		return db().getUser();
	}

	private static PrefManager prefs() {
		return new PrefManager(app());
	}

	private static String version() throws Exception {
		// The installed versionCode as text, in the same form as the PREF_APP_VERSION preference.
		return Integer.toString(app().getPackageManager().getPackageInfo("com.albetra", 0).versionCode);
	}

	/** Starts the splash with the stored user and returns the screen it goes on to. */
	private static Class<?> intro() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		pass(5000);
		return nextOf(splash);
	}

	/** Waits until the screen finishes and returns the class of the screen it opened. */
	private static Class<?> nextOf(Activity activity) throws Exception {
		waitFor(activity::isFinishing);
		// The class name comes from the component of the intent the screen started last.
		return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/** Hands the finished screen's result to the one that started it. */
	private static Class<?> resultTo(Activity caller, Activity finished) throws Exception {
		// Delivers the child's own intent, result code and result data to the caller, as the
		// system would on return.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		return nextOf(caller);
	}

	/** Waits until the tasks queued so far on AsyncTask's serial executor have finished. */
	private static void finishSerialTasks() throws InterruptedException {
		// execute() queues on the serial executor, so this empty task finishes only after every
		// task queued before it.
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the button with the given text. */
	private static void tap(Activity activity, String label) {
		// idle() runs right after the click, so work the click posts is processed before the test
		// goes on.
		button(activity.getWindow().getDecorView(), label).performClick();
		idle();
	}

	/**
	 * Depth-first search of the view tree for the first Button whose text matches label exactly.
	 * It returns null when no button matches.
	 */
	private static View button(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
