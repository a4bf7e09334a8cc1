/*
 * Draws a themed menu bar: a stretched background, optional back and switch icons at its two ends,
 * and a centred title. Nothing is drawn until onLoadDrawables has fetched the drawables and set
 * mLoaded, so that call must come before the first draw. The static
 * ActivityController.SCREEN_ORIENTATION is read at every draw and touch. In ROTATION_0 the ends
 * are left and right; otherwise they are top and bottom, and the title is not drawn. When a touch
 * is released near an enabled end, it runs the back or switch action, and any other release closes
 * the menu through ViewController. Each setter stores its value and calls invalidate so the bar
 * redraws.
 */
package com.valberen.gde.gui.views.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.valberen.gde.GDE;
import com.valberen.gde.GDEApplication;
import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.MenuSettings;

public class MenuHandle extends View implements GDEView, View.OnClickListener {

	private Drawable mBackgroundDrawable;
	private Drawable backDrawable;
	private Drawable switchDrawable;
	
	/**
	 * Guards dispatchDraw, because the three drawables stay null until onLoadDrawables assigns
	 * them.
	 */
	private boolean mLoaded = false;
	private boolean mBackEnabled = false;
	private boolean mSwitchEnabled = false;
	private String mHandleText = "";
	
	private Paint mPaint;
	
