/*
 * Gets server-signed versions of a list of URLs and caches them in private SharedPreferences. sign
 * asks loadValidUrls for a cached entry for every input. Only if all of them are present, under 20
 * minutes old and tagged with the current version code are they used. Otherwise postLicenseRequest
 * sends the whole list in one POST with license data, or the device manufacturer on Amazon
 * devices, and saveUrls stores the answer. Results replace the caller's array entries in place,
 * and the int result is either the server's status or one of the local ERROR_ codes.
 */
package com.evsavo.fmm2018;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.evsavo.fmm2018.license.LicenseChecker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresignedUrl {

    private static final String mPreferences = "FMM15-URL";
    private Context mContext = null;
    private String mServerUrl = null;
    /**
     * Cache lifetime in milliseconds: 20 × 60 × 1000 = 1,200,000.
     */
    private static int mMaxDTimeout = 20*60*1000; // 20 mins

    // Legal server errors
    public static final int SVR_OK = 0;
    /**
     * Codes 1 to 5 mirror the server's status field; 5 is also returned locally when an unexpected
     * exception is caught.
     */
    public static final int SVR_ERR_INVALID_SIGNATURE = 1;
    public static final int SVR_ERR_INVALID_LICENSE = 2;
    public static final int SVR_ERR_QUOTA_EXCEEDED = 3;
    public static final int SVR_ERR_INVALID_REQUEST = 4;
    public static final int SVR_ERR_EXCEPTION = 5;

    // Returned when the signing request fails
    public static final int ERROR_NULL_LICENSE = 6;
    /**
     * Local codes start at 6 so they never collide with server statuses.
     */
    public static final int ERROR_EMPTY_URL_LIST = 7;
    public static final int ERROR_JSON_PARSE_EXCEPTION = 8;
    public static final int ERROR_JSON_PUT_EXCEPTION = 9;
    public static final int ERROR_HTTP_IO_EXCEPTION = 10;

    PresignedUrl(Context context, String server_url) {
        if(context == null || server_url == null)
            throw new InvalidParameterException("Parameters cannot be null");
        mContext = context;
        mServerUrl = server_url;
    }

    /**
     * Returns a map only when every requested URL has a usable entry, e.g. 2 valid out of 3 gives
     * null and all 3 are re-signed. Duplicate URLs make the map smaller than the array, so they
     * also give null. Stale entries are deleted as a side effect.
     */
    private synchronized HashMap<String, String> loadValidUrls(String[] urls) {
        SharedPreferences storage = mContext.getSharedPreferences(mPreferences, Context.MODE_PRIVATE);
        HashMap<String, String> validUrls = new HashMap<String, String>();

        // If the lookup fails this stays empty, so every entry that carries a version tag fails
        // the version check.
        String version_code = "";
        try {
            String package_name = mContext.getPackageName();
            version_code = String.valueOf(mContext.getPackageManager().getPackageInfo(package_name, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Should never fail
        }

        // Load valid urls, remove expired or outdated ones
        for(int i = 0; i < urls.length; i++) {
            String urlData = storage.getString(urls[i], null);
            if(urlData != null && !urlData.isEmpty()) {
                // Stored format is signed URL, creation time in ms and an optional version code,
                // separated by tabs; entries without the third field pass the version check.
                String[] tokens = urlData.split("\t");
                String signedUrl = tokens[0];
                long creationTime = Long.parseLong(tokens[1]);
                // E.g. an entry created at time T is removed once the clock passes T + 1,200,000.
                if(creationTime + mMaxDTimeout < System.currentTimeMillis()) {
                    storage.edit().remove(urls[i]).apply();
                } else if(tokens.length > 2 && !tokens[2].equals(version_code)) {
                    storage.edit().remove(urls[i]).apply();
                } else {
                    validUrls.put(urls[i], signedUrl);
                }
            }
        }

        return validUrls.size() != urls.length ? null : validUrls;
    }

    private int postLicenseRequest(Context context, String[] urls) {
        if(urls == null) return ERROR_EMPTY_URL_LIST;

        LicenseChecker.License license = null;
        // Amazon devices send no license; for the rest, a missing license stops the request before
        // any network use.
        if (!FMGlobals.is_amazon_device) {
            LicenseChecker lc = new LicenseChecker();
            license = lc.loadLicense(context);
            if(license == null) return ERROR_NULL_LICENSE;
        }

        JSONObject payload = new JSONObject();
        ArrayList<String> urlList = new ArrayList<String>(Arrays.asList(urls));

        try {
            if (!FMGlobals.is_amazon_device) {
                payload.put("data", license.data);
                payload.put("signature", license.signature);
            } else {
                final String manufacturer = Build.MANUFACTURER;
                if (manufacturer != null)
                {
                    // Base64 DEFAULT encoding appends a line break to the encoded manufacturer
                    // name.
                    payload.put("brand", Base64.encodeToString(manufacturer.getBytes(), Base64.DEFAULT));
                }
            }
            payload.put("package", context.getPackageName());
            payload.put("urls", new JSONArray(urlList));
        } catch (JSONException e) {
            return ERROR_JSON_PUT_EXCEPTION;
        }

        HttpURLConnection connection = null;

        try
        {
            final URL url = new URL(mServerUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Send data
            final OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
            writer.write(payload.toString());
            writer.flush();
            writer.close();
            os.close();

            // Connect and read results
            connection.connect();
            final int code = connection.getResponseCode();
            // Only HTTP 200 reads a body; any other code falls through the finally block to the
            // final return.
            if(code == 200)
            {
                final InputStream is = connection.getInputStream();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                final StringBuilder builder = new StringBuilder();
                // readLine drops line breaks, so the lines are joined into one JSON text.
                while((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }

                final JSONObject serverResponse = new JSONObject(builder.toString());
                final int status = serverResponse.getInt("status");

                if(status == SVR_OK)
                {
                    // Signed URLs overwrite the caller's array by index, relying on the server
                    // keeping request order. Extra entries make the array write throw, and the
                    // generic catch reports SVR_ERR_EXCEPTION.
                    final JSONArray signedUrls = serverResponse.getJSONArray("urls");
                    for(int i = 0; i < signedUrls.length(); ++i)
                    {
                        urls[i] = signedUrls.getString(i);
                    }
                }

                // A non-OK status is returned with the array unchanged.
                return status;
            }
        }
        catch (final IOException e)
        {
            return ERROR_HTTP_IO_EXCEPTION;
        }
        catch (final JSONException e)
        {
            return ERROR_JSON_PARSE_EXCEPTION;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return SVR_ERR_EXCEPTION;
        }
        finally
        {
            // Runs on every path, including the early returns from the catch blocks.
            if(connection != null)
            {
                connection.disconnect();
            }
        }

        // Any other HTTP status: nothing was signed
        return ERROR_HTTP_IO_EXCEPTION;
    }

    /**
     * Each entry is stored as signed URL, save time and version code, separated by tabs, matching
     * what loadValidUrls parses.
     */
    private synchronized void saveUrls(HashMap<String, String> signedUrls) {
        SharedPreferences storage = mContext.getSharedPreferences(mPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storage.edit();

        String version_code = "";
        try {
            String package_name = mContext.getPackageName();
            version_code = String.valueOf(mContext.getPackageManager().getPackageInfo(package_name, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Should never fail
        }

        for (Map.Entry<String, String> entry : signedUrls.entrySet()) {
            String url = entry.getKey();
            String signedUrl = entry.getValue();
            String data = "";
            data += signedUrl + "\t";
            data += String.valueOf(System.currentTimeMillis());
            data += "\t" + version_code;
            editor.putString(url, data);
        }

        // commit writes synchronously, so the entries are on disk when sign returns.
        editor.commit();
    }

    public int sign(String[] urls) {
        if(urls == null) return ERROR_EMPTY_URL_LIST;
        int result = SVR_OK;

        HashMap<String, String> cachedUrls = loadValidUrls(urls);
        if(cachedUrls != null) {
            // All urls are valid and cached
            for(int i = 0; i < urls.length; i++) {
                // A cache hit swaps each URL in place without any network call.
                urls[i] = cachedUrls.get(urls[i]);
            }
        } else {
            // The urls requested either don't exist or are expired
            HashMap<String, String> signedUrls = new HashMap<String, String>();
            // Copied first because postLicenseRequest overwrites urls in place, while the cache
            // must be keyed by the unsigned URLs.
            String[] unsignedUrlKeys = new String[urls.length];

            for(int i = 0; i < urls.length; i++) {
                unsignedUrlKeys[i] = urls[i];
            }

            // Fetch validated urls from server
            result = postLicenseRequest(mContext, urls);

            // Only a full success is cached; on any error the array may hold original URLs and
            // nothing is saved.
            if(result == SVR_OK) {
                // Urls signed and ready to be used
                for(int i = 0; i < urls.length; i++) {
                    signedUrls.put(unsignedUrlKeys[i], urls[i]);
                }

                // Save newly signed urls for next launch
                saveUrls(signedUrls);
            }
        }

        return result;
    }
}
