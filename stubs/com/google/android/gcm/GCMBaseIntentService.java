// Stand-in for Google's GCM client library (no registry serves it): hands the intents it is started with to
// onRegistered (after keeping the new id), onUnregistered, onMessage and onError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (intent.getStringExtra("error") != null) {
			// Every error reaches onError at once; the library instead retries registration with
			// backoff when the error is SERVICE_NOT_AVAILABLE.
			onError(this, intent.getStringExtra("error"));
		} else if (intent.getStringExtra("unregistered") != null) {
			onUnregistered(this, intent.getStringExtra("unregistered"));
		} else if (intent.getStringExtra("registration_id") != null) {
			GCMRegistrar.setRegistrationId(this, intent.getStringExtra("registration_id"));
			onRegistered(this, intent.getStringExtra("registration_id"));
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
