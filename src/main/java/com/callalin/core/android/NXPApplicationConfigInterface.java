/*
 * Declares how callers look up a server's base URL by server type, returned in an immutable
 * holder.
 */
package com.callalin.core.android;

public interface NXPApplicationConfigInterface {

	enum ServerType {
		Bolt
	}

	ServerURL getServerURL(ServerType serverType);

	class ServerURL {

		private final String url;

		public ServerURL(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
