/*
 * A sliding panel holding the menu handle and menu container, opened and closed with a slide, a
 * zoom or no animation, as chosen in the appearance settings. onCreate finds the handle and
 * container in the activity and creates them. onLoadDrawables marks the panel loaded and passes
 * the call on, and Open does nothing until that has happened. Before the closed panel starts
 * moving, touch interception makes sure the container is showing a menu.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.graphics.animations.AnimationHelper;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.gui.views.generic.SlidingMenu;
import com.valberen.gde.settings.AppearanceSettings;
import com.valberen.gde.settings.MenuSettings;

public class Menu extends SlidingMenu implements GDEView {

	public boolean isClosed() {
		// The panel counts as closed only when it is neither open nor moving, so Toggle closes a
		// panel caught mid-slide.
		return ((!isOpened() && !isMoving()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		MenuContainer menuContainer = ((ViewController) GDE
				.getActiveInstance().getController(ViewController.VIEW_CONTROLLER))
		.getMenu().getMenuContainer();
		// When the panel is closed and still, a menu is loaded before any drag can reveal it.
		// Normally this is the configured soft-button menu, unless it is already active; with the
		// "MENU.LASTKNOWN" setting, the main menu is shown only when nothing is shown yet.
		if (!isMoving() && !isOpened()) {
			if (!MenuSettings.MENU_SOFTBUTTON_ACTION
					.equalsIgnoreCase("MENU.LASTKNOWN")) {
				if (menuContainer.getActiveMenu() != null) {
					if (!menuContainer.getActiveMenuIdentity().equalsIgnoreCase(
							MenuSettings.MENU_SOFTBUTTON_ACTION)) {
						menuContainer
						.showMenu(MenuSettings.MENU_SOFTBUTTON_ACTION);
					}
				} else {
					menuContainer.showMenu(MenuSettings.MENU_SOFTBUTTON_ACTION);
				}
			} else {
				if (menuContainer.getActiveMenu() == null)
					menuContainer.showMenu("MENU.MAIN");
			}
		}
		// While the panel is open and still, touches in edge bands are left to the children
		// instead of the panel; with a density of 1.5 a band is 68 × 1.5 = 102 pixels wide. In
		// portrait the bands are the left edge and the right edge within the handle's height from
		// the top. Otherwise they are the top edge and the bottom edge within the handle's width
		// from the left.
		if (!isMoving() && isOpened()) {
			if (ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
				if (event.getX() < 68 * ActivityController.DENSITY
						|| (event.getX() > getWidth() - 68
								* ActivityController.DENSITY && event.getY() <= getHandle()
								.getHeight())) {
					return false;
				}
			} else {
				if (event.getY() < 68 * ActivityController.DENSITY
						|| (event.getY() > getHeight() - 68
								* ActivityController.DENSITY && event.getX() <= getHandle()
								.getWidth())) {
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	public void Toggle(final boolean Animate) {
		if (!isClosed())
			Close(Animate);
		else
			Open(Animate);
	}

	/**
	 * Set by onLoadDrawables; until then Open leaves the panel untouched.
	 */
	private boolean mLoaded = false;

	public void Open(final boolean Animate) {
		if (mLoaded) {
			setVisibility(View.VISIBLE);
			if (Animate)
				animateOpen();
			else
				open();
		}
	}

	public void Close(boolean Animate) {
		if (Animate) 
			animateClose();
		else 
			close();		
	}

	@Override
	public void animateClose() {
		playSoundEffect(SoundEffectConstants.CLICK);
		AnimationSet anim = null;
		if (AppearanceSettings.ACTIVE_MENUANIMATION == AppearanceSettings.MENUANIMATION_SLIDE) {
			// The panel is hidden while the closing animation runs. The listener then performs the
			// real close and shows the view again, so it reappears already collapsed.
			setVisibility(View.INVISIBLE);
			if (ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
				anim = AnimationHelper.getSlideDownAnimation(this, getHeight());
			} else {
				anim = AnimationHelper.getSlideRightAnimation(this, getWidth());
			}
		} else if (AppearanceSettings.ACTIVE_MENUANIMATION == AppearanceSettings.MENUANIMATION_FADE) {
			setVisibility(View.INVISIBLE);
			anim = AnimationHelper.getZoomInAnimation(this);
		} else {
			// With no animation selected, the panel closes at once and no listener is attached.
			close();
		}
		if (anim != null) {
			setAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					close();
					setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void animateOpen() {
		playSoundEffect(SoundEffectConstants.CLICK);
		AnimationSet anim = null;
		if (AppearanceSettings.ACTIVE_MENUANIMATION == AppearanceSettings.MENUANIMATION_SLIDE) {
			if (ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
				anim = AnimationHelper.getSlideUpAnimation(this, getHeight());
			} else {
				anim = AnimationHelper.getSlideLeftAnimation(this, getWidth());
			}
		} else if (AppearanceSettings.ACTIVE_MENUANIMATION == AppearanceSettings.MENUANIMATION_FADE) {
			anim = AnimationHelper.getZoomOutAnimation(this);
		}
		// The panel is opened before the animation is attached, so the animation plays over the
		// already open state.
		open();
		if (anim != null) {
			setAnimation(anim);
		}
	}

	public MenuContainer getMenuContainer() {
		return mContainer;
	}

	private MenuHandle mHandle;
	private MenuContainer mContainer;

	public Menu(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	public void onCreate() {
		// The handle and container are looked up by id through the activity and then created;
		// onLoadDrawables skips either child that is still null.
		mHandle = (MenuHandle) GDE.getActiveInstance().findViewById(
				R.id.menu_handle);
		mContainer = (MenuContainer) GDE.getActiveInstance().findViewById(
				R.id.menu_container);

		mHandle.onCreate();
		mContainer.onCreate();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onLoadDrawables() {
		mLoaded = true;
		if (mHandle != null)
			mHandle.onLoadDrawables();
		if (mContainer != null)
			mContainer.onLoadDrawables();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onLoadData() {
	}
}
