/*
 * Holds the current session for the whole process in an eagerly created singleton. getSession
 * returns null until setSession has been called.
 */
package com.callalin.core.session;

import com.callalin.core.session.model.NXToySession;

public class NXToySessionManager {

	private static final NXToySessionManager instance = new NXToySessionManager();

	private NXToySession session;

	public static NXToySessionManager getInstance() {
		return instance;
	}

	public NXToySession getSession() {
		return session;
	}

	// the game's sign-in step sets the current session
	public void setSession(NXToySession session) {
		this.session = session;
	}
}
