/*
 * Drives the profile, edit-profile, profile-picture, settings and practice-game screens under
 * Robolectric and checks what they show, store and start. Each test signs a user in or starts an
 * activity through inherited helpers, clicks views or list rows, then asserts on view text,
 * started intents, toasts, dialogs and the user read back from the local database and the web
 * service. The private helpers at the end fold repeated steps into one call: tap picks an
 * edit-form button by position, touch sends a real down/up pair so that overlapping views decide
 * who gets it, and profileRows flattens the contact rows into comparable strings.
 */
package com.albetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetra.models.User;
import com.albetra.wsclient.WSUsersAdapter;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Profile, edit profile, profile picture, settings and practice games. */
public class ProfileJobsTest extends JobSupport {

	@Test
	public void profileShowsNameAndCoinsPagesAndTheContactFieldsInOrder() throws Exception {
		User user = signIn("Pia");
		user.setPhone("555 0101");
		user.setCity("Pune");
		user.setZip("411001");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.home_btn_profile).performClick();
		idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// The pager holds exactly two pages: the first carries the name and the second the coin
		// count.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Pia Tester", text(pager.getChildAt(0), R.id.tv_name));
		assertEquals("500", text(pager.getChildAt(1), R.id.tv_coins));
		// Fields left unset still get a row, and profileRows joins heading and value with a space,
		// so an empty address reads "ADDRESS " with a trailing space; the expected list also fixes
		// the row order.
		assertEquals(Arrays.asList("EMAIL " + user.getEmailId(), "PHONE 555 0101", "ADDRESS ",
				"CITY Pune", "STATE ", "COUNTRY India", "ZIP 411001"), profileRows(main));
	}

	@Test
	public void editedProfileIsStoredOnServerAndDatabaseAndRefreshesHeaderAndProfile()
			throws Exception {
		User user = signIn("Ravi");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity main = controller.get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Drawer row 7 must open the profile screen, since the edit button clicked next and
		// profileRows both look it up there.
		shadowOf(drawer).performItemClick(7);
		idle();
		main.findViewById(R.id.btn_edit).performClick();
		EditProfileActivity edit = (EditProfileActivity) follow(main);
		assertEquals("Ravi", text(edit, R.id.et_first_name));
		assertEquals("Tester", text(edit, R.id.et_last_name));
		assertEquals("India", text(edit, R.id.tv_country));
		// The country list comes from users/get_countries, the database being empty.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(edit, R.id.et_first_name, "Ravindra");
		type(edit, R.id.et_city, "Osaka");
		edit.findViewById(R.id.tv_country).performClick();
		ListView countries = alert().getListView();
		// Ten countries come back, and row 6 is expected to be Japan.
		assertEquals(10, countries.getCount());
		shadowOf(countries).performItemClick(6);
		assertEquals("Japan", text(edit, R.id.tv_country));
		// Index -1 picks the form's last child, the save button.
		tap(edit, -1);
		waitForToast("Profile has been updated");

		User stored = edit.getDatabaseHelper().getUser();
		assertEquals("Ravindra Osaka Japan",
				stored.getFirstName() + " " + stored.getCity() + " " + stored.getCountry());
		// The user is read back from the server separately, so a change kept only in the local
		// database would fail here.
		User served = WSUsersAdapter.get(edit, user.getId(), "").getUser();
		assertEquals("Ravindra Osaka Japan",
				served.getFirstName() + " " + served.getCity() + " " + served.getCountry());
		// Pausing and resuming makes MainActivity run its resume path, which must refresh the
		// header and the profile from the edited user.
		controller.pause().resume();
		idle();
		// The header is built fresh from the adapter with no recycled view, so it shows what the
		// adapter holds now.
		assertEquals("Ravindra Tester", text(drawer.getAdapter().getView(0, null, drawer),
				R.id.tv_name));
		assertTrue(profileRows(main).contains("CITY Osaka"));
	}

	@Test
	public void editProfileRefusesMissingFirstNameLastNameAndCountryInThatOrder() throws Exception {
		User user = signIn("Lena");
		EditProfileActivity edit = start(EditProfileActivity.class);
		// Whitespace-only input must count as missing, the same as an empty field.
		type(edit, R.id.et_first_name, "  ");
		type(edit, R.id.et_last_name, "");
		type(edit, R.id.tv_country, "");
		tap(edit, -1);
		assertEquals("First name is required", toast());
		type(edit, R.id.et_first_name, "Lene");
		tap(edit, -1);
		assertEquals("Last name is required", toast());
		type(edit, R.id.et_last_name, "Berg");
		tap(edit, -1);
		assertEquals("Country is required", toast());
		// Each refusal must stop before anything is sent, so the server still holds the sign-in
		// name.
		assertEquals("Lena Tester",
				WSUsersAdapter.get(edit, user.getId(), "").getUser().getFullName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPictureIsCroppedUploadedAndItsUrlStored() throws Exception {
		User user = signIn("Mina");
		EditProfileActivity edit = start(EditProfileActivity.class);
		// Child 0 of the form is the picture button, which must start an ACTION_PICK for a result.
		tap(edit, 0);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = picture(60, 40);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		Intent cropping = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The crop library's own activity runs on the intent the edit screen built, and its result
		// is handed back as if the user had confirmed the crop.
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
		shadowOf(edit).receiveResult(cropping, shadowOf(crop).getResultCode(),
				shadowOf(crop).getResultIntent());
		waitForToast("Profile image has been updated");

		String url = ((PlayWinApplication) edit.getApplication()).getUser().getImage();
		// The stored URL must end in uploads/<user id>_<digits>.jpg, for example
		// uploads/42_1700.jpg for user 42.
		assertTrue(url, url.matches("http://.*/uploads/" + user.getId() + "_\\d+\\.jpg"));
		assertEquals(url, WSUsersAdapter.get(edit, user.getId(), "").getUser().getImage());
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
		// The 60x40 picture must come back 40x40, a square the size of its shorter side.
		assertEquals("40x40", uploaded.getWidth() + "x" + uploaded.getHeight());
	}

	@Test
	public void aPickedPictureTheGalleryCannotLocateIsReportedUnusable() {
		signIn("Noa");
		// Registers Gallery under the authority "gallery", so both content URIs below resolve to
		// it.
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		EditProfileActivity edit = start(EditProfileActivity.class);
		// The two URIs cover Gallery's two failure cases: a query that finds no row, and a row
		// without the file column.
		for (String picked : new String[] { "content://gallery/empty", "content://gallery/other" }) {
			tap(edit, 0);
			shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
			assertEquals("Unable to select this image.", toast());
			// A refused picture must not go on to the crop screen.
			assertNull(shadowOf(edit).getNextStartedActivityForResult());
		}
	}

	/** A gallery that finds no row for "empty" and gives no file column for other pictures. */
	public static class Gallery extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// For "/empty" the cursor has the requested columns but no rows; for any other path it
			// has only "_id", so a request for any other column finds that column missing.
			return new MatrixCursor("/empty".equals(uri.getPath()) ? projection
					: new String[] { "_id" });
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		signIn("Omar");
		MainActivity main = start(MainActivity.class);
		// Drawer row 8 must open the settings list; rows 0 to 4 are then checked in order.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(8);
		idle();
		ListView rows = (ListView) main.findViewById(R.id.list_view);
		shadowOf(rows).performItemClick(0);
		assertEquals(InvitationCodeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rows).performItemClick(1);
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.albetra",
				rate.getAction() + " " + rate.getDataString());
		shadowOf(rows).performItemClick(2);
		assertWebPage(follow(main), "Privacy Policy", "http://webapp.example/terms.html");
		shadowOf(rows).performItemClick(3);
		assertWebPage(follow(main), "How To Use", "http://webapp.example/how_to.html");
		shadowOf(rows).performItemClick(4);
		Activity help = follow(main);
		assertEquals(help.getText(R.string.help_text).toString(), text(help, R.id.tv_text));
	}

	@Test
	public void aPracticeButtonConfirmsAndOpensItsGame() {
		// No sign-in is needed; the game list works without a user.
		PracticeGamesActivity games = start(PracticeGamesActivity.class);
		games.findViewById(R.id.game_btn_5).performClick();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(games).getNextStartedActivity());
		games.findViewById(R.id.game_btn_9).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		Intent game = shadowOf(games).getNextStartedActivity();
		// The intent must name PracticeGameActivity and carry the button's number, 9, as EXTRA_ID.
		assertEquals(PracticeGameActivity.class.getName() + " 9",
				game.getComponent().getClassName() + " " + game.getIntExtra("EXTRA_ID", 0));
	}

	/**
	 * Game 7's picture is pink; the clock reads mm:ss:hh of the time since Start;
	 * the looper clock drives it once the class is instrumented (it reads System.currentTimeMillis).
	 */
	@Test
	@Config(instrumentedPackages = "com.albetra.PracticeGameActivity")
	public void practiceGameLoadsStartsCountsTilesTimesAndChecksTheAnswer() {
		PracticeGameActivity game = start(PracticeGameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PracticeGameActivity.class)
						.putExtra("EXTRA_ID", 7));
		View start = game.findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, game.findViewById(R.id.tv_loading).getVisibility());
		assertTrue(start.getVisibility() != View.VISIBLE);
		// Before Start the loading cover takes a tap on the answer button.
		type(game, R.id.et_answer, "pink");
		// A plain performClick would skip hit-testing; a real touch shows that the cover, not the
		// button, takes it.
		touch(game, game.findViewById(R.id.btn_accept));
		assertNull(alert());
		// Five seconds of clock time must be enough for game 7's picture to load, hiding the cover
		// and showing Start.
		pass(5000);
		assertEquals(View.GONE, game.findViewById(R.id.tv_loading).getVisibility());
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		game.findViewById(R.id.btn_1).performClick();
		game.findViewById(R.id.btn_34).performClick();
		game.findViewById(R.id.btn_56).performClick();
		// Each tile button counts once: three clicks give 3.
		assertEquals("Tiles Opened: 3", text(game, R.id.tv_tiles));
		// It ticks every 50 ms, so the last digit shown depends on when the ticks fall.
		pass(65_090);
		// 65,090 ms is 1 min 5 s 90 ms, so 01:05:09 at most, or 01:05:05 if the last tick fell at
		// 65,050.
		assertTrue(text(game, R.id.tv_time).matches("Time Elapsed: 01:05:0\\d"));
		// Advances to 83,450 ms in total, 1 min 23 s 450 ms, so hundredths in the 40s.
		pass(83_450 - 65_090);
		assertTrue(text(game, R.id.tv_time).matches("Time Elapsed: 01:23:4\\d"));

		type(game, R.id.et_answer, "red");
		game.findViewById(R.id.btn_accept).performClick();
		assertEquals("Incorrect answer. Try again.", toast());
		// A wrong answer gives only a toast, never the result dialog.
		assertNull(alert());
		// Leading and trailing spaces must be ignored when the answer is compared.
		type(game, R.id.et_answer, " pink ");
		game.findViewById(R.id.btn_accept).performClick();
		assertEquals("Your answer is correct.",
				shadowOf(alert()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		// Dismissing the result dialog with its negative button must finish the game.
		assertTrue(game.isFinishing());
	}

	/** Taps the middle of the view as a finger would: what lies on top there takes the tap. */
	private static void touch(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Coordinates are in window space, which is the space the decor view hit-tests in.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		// Sending the event to the decor view, not to the target, lets the view tree choose the
		// topmost view under the point.
		View window = activity.getWindow().getDecorView();
		// Down and up share one timestamp, so no long press can be recognised.
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Running the main looper delivers any click the view posted on ACTION_UP.
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Taps the edit screen's button at the given place of its form (-1: the last one). */
	private static void tap(EditProfileActivity edit, int index) {
		// The first-name field's parent is taken as the form, so indices count its siblings.
		ViewGroup form = (ViewGroup) edit.findViewById(R.id.et_first_name).getParent();
		// A negative index counts from the end: with 8 children, -1 gives child 7.
		form.getChildAt(index < 0 ? form.getChildCount() + index : index).performClick();
		idle();
	}

	/** The profile's contact rows as "HEADING value". */
	private static List<String> profileRows(Activity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.layout_container);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			// Each row must contain both tv_heading and tv_value.
			rows.add(text(row, R.id.tv_heading) + " " + text(row, R.id.tv_value));
		}
		return rows;
	}

	/** A JPEG picture of the given size, as the gallery would hand it over. */
	private static File picture(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A flat colour makes the picture easy to encode with no decoding surprises.
		bitmap.eraseColor(Color.MAGENTA);
		// A temp file gives a real file URI for the pick result.
		File file = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 keeps the JPEG's size exactly as requested; only its pixels are
			// compressed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private static void assertWebPage(Activity page, String title, String url) {
		assertEquals(title, page.getTitle().toString());
		// The WebView's last loaded URL shows which page the screen opened, without any network
		// access.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
