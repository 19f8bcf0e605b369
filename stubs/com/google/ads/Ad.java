// Stand-in for the legacy AdMob SDK (not served by any registry): no network, no real ads.
package com.google.ads;

public interface Ad {
}
