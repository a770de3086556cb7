/*
 * Holds an outgoing request's base URL without path, its headers and its raw body bytes. Each
 * putMessageHeader call merges into the headers, and later keys overwrite earlier ones.
 */
package com.callalin.core.requestpostman.request;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest {

	protected String				httpURLWithoutPath;
	protected Map<String, String>	messageHeader	= new HashMap<String, String>();
	protected byte[]				messageBody;

	public void setHttpURLWithoutPath(String httpURLWithoutPath) {
		this.httpURLWithoutPath = httpURLWithoutPath;
	}

	public void putMessageHeader(Map<String, String> header) {
		messageHeader.putAll(header);
	}

	public void setMessageBody(byte[] messageBody) {
		this.messageBody = messageBody;
	}
}
