/*
 * Passes Android key input to native code and tracks whether the on-screen keyboard is shown.
 * handleKeyEvent sorts each event into Back handling, a Unicode character or a raw key code, and
 * sends it to the native callbacks. Show and hide requests go to the injected
 * KeyboardVisibleHandler. The one isKeyboardShown flag both filters those requests and decides
 * what Back does.
 */
package tortetec.keyboard;

import android.view.KeyEvent;

public class AndroidKeyboardHandler {

	private long nativeHandle;

	private boolean isKeyboardShown = false;
	private KeyboardVisibleHandler keyboardVisibleHandler;

	public AndroidKeyboardHandler(KeyboardVisibleHandler keyboardVisibleHandler) {
		super();
		this.keyboardVisibleHandler = keyboardVisibleHandler;

		// Native onCreate runs only after keyboardVisibleHandler has been assigned.
		onCreate();
	}

	public boolean GetKeyboardVisible() {
		return isKeyboardShown;
	}

	public void HideKeyboard() {
		// The flag makes repeat calls do nothing: two ShowKeyboard calls reach show_keyboard once,
		// until HideKeyboard or a Back press clears the flag.
		if (isKeyboardShown) {
			keyboardVisibleHandler.hide_keyboard();
			isKeyboardShown = false;
		}
	}

	public void ShowKeyboard(float fX, float fY, float fWidth, float fHeight,
			String default_text, String prompt_text) {
		if (!isKeyboardShown) {
			keyboardVisibleHandler.show_keyboard(fX, fY, fWidth, fHeight,
					default_text, prompt_text);
			isKeyboardShown = true;
		}
	}

	public boolean handleCharEvent(char ch) {
		// The char is widened to int for the native call, and the method returns true whatever the
		// native side does.
		onKeyEventUnicodeCharNative(ch);
		return true;
	}

	/**
	 * simulate delete key event
	 */
	public boolean handleDeleteEvent() {
		// Sends one DEL key press, down then up. Returns true if either event was consumed.
		boolean bRet = false;

		KeyEvent deleteKeyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL);
		bRet |= handleKeyEvent(deleteKeyDownEvent);

		KeyEvent deleteKeyUpEvent = new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_DEL);
		bRet |= handleKeyEvent(deleteKeyUpEvent);

		return bRet;
	}

	public boolean handleKeyEvent(KeyEvent keyevent) {
		boolean bRet = false;

		int keyCode = 0;
		int unicodeChar = 0;
		int keyAction = 0;

		unicodeChar = keyevent.getUnicodeChar();
		keyCode = keyevent.getKeyCode();
		keyAction = keyevent.getAction();

		// Volume keys leave bRet false, so the caller sees them as not consumed.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// volume keys are not consumed here
		} else if (keyAction == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			bRet = true;
			// Back first closes an open keyboard through stop_keyboard and onKeyEventKeyboardBack.
			// Only when no keyboard is shown does it go to onKeyEventBack. A Back key-up falls to
			// the else branch, where it is consumed but sends nothing.
			if (!isKeyboardShown) {
				onKeyEventBack();
			} else {
				keyboardVisibleHandler.stop_keyboard();
				isKeyboardShown = false;
				onKeyEventKeyboardBack();
			}
		} else {
			bRet = true;
			if (keyAction == KeyEvent.ACTION_DOWN) {
				// Enter carries a nonzero Unicode char, but it is sent as a key code so native
				// code sees the key itself. A key-down with char 0 and KEYCODE_UNKNOWN sends
				// nothing.
				if (unicodeChar != 0 && keyCode != KeyEvent.KEYCODE_ENTER) {
					onKeyEventUnicodeCharNative(unicodeChar);
				} else if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
					onKeyEventKeyCodeNative(keyCode);
				}
			} else if (keyAction == KeyEvent.ACTION_MULTIPLE) {
				String sequence = keyevent.getCharacters();
				if (sequence != null) {
					// Each UTF-16 unit is sent on its own, so a surrogate pair reaches native code
					// as two calls.
					char ch[] = sequence.toCharArray();
					int len = ch.length;
					for (int i = 0; i < len; i++) {
						onKeyEventUnicodeCharNative(ch[i]);
					}
				}
			}
		}
		return bRet;
	}

	private native void onCreate();

	private native void onKeyEventBack();

	private native void onKeyEventKeyboardBack();

	private native void onKeyEventKeyCodeNative(int keycode);

	private native void onKeyEventUnicodeCharNative(int unicodechar);

	private native void onSendTextNative(String str);

	public void sendText(String text) {
		onSendTextNative(text);
	}
}
