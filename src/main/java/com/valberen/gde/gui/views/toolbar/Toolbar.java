package com.valberen.gde.gui.views.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.valberen.gde.GDE;
import com.valberen.gde.R;
import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.UserFolderItem;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.gui.views.menu.Menu;
import com.valberen.gde.gui.views.toolbar.actions.ToolbarActions;
import com.valberen.gde.gui.views.window.WindowFrame;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.ToolbarSettings;

/**
 * Toolbar holding the tools relative to applications.
 * <p>
 * It contains 3 elements: two {@link ToolbarButton} and the "grip" used to pull up the {@link Menu}.
 *
 */
public class Toolbar
        extends FrameLayout
        implements DropTarget, DragController.DragListener, GDEView
{
    /**
     * All the possible actions for the {@link ToolbarButton} in this toolbar.
     */
    private ToolbarActions mToolbarActions = new ToolbarActions();

    /**
     * Opens the applications {@link Menu} if it is closed, closes it otherwise.
     */
    public class GripDragRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Resolved on every run rather than cached, so the menu of the instance active when
            // the delay expires is the one toggled.
            ViewController viewController = (ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
            Menu menu = viewController.getMenu();

            // Opening always switches the container to the applications menu first, so a drag
            // resting on the toolbar never reveals whatever menu was shown last.
            if(menu.isClosed()){
                menu.getMenuContainer().showMenu("MENU.APPLICATIONS");
                menu.Open(false);
            } else {
                menu.Close(false);
            }
        }
    }

    /**
     * Toggles the menu when a drag rests on the toolbar.
     */
    private final GripDragRunnable mGripDragRunnable = new GripDragRunnable();

    /**
     * Flag that tells if all the drawables have finished loading.
     */
    private boolean mLoaded = false;

    /**
     * The {@link ViewController} used to get access to the associated {@link Menu}.
     */
    private ViewController mViewController;

    /*
     * Themes
     */
    /**
     * The {@link Drawable} of the Toolbar's grip when the menu is down.
     */
    private Drawable mGripDrawableDown;

    /**
     * The {@link Drawable} of the Toolbar's grip when the menu is up.
     */
    private Drawable mGripDrawableUp;

    /**
     * The {@link Drawable} which encompasses the entire {@link Toolbar}.
     */
    private Drawable mBackgroundDrawable;

    /*
     * ToolbarButtons
     */
    /**
     * The left {@link ToolbarButton}.
     */
    private ToolbarButton buttonLeft;

    /**
     * The right {@link ToolbarButton}.
     */
    private ToolbarButton buttonRight;

    /**
     * Constructor. Reached when trying to instantiate from an XML layout file.
     *
     * @param pContext
     * @param pAttrs
     */
    public Toolbar(
            Context pContext,
            AttributeSet pAttrs
    )
    {
        super(pContext, pAttrs);
    }

    /**
     * Constructor.
     *
     * @param pContext
     */
    public Toolbar(Context pContext)
    {
        super(pContext);
    }

    /**
     * Used to close the {@link Menu} when clicking the grip.
     */
    @Override
    public boolean onTouchEvent(
            final MotionEvent pEvent
    )
    {
        // Input is swallowed until onLoadDrawables has run at least once, because the grip bounds
        // below depend on the loaded grip drawable.
        boolean result;

        // If we are still loading and drawing drawables, we do not process input yet
        if(!mLoaded){
            result = true;
        }
        else {

            if(pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    final GDE application = GDE.getActiveInstance();
                    final ViewController viewController = (ViewController) application.getController(Controller.VIEW_CONTROLLER);
                    final Menu menu = viewController.getMenu();


                    // The hit box uses the "up" grip only; the grip is tested only while the menu
                    // is open, and that is when the up drawable is shown.
                    if(this.mGripDrawableUp != null){
                        // The bounds of the drawable
                        final int drawableWidth = this.mGripDrawableUp.getIntrinsicWidth();
                        final int drawableHeight = this.mGripDrawableUp.getIntrinsicHeight();
                        // Centred box with integer halves, e.g. a 480x60 toolbar and a 40x20 grip
                        // give left 220, top 20, so touches within x 220..260 and y 20..40 count.
                        final int left = this.getWidth() / 2 - drawableWidth / 2;
                        final int top = this.getHeight() / 2 - drawableHeight / 2;

                        // If touched on x is between grip's bounds
                        if(pEvent.getX() >= left  &&
                           pEvent.getX() <= left + drawableWidth &&
                           pEvent.getY() >= top &&
                           pEvent.getY() <= top + drawableHeight )
                        {
                            // Only close the menu if it is Opened
                            if(!menu.isClosed()){
                                // Consumed here so the parent never sees this down event; touches
                                // on a closed menu fall through to the parent.
                                menu.Close(true);
                                return true;
                            }
                        }
                    }
                } catch (Exception ex){}
            }

            // Handle event in parent
            result = super.onTouchEvent(pEvent);
        }

        // Any exception while resolving the controller or menu is ignored and the event still goes
        // to the parent.
        return result;
    }

    /**
     * Draws the {@link com.valberen.gde.gui.views.toolbar.Toolbar}: the background, the grip and then the child views.
     */
    @Override
    protected void dispatchDraw(
            final Canvas pCanvas
    )
    {
        // If all drawables have already finished loading
        if(mLoaded){

            // Draw the background (if we have one)
            if(mBackgroundDrawable != null){
                // Bounds are reset on every draw so the background follows size changes without a
                // layout callback.
                mBackgroundDrawable.setBounds(0,0,getWidth(), getHeight());
                mBackgroundDrawable.draw(pCanvas);
            }

            // Draw the grip
            Drawable drawable;

            // Select what needs to be loaded, based on the state of the menu
            if(mViewController.isMenuClosed()){
                // The down grip is drawn while the menu is closed and the up grip while it is
                // open; onTouchEvent relies on the same pairing.
                drawable = mGripDrawableDown;
            }
            else {
                drawable = mGripDrawableUp;
            }

            // Draw if we have a valid drawable
            if(drawable != null){
                // The bounds of the drawable
                final int left = (getWidth() - drawable.getIntrinsicWidth()) / 2;
                // Same centring as the touch test, written as (size - intrinsic) / 2, so odd sizes
                // can differ by one pixel from that box.
                final int top = (getHeight() - drawable.getIntrinsicHeight()) / 2;
                final int right = left + drawable.getIntrinsicWidth();
                final int bottom = top + drawable.getIntrinsicHeight();
                drawable.setBounds(left,top,right,bottom);

                // Rotate the canvas differently based on the orientation
                if(ActivityController.SCREEN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT){
                    // In portrait the grip is rotated about the toolbar centre; the touch test
                    // above does not rotate its box, which matches only while the grip is square
                    // or the rotation is symmetric.
                    pCanvas.save();
                    pCanvas.rotate(-90,getWidth()/2, getHeight()/2);
                    drawable.draw(pCanvas);
                    pCanvas.restore();
                } else{
                    drawable.draw(pCanvas);
                }
            }

            // Draw parent. This is where controls are drawn.
            super.dispatchDraw(pCanvas);
        }
    }

    /**
     * Checks if the drop element is accepted by the toolbar.
     */
    @Override
    public boolean acceptDrop(
            final DragSource pSource,
            final int pX, final int pY,
            final int pXOffset, final int pYOffset,
            final Object pDragInfo
    )
    {
        // Only application and user-folder items start the grip timer path; other drag payloads
        // are refused by the toolbar itself.
        return pDragInfo instanceof ApplicationItem || pDragInfo instanceof UserFolderItem;
    }

    /**
     * Returning null means no preview rectangle is offered for drops onto the toolbar.
     */
    @Override
    public Rect estimateDropLocation(
            final DragSource pSource,
            final int pX, final int pY,
            final int pXOffset, final int pYOffset,
            final Object pDragInfo,
            final Rect pRecycle
    )
    {
        // No specific drop location
        return null;
    }

    /**
     * Starts a {@link Runnable} that will "time" the grip to open the menu.
     */
    @Override
    public void onDragEnter(
            final DragSource pSource,
            final int pX, final int pY,
            final int pXOffset, final int pYOffset,
            final Object pDragInfo
    )
    {
        /*
         * Use a runnable that "times" the thing to open the menu.
         */
        postDelayed(mGripDragRunnable, 1500L);
    }

    /**
     * Cancels the grip's {@link Runnable}.
     */
    @Override
    public void onDragExit(
            final DragSource pSource,
            final int pX, final int pY,
            final int pXOffset, final int pYOffset,
            final Object pDragInfo
    )
    {
        // Cancel any GripDragRunnables
        removeCallbacks(mGripDragRunnable);
    }

    /**
     * Deliberately empty; the timer started on enter is the only drag-hover behaviour.
     */
    @Override
    public void onDragOver(
            final DragSource pSource,
            final int pX, final int pY,
            final int pXOffset, final int pYOffset,
            final Object pDragInfo
    )
    {
        // Not used
    }

    /**
     * Nothing is done on drop here; drops that should act are handled by the ToolbarButton
     * children.
     */
    @Override
    public void onDrop(
            final DragSource pSource,
            final int pX, final int pY,
            final int pXOffset, final int pYOffset,
            final Object pDragInfo
    )
    {
        // Not used
    }

    /**
     * Must differ from the button ids 101 and 102 so the toolbar and its buttons register as
     * separate listeners.
     */
    @Override
    public int getDragListenerId()
    {
        // Distinct from the ToolbarButton ids
        return 888;
    }

    /**
     * Empty, so a pending grip timer is cancelled only by onDragExit, not by the drag ending.
     */
    @Override
    public void onDragEnd()
    {
        // Not used
    }

    /**
     * Empty; the toolbar has no separate drag-mode state, unlike its buttons.
     */
    @Override
    public void onDragStart(
            final View pView,
            final DragSource pSource,
            final Object pDragInfo,
            final int pDragAction
    )
    {
        // Not used
    }

    /**
     * Loads all the {@link ToolbarAction}s of the {@link Toolbar}'s buttons.
     *
     */
    public void LoadActions()
    {
        // Assign the Action for this toolbar
        this.buttonLeft.setNormalAction(
                mToolbarActions.getToolbarAction(
                        ToolbarSettings.ACTION_LEFT
                )
        );
        // The left button has no drop action, so during a drag its ActiveAction is null and it
        // refuses drops.
        this.buttonLeft.setDropAction(null);

        // Setting the normal action also makes it active, so calling this in the middle of a drag
        // drops the button back to normal mode.
        this.buttonRight.setNormalAction(
                mToolbarActions.getToolbarAction(
                        ToolbarSettings.ACTION_RIGHT
                )
        );
        // The right button turns into the "Delete" action while something is being dragged.
        this.buttonRight.setDropAction(
                mToolbarActions.getToolbarAction(
                        "Delete"
                )
        );

        // Redraws so the button images reflect the newly assigned actions.
        this.invalidate();
    }

    /**
     * Retrieves the {@link ToolbarActions} of this {@link Toolbar}.
     *
     * @return The {@link ToolbarActions} of this {@link Toolbar}
     */
    public ToolbarActions getActions(){
        // The same instance the buttons were loaded from; onDestroy clears its Actions.
        return mToolbarActions;
    }

    @Override
    public void onCreate()
    {
        // Cached because dispatchDraw reads it on every frame; onCreate must run before the first
        // loaded draw.
        mViewController = (ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER);

        // Load actions
        mToolbarActions.Load();

        // Prepare the buttons
        this.buttonLeft = (ToolbarButton) this.findViewById(R.id.toolbar_left);
        // The tag strings are what ToolbarButton.getDragListenerId uses to pick its id, so they
        // must stay "Left" and "Right".
        this.buttonLeft.setTag("Left");

        this.buttonRight = (ToolbarButton) this.findViewById(R.id.toolbar_right);
        // Any tag other than "Left" yields the right-button id.
        this.buttonRight.setTag("Right");

        // Add the drag listeners
        final WindowFrame windowFrame = this.mViewController.getWindowFrame();
        // Each button listens for drag start and end on its own so it can switch to its drop
        // action.
        windowFrame.addDragListener(this.buttonLeft);
        windowFrame.addDragListener(this.buttonRight);
        windowFrame.addDragListener(this);

        // Assign the actions for the buttons
        LoadActions();
    }

    /**
     * Nothing to release on pause.
     */
    @Override
    public void onPause()
    {
        // Not used
    }

    /**
     * The toolbar holds no data to load.
     */
    @Override
    public void onLoadData()
    {
        // Not used
    }

    @Override
    public void onDestroy()
    {
        // Clearing the actions first leaves the buttons holding references to actions that are no
        // longer listed.
        mToolbarActions.Actions.clear();

        // Remove the drag listeners
        try {
            // The controller is looked up again rather than reused; any failure, such as the
            // instance being gone, is swallowed so teardown keeps going.
            this.mViewController = (ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
            final WindowFrame windowFrame = this.mViewController.getWindowFrame();
            windowFrame.removeDragListener(this.buttonLeft);
            windowFrame.removeDragListener(this.buttonRight);
            windowFrame.removeDragListener(this);
        }
        catch (final Exception pEx) {
            //NOOP
        }
    }

    /**
     * Can be called again, for example after a theme or orientation change; every drawable is
     * reloaded each time.
     */
    @Override
    public void onLoadDrawables()
    {
        // Cleared first so the previous orientation's background is never drawn if the lookup
        // below fails.
        this.mBackgroundDrawable = null;

        // Get the bottom horizontal bar
        if(ActivityController.SCREEN_ORIENTATION == Surface.ROTATION_0){
            // Orientation value 0 selects the normal bar, and any other value selects the
            // landscape one.
            this.mBackgroundDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Toolbar.DrawableNormal, false);
        } else {
            this.mBackgroundDrawable = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Toolbar.DrawableLandscapeNormal, false);
        }

        // Load the grip drawables
        this.mGripDrawableDown = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarGrip.DrawableNormal, true);
        // The pressed grip image is the one shown while the menu is up.
        this.mGripDrawableUp = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.Deprecated.ToolbarGrip.DrawablePressed, true);

        // Load the buttons drawables
        if(this.buttonLeft != null){
            // Null checks allow this to run before onCreate has looked up the buttons.
            this.buttonLeft.onLoadDrawables();
        }
        if(this.buttonRight != null){
            this.buttonRight.onLoadDrawables();
        }

        // Invalidated before the flag is set; the redraw happens later on the UI thread, after
        // mLoaded is true.
        this.invalidate();


        // From here on, input is handled and dispatchDraw paints the toolbar.
        this.mLoaded = true;
    }


}
