/*
 * Runs the main activity under Robolectric while the ShadowPISDLIB shadow answers the engine's
 * natives, and checks its public static fields and Engine.received() to see what the Java side
 * sent. Most tests use launchMain, which cancels the activity's event timer, and then call tick to
 * run one eventTimer pass at a time on the test thread, so the order in which requests are handled
 * is fixed. The one exception lets the real timer run and waits for it. The tests cover frames,
 * touches, the back key, pause and resume, links, purchases, the rating prompt, the keyboard and
 * bitmap scaling.
 */
package com.evsavo.fmm2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.amazon.device.iap.PurchasingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import standin.engine.Engine;
import standin.engine.ShadowPISDLIB;
import tortetec.keyboard.AndroidKeyboardHandler;

/** The game screen, the engine's requests, purchases, the rating prompt, the keyboard. */
public class MainTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume. After that, event_timer is
     * cancelled so that no background thread polls the engine; requests raised on ShadowPISDLIB
     * then stay pending until a test calls tick.
     */
    private main launchMain() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        idle(0);
        // The test plays the event timer's ticks
        ((Timer) ReflectionHelpers.getField(activity, "event_timer")).cancel();
        return activity;
    }

    /**
     * The new Timer is never scheduled; it only satisfies the constructor. run() is called
     * directly, so one polling pass finishes before tick returns.
     */
    private static void tick(main activity) {
        new eventTimer(new Timer(), activity).run();
        idle(0);
    }

    /**
     * Reads the activity's private game view by reflection.
     */
    private static PISDVIEW view(main activity) {
        return ReflectionHelpers.getField(activity, "pisd_view");
    }

    /** Records how the view draws the engine's frame. */
    static class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<String>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void scale(float sx, float sy) {
            calls.add("scale " + sx + "," + sy);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // left and top are cast to int, so 16.0f is written as "16". A null paint, or one
            // without bitmap filtering, adds no " filtered" suffix.
            calls.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + (int) left + "," + (int) top
                    + (paint != null && paint.isFilterBitmap() ? " filtered" : ""));
        }
    }

    @Test
    public void mainShowsEngineFramesAndSendsTouchesBackAndPauses() throws Exception {
        main activity = launchMain();
        PISDVIEW view = view(activity);
        // ui_width changes only in PISDResetOffsets, so this shows that the view passed its width
        // to the engine.
        assertEquals(activity, ShadowPISDLIB.main_activity);
        assertEquals(view.getWidth(), ShadowPISDLIB.ui_width);

        RecordingCanvas canvas = new RecordingCanvas();
        // The shadow draws only while blit_pending is set, so a count of 1 shows that a blit was
        // forced before this first draw. The frame fills the whole view at 0,0.
        view.draw(canvas);
        assertEquals(1, ShadowPISDLIB.frames_drawn);
        assertTrue(canvas.calls.toString(), canvas.calls.contains("bitmap " + view.getWidth() + "x" + view.getHeight() + " at 0,0"));

        // Float coordinates reach the engine as ints, one call per action, in the order the events
        // were dispatched.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 25, 0));
        assertEquals(Arrays.asList("down 10,20", "move 15,25", "up 15,25"), ShadowPISDLIB.touches);

        assertTrue(view.isFocused());
        // The shadow turns PISDAndroidBackButtonPressed into a pending EXIT. Because the timer is
        // cancelled, the request stays pending and the activity keeps running.
        activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, PISDLIB.PISDIsExitRequested());

        // While paused, a draw with a pending blit still gives no frame. After onResume, the next
        // draw gives the second frame.
        ShadowPISDLIB.blit_pending = true;
        activity.onPause();
        view.draw(new RecordingCanvas());
        assertEquals(1, ShadowPISDLIB.frames_drawn);
        activity.onResume();
        view.draw(new RecordingCanvas());
        assertEquals(2, ShadowPISDLIB.frames_drawn);
        assertTrue(Engine.received().containsAll(Arrays.asList("PISDPause", "PISDResume")));
    }

    @Test
    public void eventTimerEndsTheGameOnTheEnginesExitRequest() throws Exception {
        // This test does not use launchMain, so the real timer thread polls. It checks up to 50
        // times, 20 ms apart, about one second in all, before the final assert.
        main activity = Robolectric.buildActivity(main.class).setup().get();
        ShadowPISDLIB.raise(ShadowPISDLIB.EXIT);
        for (int i = 0; i < 50 && !activity.isFinishing(); i++)
            Thread.sleep(20);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventTimerHandlesOneRequestATickInItsOrder() {
        main activity = launchMain();
        String[] requests = { ShadowPISDLIB.WEB_MANUAL, ShadowPISDLIB.PRIVACY_POLICY, ShadowPISDLIB.PRIVACY_POLICY_PRO,
                ShadowPISDLIB.EULA, ShadowPISDLIB.SI_INSIDER, ShadowPISDLIB.FMDB_LINK, ShadowPISDLIB.STORE_LINK,
                ShadowPISDLIB.SUPPORT_LINK };
        // All eight requests are pending together; each tick must open exactly one of them.
        for (String request : requests)
            ShadowPISDLIB.raise(request);

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            tick(activity);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            opened.add(browser.getDataString());
            // A second null intent proves that a single tick started no more than one activity.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
        // STORE_LINK is seventh in the array and opens the link returned by
        // PISDGetUpdatePlayStoreLink.
        assertEquals(ShadowPISDLIB.PLAY_STORE_LINK, opened.get(6));
        assertEquals(8, new java.util.HashSet<String>(opened).size());
        assertTrue(opened.get(0).startsWith("https://") && opened.get(0).contains(".example/"));

        // With both an exit and a purchase pending, the first tick handles the purchase and leaves
        // the activity running. The exit is only taken on the next tick.
        ShadowPISDLIB.raise(ShadowPISDLIB.EXIT);
        ShadowPISDLIB.requestPurchase(0);
        tick(activity);
        assertEquals(1, activity.requestIds.size());
        assertFalse(activity.isFinishing());
        tick(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchasesAndRestoresReachTheEngine() {
        // Only SKUs 0 and 2 get products, so only those two prices are registered with the engine,
        // keyed by SKU.
        PurchasingService.addProduct(main.PRODUCT_SKUS[0], "Editor", "£1.99");
        PurchasingService.addProduct(main.PRODUCT_SKUS[2], "All leagues", "£4.99");
        main activity = launchMain();
        assertEquals(PurchasingService.LOCAL_USER_ID, activity.getCurrentUser());
        assertEquals("£1.99", ShadowPISDLIB.sale_products.get(main.PRODUCT_SKUS[0]));
        assertEquals(2, ShadowPISDLIB.sale_products.size());

        // unpaid: the purchase fails and nothing is owned
        ShadowPISDLIB.requestPurchase(0);
        tick(activity);
        // requestIds maps each store request to its SKU; product id 0 becomes PRODUCT_SKUS[0].
        // Even after the purchase fails, the pending id goes back to -1.
        assertEquals(main.PRODUCT_SKUS[0], activity.requestIds.values().iterator().next());
        assertEquals(-1, PISDLIB.PISDGetPurchasePendingId());
        assertTrue(ShadowPISDLIB.purchased_items.isEmpty());

        // With paid set, purchase 2 succeeds and reaches the engine as purchased item 2.
        ReflectionHelpers.setStaticField(PurchasingService.class, "paid", true);
        ShadowPISDLIB.requestPurchase(2);
        tick(activity);
        assertEquals(Arrays.asList(2), ShadowPISDLIB.purchased_items);

        // the owned items come back from the store after the device lost them
        activity.getSharedPreferences(activity.getCurrentUser(), Context.MODE_PRIVATE).edit().clear().commit();
        ShadowPISDLIB.raise(ShadowPISDLIB.PURCHASE_REFRESH);
        tick(activity);
        // Item 2 appears once, not twice, although the refresh reported it again. The refresh
        // request is cleared as well.
        assertEquals(Arrays.asList(2), ShadowPISDLIB.purchased_items);
        assertEquals(0, PISDLIB.PISDNeedsPurchaseRefresh());
    }

    /**
     * Assumes the dialog's content view has a ViewGroup of buttons as its first child. If no
     * button matches the label, the result is null and the caller's performClick throws.
     */
    private static Button rateButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals(label))
                return (Button) buttons.getChildAt(i);
        }
        return null;
    }

    @Test
    public void ratePromptAfterThreeLaunchesAndFourteenDaysUntilNoThanks() {
        for (int launch = 0; launch < 3; launch++)
            appRater.app_launched(context);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The prompt needs both three earlier launches and more than 14 days, so one second past
        // that is added.
        idle(Duration.ofDays(14).toMillis() + 1000);
        appRater.app_launched(context);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        rateButton("No, thanks").performClick();
        assertFalse(prompt.isShowing());
        // reset clears the latest dialog, so a null here proves that no new prompt was shown after
        // "No, thanks".
        ShadowDialog.reset();
        appRater.app_launched(context);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void keyboardShowsATextFieldWhoseTextReachesTheEngine() {
        main activity = launchMain();
        AndroidKeyboardHandler keyboard = ReflectionHelpers.getField(activity, "keyboard_handler");
        EditText field = ReflectionHelpers.getField(activity, "text_field");

        // The field is placed by its left margin, taken from the first argument, 10; its hint
        // comes from the last argument.
        keyboard.ShowKeyboard(10, 20, 200, 40, "Manager", "Your name");
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("Your name", field.getHint().toString());
        assertEquals(10, ((ViewGroup.MarginLayoutParams) field.getLayoutParams()).leftMargin);
        field.setText("Manager One");
        assertTrue(Engine.received().contains("keyboard text Manager One"));

        // Enter reaches the engine as its key code. Back hides the field and is sent as
        // keyboardBack, not as the plain back event.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Engine.received().contains("keyboard keyCode " + KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Engine.received().contains("keyboard keyboardBack"));
        assertEquals(View.GONE, field.getVisibility());
        assertFalse(keyboard.GetKeyboardVisible());
    }

    @Test
    public void viewDrawsScaledWhenStretchedAndAtOffsetsOtherwise() {
        main activity = launchMain();
        // The final argument turns stretching on. A 200x300 layout is under 320, so the engine is
        // asked to stretch.
        PISDVIEW view = new PISDVIEW(activity, activity, true);
        view.layout(0, 0, 200, 300); // under 320: the engine is asked to stretch
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        // The frame bitmap matches the view, so the scale is 1.0 on both axes, and the bitmap is
        // drawn with filtering.
        assertEquals(Arrays.asList("scale 1.0,1.0", "bitmap 200x300 at 0,0 filtered"), canvas.calls);

        ShadowPISDLIB.stretch_bitmap = 0;
        ShadowPISDLIB.x_offset = 16;
        ShadowPISDLIB.y_offset = 8;
        ShadowPISDLIB.ui_width = 160;
        ShadowPISDLIB.ui_height = 240;
        // onFinishInflate makes the view take the new 160x240 UI size and the 16,8 offsets. With
        // stretching off, the bitmap is drawn unscaled, unfiltered, at those offsets.
        view.onFinishInflate();
        canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(Arrays.asList("bitmap 160x240 at 16,8"), canvas.calls);

        canvas = new RecordingCanvas();
        // No blit is pending, so the shadow draws nothing and the view records no call at all, not
        // even scale.
        view.draw(canvas);
        assertTrue(canvas.calls.isEmpty()); // no new frame
    }
}
