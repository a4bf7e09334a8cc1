package com.valberen.gde.gui.views.toolstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valberen.gde.GDE;
import com.valberen.gde.controllers.ActivityController;
import com.valberen.gde.controllers.Controller;
import com.valberen.gde.controllers.ViewController;
import com.valberen.gde.data.types.ApplicationItem;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.theming.Theme;
import com.valberen.gde.gui.theming.ThemeElement;
import com.valberen.gde.gui.views.generic.BubbleTextView;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.resources.ThemeHandler;

import java.util.ArrayList;

/**
 * Bar at the bottom of version-2 themes. It shows the items of the Toolstrip container in their
 * sort order, takes applications dropped on it into that container, and while a drag runs shows
 * the theme's delete zone, which removes whatever is dropped on it.
 * <p>
 * The theme's themeelement entries are drawn over the background and under the items, placed by
 * their Type: "left" and "right" at that side (top and bottom of an upright strip), "fill" over
 * the whole strip, anything else centred.
 */
public class Toolstrip extends LinearLayout implements GDEView, DropTarget, DragController.DragListener {
    /** Shown at the end of the strip only while a drag runs. */
    private final ImageView mDeleteZone;

    /**
     * The drawables and gravities form parallel lists where index i is the same element, so they
     * are cleared and filled together.
     */
    private final ArrayList<Drawable> mElementDrawables = new ArrayList<Drawable>();
    private final ArrayList<Integer> mElementGravities = new ArrayList<Integer>();
    /**
     * The rectangles are reused to avoid allocating on every draw and drag move. mRect is refilled
     * before each use.
     */
    private final Rect mBounds = new Rect();
    private final Rect mRect = new Rect();

