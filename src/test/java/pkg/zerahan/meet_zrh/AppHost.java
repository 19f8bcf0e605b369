/*
 * Sets up one simulated phone per instance and offers the steps that tests repeat: starting
 * Act_Main, following the activity a screen starts, working pickers and dialogs, sending raw
 * requests and reading toasts. The constructor rewrites the static Define.Server, so the newest
 * AppHost decides where the app sends its requests. Every step that can cause a request ends in
 * settle(), which ties the main looper's clock to the backend's request count.
 */
package pkg.zerahan.meet_zrh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.MeetBackend;
import pkg.zerahan.meet_zrh.data.Define;

/**
 * Robolectric as the app's host: a phone with the given line number, a notification sound and the app's
 * permissions granted,
 * the backend stand-in running and Define.Server pointed at it, and the main looper run until the app
 * and the backend are quiet.
 */
public class AppHost {
	public final MeetBackend backend;
	public final Application app = RuntimeEnvironment.getApplication();

	public AppHost(String lineNumber, String adRule) throws Exception {
		backend = new MeetBackend(0, adRule);
		// The field is static and is set before any activity starts, so the app's first requests
		// reach this backend.
		Define.Server = backend.url();
		// A null line number leaves the phone without one, which the registration screen shows as
		// an empty field.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
		Uri sound = Uri.parse("content://media/internal/audio/media/1");
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
		// The notification sound gets media info with a 500 ms duration and no preparation delay,
		// so code that plays it has a data source ShadowMediaPlayer knows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.INTERNET, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
	}

	/** Starts Act_Main as the launcher (or a notification, with its extras) does, and lets the startup chain run. */
	public Act_Main startMain(Intent intent) throws InterruptedException {
		// setup() runs create, start, resume and visible, and settle then lets the startup
		// requests finish.
		ActivityController<Act_Main> main = Robolectric.buildActivity(Act_Main.class, intent).setup();
		settle();
		return main.get();
	}

	/** Opens a screen from Act_Main's right menu. */
	public <T extends Activity> T openFromRightMenu(Act_Main main, int button, Class<T> screen) throws InterruptedException {
		// Opens the right menu first, as a user would, before tapping the button inside it.
		main.findViewById(R.id.main_btn_menu_right).performClick();
		main.findViewById(button).performClick();
		return follow(main, screen);
	}

	/** Registers this phone's user through the app's own registration screen, then starts the app again. */
	public Act_Main registerAndStart(String name, String mail) throws InterruptedException {
		// The first start leads to Act_Regis_User because this host's backend has no user for the
		// line yet.
		Act_Regis_User regis = follow(startMain(new Intent()), Act_Regis_User.class);
		((EditText) regis.findViewById(R.id.regis_ed_name)).setText(name);
		((EditText) regis.findViewById(R.id.regis_ed_email)).setText(mail);
		regis.findViewById(R.id.regis_btn_regis).performClick();
		settle();
		// Starting again makes the startup chain see the registered user.
		return startMain(new Intent());
	}

	/** Sends a request to the backend directly, as another phone would; its reply. */
	public JSONObject send(String method, String path, String body) throws Exception {
		// An error status makes getInputStream throw, so a rejected request fails the test here.
		HttpURLConnection conn = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			// The body is written as given, in UTF-8, with no URL encoding.
			conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Taps the screen's picture button and picks a picture with these bytes in the gallery. */
	public static void pickPicture(Activity screen, int button, byte[] picture) {
		screen.findViewById(button).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The URI ends in the byte count, so each picture gets a path named after its length, and
		// the shadow content resolver serves these bytes for it.
		Uri uri = Uri.parse("content://media/external/images/media/" + picture.length);
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		// Delivers the result for the very intent the screen started, as a gallery returning
		// RESULT_OK would.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Answers yes in the dialog shown last and lets what it sends run. */
	public void confirm() throws InterruptedException {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The last push this device received, as its GCMIntentService was started with it. */
	public Intent lastPush() {
		Intent push = null;
		// getNextStartedService removes each intent it returns, so this drains the queue, and a
		// second call sees only pushes started since.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;)
			push = "com.google.android.c2dm.intent.RECEIVE".equals(next.getAction()) ? next : push;
		return push;
	}

	/** Taps the screen's date button and sets the date in the dialog it opens (month from 0). */
	public static void pickDate(Activity screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0: pickDate(form, button, 2015, 2, 7) sets March 7, which the app
		// stores as 2015-03-07.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that anything the dialog's listener posted has run before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the screen's time button and sets the time in the dialog it opens. */
	public static void pickTime(Activity screen, int button, int hour, int minute) {
		screen.findViewById(button).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// pickTime(form, button, 19, 5) is stored as 19:05.
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the next activity that the given one asked for, as the system would. */
	public <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
		// Takes and removes the next started intent, so each started activity can be followed only
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		// Built from that intent, so the new screen receives its extras.
		T act = Robolectric.buildActivity(type, next).setup().get();
		settle();
		return act;
	}

	/**
	 * Runs the main looper until no request has been answered for a while. Its clock moves about as fast as
	 * real time while requests come and go, so that a delayed reload still follows the write before it,
	 * and faster once all is quiet, up to a second past the last request.
	 */
	public void settle() throws InterruptedException {
		// -1 matches no request count, so the first round never counts as quiet.
		int seen = -1;
		// Stops after 15 quiet rounds in a row or after 400 rounds, whichever comes first; at the
		// cap the loop simply ends without failing.
		for (int quiet = 0, round = 0; quiet < 15 && round < 400; round++) {
			Thread.sleep(15);
			// After the last request the looper advances 5 x 20 ms and then 10 x 100 ms, 1.1 s of
			// looper time, over at least 15 x 15 ms of real sleep.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(quiet < 5 ? 20 : 100));
			// Quiet means no request in progress and no new request since the last round; any
			// change resets the count to 0.
			boolean still = !backend.busy() && backend.requests() == seen;
			quiet = still ? quiet + 1 : 0;
			seen = backend.requests();
		}
	}

	public static String lastToast() {
		List<String> texts = toasts();
		// Returns null when no toast has been shown.
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	/** The texts of the toasts shown so far, oldest first. */
	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			texts.add(ReflectionHelpers.<String>getField(shadowOf(toast), "text"));
		return texts;
	}
}
