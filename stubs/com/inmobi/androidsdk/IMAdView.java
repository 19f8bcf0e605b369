// Stand-in for the legacy InMobi SDK (not served by any registry): a load shows a blank placeholder banner
// and reports it completed to the listener, later, on the main thread; a positive refresh interval (seconds)
// loads again after it. No network call.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class IMAdView extends View {
	private IMAdListener listener;
	private int refreshSeconds = -1;
	private final Runnable completed = new Runnable() {
		public void run() {
			setBackgroundColor(Color.LTGRAY);
			if (listener != null)
				listener.onAdRequestCompleted(IMAdView.this);
			if (refreshSeconds > 0)
				postDelayed(completed, refreshSeconds * 1000L);
		}
	};

	public IMAdView(Activity activity, int adSize, String appId) {
		super(activity);
		// adSize is ignored, and the view takes no size from it.
		if (appId == null)
			throw new IllegalArgumentException("appId");
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored, so the request's test flag has no effect.
	 */
	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setRefreshInterval(int seconds) {
		refreshSeconds = seconds;
		if (seconds <= 0)
			removeCallbacks(completed);
	}

	public void loadNewAd() {
		removeCallbacks(completed);
		post(completed);
	}
}
