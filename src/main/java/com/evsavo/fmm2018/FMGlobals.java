package com.evsavo.fmm2018;

import android.os.Build;

public class FMGlobals {
	// The download URLs are signed behind the licence check.
	public static final boolean check_license = true;

	// Amazon-made devices send their brand to the sign server instead of a licence.
	public static boolean is_amazon_device = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);

	// The manifest's versionName; it forms the skin download path.
	public static String game_version_string = "1.0";
}
