// Stand-in for Google's gcm-server library (no registry serves it): a push message's options and data.
package com.google.android.gcm.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Message {
	private final Map<String, String> data;

	private Message(Builder builder) {
		data = new LinkedHashMap<String, String>(builder.data);
	}

	public Map<String, String> getData() {
		return data;
	}

	public static final class Builder {
		private final Map<String, String> data = new LinkedHashMap<String, String>();

		/**
		 * Ignored here, as are delayWhileIdle and timeToLive, though the library sends these
		 * options.
		 */
		public Builder collapseKey(String key) {
			return this;
		}

		public Builder delayWhileIdle(boolean delay) {
			return this;
		}

		public Builder timeToLive(int seconds) {
			return this;
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public Message build() {
			return new Message(this);
		}
	}
}
