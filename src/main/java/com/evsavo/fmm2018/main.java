/*
 * Runs the native game engine inside an Android activity. onCreate stacks a PISDVIEW and a hidden
 * single-line EditText in one FrameLayout, forwards touches to PISDLIB, starts a java.util.Timer
 * that runs eventTimer every EVENT_TIMER_PERIOD ms, and registers a purchase observer. Request
 * methods that touch views or start activities post that work with runOnUiThread. A purchase goes
 * out through PurchasingService, with its request id kept in requestIds. Its result comes back
 * through the observer callbacks, which rebuild the engine's purchase list from the current user's
 * preferences. The keyboard methods move the EditText over the engine's input box, and
 * AndroidKeyboardHandler passes typed text back.
 */
package com.evsavo.fmm2018;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import ixtanix.activity.ActivityBaseAndroid;
import ixtanix.java_util.ApplicationContext;
import tortetec.keyboard.AndroidKeyboardHandler;
import tortetec.keyboard.KeyboardVisibleHandler;

/**
 * The game screen: shows the frames the engine draws, hands it touches and keys, and answers the
 * requests that eventTimer polls from it.
 */
public class main extends ActivityBaseAndroid implements KeyboardVisibleHandler
{
	/**
	 * Tag for both log messages this activity writes.
	 */
	static private final String APP_TAG = "EvsaVo";

	// Milliseconds between two eventTimer ticks
	private final static int EVENT_TIMER_PERIOD = 100;

	/**
	 * Fixed pages that the open_* request methods show through an ACTION_VIEW intent;
	 * open_ProductPlayStoreLink instead asks the engine for its URL on each call.
	 */
	private final static String WEB_MANUAL_URL = "https://static-content.publisher.example/fmm2018/manual/";
	private final static String PRIVACY_POLICY_URL = "https://static-content.publisher.example/fmm2018/privacy/";
	private final static String PRIVACY_POLICY_PRO_URL = "https://static-content.publisher.example/fmm2018/privacy_pro/";
	private final static String EULA_URL = "https://static-content.publisher.example/fmm2018/eula/";
	private final static String SI_INSIDER_URL = "https://static-content.publisher.example/insider/";
	private final static String FMDB_URL = "https://images.example/fmm2018/fmdb/";
	private final static String FMM_SUPPORT_URL = "https://support.example/fmm2018/";

	// The engine's product ids are the indexes of their SKUs.
	final static String[] PRODUCT_SKUS = {
		"com.evsavo.fmm2018.unlock_editor",
		"com.evsavo.fmm2018.unlock_scouting",
		"com.evsavo.fmm2018.unlock_all_leagues"
	};

	/**
	 * Read only by open_link in the code shown; when true, each opened URL is logged first.
	 */
	public boolean display_debug = false;

	/**
	 * Pairs each RequestId that PurchasingService.purchase returns with the SKU it asked for. It
	 * is a ConcurrentHashMap because displayPurchaseUI writes it from the timer thread while other
	 * threads can read the public map without extra locking.
	 */
	public final Map<RequestId, String> requestIds = new ConcurrentHashMap<RequestId, String>();

	/**
	 * Written by setCurrentUser and read by send_owned_items_to_engine as the name of the
	 * preferences file that holds owned products; volatile, so a write on one thread is seen by a
	 * read on another.
	 */
	private volatile String current_user = null;
	private PISDVIEW pisd_view;
	private EditText text_field;
	private AndroidKeyboardHandler keyboard_handler;
	private Timer event_timer;
	private FmhPurchaseObserver purchase_observer;

