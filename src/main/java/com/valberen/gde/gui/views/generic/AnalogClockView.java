package com.valberen.gde.gui.views.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valberen.gde.resources.ThemeHandler;

import java.util.Calendar;

/**
 * Analog clock drawn from the theme's dial, hour and minute drawables. The hands are drawn pointing
 * to twelve with their pivot at the drawable's centre, and are turned around the dial's centre.
 */
public class AnalogClockView extends View {

	/**
	 * The three drawables stay null when the theme does not provide them, and every use checks for
	 * that.
	 */
	private Drawable mDial;
	private Drawable mHourHand;
	private Drawable mMinuteHand;
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * Redraws on every minute tick and whenever the time or time zone is changed. A fresh calendar
	 * picks up a changed time zone.
	 */
	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()))
				mCalendar = Calendar.getInstance();
			invalidate();
		}
	};

	public AnalogClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	public void loadDrawables() {
		mDial = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetAnalogClock.Dial.DrawableNormal, true);
		mHourHand = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetAnalogClock.Hour.DrawableNormal, true);
		mMinuteHand = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetAnalogClock.Minute.DrawableNormal, true);
		// The measured size follows the dial's intrinsic size, so a new dial needs a fresh layout
		// as well as a redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * The receiver is held only while attached, so a removed clock is not kept alive.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		getContext().registerReceiver(mTimeReceiver, filter);
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering a receiver that was never registered throws, so this must stay paired with
		// the registration in onAttachedToWindow.
		getContext().unregisterReceiver(mTimeReceiver);
	}

	/**
	 * Wraps to the dial's size unless the layout fixes one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mDial != null ? mDial.getIntrinsicWidth() : 0;
		int height = mDial != null ? mDial.getIntrinsicHeight() : 0;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * A dial larger than the view is scaled down to fit; it is never scaled up.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// The time is read on every draw, so any redraw shows the current time and not only those
		// caused by a tick.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		float minute = mCalendar.get(Calendar.MINUTE);
		// Calendar.HOUR runs 0 to 11, and the minute fraction moves the hour hand between marks:
		// 3:30 gives 3.5.
		float hour = mCalendar.get(Calendar.HOUR) + minute / 60f;

		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;

		canvas.save();
		// Drawables without a size report -1 or 0, which would give a negative or infinite scale.
		if (mDial != null && mDial.getIntrinsicWidth() > 0 && mDial.getIntrinsicHeight() > 0) {
			float scale = Math.min(1f, Math.min((float) getWidth() / mDial.getIntrinsicWidth(),
					(float) getHeight() / mDial.getIntrinsicHeight()));
			// The hands are drawn under the same scale around the same centre, so they shrink with
			// the dial.
			canvas.scale(scale, scale, centerX, centerY);
		}
		drawCentered(canvas, mDial, centerX, centerY, 0);
		// 30 degrees per hour: 3.5 hours turns the hand 105 degrees.
		drawCentered(canvas, mHourHand, centerX, centerY, hour * 30f);
		// 6 degrees per minute: 15 minutes turns the hand 90 degrees.
		drawCentered(canvas, mMinuteHand, centerX, centerY, minute * 6f);
		canvas.restore();
	}

	/**
	 * A drawable the theme does not provide is skipped.
	 */
	private static void drawCentered(Canvas canvas, Drawable drawable, int x, int y, float degrees) {
		if (drawable == null)
			return;
		// Halves round down, so an odd size loses a pixel: a width of 31 is drawn 30 wide.
		int halfWidth = drawable.getIntrinsicWidth() / 2;
		int halfHeight = drawable.getIntrinsicHeight() / 2;
		canvas.save();
		canvas.rotate(degrees, x, y);
		drawable.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
		drawable.draw(canvas);
		canvas.restore();
	}
}
