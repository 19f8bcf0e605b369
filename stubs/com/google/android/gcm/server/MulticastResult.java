// Stand-in for Google's gcm-server library (no registry serves it): the outcome of a send to several ids.
package com.google.android.gcm.server;

import java.util.List;

public final class MulticastResult {
	private final List<Result> results;
	private final long multicastId;

	MulticastResult(List<Result> results, long multicastId) {
		this.results = results;
		this.multicastId = multicastId;
	}

	public int getSuccess() {
		int success = 0;
		for (Result result : results)
			if (result.getMessageId() != null)
				success++;
		return success;
	}

	public int getTotal() {
		return results.size();
	}

	public int getCanonicalIds() {
		// Always 0; the library counts results that carry a canonical id.
		return 0;
	}

	public long getMulticastId() {
		return multicastId;
	}
}