	public main()
	{
		// Hands the base class the class loader that loaded this activity.
		super(main.class.getClassLoader());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Publishes the application context and this activity through the ApplicationContext
		// singleton before the engine registration and view creation below.
		ApplicationContext.getInstance().setApplicationContext(getApplicationContext());
		ApplicationContext.getInstance().setMainActivity(this);
		ixtanix.logging.Log.set_package_name(getPackageName());

		PISDLIB.PISDRegisterMainActivity(this);
		PISDLIB.PISDRegisterCurrentActivity(this);

		// Focusable both normally and in touch mode so that it can take focus back from
		// text_field, which hide_keyboard does.
		pisd_view = new PISDVIEW(this, this, true);
		pisd_view.setFocusable(true);
		pisd_view.setFocusableInTouchMode(true);
		// Only down, move and up reach the engine, with coordinates truncated to whole pixels, so
		// 12.7 becomes 12. getX reads the first pointer only, and ACTION_CANCEL and extra-pointer
		// actions are dropped. Returning true for every action still consumes the gesture, and
		// Android needs that on ACTION_DOWN to deliver the later move and up events.
		pisd_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN: PISDLIB.PISDTouchDown(x, y); break;
					case MotionEvent.ACTION_MOVE: PISDLIB.PISDTouchMove(x, y); break;
					case MotionEvent.ACTION_UP: PISDLIB.PISDTouchUp(x, y); break;
					default: break;
				}
				return true;
			}
		});

		// The text field sits over the view and only shows while the engine asks for the keyboard.
		text_field = new EditText(this);
		text_field.setSingleLine(true);
		text_field.setVisibility(View.GONE);
		// Each edit sends the whole current text, not just the change. Edits made while the
		// handler reports the keyboard hidden are not sent.
		text_field.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				if (keyboard_handler.GetKeyboardVisible())
					keyboard_handler.sendText(s.toString());
			}
		});
		// Back and Enter go to the keyboard handler for both their down and up events; returning
		// false for any other key leaves it to the EditText's normal editing.
		text_field.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER)
					return keyboard_handler.handleKeyEvent(event);
				return false;
			}
		});

		// text_field is added after pisd_view, so it draws on top; show_keyboard's margins set
		// where it sits.
		FrameLayout layout = new FrameLayout(this);
		layout.addView(pisd_view);
		layout.addView(text_field);
		setContentView(layout);
		// Keys start out at the engine's view, because the field is hidden.
		pisd_view.requestFocus();

		// The listeners above read keyboard_handler only when they fire, so it must be set before
		// the field can be edited or receive keys.
		keyboard_handler = new AndroidKeyboardHandler(this);
		pisd_view.setKeyboardHandler(keyboard_handler);

		event_timer = new Timer();
		// The first tick comes one period after start, then one every period on the Timer's own
		// background thread; onDestroy cancels it.
		event_timer.scheduleAtFixedRate(new eventTimer(event_timer, this), EVENT_TIMER_PERIOD, EVENT_TIMER_PERIOD);

		purchase_observer = new FmhPurchaseObserver(this);
		// Registered with the application context; onResume later marks the SDK available and asks
		// for product data.
		PurchasingService.registerListener(getApplicationContext(), purchase_observer);

		appRater.app_launched(this);
	}

	@Override
	public void onPause()
	{
		// Pausing stops the engine first and then rendering, before the base class pauses;
		// onResume does the reverse after the base class resumes.
		PISDLIB.PISDPause();
		pisd_view.set_stop_renders();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		PISDLIB.PISDResume();
		pisd_view.restart_renders();

		// Every resume, including the first after onCreate, repeats this step and requests product
		// data for all the SKUs again.
		purchase_observer.onSdkAvailable(true);
		PurchasingService.getProductData(new HashSet<String>(Arrays.asList(PRODUCT_SKUS)));
	}

	@Override
	public void onDestroy()
	{
		// Cancelled before the base class is destroyed so that no further ticks are scheduled
		// against this activity; a tick already running may still finish.
		event_timer.cancel();
		super.onDestroy();
	}

	//**********************************************************************************************
	// Requests polled by eventTimer; they arrive on the timer's thread.

	public void displayPurchaseUI()
	{
		int product_id = PISDLIB.PISDGetPurchasePendingId();
		// The engine names the product by its index into PRODUCT_SKUS. With three SKUs, any id
		// outside 0..2, such as -1, is logged and no purchase starts.
		if (product_id < 0 || product_id >= PRODUCT_SKUS.length)
		{
			Log.i(APP_TAG, "main::displayPurchaseUI() - unknown product " + product_id);
			return;
		}

		String sku = PRODUCT_SKUS[product_id];
		// The request id is stored with its SKU so that the purchase response can be matched back
		// to a product.
		requestIds.put(PurchasingService.purchase(sku), sku);
	}

	private void open_link(final String url)
	{
		if (display_debug)
			Log.i(APP_TAG, "main::open_link() - " + url);

		// startActivity is posted to the UI thread because the open_* callers run on the timer
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	public void open_web_manual() { open_link(WEB_MANUAL_URL); }

	public void open_privacy_policy() { open_link(PRIVACY_POLICY_URL); }

	public void open_privacy_policy_pro() { open_link(PRIVACY_POLICY_PRO_URL); }

	public void open_eula() { open_link(EULA_URL); }

	public void open_SIInsider() { open_link(SI_INSIDER_URL); }

	public void open_FMDBLink() { open_link(FMDB_URL); }

	public void open_FMMSupportLink() { open_link(FMM_SUPPORT_URL); }

	public void open_ProductPlayStoreLink() { open_link(PISDLIB.PISDGetUpdatePlayStoreLink()); }

	public void doTransactionRefresh()
	{
		// true asks the service for the full purchase list rather than only the changes since the
		// last request.
		PurchasingService.getPurchaseUpdates(true);
	}

	public void invalidate_pisd_view()
	{
		// postInvalidate is the View redraw request that may be called off the UI thread, such as
		// from the timer.
		pisd_view.postInvalidate();
	}

	//**********************************************************************************************
	// Called by FmhPurchaseObserver

	public int getNDKProductId(String sku)
	{
		// The inverse of PRODUCT_SKUS[id]: the scouting SKU gives 1, and an unknown SKU gives -1.
		return Arrays.asList(PRODUCT_SKUS).indexOf(sku);
	}

	public String getCurrentUser()
	{
		return current_user;
	}

	public void setCurrentUser(String user)
	{
		current_user = user;
	}

	/**
	 * A finished purchase and a refreshed purchase list both lead to the same full resync.
	 */
	public void storePurchaseSuccessCallback()
	{
		send_owned_items_to_engine();
	}

	public void storePurchaseUpdateSuccessCallback()
	{
		send_owned_items_to_engine();
	}

	// The observer stores each owned product id as true in the current user's preferences.
	private void send_owned_items_to_engine()
	{
		// The preferences file is named by current_user, and its keys are product ids as strings,
		// "0" to "2". A missing key counts as not owned.
		SharedPreferences prefs = getSharedPreferences(current_user, Context.MODE_PRIVATE);

		// Clearing first leaves the engine with exactly the ids marked true, so a product no
		// longer marked drops out.
		PISDLIB.PISDClearPurchaseList();
		for (int product_id = 0; product_id < PRODUCT_SKUS.length; product_id++)
		{
			if (prefs.getBoolean(Integer.toString(product_id), false))
				PISDLIB.PISDAddPurchasedItem(product_id);
		}
	}

	//**********************************************************************************************
	// KeyboardVisibleHandler

	public void show_keyboard(final float fX, final float fY, final float fWidth, final float fHeight,
							  final String default_text, final String prompt_text)
	{
		// The engine's float box is truncated to pixels: (10.6, 40.2, 200.9, 30) gives margins 10
		// and 40 and a size of 200x30. The field must be visible and focused before showSoftInput,
		// or the input method has no view to attach to.
		runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) fWidth, (int) fHeight);
				params.leftMargin = (int) fX;
				params.topMargin = (int) fY;
				text_field.setLayoutParams(params);
				text_field.setText(default_text);
				text_field.setHint(prompt_text);
				text_field.setVisibility(View.VISIBLE);
				text_field.requestFocus();
				input_method_manager().showSoftInput(text_field, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public void hide_keyboard()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				// The input method is hidden through the field's window token while the field is
				// still shown; focus then returns to pisd_view so keys reach the engine again.
				input_method_manager().hideSoftInputFromWindow(text_field.getWindowToken(), 0);
				text_field.setVisibility(View.GONE);
				pisd_view.requestFocus();
			}
		});
	}

	public void stop_keyboard()
	{
		// Stopping the keyboard is the same as hiding it.
		hide_keyboard();
	}

	private InputMethodManager input_method_manager()
	{
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
