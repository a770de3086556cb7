/*
 * Checks the headers and body NXToyBoltRequest builds from a session and the device data in
 * NXToyCommonPreferenceController, using the Robolectric application context. Both singletons are
 * process-wide and the request reads from them, so setUp initializes the controller and installs
 * session 42 as current. Device values such as ANDROID_ID, the network operator and the stored
 * advertising id are planted before each request is built.
 */
package com.callalin.core.requestpostman.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NXToyBoltRequestTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		NXToyCommonPreferenceController.getInstance().init(context);
		NXToySessionManager.getInstance().setSession(new NXToySession(42L, "current-token", "current-service"));
	}

	private static JSONObject npparams(Map<String, String> header) throws Exception {
		// npparams is hex of UTF-8 JSON. BigInteger parses it and toByteArray restores the bytes.
		// This round trip holds because the JSON starts with '{' (0x7b), so no leading byte is
		// dropped and no sign byte is added.
		return new JSONObject(new String(new BigInteger(header.get("npparams"), 16).toByteArray(), "UTF-8"));
	}

	@Test
	public void headersCarryTheGivenSessionAndTheDevice() throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Operator "45005" splits into mcc "450" and mnc "05", as the assertions below expect.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
		NXToyBoltRequest request = new NXToyBoltRequest();
		// With a session passed in, npsn and npToken are expected from it, while svcID is expected
		// to match the current session from setUp.
		request.setRequestHeader(new NXToySession(7L, "given-token", "given-service"));

		Map<String, String> header = request.messageHeader;
		JSONObject params = npparams(header);
		assertEquals("http://localhost:8080", request.httpURLWithoutPath);
		assertEquals("7", header.get("npsn"));
		assertEquals("1.5.25", params.getString("sdkVer"));
		assertEquals("given-token", params.getString("npToken"));
		assertEquals("current-service", params.getString("svcID"));
		assertEquals("android", params.getString("os"));
		assertEquals(context.getPackageName(), params.getString("appId"));
		assertEquals("450", params.getString("mcc"));
		assertEquals("05", params.getString("mnc"));
		assertEquals(Locale.getDefault().getLanguage(), header.get("acceptLanguage"));
		assertEquals(Locale.getDefault().getCountry(), header.get("acceptCountry"));
		assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), header.get("uuid"));
		assertEquals("9774d56d682e549c", header.get("uuid2"));
		assertEquals("utf-8", header.get("charset"));
		// No advertising id is stored in this test, so gaid is expected to be empty.
		assertEquals("", header.get("gaid"));
	}

	@Test
	public void currentSessionAndHashedAdvertisingId() throws Exception {
		// commit writes synchronously, so the planted id is already stored when the request reads
		// preferences right after.
		context.getSharedPreferences(NXToyCommonPreferenceController.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString(NXToyCommonPreferenceController.ADVERTISING_ID_KEY, "38400000-8cf0-11bd-b23e-10b96e40000d").commit();
		NXToyBoltRequest request = new NXToyBoltRequest();
		// The no-argument form is expected to take npsn 42 and the token from the current session.
		request.setRequestHeader();

		assertEquals("42", request.messageHeader.get("npsn"));
		assertEquals("current-token", npparams(request.messageHeader).getString("npToken"));
		// HMAC-SHA256 of the id under the SDK's key, worked out with python's hmac
		assertEquals("a2360852de16e59957706fcde6f4c3f47455bc8bef00320add991a41fce35953", request.messageHeader.get("gaid"));
	}

	@Test
	public void bodyIsTheJsonOfTheMap() throws Exception {
		NXToyBoltRequest request = new NXToyBoltRequest();
		// A single-entry map keeps key order out of the comparison, so the exact JSON string can
		// be asserted.
		request.setMessageBody(Collections.<String, Object>singletonMap("itemId", 7));
		assertEquals("{\"itemId\":7}", new String(request.messageBody, "UTF-8"));
	}
}
