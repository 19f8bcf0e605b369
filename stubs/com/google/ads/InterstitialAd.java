// Stand-in for the legacy AdMob SDK (not served by any registry): an interstitial that shows nothing.
package com.google.ads;

public class InterstitialAd implements Ad {
	public void show() {
	}
}
