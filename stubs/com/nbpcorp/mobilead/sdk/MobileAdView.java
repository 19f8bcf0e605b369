// Stand-in for the Naver mobile ad SDK (not served by any registry): start() shows a blank placeholder
// banner, 50dp high, and reports it received (code 0) to the listener, later, on the main thread. No network call.
package com.nbpcorp.mobilead.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MobileAdView extends View {
	private MobileAdListener listener;
	private final Runnable received = new Runnable() {
		public void run() {
			setBackgroundColor(Color.LTGRAY);
			if (listener != null)
				listener.onReceive(0);
		}
	};

	public MobileAdView(Context context) {
		super(context);
		setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * The channel id and the test flag are both ignored, so ads never depend on them here.
	 */
	public void setChannelID(String channelId) {
	}

	public void setTest(boolean test) {
	}

	public void setListener(MobileAdListener listener) {
		this.listener = listener;
	}

	public void start() {
		post(received);
	}

	public void stop() {
		removeCallbacks(received);
	}

	public void destroy() {
		stop();
		listener = null;
	}
}
