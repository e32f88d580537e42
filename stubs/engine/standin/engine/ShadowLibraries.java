/* Stand-in for the native game engine (libgame), which is not in the project: a Robolectric shadow. */
package standin.engine;

import android.app.Activity;
import android.os.Bundle;

import dalvinex.view.WebViewAndroid;
import soldetec.dialog.DialogAndroid;
import tortetec.keyboard.AndroidKeyboardHandler;
import tortetec.touch.AndroidGestureListener;
import welnetra.achievements.GooglePlayGameServiceBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of the library classes' natives: each call is kept in Engine.received().
 */
public class ShadowLibraries {

    @Implements(AndroidKeyboardHandler.class)
    public static class ShadowAndroidKeyboardHandler {
        @Implementation protected void onCreate() { Engine.record("keyboard onCreate"); }
        @Implementation protected void onKeyEventBack() { Engine.record("keyboard back"); }
        @Implementation protected void onKeyEventKeyboardBack() { Engine.record("keyboard keyboardBack"); }
        @Implementation protected void onKeyEventKeyCodeNative(int keycode) { Engine.record("keyboard keyCode " + keycode); }
        @Implementation protected void onKeyEventUnicodeCharNative(int unicodechar) { Engine.record("keyboard char " + (char) unicodechar); }
        @Implementation protected void onSendTextNative(String text) { Engine.record("keyboard text " + text); }
    }

    @Implements(AndroidGestureListener.class)
    public static class ShadowAndroidGestureListener {
        @Implementation protected void OnTapBegin(float x, float y) { Engine.record("gesture tapBegin " + x + "," + y); }
        @Implementation protected void OnTap(float x, float y) { Engine.record("gesture tap " + x + "," + y); }
        @Implementation protected void OnDoubleTap(float x, float y) { Engine.record("gesture doubleTap " + x + "," + y); }
        @Implementation protected void OnDragBegin(float x, float y) { Engine.record("gesture dragBegin " + x + "," + y); }
        @Implementation protected void OnDrag(float x, float y) { Engine.record("gesture drag " + x + "," + y); }
        @Implementation protected void OnLongPress(float x, float y) { Engine.record("gesture longPress " + x + "," + y); }

        @Implementation
        protected void OnDragEnd(float x, float y, float velocityX, float velocityY) {
            Engine.record("gesture dragEnd " + x + "," + y);
        }
    }

    @Implements(DialogAndroid.class)
    public static class ShadowDialogAndroid {
        @Implementation protected void sendButtonEvent(int action) { Engine.record("dialog button " + action); }
    }

    @Implements(WebViewAndroid.class)
    public static class ShadowWebViewAndroid {
        @Implementation protected void onWebCreated() { Engine.record("web created"); }
        @Implementation protected void onWebViewClosed() { Engine.record("web closed"); }
        @Implementation protected void onUrlChange(String url) { Engine.record("web url " + url); }
    }

    @Implements(GooglePlayGameServiceBridge.class)
    public static class ShadowGooglePlayGameServiceBridge {
        @Implementation protected void onCreate(Activity activity, Bundle status) { Engine.record("games onCreate"); }

        @Implementation
        protected void onAuthActionFinished(boolean status, String playerid) {
            Engine.record("games auth " + status + " " + playerid);
        }

        @Implementation
        protected void onRequestScoreFinished(int current, int rank, int maxscore) {
            Engine.record("games score " + current + " " + rank + " " + maxscore);
        }
    }
}
