/*
 * An image button that runs a toolbar action when clicked and can swap to a second action while a
 * drag is in progress. Toolbar.onCreate tags each button "Left" or "Right" and registers it as a
 * drag listener on the window frame, and Toolbar.LoadActions then sets its normal and drop
 * actions. onDragStart makes the drop action active and onDragEnd restores the normal one. A click
 * runs the active action with no argument, while a drop runs it with the dragged item. The shown
 * image is the active action's pressed drawable while pressed or while a drag hovers over the
 * button, and its plain drawable otherwise.
 */
package com.valberen.gde.gui.views.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.gui.views.toolbar.actions.ToolbarAction;

/**
 * Button present in the {@link Toolbar}.
 *
 */
public class ToolbarButton
        extends ImageView
        implements View.OnClickListener, DropTarget, DragController.DragListener,
                   GDEView
{
    /**
     * The drag listener ID for the left button.
     */
    public int BUTTON_LEFT = 101;

    /**
     * The drag listener ID for the right button.
     */
    public int BUTTON_RIGHT = 102;

    /**
     * The action performed when the {@link ToolbarButton} is clicked.
     */
    private ToolbarAction ActionNormal;

    /**
     * The action that becomes active while an object is being dragged.
     */
    private ToolbarAction ActionDrop;

    /**
     * The currently "active" action (normal/drop).
     */
    public ToolbarAction ActiveAction;

    /**
     * Constructor.
     *
     * @param pContext
     */
    public ToolbarButton(final Context pContext)
    {
        super(pContext);
    }

    /**
     * Constructor. Reached when trying to instantiate from an XML layout file.
     *
     * @param pContext
     * @param pAttrs
     */
    public ToolbarButton(
            final Context pContext,
            final AttributeSet pAttrs
    )
    {
        super(pContext, pAttrs);
    }

    /**
     * Constructor. Reached when trying to instantiate from an XML layout file.
     *
     * @param pContext
     * @param pAttrs
     * @param pDefStyle
     */
    public ToolbarButton(
            final Context pContext,
            final AttributeSet pAttrs,
            final int pDefStyle
    )
    {
        super(pContext, pAttrs, pDefStyle);
    }

    @Override
    protected void onDraw(final Canvas pCanvas)
    {
        // In portrait the canvas is turned -90 degrees about the view's centre, the same turn
        // Toolbar uses for its grip, so the icon stays upright on the rotated bar.
        if(ActivityController.SCREEN_ORIENTATION == Configuration.ORIENTATION_PORTRAIT){
            pCanvas.save();
            pCanvas.rotate(-90,getWidth()/2,getHeight()/2);
            super.onDraw(pCanvas);
            pCanvas.restore();
        } else {
            super.onDraw(pCanvas);
        }
    }

    @Override
    protected void drawableStateChanged()
    {
        // ActiveAction may be null, for example after onDestroy or during a drag on the left
        // button. The exception that follows is swallowed and the current image is kept.
        try {
            if(this.isPressed()){
                this.setImageDrawable(ActiveAction.getDrawablePressed());
            } else {
                this.setImageDrawable(ActiveAction.getDrawable());
            }
        } catch (Exception ex){}

        // The superclass call runs after the image swap, so it works on the drawable that was just
        // set.
        super.drawableStateChanged();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // onFinishInflate only runs for instances inflated from a layout, so a button built in
        // code gets no click listener or scale type from here.
        this.setOnClickListener(this);
        this.setScaleType(ScaleType.CENTER_INSIDE);
    }

    /**
     * Set the action associated with this {@link ToolbarButton}.
     *
     * @param pToolbarAction The action of this button
     */
    public void setNormalAction(final ToolbarAction pToolbarAction)
    {
        ActionNormal = pToolbarAction;
        // Setting the normal action also makes it active at once, even in the middle of a drag,
        // and the direct drawableStateChanged call refreshes the image without waiting for a state
        // change.
        ActiveAction = pToolbarAction;
        this.drawableStateChanged();
    }

    /**
     * Set the action associated with this {@link ToolbarButton} when an object is being dragged.
     *
     * @param pToolbarAction The action of this button
     */
    public void setDropAction(final ToolbarAction pToolbarAction)
    {
        ActionDrop = pToolbarAction;
        this.drawableStateChanged();
    }

    @Override
    public void onClick(final View pView)
    {
        if(ActiveAction != null){
            this.ActiveAction.ExecuteAction();
        }
    }

    @Override
    public boolean acceptDrop(
            final DragSource pSource,
            final int pX,
            final int pY,
            final int pXOffset,
            final int pYOffset,
            final Object pDragInfo
    )
    {
        // No active action means nothing to run. On the left button, whose drop action Toolbar
        // sets to null, every drop is refused while a drag is in progress.
        if(this.ActiveAction == null){
            return false;
        }

        return pDragInfo instanceof BaseItem;
    }

    @Override
    public Rect estimateDropLocation(
            final DragSource pSource,
            final int pX,
            final int pY,
            final int pXOffset,
            final int pYOffset,
            final Object pDragInfo,
            final Rect pRecycle
    )
    {
        // No specific drop location
        return null;
    }

    @Override
    public void onDragEnter(
            final DragSource pSource,
            final int pX,
            final int pY,
            final int pXOffset,
            final int pYOffset,
            final Object pDragInfo
    )
    {
        try {
            this.setImageDrawable(this.ActiveAction.getDrawablePressed());
        } catch (final Exception pEx) {
            //NOOP
        }
    }

    @Override
    public void onDragExit(
            final DragSource pSource,
            final int pX,
            final int pY,
            final int pXOffset,
            final int pYOffset,
            final Object pDragInfo
    )
    {
        try {
            this.setImageDrawable(this.ActiveAction.getDrawable());
        } catch (final Exception pEx) {
            //NOOP
        }
    }

    @Override
    public void onDragOver(
            final DragSource pSource,
            final int pX,
            final int pY,
            final int pXOffset,
            final int pYOffset,
            final Object pDragInfo
    )
    {
        // Not used
    }

    @Override
    public void onDrop(
            final DragSource pSource,
            final int pX,
            final int pY,
            final int pXOffset,
            final int pYOffset,
            final Object pDragInfo
    )
    {
        if(ActiveAction != null){
            // The null check protects the action call, but the image reset below still relies on
            // the catch when ActiveAction is null.
            this.ActiveAction.ExecuteAction(pDragInfo);
        }

        try {
            this.setImageDrawable(this.ActiveAction.getDrawable());
        } catch (final Exception pEx) {
            //NOOP
        }
    }

    @Override
    public int getDragListenerId()
    {
        // The tag is compared by reference with the literal that Toolbar.onCreate assigns. Any
        // other tag, including null, yields BUTTON_RIGHT, so an untagged button gets 102.
        return (this.getTag() == "Left" ? this.BUTTON_LEFT : this.BUTTON_RIGHT);
    }

    @Override
    public void onDragEnd()
    {
        // The normal action is restored whether or not a drop happened, which undoes the swap made
        // in onDragStart.
        this.ActiveAction = this.ActionNormal;
        try {
            this.setImageDrawable(this.ActiveAction.getDrawable());
        } catch (final Exception pEx) {
            //NOOP
        }
    }

    @Override
    public void onDragStart(
            final View pView,
            final DragSource pSource,
            final Object pDragInfo,
            final int pDragAction
    )
    {
        // For the left button ActionDrop is null, so getDrawable throws and the catch clears the
        // image. The button then shows nothing until onDragEnd.
        this.ActiveAction = this.ActionDrop;
        Log.d("GDE", "ToolbarButton drag " + this.getTag());
        try {
            this.setImageDrawable(this.ActiveAction.getDrawable());
        } catch (final Exception pEx) {
            this.setImageDrawable(null);
        }
    }

    @Override
    public void onCreate() {
        //NOOP
    }

    @Override
    public void onLoadData() {
        //NOOP
    }

    @Override
    public void onDestroy()
    {
        // Remove the actions
        this.setNormalAction(null);
        // setNormalAction(null) has already cleared ActiveAction as well, so both
        // drawableStateChanged calls fall into the swallowed null case.
        this.setDropAction(null);

        this.setImageDrawable(null);
    }

    @Override
    public void onPause() {
        //NOOP
    }

    @Override
    public void onLoadDrawables()
    {
        // Disabling the drawing cache forces each redraw to use the freshly set drawable.
        this.setWillNotCacheDrawing(true);

        // Clear the drawable
        this.setImageDrawable(null);

        // Show the active action's drawable
        if(ActiveAction != null){
            this.setImageDrawable(ActiveAction.getDrawable());
        }
    }


}