    public Toolstrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Made here, because onLoadData also runs when the strip was never created.
        mDeleteZone = new ImageView(context);
        // Stays hidden until onDragStart.
        mDeleteZone.setVisibility(GONE);
    }

    /**
     * Registers with the window frame for drag start and end; onDestroy removes it again.
     */
    @Override
    public void onCreate() {
        ((ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER))
                .getWindowFrame().addDragListener(this);
    }

    @Override
    public void onPause() {
    }

    /**
     * Without this removal, the window frame keeps calling a destroyed strip.
     */
    @Override
    public void onDestroy() {
        ((ViewController) GDE.getActiveInstance().getController(Controller.VIEW_CONTROLLER))
                .getWindowFrame().removeDragListener(this);
    }

    /**
     * Picks the landscape drawable of an element when the screen is turned and the theme has one.
     */
    private static Drawable getDrawable(ThemeElement element) {
        // Any rotation other than 0 counts as turned, including 180. Without a landscape image,
        // the normal one is used.
        if (ActivityController.SCREEN_ORIENTATION != Surface.ROTATION_0 && element.DrawableLandscapeNormal != null)
            return ThemeHandler.getDrawable(element.DrawableLandscapeNormal, false);
        return ThemeHandler.getDrawable(element.DrawableNormal, false);
    }

    @Override
    public void onLoadDrawables() {
        Theme.GUIElement.ToolstripElement toolstrip = ThemeHandler.SELECTED_THEME.GUI.Toolstrip;
        setBackgroundDrawable(getDrawable(toolstrip));

        mElementDrawables.clear();
        mElementGravities.clear();
        // Orientation is read only here, so the gravities follow a later orientation change only
        // after this runs again.
        final boolean upright = getOrientation() == VERTICAL;
        for (ThemeElement element : toolstrip.ThemeElements) {
            mElementDrawables.add(getDrawable(element));
            if ("left".equalsIgnoreCase(element.Type))
                mElementGravities.add(upright ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
            else if ("right".equalsIgnoreCase(element.Type))
                mElementGravities.add(upright ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else if ("fill".equalsIgnoreCase(element.Type))
                mElementGravities.add(Gravity.FILL);
            else
                mElementGravities.add(Gravity.CENTER);
        }

        // The delete zone shows its pressed image while a drag hovers over it.
        StateListDrawable delete = new StateListDrawable();
        // StateListDrawable takes the first matching entry, and the wild card matches every state.
        // The pressed image must therefore be added first.
        delete.addState(new int[]{android.R.attr.state_pressed},
                ThemeHandler.getDrawable(toolstrip.Delete.DrawablePressed, false));
        delete.addState(StateSet.WILD_CARD, ThemeHandler.getDrawable(toolstrip.Delete.DrawableNormal, false));
        mDeleteZone.setImageDrawable(delete);

        // The strip's shortcuts reload their theme drawables and icons too.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BubbleTextView)
                ((BubbleTextView) getChildAt(i)).onLoadDrawables();
        }
        invalidate();
    }

    /**
     * Rebuilds the strip from the Toolstrip container, in sort order; each item makes its own
     * view, so a tap launches it through GDE.onClick.
     */
    @Override
    public void onLoadData() {
        // This also detaches the delete zone, which can have only one parent, so it can be added
        // again last and stay at the end.
        removeAllViews();
        for (BaseItem item : GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Toolstrip)) {
            View view = item.createDefaultView();
            // Items that make no view take no place in the strip.
            if (view != null)
                addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        addView(mDeleteZone, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        for (int i = 0; i < mElementDrawables.size(); i++) {
            Drawable drawable = mElementDrawables.get(i);
            if (drawable != null) {
                // FILL stretches the element over the whole strip; the other gravities keep its
                // intrinsic size.
                Gravity.apply(mElementGravities.get(i), drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), mBounds, mRect);
                drawable.setBounds(mRect);
                drawable.draw(canvas);
            }
        }
        // The elements are drawn before the children, so the items sit over them.
        super.dispatchDraw(canvas);
    }

    /**
     * x and y are relative to the strip, as are the delete zone's bounds.
     */
    private boolean isOverDelete(int x, int y) {
        // A hidden zone never catches a drop or shows as pressed.
        if (mDeleteZone.getVisibility() != VISIBLE)
            return false;
        mDeleteZone.getHitRect(mRect);
        return mRect.contains(x, y);
    }

    /**
     * Applications may join the strip; the delete zone takes any item, as the toolbar's Delete
     * action does.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Over the delete zone any item is accepted; elsewhere only applications are.
        if (isOverDelete(x, y))
            return dragInfo instanceof BaseItem;
        return dragInfo instanceof ApplicationItem;
    }

    /**
     * The source removes the item from where it came from once it hears the drop succeeded.
     */
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Assumes dragInfo is a BaseItem; anything else throws here.
        BaseItem item = (BaseItem) dragInfo;
        if (isOverDelete(x, y)) {
            GDE.getActiveInstance().getItemFacade().removeItem(item);
        } else {
            // Joins the end of the strip. An Id of 0 marks an item not stored yet.
            item.SortOrder = GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Toolstrip).size();
            item.Container = BaseItem.ContainerType.Toolstrip;
            item.SubContainer = 0;
            if (item.Id == 0)
                GDE.getActiveInstance().getItemFacade().insertItem(item);
            else
                GDE.getActiveInstance().getItemFacade().updateItem(item);
        }
        // Rebuilds the views so a deleted item disappears and an added one shows.
        onLoadData();
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Shows pressed only while the drag point lies inside the zone, and updates as it moves.
        mDeleteZone.setPressed(isOverDelete(x, y));
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        mDeleteZone.setPressed(isOverDelete(x, y));
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        mDeleteZone.setPressed(false);
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
        // null gives no estimate of the drop location.
        return null;
    }

    public void onDragStart(View dragView, DragSource source, Object info, int dragAction) {
        mDeleteZone.setVisibility(VISIBLE);
    }

    public void onDragEnd() {
        // Pressed is cleared so the next drag starts with the normal image.
        mDeleteZone.setPressed(false);
        mDeleteZone.setVisibility(GONE);
    }

    /**
     * Distinct from the toolbar (888), its buttons (101, 102) and the applications menu (96).
     */
    public int getDragListenerId() {
        return 777;
    }
}
