/*
 * A themed search bar, hosted as a widget, that opens the system search dialog and, when a handler
 * exists, voice web search. Clicks on the bar or its text field open global search for the active
 * GDE instance. startSearch first slides the view to its parent's top-left corner with a translate
 * whose duration grows with the view's top offset, and posts the dialog shortly before that slide
 * ends; stopSearch clears the text and slides back. onCreate must run after the children exist,
 * since it looks them up, applies theme drawables, wires listeners and hides the voice button when
 * nothing handles its intent.
 */
package com.valberen.gde.gui.elements;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.resources.ThemeHandler;

public class SearchWidgetView extends GDEWidgetHostView implements View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, GDEView {

	private final String TAG = "SearchWidget";

	/**
	 * Slides the view from its layout position to the parent's origin and holds it there, through
	 * fill-after, until the animation is cleared.
	 */
	private Animation mMorphAnimation;
	/**
	 * Reverse slide from the parent's origin back to the layout position; its listener clears it
	 * once it ends.
	 */
	private Animation mUnmorphAnimation;

	/**
	 * Arguments saved by startSearch for the deferred dialog; showSearchDialog reads
	 * mInitialQuery.
	 */
	private String mInitialQuery;
	private Bundle mAppSearchData;
	private boolean mSelectInitialQuery;
	private boolean mGlobalSearch;
	private SearchManager mSearchManager;
	/**
	 * Voice web search intent built once; configureVoiceSearchButton also uses it to decide
	 * whether the voice button is shown.
	 */
	private Intent mVoiceSearchIntent;

	private LinearLayout mSearchPlate;
	private TextView mSearchText;
	private ImageButton mVoiceButton;

	/**
	 * Pixels per millisecond: the slide duration is the top offset divided by this, so 1.0 gives
	 * one millisecond per pixel.
	 */
	private static final float ANIMATION_VELOCITY = 1.0f;

