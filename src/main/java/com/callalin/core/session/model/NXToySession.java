/*
 * Immutable value for a signed-in session holding npsn, nptoken and serviceId. The constructor
 * sets them and the getters only read them.
 */
package com.callalin.core.session.model;

public class NXToySession {

	private final long		npsn;
	private final String	nptoken;
	private final String	serviceId;

	public NXToySession(long npsn, String nptoken, String serviceId) {
		this.npsn = npsn;
		this.nptoken = nptoken;
		this.serviceId = serviceId;
	}

	public long getNpsn() {
		return npsn;
	}

	public String getNptoken() {
		return nptoken;
	}

	public String getServiceId() {
		return serviceId;
	}
}
