// Stand-in for Google's gcm-server library (no registry serves it), with no network call: an id registered
// on this device (GCMRegistrar) succeeds and gets the message's data as GCM delivers it, a RECEIVE broadcast
// for the app's receiver and the same intent for its GCMIntentService; any other id fails as NotRegistered.
package com.google.android.gcm.server;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Sender {
	private static final AtomicLong ids = new AtomicLong();

	public Sender(String apiKey) {
	}

	public Result send(Message message, String regId, int retries) throws IOException {
		Context device = GCMRegistrar.getDevice();
		// The retries count is ignored and nothing is thrown, while the library retries with
		// backoff and throws IOException once retries run out.
		if (regId == null || device == null || !regId.equals(GCMRegistrar.getRegistrationId(device)))
			return new Result(null, "NotRegistered");
		Intent intent = new Intent(GCMRegistrar.ACTION_RECEIVE).addCategory(device.getPackageName());
		for (String key : message.getData().keySet())
			intent.putExtra(key, message.getData().get(key));
		device.sendBroadcast(new Intent(intent).setPackage(device.getPackageName()));
		GCMRegistrar.deliver(intent);
		return new Result("0:" + ids.incrementAndGet(), null);
	}

	public MulticastResult send(Message message, List<String> regIds, int retries) throws IOException {
		List<Result> results = new ArrayList<Result>();
		for (String regId : regIds)
			results.add(send(message, regId, retries));
		return new MulticastResult(results, ids.incrementAndGet());
	}
}
