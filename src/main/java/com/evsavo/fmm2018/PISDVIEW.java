/*
 * Shows frames rendered by the native PISDLIB library. It keeps an off-screen bitmap sized to the
 * library's UI dimensions, asks the library to draw into it on each onDraw, and paints it either
 * scaled to the view or at the library's offsets. The bitmap is rebuilt in onFinishInflate and
 * onSizeChanged, created in onAttachedToWindow only when missing, and released in
 * onDetachedFromWindow; the constructor flag fixes its pixel format for all of these.
 * onSizeChanged sets the view size, offsets, scale ratios and the Paint, so the scaled drawing
 * path depends on it having run.
 */
package com.evsavo.fmm2018;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import tortetec.keyboard.AndroidKeyboardHandler;

public class PISDVIEW extends View
{
	/**
	 * Frame buffer the library draws into; sized java_ui_width by java_ui_height, null before
	 * creation and after detach.
	 */
	private Bitmap ui_bitmap = null;
	/**
	 * Top-left position for the unscaled bitmap, read from PISDLIB after inflation and on every
	 * size change.
	 */
	private int java_x_offset = 0;
	private int java_y_offset = 0;
	/**
	 * UI size reported by the library; it is both the bitmap size and the denominator of the scale
	 * ratios.
	 */
	private int java_ui_height = 0;
	private int java_ui_width = 0;
	private int border_visible = 0;
	/**
	 * View size from the last onSizeChanged; zero until then, and a zero in either value sends
	 * onDraw down the unscaled path.
	 */
	private int device_width = 0;
	private int device_height = 0;
	/**
	 * View size divided by UI size, e.g. a 1080-wide view over a 540-wide UI gives 2.0, so the
	 * bitmap is drawn twice as wide.
	 */
	private float  x_ratio = 1.0f;
	private float  y_ratio = 1.0f;
	
	private Paint paint = null;
	boolean display_debug = false;
	/**
	 * While true, onDraw only logs and draws nothing.
	 */
	boolean stop_renders = false;
	
	private static final String APP_TAG = "EvsaVo";
	
	main main_activity = null;
	
	/**
	 * True selects ARGB_8888 bitmaps with PISDDrawFrame, false selects RGB_565 with
	 * PISDDrawLowResFrame; creation and drawing must agree on this.
	 */
	private boolean thirty_two_bit_images = false;
	private AndroidKeyboardHandler keyboardHandler;
	
	private boolean device_is_hudl = false;
	
	public PISDVIEW(Context context, main new_main_activity, boolean new_thirty_two_bit_images)
	{
		super(context);
		setKeepScreenOn(true);
		// A plain View skips onDraw unless this is cleared, and all rendering happens in onDraw.
		setWillNotDraw(false);
		
		main_activity = new_main_activity;
		
		thirty_two_bit_images = new_thirty_two_bit_images;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// After a detach the bitmap is null, so reattaching rebuilds it from the last known UI
		// size; with no size yet nothing is created.
		if (null == ui_bitmap)
		{
			if (	(java_ui_width > 0) &&
					(java_ui_height > 0)	)
			{
				if (thirty_two_bit_images == true)
				{
					ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.ARGB_8888);
				}
				else
				{
					ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.RGB_565);
				}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (	(null != ui_bitmap) &&
				(false == ui_bitmap.isRecycled()) )
		{
			ui_bitmap.recycle();
		}
		// Nulling afterwards makes onDraw skip drawing and lets onAttachedToWindow allocate again.
		ui_bitmap = null;
		System.gc();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (false != stop_renders)
		{
			Log.e(APP_TAG, "PISDVIEW::onDraw() - Doing nothing rendering stopped presently");
		}
		else
		{
			if (null != ui_bitmap)
			{
				// Non-zero when a new frame was drawn into the bitmap
				int get_frame_status = 0;
				
				if (thirty_two_bit_images == true)
				{
					// The library fills the bitmap and returns non-zero only when a new frame was
					// produced; zero leaves the canvas untouched this pass.
					get_frame_status = PISDLIB.PISDDrawFrame(ui_bitmap);
				}
				else
				{
					get_frame_status = PISDLIB.PISDDrawLowResFrame(ui_bitmap, java_ui_width, java_ui_height);
				}

				if (0 != get_frame_status)
				{
					// A non-zero result selects the path that stretches the UI to fill the view.
					if (0 != PISDLIB.PISDStretchBitmap())
					{
						// Both sizes stay zero until onSizeChanged has run, so before that the
						// bitmap is drawn at its offsets instead.
						if (	(0 != device_height) &&
								(0 != device_width) )
						{
							// Filtering is switched on only here; onSizeChanged resets both flags
							// to false.
							paint.setAntiAlias(true);
							paint.setFilterBitmap(true);
							
							// Scaling the canvas and drawing at 0,0 makes the bitmap cover the
							// whole view, so the offsets are ignored in this path.
							canvas.scale(x_ratio, y_ratio);
							canvas.drawBitmap(ui_bitmap, 0, 0, paint);
							
							if (false != display_debug)
							{
								Log.d(APP_TAG, "PISDVIEW::onDraw() - bitmap drawn and scaled");
							}
						}
						else
						{
							canvas.drawBitmap(ui_bitmap, java_x_offset, java_y_offset, null);
							if (false != display_debug)
							{
								Log.d(APP_TAG, "PISDVIEW::onDraw() - bitmap drawn and not scaled as device has 0 height");
							}
						}
					}
					else
					{
						canvas.drawBitmap(ui_bitmap, java_x_offset, java_y_offset, null);
						if (false != display_debug)
						{
							Log.d(APP_TAG, "PISDVIEW::onDraw() - bitmap restored");
						}
					}
				}
			}
			else
			{
				Log.d(APP_TAG, "PISDVIEW::onDraw() - Doing nothing");
			}
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Zero width or height means the library is not ready; then no bitmap is made and the
		// offsets are left unchanged.
		java_ui_width = PISDLIB.PISDGetUIWidth();
		java_ui_height = PISDLIB.PISDGetUIHeight();
		if (	(java_ui_width != 0) &&
				(java_ui_height != 0) )
		{
			java_x_offset = PISDLIB.PISDGetXOffset();
			java_y_offset = PISDLIB.PISDGetYOffset();
			border_visible = PISDLIB.PISDIsBorderVisible();
			if (false != display_debug)
			{
				Log.i(APP_TAG, "PISDVIEW::onFinishInflate() - UI Width: " + java_ui_width + ", UI Height: " + java_ui_height);
				Log.i(APP_TAG, "PISDVIEW::onFinishInflate() - UI Offset X: " + java_x_offset + ", UI Offset Y: " + java_y_offset);
			}
			
			// The old bitmap is recycled before a new one is allocated so two frame buffers are
			// not held at once.
			if (null != ui_bitmap)
			{
				if (false == ui_bitmap.isRecycled())
				{
					ui_bitmap.recycle();
					ui_bitmap = null;
				}
			}
			
			if (thirty_two_bit_images == true)
			{
				ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.ARGB_8888);
			}
			else
			{
				ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.RGB_565);
			}
		}
		else
		{
			Log.i(APP_TAG, "PISDVIEW::onFinishInflate() - NDK Library not initialised\n");
		}
		
