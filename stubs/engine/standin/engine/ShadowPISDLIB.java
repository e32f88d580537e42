/* Stand-in for the native game engine (libgame), which is not in the project: a Robolectric shadow. */
package standin.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evsavo.fmm2018.PISDLIB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixtanix.java_util.MainJavaObject;

/**
 * Keeps what Java sends the engine, answers its queries, and lets a run or a test raise the
 * requests that eventTimer polls (raise / requestPurchase); each PISDClear... call clears its one.
 */
@Implements(PISDLIB.class)
public class ShadowPISDLIB {
    public static final String EXIT = "exit", WEB_MANUAL = "manual", PRIVACY_POLICY = "privacy",
            PRIVACY_POLICY_PRO = "privacy_pro", EULA = "eula", SI_INSIDER = "insider", FMDB_LINK = "fmdb",
            STORE_LINK = "store_link", SUPPORT_LINK = "support", PURCHASE_REFRESH = "purchase_refresh",
            RENDER = "render";
    public static final int FRAME_COLOUR = Color.rgb(0, 110, 60);
    public static final String PLAY_STORE_LINK = "market://details?id=com.evsavo.fmm2018";

    private static final Set<String> requests = new HashSet<String>();
    private static int purchase_pending_id = -1;

    public static MainJavaObject main_object;
    public static int display_width, display_height, ui_width, ui_height, x_offset, y_offset;
    public static int startup_error, stretch_bitmap, frames_drawn;
    public static boolean blit_pending;
    public static Activity main_activity, current_activity;
    public static String language, device_name, save_dir, temp_dir;
    public static long secure_id;
    public static int heap_size, android_version;
    public static boolean network_available, tablet, fresh_install;
    public static final Map<String, String> sale_products = new LinkedHashMap<String, String>();
    public static final List<Integer> purchased_items = new ArrayList<Integer>();
    public static final List<String> touches = new ArrayList<String>();

    public static synchronized void reset() {
        requests.clear();
        purchase_pending_id = -1;
        main_object = null;
        display_width = display_height = -1;
        ui_width = ui_height = x_offset = y_offset = 0;
        startup_error = stretch_bitmap = frames_drawn = 0;
        blit_pending = false;
        main_activity = current_activity = null;
        language = device_name = save_dir = temp_dir = null;
        secure_id = 0;
        heap_size = android_version = 0;
        network_available = tablet = fresh_install = false;
        sale_products.clear();
        purchased_items.clear();
        touches.clear();
    }

    static {
        reset();
    }

    public static synchronized void raise(String request) { requests.add(request); }

    public static synchronized void requestPurchase(int product_id) { purchase_pending_id = product_id; }

    private static synchronized int pending(String request) { return requests.contains(request) ? 1 : 0; }

    private static synchronized void clear(String request) { requests.remove(request); }

    @Implementation
    protected static synchronized void PISDInitialise(MainJavaObject pijo, int screenWidth, int screenHeight,
                                                      float screenXDensity, float screenYDensity) {
        main_object = pijo;
        display_width = screenWidth;
        display_height = screenHeight;
    }

    @Implementation protected static int PISDGetDisplayWidth() { return display_width; }
    @Implementation protected static int PISDGetDisplayHeight() { return display_height; }
    @Implementation protected static int PISDHasStartupErrorOccurred() { return startup_error; }
    @Implementation protected static void PISDRegisterMainActivity(Activity activity) { main_activity = activity; }
    @Implementation protected static void PISDRegisterCurrentActivity(Activity activity) { current_activity = activity; }
    @Implementation protected static void PISDSetAndroidVersion(int version) { android_version = version; }
    @Implementation protected static void PISDSetHeapSize(int size) { heap_size = size; }
    @Implementation protected static void PISDSetSecureId(long id) { secure_id = id; }
    @Implementation protected static void PISDSetNetworkAvailable() { network_available = true; }
    @Implementation protected static void PISDClearNetworkAvailable() { network_available = false; }
    @Implementation protected static int PISDSetAsTablet() { tablet = true; return 1; }
    @Implementation protected static void PISDSetAndroidLanguage(String androidLanguage) { language = androidLanguage; }
    @Implementation protected static void PISDSetDeviceName(String name) { device_name = name; }
    @Implementation protected static void PISDSetFreshInstall() { fresh_install = true; }
    @Implementation protected static void PISDClearFreshInstall() { fresh_install = false; }
    @Implementation protected static boolean PISDCheckMobileQQInstalled() { return false; }
    @Implementation protected static boolean PISDCheckWeChatInstalled() { return false; }

    @Implementation
    protected static void PISDSetupDir(String saveDir, String tempDir) {
        save_dir = saveDir;
        temp_dir = tempDir;
    }

    // The UI takes the view's size, at offsets 0.
    @Implementation
    protected static void PISDResetOffsets(int width, int height) {
        ui_width = width;
        ui_height = height;
        x_offset = y_offset = 0;
    }