	public MenuHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint = new Paint();
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(mLoaded) {
			
			int y = 0;
			
			// The background always fills the whole view, whatever the orientation.
			mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			mBackgroundDrawable.draw(canvas);
			
			if(mBackEnabled) {
				
				// In ROTATION_0 the back icon sits at the left edge, centred vertically; for
				// example, height 60 and an icon height of 40 give y = 10. Otherwise it sits at
				// the top, centred horizontally.
				if(ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
					y = (getHeight() - backDrawable.getIntrinsicHeight()) / 2;
					backDrawable.setBounds(0, y, backDrawable.getIntrinsicWidth(), y + backDrawable.getIntrinsicHeight());
					backDrawable.draw(canvas);
				} else {
					int x = (getWidth() - backDrawable.getIntrinsicWidth()) / 2;
					backDrawable.setBounds(x, 0, x + backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
					backDrawable.draw(canvas);
				}
				
			}
			
			if(mSwitchEnabled) {
				
				if(ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
					y = (getHeight() - switchDrawable.getIntrinsicHeight()) / 2;
					// The icon is right-aligned by starting it one icon-width before the right
					// edge; in the other orientation it is bottom-aligned in the same way.
					int x = (getWidth() - switchDrawable.getIntrinsicWidth());
					switchDrawable.setBounds(x, y, getWidth(), y + switchDrawable.getIntrinsicHeight());
					switchDrawable.draw(canvas);
				} else {
					
					y = (getHeight() - switchDrawable.getIntrinsicHeight());
					int x = (getWidth() - switchDrawable.getIntrinsicWidth()) / 2;
					switchDrawable.setBounds(x, y, x +  switchDrawable.getIntrinsicWidth(), y + switchDrawable.getIntrinsicHeight());
					switchDrawable.draw(canvas);
				}
				
				
			}
			
			// The title is drawn only in ROTATION_0. Because the paint is centre-aligned, x =
			// width / 2 is the text's midpoint. The baseline is pushed 5dp below centre: with
			// density 2 and height 60, y = 20, so the baseline is at 40.
			if(ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
				y = (int) (10 * ActivityController.DENSITY);
				canvas.drawText(mHandleText, 0, mHandleText.length(),  getWidth() / 2, (getHeight() + y) / 2, mPaint);
			}
						
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only the release is acted on, but true is returned for every action so the view keeps
		// receiving the rest of the gesture after ACTION_DOWN.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			
			// The hit zones follow the same axis as the icon layout in dispatchDraw: X in
			// ROTATION_0, Y otherwise.
			if(ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
		
				// Touches within 68dp of either end hit the back / switch buttons
				if(event.getX() < 68 * ActivityController.DENSITY && mBackEnabled) {
					backPressed();	
					return true;
				}

				// For example, width 480 and density 2 put the switch zone at x > 344.
				if(event.getX() > getWidth() - 68 * ActivityController.DENSITY && mSwitchEnabled) {
					switchPressed();
					return true;
				}
				
				((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu().Close(true);
				
			} else {
				
				if(event.getY() < 68 * ActivityController.DENSITY && mBackEnabled) {
					backPressed();	
					return true;
				}

				if(event.getY() > getHeight() - 68 * ActivityController.DENSITY && mSwitchEnabled) {
					switchPressed();
					return true;
				}
				
				((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu().Close(true);
				
			}
			
			
			((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu().Close(true);
		}
		
		return true;
		
	}
	
	/**
	 * Asks the menu container to step back to the previous menu.
	 */
	public void backPressed() {
		((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu().getMenuContainer().showPreviousMenu();
	}
	
	/**
	 * Flips the global menu view type between list and grid and persists it. It then reloads the
	 * active menu, if there is one, so the menu is rebuilt in the new mode.
	 */
	public void switchPressed() {
		if(MenuSettings.VIEW_TYPE == MenuSettings.VIEW_TYPE_LISTVIEW) {
			MenuSettings.VIEW_TYPE = MenuSettings.VIEW_TYPE_GRIDVIEW;
		} else {
			MenuSettings.VIEW_TYPE = MenuSettings.VIEW_TYPE_LISTVIEW;
		}
		
		GDEApplication.getInstance().getSettings().Save();
		
		MenuContainer container = ((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu().getMenuContainer();
		if(container.getActiveMenu() != null)
			container.getActiveMenu().Load();
		
	}	
	
	
	/**
	 * This and the other empty GDEView callbacks need no work for this view.
	 */
	@Override
	public void onCreate() {
		
		
	}
	
	@Override
	public void onDestroy() {
		
		
	}

	/**
	 * Picks the portrait or landscape background by orientation and loads both icons from the
	 * selected theme. It then sets up the title paint; for example, density 1.5 gives a text size
	 * of 22px, because the cast truncates 22.5.
	 */
	@Override
	public void onLoadDrawables() {
		mLoaded = true;
		setOnClickListener(this);
		
		if(ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0) {
			mBackgroundDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Menu.MenuHandle.DrawableNormal, false);
		}
		else {
			mBackgroundDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Menu.MenuHandle.DrawableLandscapeNormal, false);
		}
		backDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Menu.MenuHandle.Back.DrawableNormal, true);
		switchDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Menu.MenuHandle.Switch.DrawableNormal, true);
		
		mPaint.setColor(ThemeHandler.getColor(ThemeHandler.SELECTED_THEME.GUI.Menu.MenuHandle.Title.ColorNormal));
		int textSize = (int) (15 * ActivityController.DENSITY);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		

		// Redraws now that the resources exist and mLoaded is true.
		invalidate();
		
	}

	@Override
	public void onPause() {
		
		
	}

	@Override
	public void onLoadData() {
		
		
	}
	
	/**
	 * Shown only in ROTATION_0; invalidate makes the new title appear at once.
	 */
	public void setTitle(String Title) {
		mHandleText = Title;
		invalidate();
	}
	
	public void setBackEnabled(boolean Enabled) {
		mBackEnabled = Enabled;
		invalidate();
	}
	
	public void setSwitchEnabled(boolean Enabled) {
		mSwitchEnabled = Enabled;
		invalidate();
	}

	/**
	 * Toggles the menu: it opens when closed and closes otherwise.
	 */
	@Override
	public void onClick(View v) {
		Log.d("GDE", "onClick");
		Menu menu = ((ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER)).getMenu();
		if(menu.isClosed()) {
			menu.Open(true);
		} else {
			menu.Close(true);
		}
		
		
	}

}
