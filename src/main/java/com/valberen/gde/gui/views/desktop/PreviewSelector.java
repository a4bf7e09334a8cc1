/*
 * Shows a grid of scaled snapshots of the desktop's screens so the user can jump to one, and
 * restores the desktop afterwards. Show locks the desktop and menu, stops the desktop drawing its
 * children, hides the toolstrip if it was created, then builds one clickable thumbnail per desktop
 * child. Clicking one switches the desktop to that screen and calls Hide, which undoes those steps
 * and clears the thumbnails. mShowing records which of the two ran last.
 */
package com.valberen.gde.gui.views.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.gui.graphics.animations.AnimationHelper;
import com.valberen.gde.gui.views.menu.Menu;
import com.valberen.gde.gui.views.toolstrip.Toolstrip;

public class PreviewSelector extends LinearLayout {

    /**
     * Row containers from the inflated layout, looked up again on every Show and Hide rather than
     * at construction.
     */
    LinearLayout mTop;
    LinearLayout mMiddle;
    LinearLayout mBottom;
    private boolean mShowing = false;

    public PreviewSelector(Context context) {
        super(context);
    }

    public PreviewSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Reverses Show: the desktop and menu are unlocked, child drawing resumes and the toolstrip
     * slides back up, and the rows are emptied after the selector is hidden.
     */
    public void Hide() {

        mTop = (LinearLayout)findViewById(R.id.PreviewSelectRowTop);
        mMiddle = (LinearLayout)findViewById(R.id.PreviewSelectRowMiddle);
        mBottom = (LinearLayout)findViewById(R.id.PreviewSelectRowBottom);

        mShowing = false;

        ViewController viewcontroller = (ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
        Workspace desktop = viewcontroller.getDesktop();
        Menu menu = viewcontroller.getMenu();
        Toolstrip toolstrip = viewcontroller.getToolstrip();

        desktop.unlock();
        desktop.setWillNotDrawChildren(false);
        menu.unlock();

        if(viewcontroller.TOOLSTRIP_CREATED) {
            toolstrip.setVisibility(VISIBLE);
            toolstrip.setAnimation(AnimationHelper.getSlideUpAnimation(toolstrip, toolstrip.getHeight()));
        }

        setVisibility(GONE);
        mTop.removeAllViews();
        mMiddle.removeAllViews();
        mBottom.removeAllViews();
    }

    public void Show() {

        mTop = (LinearLayout)findViewById(R.id.PreviewSelectRowTop);
        mMiddle = (LinearLayout)findViewById(R.id.PreviewSelectRowMiddle);
        mBottom = (LinearLayout)findViewById(R.id.PreviewSelectRowBottom);

        // Old thumbnails are cleared first, so calling Show twice does not duplicate them.
        mTop.removeAllViews();
        mMiddle.removeAllViews();
        mBottom.removeAllViews();

        mShowing = true;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        ViewController viewcontroller = (ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
        Workspace desktop = viewcontroller.getDesktop();
        Menu menu = viewcontroller.getMenu();
        Toolstrip toolstrip = viewcontroller.getToolstrip();

        desktop.lock();
        desktop.setWillNotDrawChildren(true);
        menu.lock();

        if(viewcontroller.TOOLSTRIP_CREATED) {
            toolstrip.setVisibility(GONE);
            toolstrip.setAnimation(AnimationHelper.getSlideDownAnimation(toolstrip, toolstrip.getHeight()));
        }

        int cnt = desktop.getChildCount();
        for (int i=0; i < cnt; i++) {

            ImageView preview = (ImageView)inflater.inflate(R.layout.screen_preview, this, false);
            try
            {
                // The cache is destroyed before building so the snapshot shows the screen's
                // current content. It is then scaled to a quarter of the desktop's width and
                // height, so 480x800 gives 120x200, and destroyed again once copied. Any failure
                // is swallowed and leaves that thumbnail without an image, though it stays
                // clickable.
                desktop.getChildAt(i).destroyDrawingCache();
                desktop.getChildAt(i).buildDrawingCache();
                Bitmap screen = Bitmap.createScaledBitmap(desktop.getChildAt(i).getDrawingCache(), desktop.getWidth()/4, desktop.getHeight()/4, true);
                desktop.getChildAt(i).destroyDrawingCache();
                preview.setImageBitmap(screen);
            }
            catch(Exception ex){}

            // The tag carries the screen index that the click handler passes to setCurrentScreen.
            preview.setTag(i);

            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewController viewcontroller = (ViewController)GDE.getActiveInstance().getController(ViewController.VIEW_CONTROLLER);
                    Workspace desktop = viewcontroller.getDesktop();
                    desktop.setCurrentScreen((Integer)v.getTag());
                    Hide();
                }
            });

            // Screens 0 and 1 go in the top row, 2 to 4 in the middle, and 5 onward in the bottom.
            if(i < 2)
                mTop.addView(preview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            else
            if(i > 1 && i < 5)
                mMiddle.addView(preview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            else
                mBottom.addView(preview, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Thumbnails slide in from their side of the current screen, offset by one desktop
            // width per screen of distance. With current screen 2, screen 0 starts at minus two
            // widths and screen 4 at plus two, while screen 2 itself drops in.
            int currentScreen = desktop.getCurrentScreen();
            if(i < currentScreen)
                preview.setAnimation(AnimationHelper.getSlideLeftAnimation(preview, -(Math.abs((i-currentScreen)) * desktop.getWidth())));
            else
            if(i > currentScreen)
                preview.setAnimation(AnimationHelper.getSlideLeftAnimation(preview, Math.abs((i-currentScreen)) * desktop.getWidth()));
            else
                preview.setAnimation(AnimationHelper.getDropAnimation(preview));
        }
        setVisibility(VISIBLE);
    }
}