    @Implementation protected static int PISDGetUIWidth() { return ui_width; }
    @Implementation protected static int PISDGetUIHeight() { return ui_height; }
    @Implementation protected static int PISDGetXOffset() { return x_offset; }
    @Implementation protected static int PISDGetYOffset() { return y_offset; }
    @Implementation protected static int PISDIsBorderVisible() { return 0; }
    @Implementation protected static int PISDStretchBitmap() { return stretch_bitmap; }
    @Implementation protected static void PISDSSettretchBitmap() { stretch_bitmap = 1; }
    @Implementation protected static synchronized void PISDForceBlit() { blit_pending = true; }

    // A frame is one solid colour, drawn when a redraw is pending.
    @Implementation
    protected static synchronized int PISDDrawFrame(Bitmap bmp) {
        if (!blit_pending)
            return 0;
        bmp.eraseColor(FRAME_COLOUR);
        blit_pending = false;
        frames_drawn++;
        return 1;
    }

    @Implementation
    protected static int PISDDrawLowResFrame(Bitmap bmp, int width, int height) {
        return PISDDrawFrame(bmp);
    }

    @Implementation protected static synchronized void PISDTouchDown(int x, int y) { touches.add("down " + x + "," + y); }
    @Implementation protected static synchronized void PISDTouchMove(int x, int y) { touches.add("move " + x + "," + y); }
    @Implementation protected static synchronized void PISDTouchUp(int x, int y) { touches.add("up " + x + "," + y); }
    @Implementation protected static void PISDPause() { Engine.record("PISDPause"); }
    @Implementation protected static void PISDResume() { Engine.record("PISDResume"); }

    @Implementation protected static void PISDAndroidBackButtonPressed() { raise(EXIT); }
    @Implementation protected static int PISDIsExitRequested() { return pending(EXIT); }
    @Implementation protected static void PISDClearExitRequested() { clear(EXIT); }
    @Implementation protected static synchronized int PISDGetPurchasePendingId() { return purchase_pending_id; }
    @Implementation protected static synchronized int PISDIsAttemptItemPurchasePending() { return purchase_pending_id == -1 ? 0 : 1; }
    @Implementation protected static synchronized void PISDClearItemPurchasePending() { purchase_pending_id = -1; }
    @Implementation protected static int PISDOpenWebManual() { return pending(WEB_MANUAL); }
    @Implementation protected static void PISDClearOpenWebManual() { clear(WEB_MANUAL); }
    @Implementation protected static int PISDOpenPrivacyPolicy() { return pending(PRIVACY_POLICY); }
    @Implementation protected static void PISDClearOpenPrivacyPolicy() { clear(PRIVACY_POLICY); }
    @Implementation protected static int PISDOpenPrivacyPolicyPro() { return pending(PRIVACY_POLICY_PRO); }
    @Implementation protected static void PISDClearOpenPrivacyPolicyPro() { clear(PRIVACY_POLICY_PRO); }
    @Implementation protected static int PISDOpenEULA() { return pending(EULA); }
    @Implementation protected static void PISDClearOpenEULA() { clear(EULA); }
    @Implementation protected static int PISDOpenSIInsider() { return pending(SI_INSIDER); }
    @Implementation protected static void PISDClearOpenSIInsider() { clear(SI_INSIDER); }
    @Implementation protected static int PISDOpenFMDBLink() { return pending(FMDB_LINK); }
    @Implementation protected static void PISDClearOpenFMDBLink() { clear(FMDB_LINK); }
    @Implementation protected static int PISDOpenProductPlayStoreLink() { return pending(STORE_LINK); }
    @Implementation protected static void PISDClearProductPlayStoreLink() { clear(STORE_LINK); }
    @Implementation protected static int PISDOpenFMMSupportLink() { return pending(SUPPORT_LINK); }
    @Implementation protected static void PISDClearFMMSupportLink() { clear(SUPPORT_LINK); }
    @Implementation protected static int PISDNeedsPurchaseRefresh() { return pending(PURCHASE_REFRESH); }
    @Implementation protected static void PISDClearRefreshPurchases() { clear(PURCHASE_REFRESH); }
    @Implementation protected static int PISDIsRenderPending() { return pending(RENDER); }
    @Implementation protected static void PISDClearRenderPending() { clear(RENDER); }

    @Implementation protected static synchronized void PISDRegisterSaleProduct(String price, String sku) { sale_products.put(sku, price); }
    @Implementation protected static synchronized void PISDClearPurchaseList() { purchased_items.clear(); }
    @Implementation protected static synchronized void PISDAddPurchasedItem(int item) { purchased_items.add(item); }

    @Implementation protected static String PISDGetUpdateConfigIconName() { return "update_icon"; }
    @Implementation protected static String PISDGetUpdatePlayStoreLink() { return PLAY_STORE_LINK; }
}
