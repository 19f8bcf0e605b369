// Stand-in for the legacy AdMob SDK (not served by any registry): a request carries nothing.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }
}
