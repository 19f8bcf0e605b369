// Stand-in for the legacy InMobi SDK (not served by any registry).
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onShowAdScreen(IMAdView view);

	void onDismissAdScreen(IMAdView view);

	void onAdRequestFailed(IMAdView view, IMAdRequest.ErrorCode errorCode);

	void onAdRequestCompleted(IMAdView view);

	void onLeaveApplication(IMAdView view);
}
