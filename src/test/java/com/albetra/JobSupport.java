package com.albetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.albetra.models.Response;
import com.albetra.models.User;
import com.albetra.orm.OrmHelperManager;
import com.albetra.wsclient.WSUsersAdapter;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: starts the web service stand-in, gives each test a fresh database helper,
 * and drives screens as a user would (background calls are waited for on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {

	private static int users;

	@Before
	public void startServerAndResetDatabaseHelper() throws Exception {
		StandInServer.start();
		setStatic(OpenHelperManager.class, "helper", null);
		setStatic(OpenHelperManager.class, "instanceCount", 0);
		Field counts = OrmHelperManager.class.getDeclaredField("counts");
		counts.setAccessible(true);
		((Map<?, ?>) counts.get(null)).clear();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Registers a new e-mail user through the app's client, which also stores it locally. */
	protected static User register(String firstName, String country) {
		User user = new User();
		user.setFirstName(firstName);
		user.setLastName("Tester");
		user.setEmailId(firstName.toLowerCase() + "." + System.nanoTime() + "." + (++users)
				+ "@example.com");
		user.setPassword("secret");
		Response response = WSUsersAdapter.register(RuntimeEnvironment.getApplication(), user, "");
		if (response.getStatusCode() != 0) {
			throw new IllegalStateException("register: " + response.getStatusMessage());
		}
		User registered = response.getUser();
		if (country != null) {
			registered.setCountry(country);
			WSUsersAdapter.updateCountry(RuntimeEnvironment.getApplication(), registered, "");
		}
		registered.setPassword("secret");
		registered.setEmailId(user.getEmailId());
		return registered;
	}

	/** Registers a user with a country and makes it the signed-in user of the app. */
	protected static User signIn(String firstName) {
		User user = register(firstName, "India");
		((PlayWinApplication) RuntimeEnvironment.getApplication()).setUser(user);
		return user;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	/** Starts the screen that the given one opened last, as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			throw new AssertionError("no screen opened");
		}
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Holds the background calls that screens start from now on, until runHeld: a screen can then
	 * be left while its call runs.
	 */
	protected static List<Runnable> holdBackgroundCalls() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held calls; their results wait on the main looper until it idles. */
	protected static void runHeld(List<Runnable> held) {
		while (!held.isEmpty()) {
			held.remove(0).run();
		}
	}

	/** Moves the main looper's clock on, running what was posted for that time. */
	protected static void pass(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits for background calls until the condition holds (or fails after 15 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 750; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with the given text shows. */
	protected static void waitForToast(final String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The latest alert dialog that is showing (progress dialogs left out), or null. */
	protected static AlertDialog alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
				&& dialog.isShowing()) {
			return (AlertDialog) dialog;
		}
		return null;
	}

	/** Presses the given button of the alert dialog that shows. */
	protected static void press(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
