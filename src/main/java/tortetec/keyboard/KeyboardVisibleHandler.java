/*
 * Callbacks the keyboard handler uses to show, hide or stop the keyboard.
 */
package tortetec.keyboard;

public interface KeyboardVisibleHandler {
	void show_keyboard(float fX, float fY, float fWidth, float fHeight,
					   String default_text, String prompt_text);

	void hide_keyboard();

	void stop_keyboard();
}
