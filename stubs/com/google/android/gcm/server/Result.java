// Stand-in for Google's gcm-server library (no registry serves it): the outcome of one send.
package com.google.android.gcm.server;

public final class Result {
	private final String messageId;
	private final String errorCode;

	Result(String messageId, String errorCode) {
		this.messageId = messageId;
		this.errorCode = errorCode;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getCanonicalRegistrationId() {
		// Always null, unlike the library, which returns GCM's canonical id.
		return null;
	}

	public String getErrorCodeName() {
		return errorCode;
	}
}