		// Called whether or not the bitmap was created.
		PISDLIB.PISDForceBlit();
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// If back is pressed then handle it, otherwise let android handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Only the release acts, but both press and release return true so the system never
			// sees the back key.
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				// If the keyboard is visible, let it handle the keypress, otherwise
				// send the keypress to FM
				if (keyboardHandler.GetKeyboardVisible())
				{
					keyboardHandler.handleKeyEvent(event);
				}
				else
				{
					PISDLIB.PISDAndroidBackButtonPressed();
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's offered size is taken regardless of measure mode, so the view fills the
		// space it is given.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if( display_debug )
			Log.i(APP_TAG, "PISDVIEW::onMeasure() -  Width: " + widthSize + ",  Height: " + heightSize );

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthSize,heightSize);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (false != display_debug)
			Log.d(APP_TAG, "PISDVIEW::onSizeChanged() - Device Width: " + w + ", Device Height: " + h );
		
		// Device minimal requirements
		int minimum_width = 320;
		int minimum_height = 320;
		
		// Device checks
		if ( !(h >= minimum_height && w >= minimum_width) )
		{
			PISDLIB.PISDSSettretchBitmap();
			if (false != display_debug)
				Log.d(APP_TAG, "PISDVIEW::onSizeChanged() - setting stretch bitmap to enable small screen device");
		}
		
		device_height = h;
		device_width = w;
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The library recomputes its layout for the new size first, so the getters below read the
		// updated offsets and UI size.
		PISDLIB.PISDResetOffsets(w, h);
		
		java_x_offset = PISDLIB.PISDGetXOffset();
		java_y_offset = PISDLIB.PISDGetYOffset();
		java_ui_width = PISDLIB.PISDGetUIWidth();
		java_ui_height = PISDLIB.PISDGetUIHeight();
		border_visible = PISDLIB.PISDIsBorderVisible();
		if (false != display_debug)
		{
			Log.i(APP_TAG, "PISDVIEW::onSizeChanged() - UI Width: " + java_ui_width + ", UI Height: " + java_ui_height);
			Log.i(APP_TAG, "PISDVIEW::onSizeChanged() - UI Offset X: " + java_x_offset + ", UI Offset Y: " + java_y_offset);
		}
			
		if (null != ui_bitmap)
		{
			if (false == ui_bitmap.isRecycled())
			{
				ui_bitmap.recycle();
				ui_bitmap = null;
			}
		}
		
		// A new bitmap is always allocated here, since the UI size may have changed.
		if (thirty_two_bit_images == true)
		{
			ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.ARGB_8888);
		}
		else
		{
			ui_bitmap = Bitmap.createBitmap(java_ui_width, java_ui_height, Bitmap.Config.RGB_565);
		}
		
		// Float division keeps fractions, e.g. 800/480 gives about 1.67.
		x_ratio = ((float)device_width / java_ui_width);
		y_ratio = ((float)device_height / java_ui_height);
		
		if (null == paint)
		{
			paint = new Paint();
		}

		// Reset to unfiltered drawing; onDraw turns filtering back on just before scaled drawing.
		paint.setDither(false);
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
		
		PISDLIB.PISDForceBlit();
	}
	
	public void restart_renders()
	{
		stop_renders = false;
	}
	
	/**
	 * onKeyPreIme calls this handler on every back-key release, so it must be set before the view
	 * receives key events.
	 */
	public void setKeyboardHandler(AndroidKeyboardHandler keyboardHandler)
	{
		Log.e(APP_TAG, "PISDVIEW::setKeyboardHandler() - called");
		this.keyboardHandler = keyboardHandler;
	}
	
	public void set_as_hudl()
	{
		device_is_hudl = true;
	}
	
	public void set_stop_renders()
	{
		stop_renders = true;
	}
}
