package com.valberen.gde.gui.views.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberen.gde.resources.ThemeHandler;

/**
 * Shortcut text view showing its thumbnail above the title, with the title drawn on the theme's
 * desktop shortcut bubble. The pressed and focused highlights come from the theme's desktop
 * shortcut element.
 */
public class BubbleTextView extends TextView {

	private Drawable mBubble;
	private final Rect mBubblePadding = new Rect();
	/**
	 * The app dock turns the bubble off, since its shortcuts sit on the dock's own background.
	 */
	private boolean mDrawBubble = true;

	public BubbleTextView(Context context) {
		super(context);
		loadDrawables();
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDrawables();
	}

	/**
	 * Reloads the theme drawables after a theme change; subclasses reload their icons after calling
	 * this.
	 */
	public void onLoadDrawables() {
		loadDrawables();
	}

	/**
	 * Kept apart from onLoadDrawables so the constructors do not run the subclass overrides before
	 * their fields exist.
	 */
	private void loadDrawables() {
		mBubble = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.DesktopShortcut.Bubble.DrawableNormal, true);
		// Without padding the bounds are not widened, and no stale values are kept from an earlier
		// theme.
		if (mBubble == null || !mBubble.getPadding(mBubblePadding)) {
			mBubblePadding.setEmpty();
		}

		// States the theme leaves out are null and skipped by addState; an idle shortcut has no
		// background.
		StateListDrawable highlight = new StateListDrawable();
		highlight.addState(View.PRESSED_ENABLED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.DesktopShortcut.DrawablePressed, true));
		highlight.addState(View.FOCUSED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Global.DesktopShortcut.DrawableFocused, true));

		// A nine-patch background would replace the layout's padding, so the padding is kept.
		int left = getPaddingLeft(), top = getPaddingTop(), right = getPaddingRight(), bottom = getPaddingBottom();
		setBackgroundDrawable(highlight);
		setPadding(left, top, right, bottom);
		invalidate();
	}

	/**
	 * Shows the icon above the title.
	 */
	public void setThumbnail(Drawable thumbnail) {
		// The thumbnail is drawn at its own size above the text.
		setCompoundDrawablesWithIntrinsicBounds(null, thumbnail, null, null);
	}

	public void setDrawBubble(boolean drawBubble) {
		mDrawBubble = drawBubble;
		invalidate();
	}

	/**
	 * Readies a reused drag view after it was refilled: a press left over from the last drag is
	 * cleared, the cached drawing is dropped, and the view is measured and laid out again at its
	 * fixed size so an image taken from it right away shows the new icon and title.
	 */
	public void init() {
		setPressed(false);
		destroyDrawingCache();

		ViewGroup.LayoutParams params = getLayoutParams();
		// Needs layout params with fixed pixel sizes. WRAP_CONTENT and MATCH_PARENT are negative
		// and make no usable exact spec, and missing params throw.
		measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
		// The view keeps its current position; only its size follows the new measure.
		layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getTop() + getMeasuredHeight());
		invalidate();
	}

	/**
	 * Draws the bubble around the title lines, widened by the bubble drawable's own padding, before
	 * the text and icon are drawn over it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final Layout layout = getLayout();
		// No bubble is drawn for empty text or before the text has been laid out.
		if (mDrawBubble && mBubble != null && layout != null && getText().length() > 0) {
			final int lines = layout.getLineCount();
			float left = layout.getLineLeft(0);
			float right = layout.getLineRight(0);
			// The bubble spans the widest extent of all lines: the leftmost left edge and the
			// rightmost right edge.
			for (int i = 1; i < lines; i++) {
				left = Math.min(left, layout.getLineLeft(i));
				right = Math.max(right, layout.getLineRight(i));
			}

			final int x = getCompoundPaddingLeft();
			// Layout coordinates start at the text area, so the offsets move the bubble below the
			// thumbnail and past the left padding.
			final int y = getExtendedPaddingTop();
			// With a line from 10 to 60 and 4 pixels of bubble padding on each side, the bubble
			// runs from x+6 to x+64.
			mBubble.setBounds(x + (int) left - mBubblePadding.left, y + layout.getLineTop(0) - mBubblePadding.top,
					x + (int) right + mBubblePadding.right, y + layout.getLineBottom(lines - 1) + mBubblePadding.bottom);
			mBubble.draw(canvas);
		}

		// Drawn after the bubble so the title and thumbnail sit on top of it.
		super.onDraw(canvas);
	}
}
