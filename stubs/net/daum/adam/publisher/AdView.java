// Stand-in for the Daum AdAm SDK (not served by any registry): once it has a client id and is on screen it
// loads by itself, showing a blank placeholder banner, 50dp high, and telling its listeners, later, on the main thread.
// No network call.
package net.daum.adam.publisher;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {
	public interface OnAdClickedListener { void OnAdClicked(); }

	public interface OnAdFailedListener { void OnAdFailed(AdError error, String message); }

	public interface OnAdLoadedListener { void OnAdLoaded(); }

	public interface OnAdWillLoadListener { void OnAdWillLoad(String url); }

	public interface OnAdClosedListener { void OnAdClosed(); }

	public enum AnimationType { NONE, FLIP_HORIZONTAL }

	private OnAdLoadedListener loaded;
	private OnAdWillLoadListener willLoad;
	private String clientId;
	private final Runnable load = new Runnable() {
		public void run() {
			if (willLoad != null)
				willLoad.OnAdWillLoad(clientId);
			setBackgroundColor(Color.LTGRAY);
			if (loaded != null)
				loaded.OnAdLoaded();
		}
	};

	public AdView(Activity activity) {
		super(activity);
		setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * Discarded, as are the failed and closed listeners, so no click, failure or close is ever
	 * reported; only the loaded and will-load listeners are kept.
	 */
	public void setOnAdClickedListener(OnAdClickedListener listener) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loaded = listener;
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
		willLoad = listener;
	}

	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setRequestInterval(int seconds) {
	}

	public void setAnimationType(AnimationType type) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (clientId != null)
			post(load);
	}

	public void pause() {
		removeCallbacks(load);
	}

	/** Loads again after a pause. */
	public void resume() {
		if (clientId != null)
			post(load);
	}

	public void destroy() {
		pause();
		loaded = null;
		willLoad = null;
	}
}
