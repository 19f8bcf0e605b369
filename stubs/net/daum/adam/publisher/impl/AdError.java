// Stand-in for the Daum AdAm SDK (not served by any registry): the error kinds a failed load reports.
package net.daum.adam.publisher.impl;

public enum AdError {
	AD_DOWNLOAD_ERROR_NOAD, AD_DOWNLOAD_ERROR_HTTPFAILED
}
