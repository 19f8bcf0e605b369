// Stand-in for the legacy AdMob SDK (not served by any registry): a load shows a blank placeholder banner, 50dp high,
// and reports it received to the listener, later, on the main thread. No network call.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener listener;
	private final Runnable received = new Runnable() {
		public void run() {
			setBackgroundColor(Color.LTGRAY);
			if (listener != null)
				listener.onReceiveAd(AdView.this);
		}
	};

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setMinimumHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// The request is ignored and every load succeeds, whereas the SDK can report
		// onFailedToReceiveAd, for example with NO_FILL.
		post(received);
	}

	public void stopLoading() {
		removeCallbacks(received);
	}

	public void destroy() {
		stopLoading();
		listener = null;
	}
}
