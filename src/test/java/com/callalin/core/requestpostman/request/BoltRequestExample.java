/*
 * Prints the URL, headers and body of one NXToyBoltRequest built the way a caller would. It
 * initializes the preference controller, sets the current session, then sets headers and body.
 * Session values come from system properties with defaults, so it also runs with no arguments.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

// The SDK's caller: mvn test -Dtest=BoltRequestExample [-Dnpsn=N -DnpToken=T -DserviceId=S]
@RunWith(RobolectricTestRunner.class)
public class BoltRequestExample {
	@Test
	public void run() throws Exception {
		// This must come first, because the device values in the headers are read through the
		// application context that init stores.
		NXToyCommonPreferenceController.getInstance().init(RuntimeEnvironment.getApplication());
		// Long.getLong falls back to 1001 when npsn is absent or not a number.
		NXToySessionManager.getInstance().setSession(new NXToySession(Long.getLong("npsn", 1001L),
				System.getProperty("npToken", "example-token"), System.getProperty("serviceId", "example-service")));

		NXToyBoltRequest request = new NXToyBoltRequest();
		request.setRequestHeader();
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("itemId", 7);
		request.setMessageBody(body);

		System.out.println("URL: " + request.httpURLWithoutPath);
		// Header order follows the HashMap and is not fixed.
		for (Map.Entry<String, String> header : request.messageHeader.entrySet())
			System.out.println(header.getKey() + ": " + header.getValue());
		System.out.println("body: " + new String(request.messageBody, "UTF-8"));
	}
}
