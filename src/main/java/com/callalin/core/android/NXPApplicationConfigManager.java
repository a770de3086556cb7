/*
 * Loads server URLs once from the servers.properties resource beside this class and hands them out
 * by server type. getInstance creates the single instance lazily under the class lock. A missing
 * resource makes load throw, which surfaces as IllegalStateException from that first call.
 */
package com.callalin.core.android;

import java.io.InputStream;
import java.util.Properties;

public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

	private final static String SERVER_SETTINGS = "servers.properties";

	private static NXPApplicationConfigManager instance;

	private final Properties servers = new Properties();

	private NXPApplicationConfigManager() {
		try (InputStream in = NXPApplicationConfigManager.class.getResourceAsStream(SERVER_SETTINGS)) {
			servers.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + SERVER_SETTINGS, e);
		}
	}

	public static synchronized NXPApplicationConfigManager getInstance() {
		if (instance == null)
			instance = new NXPApplicationConfigManager();
		return instance;
	}

	@Override
	public ServerURL getServerURL(ServerType serverType) {
		// Keys are the enum constant names, such as Bolt; a key absent from the file yields a
		// ServerURL whose url is null.
		return new ServerURL(servers.getProperty(serverType.name()));
	}
}
