// Stand-in for the legacy InMobi SDK (not served by any registry): a request carries only its test flag.
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode { INVALID_REQUEST, AD_DOWNLOAD_IN_PROGRESS, AD_CLICK_IN_PROGRESS, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

	boolean testMode;

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
