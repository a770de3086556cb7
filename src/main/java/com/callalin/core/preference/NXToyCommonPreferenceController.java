/*
 * Collects device, app, carrier and locale details plus a per-install identifier from one eagerly
 * created instance. init must run before any getter that uses the stored context, meaning
 * preferences, telephony, package info and ANDROID_ID. getOs, getDeviceModel, getLocale and
 * getCountry work without it. The uuid and the advertising id share one private SharedPreferences
 * file, so other code can read or plant them under the public key constants.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class NXToyCommonPreferenceController {

	public final static String PREFERENCE_NAME			= "NXToyCommonPreference";
	public final static String UUID_KEY					= "uuid";
	public final static String ADVERTISING_ID_KEY		= "advertisingId";

	private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

	private Context context;

	public static NXToyCommonPreferenceController getInstance() {
		return instance;
	}

	// the game hands its application context in once
	public void init(Context context) {
		// Keeping the application context rather than the caller's stops this long-lived instance
		// from holding on to an Activity.
		this.context = context.getApplicationContext();
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// mcc and mnc: the network operator's first three digits, and the rest; "" with no network
	private String getNetworkOperator(boolean mcc) {
		String operator = getTelephonyManager().getNetworkOperator();
		if (operator == null || operator.length() < 3)
			return "";
		// For example, "45005" gives mcc "450" and mnc "05", while a three-digit operator gives an
		// empty mnc.
		return mcc ? operator.substring(0, 3) : operator.substring(3);
	}

	public String getOs() {
		return "android";
	}

	public int getAppVersionCode() {
		// Any failure, such as the package lookup throwing, yields 0.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getAppId() {
		return context.getPackageName();
	}

	public String getMCC() {
		return getNetworkOperator(true);
	}

	public String getMNC() {
		return getNetworkOperator(false);
	}

	public String getCarrierName() {
		return getTelephonyManager().getNetworkOperatorName();
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getLocale() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * synchronized so that two first calls cannot each generate and store a different id. apply
	 * updates the in-memory preferences at once, so a later call already finds the stored id.
	 */
	public synchronized String getUUID() {
		String uuid = getPreferences().getString(UUID_KEY, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			getPreferences().edit().putString(UUID_KEY, uuid).apply();
		}
		return uuid;
	}

	public String getUUID2() {
		// Read from the system settings on every call; nothing here caches it.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// the advertising-id service writes it; "" while there is none
	public String getAdvertisingId() {
		return getPreferences().getString(ADVERTISING_ID_KEY, "");
	}
}
