// Stand-in for the Naver mobile ad SDK (not served by any registry).
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {
	/** errorCode 0 means an ad was received. */
	void onReceive(int errorCode);
}