	public SearchWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// One interpolator instance is shared by both slides, easing them in and out.
		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		mMorphAnimation = new ToParentOriginAnimation();
		// With no fill before and fill after, the view stays translated at the origin once the
		// slide finishes, while the dialog is up.
		mMorphAnimation.setFillBefore(false);
		mMorphAnimation.setFillAfter(true);
		mMorphAnimation.setInterpolator(interpolator);
		mMorphAnimation.setAnimationListener(new Animation.AnimationListener() {
			// show the Quick Search Box right before the animation is done for smoother transition.
			private static final long TIME_BEFORE_ANIMATION_END = 80L; // ms

			private final Runnable mShowSearchDialogRunnable = new Runnable() {
				public void run() {
					showSearchDialog();
				}
			};

			public void onAnimationStart(Animation animation) {
				// Schedules the dialog TIME_BEFORE_ANIMATION_END ms before the slide ends, clamped
				// at zero: a 240 ms slide posts it at 160 ms, and a 50 ms slide posts it at once.
				getHandler().postDelayed(mShowSearchDialogRunnable, Math.max(mMorphAnimation.getDuration() - TIME_BEFORE_ANIMATION_END, 0));
			}

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		mUnmorphAnimation = new FromParentOriginAnimation();
		// Fill before applies the full origin offset from the first frame, so the view does not
		// show at its layout position before sliding back.
		mUnmorphAnimation.setFillBefore(true);
		mUnmorphAnimation.setFillAfter(false);
		mUnmorphAnimation.setInterpolator(interpolator);
		mUnmorphAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Detaches the finished reverse slide through the override below, which also
				// invalidates the view or its parent.
				clearAnimation();
			}
			public void onAnimationRepeat(Animation animation) {
			}
		});

		mVoiceSearchIntent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
		mVoiceSearchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

		// Cached here, though onClick and showSearchDialog fetch the service again before each
		// use.
		mSearchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
	}

    /**
     * The voice button starts voice search; the bar itself and the text field open the global
     * search dialog with an empty, selected query for the active GDE component.
     */
    public void onClick(View view) {
		if (view == mVoiceButton) {
			startVoiceSearch();
		} else {
			mSearchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
			final Bundle appSearchData = new Bundle();
			mSearchManager.startSearch("", true, GDE.getActiveInstance().getComponentName(), appSearchData, true);
		}
    }

	private void startVoiceSearch() {
		try {
			// Launched from the view's context; a missing handler is only logged, so the click
			// does nothing rather than crash.
			getContext().startActivity(mVoiceSearchIntent);
		} catch (ActivityNotFoundException ex) {
			Log.w(TAG, "Could not find voice search activity");
		}
	}

	public void setQuery(String query) {
		mSearchText.setText(query, TextView.BufferType.NORMAL);
	}

	/**
	 * At the top of its parent the dialog opens at once; otherwise the view first slides up and
	 * the morph listener opens the dialog near the end of the slide.
	 */
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
		mInitialQuery = initialQuery;
		mSelectInitialQuery = selectInitialQuery;
		mAppSearchData = appSearchData;
		mGlobalSearch = globalSearch;
		if (isAtTop()) {
			showSearchDialog();
		} else {
			if (getContext().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(null, 0);
			}
			// Skips restarting the slide when the morph is already attached, which would otherwise
			// restart it and post the dialog runnable a second time.
			if (getAnimation() != mMorphAnimation) {
				// Duration follows the distance: a view 240 px below the parent's top slides for
				// 240 ms.
				mMorphAnimation.setDuration(getAnimationDuration());
				startAnimation(mMorphAnimation);
			}
		}
	}

	private void showSearchDialog() {
			mSearchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
			final Bundle appSearchData = new Bundle();
			// Uses the stored initial query; the remaining arguments are fixed values matching
			// those in onClick.
			mSearchManager.startSearch(mInitialQuery, true, GDE.getActiveInstance().getComponentName(), appSearchData, true);
	}

	/**
	 * Only undoes the morph when it is the attached animation; with animated false, or when
	 * already at the top, the offset is dropped without a slide.
	 */
	public void stopSearch(boolean animated) {
		setQuery("");

		if (getAnimation() == mMorphAnimation) {
			if (animated && !isAtTop()) {
				mUnmorphAnimation.setDuration(getAnimationDuration());
				startAnimation(mUnmorphAnimation);
			} else {
				clearAnimation();
			}
		}
	}

	/**
	 * Top is relative to the parent, so zero means no slide is needed.
	 */
	private boolean isAtTop() {
		return getTop() == 0;
	}

	private int getAnimationDuration() {
		// Truncated to int: a top of 100 gives 100 ms, and a view at the top gives 0.
		return (int) (getTop() / ANIMATION_VELOCITY);
	}

	@Override
	public void clearAnimation() {
		// Nothing happens when no animation is attached, so repeated calls are harmless.
		final Animation animation = getAnimation();
		if (animation != null) {
			super.clearAnimation();

			// A finished fill-after animation that changes bounds has drawn outside the view's own
			// area, so the parent is invalidated to repaint that region; otherwise redrawing the
			// view itself is enough.
			if (animation.hasEnded() && animation.getFillAfter() && animation.willChangeBounds()) {
				((View)getParent()).invalidate();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * Translates by minus the view's left and top scaled by progress, so at 0 the view is in place
	 * and at 1 its corner sits on the parent's origin; left 10 and top 200 at progress 0.5 give
	 * (-5, -100).
	 */
	private class ToParentOriginAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float x = -getLeft() * interpolatedTime;
			float y = -getTop() * interpolatedTime;
			t.getMatrix().setTranslate(x, y);
		}
	}

	/**
	 * Mirror of the morph: at progress 0 the view is fully offset to the parent's origin and at 1
	 * it is back in place.
	 */
	private class FromParentOriginAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float x = -getLeft() * (1.f - interpolatedTime);
			float y = -getTop() * (1.f - interpolatedTime);
			t.getMatrix().setTranslate(x, y);
		}
	}

    /**
     * Forwards non-system keys other than the D-pad keys to the active GDE instance by action, so
     * typing in the text field reaches that instance; D-pad and system keys return false and keep
     * their default handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
		if ( !event.isSystem() && (keyCode != KeyEvent.KEYCODE_DPAD_UP) && (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) && (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) && (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) && (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) ) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					return GDE.getActiveInstance().onKeyDown(keyCode, event);

				case KeyEvent.ACTION_UP:
					return GDE.getActiveInstance().onKeyUp(keyCode, event);

				case KeyEvent.ACTION_MULTIPLE:
					return GDE.getActiveInstance().onKeyMultiple(keyCode, event.getRepeatCount(), event);
			}
		}
		return false;
    }

	public boolean onLongClick(View v) {
		// Long presses on the text field or voice button are re-fired as a long click on this
		// widget view.
		return performLongClick();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void configureVoiceSearchButton() {
		final PackageManager packageManager = getContext().getPackageManager();
		// MATCH_DEFAULT_ONLY limits the lookup to activities accepting the default category, the
		// same set startActivity can launch with this intent.
		final ResolveInfo ri = packageManager.resolveActivity(mVoiceSearchIntent,PackageManager.MATCH_DEFAULT_ONLY);
		final boolean visible = ri != null;
		mVoiceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onPause() {
	}

    /**
     * Must run after inflation, since the lookups below need the child views; any exception,
     * including from drawable loading, is logged and leaves the widget partly wired.
     */
    public void onCreate() {
    	try {
			mSearchPlate = (LinearLayout)findViewById(R.id.search_plate);
			mSearchText = (TextView)findViewById(R.id.search_src_text);
			mVoiceButton = (ImageButton)findViewById(R.id.btn_search_voice);

			// Needs mSearchPlate, mSearchText and mVoiceButton set just above.
			onLoadDrawables();

			mSearchText.setOnKeyListener(this);
			mSearchText.setOnClickListener(this);
			mVoiceButton.setOnClickListener(this);
			// Clicks on the widget body also reach onClick and open the search dialog.
			setOnClickListener(this);

			mSearchText.setOnLongClickListener(this);
			mVoiceButton.setOnLongClickListener(this);

			configureVoiceSearchButton();
		} catch(Exception ex) {
			Log.d("GDE", "Error creating widget: " + ex.getMessage());
		}
    }

    public void onDestroy() {
    }

    /**
     * Reads the drawables of ThemeHandler.SELECTED_THEME at call time and applies them to the
     * plate, text field and voice button.
     */
    public void onLoadDrawables() {
		StateListDrawable textSelector = new StateListDrawable();
		// StateListDrawable uses the first matching state, so pressed-and-enabled must come before
		// focused and the wildcard normal state must be added last.
		textSelector.addState(PRESSED_ENABLED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.TextBox.DrawablePressed, true));
		textSelector.addState(FOCUSED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.TextBox.DrawableFocused, true));
		textSelector.addState(StateSet.WILD_CARD, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.TextBox.DrawableNormal, true));

		mSearchPlate.setBackgroundDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.DrawableNormal, true));
		mSearchText.setBackgroundDrawable(textSelector);
		// The placeholder image is drawn at its intrinsic size to the left of the text.
		mSearchText.setCompoundDrawablesWithIntrinsicBounds(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.TextBox.Placeholder.DrawableNormal, true), null, null, null);

		StateListDrawable buttonSelector = new StateListDrawable();
		buttonSelector.addState(PRESSED_ENABLED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.Button.DrawablePressed, true));
		buttonSelector.addState(FOCUSED_STATE_SET, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.Button.DrawableFocused, true));
		buttonSelector.addState(StateSet.WILD_CARD, ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.Button.DrawableNormal, true));

		mVoiceButton.setBackgroundDrawable(buttonSelector);
		mVoiceButton.setImageDrawable(ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Widgets.WidgetSearch.Button.Icon.DrawableNormal, true));
    }

}
