// Stand-in for Google's GCM client library (the service is gone and no registry serves it). No network call:
// register() gives this device a registration id at once, kept in its preferences, and hands it to the app's
// GCMIntentService as GCM does; server.Sender delivers messages sent to that id back to this device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_ID = "regId";
	private static Context device;

	private GCMRegistrar() {
	}

	/** The application that this device's registration id belongs to, once any call has named it. */
	public static Context getDevice() {
		return device;
	}

	public static void checkDevice(Context context) {
		// Only remembers the application, while the library throws when the device lacks the
		// platform version or Google services it needs.
		device = context.getApplicationContext();
	}

	/** Throws when the manifest does not declare the app's C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			// Only the permission is checked; the library also checks the receivers that the
			// manifest declares.
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		device = context.getApplicationContext();
		return device.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		device = context.getApplicationContext();
		String id = "local-" + UUID.randomUUID();
		setRegistrationId(context, id);
		deliver(new Intent(ACTION_REGISTRATION).putExtra("registration_id", id));
	}

	/** Keeps the id that registration handed out, as the service does before onRegistered. */
	static void setRegistrationId(Context context, String id) {
		device = context.getApplicationContext();
		device.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id).commit();
	}

	public static void unregister(Context context) {
		String id = getRegistrationId(context);
		device.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ID).commit();
		deliver(new Intent(ACTION_REGISTRATION).putExtra("unregistered", id));
	}

	/** Starts the app's GCMIntentService with the intent, as GCM's broadcast receiver does. */
	public static void deliver(Intent intent) {
		intent.setClassName(device.getPackageName(), device.getPackageName() + ".GCMIntentService");
		device.startService(intent);
	}
}
