/*
 * Builds requests for the server URL configured as Bolt, with encrypted headers and body.
 * setRequestHeader sends npsn in plain text. It puts device and session values into JSON, encrypts
 * them with encryptType keyed by the session npsn, and sends them hex-encoded as npparams,
 * together with locale, country, UUIDs, charset and an HMAC-SHA256 of the advertising id.
 * setMessageBody JSON-encodes the body and encrypts it with cryptoKey, or with the current npsn
 * when cryptoKey is below 1. Both results go to NXToyRequest through putMessageHeader and
 * setMessageBody.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {

	private final static String NPSN_HEADER_FIELD_NAME				= "npsn";
	private final static String NPPARAMS_HEADER_FIELD_NAME			= "npparams";
	private final static String UUID_HEADER_FIELD_NAME				= "uuid";
	private final static String UUID2_HEADER_FIELD_NAME				= "uuid2";
	private final static String GAID_HEADER_FIELD_NAME				= "gaid";
	private final static String CHARSET_HEADER_FIELD_NAME			= "charset";
	private final static String CHARSET_HEADER_FIELD_VALUE			= "utf-8";
	
	private final static String SDK_VERSION_HEADER_FIELD_NAME		= "sdkVer";
	private final static String OS_TYPE_HEADER_FIELD_NAME			= "os";
	private final static String SERVICE_ID_HEADER_FIELD_NAME		= "svcID";
	private final static String NPTOKEN_HEADER_FIELD_NAME			= "npToken";
	private final static String APP_VERSION_CODE_HEADER_FILED_NAME	= "appVersionNumber";
	private final static String APP_ID_HEADER_FIELD_NAME			= "appId";
	private final static String TIME_ZONE_UTC_HEADER_FIELD_NAME		= "timeZone";
	private final static String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
	private final static String MNC_HEADER_FIELD_NAME				= "mnc";
	private final static String MCC_HEADER_FIELD_NAME				= "mcc";
	private final static String MODEL_HEADER_FIELD_NAME				= "model";
	private final static String CARRIER_NAME_HEADER_FIELD_NAME		= "carrierName";
	
	private final static String ACCEPT_LANGUAGE_HEADER_FIELD_NAME	= "acceptLanguage";
	private final static String ACCEPT_COUNTRY_HEADER_FIELD_NAME	= "acceptCountry";
	private final static String GAID_ENCODING_KEY					= "GAID_ENCODING_KEY_PLACEHOLDER";

	/**
	 * The code falls back to npsn for any value below 1, including negatives; the header always
	 * uses npsn whatever this field holds.
	 */
	protected long cryptoKey; //0이면 npsn을 사용하도록 함.
	protected NXToyCryptoType encryptType;
	protected NXToyCryptoType	decryptType;

	public NXToyBoltRequest() {
		// The base URL is read from the config manager when the object is built, so that config
		// must be ready before any instance is created.
		super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());
		// Defaults to no encryption until setEncryptType is called.
		encryptType = NXToyCryptoType.NONE;
		decryptType = NXToyCryptoType.NONE;
	}

	public NXToyCryptoType getDecryptType() {
		return decryptType;
	}

	public void setDecryptType(NXToyCryptoType decryptType) {
		this.decryptType = decryptType;
	}

	public void setEncryptType(NXToyCryptoType encryptType){
		this.encryptType = encryptType;
	}

	protected void setRequestHeader() {
		setRequestHeader(null);
	}
	
	/**
	 * A null session falls back to the current session; the given session supplies npsn and
	 * npToken.
	 */
	public void setRequestHeader(NXToySession session) {
		if (session == null)
			session = NXToySessionManager.getInstance().getSession();
		
		Map<String, String>     					headerParams				= new HashMap<String, String>();
		Map<String, Object>     					unencryptedParams			= new HashMap<String, Object>();
		NXToyCommonPreferenceController commonPreferenceController 	= NXToyCommonPreferenceController.getInstance();
		String												stringBeforeEncryption		= "";
		
		headerParams.put(NPSN_HEADER_FIELD_NAME, Long.toString(session.getNpsn()));
		
		// create plain params which will be encrypted
		unencryptedParams.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.25");
		unencryptedParams.put(OS_TYPE_HEADER_FIELD_NAME, commonPreferenceController.getOs());
		// The service id always comes from the session manager's current session, even when a
		// different session was passed in.
		unencryptedParams.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
		unencryptedParams.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
		unencryptedParams.put(APP_VERSION_CODE_HEADER_FILED_NAME, commonPreferenceController.getAppVersionCode());
		unencryptedParams.put(APP_ID_HEADER_FIELD_NAME, commonPreferenceController.getAppId());
		unencryptedParams.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
		unencryptedParams.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, commonPreferenceController.getAdvertisingId());
		unencryptedParams.put(MNC_HEADER_FIELD_NAME, commonPreferenceController.getMNC());
		unencryptedParams.put(MCC_HEADER_FIELD_NAME, commonPreferenceController.getMCC());
		unencryptedParams.put(MODEL_HEADER_FIELD_NAME, commonPreferenceController.getDeviceModel());
		unencryptedParams.put(CARRIER_NAME_HEADER_FIELD_NAME, commonPreferenceController.getCarrierName());
		// The params sit in a HashMap, so their key order in the JSON is not fixed.
		stringBeforeEncryption = NXJsonUtil.toJsonString(unencryptedParams);
		
		// set encrypted params to npparams
		try {
			NXCrypto mycrypto = new NXCrypto();
			byte[] byteBeforeEncryption = stringBeforeEncryption.getBytes();
			// The npsn key here ignores cryptoKey; if encryption throws, the header simply has no
			// npparams field and the other fields are still set.
			headerParams.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(mycrypto.encrypt(byteBeforeEncryption, encryptType, session.getNpsn())));
		} catch (Exception e) {
			ToyLog.e("Catch exception. message is "+e.getMessage());
			e.printStackTrace();
		}

		headerParams.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreferenceController.getLocale());
		headerParams.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreferenceController.getCountry());
		headerParams.put(UUID_HEADER_FIELD_NAME, commonPreferenceController.getUUID());
		headerParams.put(UUID2_HEADER_FIELD_NAME, commonPreferenceController.getUUID2());
		headerParams.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);
		String hashedGaid = commonPreferenceController.getAdvertisingId();

		// An empty id is sent as an empty string; if hashing throws, hashedGaid still holds the
		// unhashed id and that value is sent.
		if (hashedGaid.isEmpty() == false){
			try {
				hashedGaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, hashedGaid);
			} catch (Exception e) {
				ToyLog.e("Catch exception. message is "+e.getMessage());
				e.printStackTrace();
			}
		}
		headerParams.put(GAID_HEADER_FIELD_NAME, hashedGaid);
		// The complete map goes to the base class.
		super.putMessageHeader(headerParams);
	}

	protected void setMessageBody(Map<String, Object> data){

		// For example, cryptoKey 0 with session npsn 12345 encrypts with 12345, while cryptoKey
		// 777 encrypts with 777.
		long key = cryptoKey;

		if(key < 1){
			key = NXToySessionManager.getInstance().getSession().getNpsn();
		}

		NXCrypto nxCrypto = new NXCrypto();
		// getBytes uses the platform default charset, the same as the header encoding.
		byte[] byteBeforeEncryption = NXJsonUtil.toJsonString(data).getBytes();
		byte[] encryptedBody =
				nxCrypto.encrypt(byteBeforeEncryption, encryptType, key);
		// Unlike the header path, any encryption exception is not caught here and reaches the
		// caller.
		super.setMessageBody(encryptedBody);
	}

	public long getCryptoKey() {
		return cryptoKey;
	}

	/**
	 * The key is read when setMessageBody runs, so set it before building the body.
	 */
	public void setCryptoKey(long cryptoKey) {
		this.cryptoKey = cryptoKey;
	}
}
