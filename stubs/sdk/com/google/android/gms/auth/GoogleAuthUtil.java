/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * There is no account service here, so no token can be had.
 */
public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        throw new IOException("no account service for " + accountName);
    }
}
