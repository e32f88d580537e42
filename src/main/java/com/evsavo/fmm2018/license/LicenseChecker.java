package com.evsavo.fmm2018.license;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the licence stored on the device, which the sign server checks.
 */
public class LicenseChecker {

	private static final String LICENSE_PREFERENCES = "license";

	public static class License {
		public String data;
		public String signature;
	}

	/**
	 * Returns null when the device holds no licence.
	 */
	public License loadLicense(Context context) {
		SharedPreferences storage = context.getSharedPreferences(LICENSE_PREFERENCES, Context.MODE_PRIVATE);
		String data = storage.getString("data", null);
		String signature = storage.getString("signature", null);
		if (data == null || signature == null)
			return null;

		License license = new License();
		license.data = data;
		license.signature = signature;
		return license;
	}
}
