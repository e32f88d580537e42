/*
 * Declares the JNI bridge to the game's native code. Every method is static and native with no
 * Java body, so each call runs code bound by name from a loaded library such as the libgame that
 * NativeLibLoader loads. Calling any of them before that load throws UnsatisfiedLinkError. The
 * void setters push device, display, input and purchase data in, while the int, boolean and String
 * getters let Java poll state held on the native side.
 */
package com.evsavo.fmm2018;

import android.app.Activity;
import android.graphics.Bitmap;

import ixtanix.java_util.MainJavaObject;

/**
 * JNI entry points into the native game library.
 */
public class PISDLIB {
    public static native int isCakeTasty(String androidVersion, String deviceModel);
    /**
     * Takes the MainJavaObject instance with the screen's width and height as ints and its X and Y
     * densities as floats, all as separate primitives rather than a display object.
     */
    public static native void PISDInitialise(MainJavaObject pijo, int screenWidth,int screenHeight, float screenXDensity,
											float screenYDensity);

    public static native void PISDRegisterMainActivity(Activity mainActivity);
    public static native void PISDRegisterCurrentActivity(Activity currentActivity);
    public static native int PISDStretchBitmap();
    public static native void PISDSetAndroidVersion(int version);
    public static native void PISDSetHeapSize(int size);
    public static native void PISDSetDeviceIsSlow();
    public static native void PISDSetDeviceIsMilestone();
    /**
     * Takes a 64-bit long, so an int argument widens to it without loss.
     */
    public static native void PISDSetSecureId(long secureId);
    public static native void PISDSetNetworkAvailable();
    public static native void PISDClearNetworkAvailable();
    public static native boolean PISDCheckMobileQQInstalled();
    public static native boolean PISDCheckWeChatInstalled();
    public static native void PISDSetAndroidLanguage(String androidLanguage);
    public static native int PISDIsSoundEnabled();
    public static native void PISDSetDeviceName(String deviceName);
    public static native void PISDSetBatteryLevel(int batteryLevel);
    public static native int PISDIsLogEventPending();
    public static native String PISDGetEventLogPendingId();
    public static native String PISDGetEventLogPendingInfo();
    public static native void PISDClearTopLogEventPending();
    public static native int PISDGetDisplayWidth();
    public static native int PISDGetDisplayHeight();
    public static native int PISDGetUIWidth();
    public static native int PISDGetUIHeight();

    public static native int PISDDrawFrame(Bitmap bmp);
    public static native int PISDDrawLowResFrame(Bitmap bmp, int width, int height);
    public static native int PISDGetBitmapStride(Bitmap bmp);
    public static native void PISDForceBlit();
    public static native int PISDGetXOffset();
    public static native int PISDGetYOffset();
    public static native int PISDIsRenderPending();
    public static native void PISDClearRenderPending();
    public static native void PISDTouchDown(int x, int y);
    public static native void PISDTouchUp(int x, int y);
    public static native void PISDTouchMove(int x, int y);
    public static native void PISDPause();
    public static native void PISDResume();
    public static native int PISDOpenProductPlayStoreLink();
    public static native int PISDOpenSIInsider();
    public static native int PISDOpenWebManual();
    public static native int PISDOpenFMDBLink();
    public static native int PISDOpenEULA();
    public static native int PISDOpenPrivacyPolicy();
    public static native int PISDOpenPrivacyPolicyPro();
    public static native int PISDOpenFMMSupportLink();

    public static native int PISDIsBorderVisible();
    public static native int PISDIsAttemptItemPurchasePending();
    public static native void PISDClearOpenEULA();
    public static native void PISDClearOpenWebManual();
    public static native void PISDClearOpenFMDBLink();
    public static native void PISDClearOpenPrivacyPolicy();
    public static native void PISDClearOpenPrivacyPolicyPro();
    public static native void PISDClearOpenSIInsider();
    public static native void PISDClearProductPlayStoreLink();
    public static native void PISDClearPurchaseList();
    public static native void PISDClearItemPurchasePending();
    public static native void PISDClearFMMSupportLink();
    
    public static native String PISDGetUpdatePlayStoreLink();
    public static native String PISDGetUpdateConfigIconName(); 

    public static native void PISDLogLicenseResponse(String responseMessage);
    /**
     * Both arguments are Strings, so the compiler cannot catch a swap: price comes first, then
     * SKU. ItemDataAsyncTask calls this once per product of a successful ProductDataResponse from
     * its doInBackground, so native code receives these calls on a background thread rather than
     * the UI thread.
     */
    public static native void PISDRegisterSaleProduct(String price,String sku);

    public static native void PISDResetOffsets(int xOffset, int yOffset);
    public static native int PISDSetAsTablet();

    public static native void PISDAndroidBackButtonPressed();
    public static native int PISDIsExitRequested();
    public static native int PISDGetPurchasePendingId();

    /**
     * Both paths are plain Strings, save directory first and temp directory second, so a swapped
     * call still compiles.
     */
    public static native void PISDSetupDir(String saveDir,String tempDir);

    public static native int PISDNeedsPurchaseRefresh();
    public static native void PISDSetPurchasingAvailable(long supportedVersion);

    public static native void PISDClearExitRequested();
    public static native int PISDHasStartupErrorOccurred();

    public static native void PISDClearRefreshPurchases();
    /**
     * Passes an int amount, whereas PISDRegisterSaleProduct identifies products by their SKU
     * string.
     */
    public static native void PISDAddPurchasedItem(int itemAmount);

    public static native void PISDSetFreshInstall();
    public static native void PISDClearFreshInstall();

	public static native void PISDSSettretchBitmap();
}
