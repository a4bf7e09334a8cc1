package com.valberen.gde.gui.views.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragScroller;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.settings.DesktopSettings;

import java.util.ArrayList;

/**
 * Root frame of the launcher window and the driver of every drag. While a drag runs it takes all
 * touch input, draws a copy of the dragged view under the finger, and hands the pointer to the
 * deepest visible DropTarget beneath it.
 * <p>
 * Coordinates given to a DropTarget are relative to the target's top-left corner on screen; the
 * offsets are where the finger was inside the dragged view when the drag started.
 */
public class WindowFrame extends FrameLayout implements DragController, GDEView {
    /** Width of the left and right edge zones that scroll the desktop, in dp. */
    private static final int SCROLL_ZONE = 20;
    /** How long the pointer has to rest in an edge zone before each scroll, in ms. */
    private static final int SCROLL_DELAY = 600;

    /**
     * The codes pick which DropTarget callback callTarget makes; only CALL_ACCEPT passes the
     * target's answer back.
     */
    private static final int CALL_ENTER = 0;
    private static final int CALL_OVER = 1;
    private static final int CALL_EXIT = 2;
    private static final int CALL_ACCEPT = 3;
    private static final int CALL_DROP = 4;

    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private DragScroller mDragScroller;

    private boolean mDragging = false;
    /** Set once the children have been told that the gesture now belongs to the drag. */
    private boolean mChildrenCancelled;
    private View mDragView;
    private DragSource mDragSource;
    private Object mDragInfo;
    private Bitmap mDragBitmap;
    private int mOffsetX;
    private int mOffsetY;

    /** Last down point and last pointer position, both in screen coordinates. */
    private int mDownX;
    private int mDownY;
    private int mLastX;
    private int mLastY;

    private DropTarget mLastTarget;
    /** -1 while the pointer rests in the left edge zone, 1 in the right one, 0 elsewhere. */
    private int mScrollZone = 0;

    /**
     * This scratch array is shared by every getLocationOnScreen call here, so each caller reads it
     * at once; callTarget, called from inside findDropTarget, overwrites it.
     */
    private final int[] mLocation = new int[2];
    private final Paint mDragPaint = new Paint();

    private final Runnable mScrollRunnable = new Runnable() {
        public void run() {
            if (mScrollZone < 0)
                mDragScroller.scrollLeft();
            else
                mDragScroller.scrollRight();
            // Scrolls again for as long as the pointer stays in the zone.
            postDelayed(this, SCROLL_DELAY);
        }
    };

    public WindowFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 200 out of 255 draws the dragged copy slightly see-through over the views
        // beneath it.
        mDragPaint.setAlpha(200);
    }

    public void setDragScroller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    /**
     * The view is copied at once, because the source may hide or detach it right after this call
     * (a folder or the menu closes once its drag has started).
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        mDragging = true;
        mChildrenCancelled = false;
        mDragView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastTarget = null;
        mScrollZone = 0;
        // Starting at the down point draws the copy under the finger before the first move
        // arrives.
        mLastX = mDownX;
        mLastY = mDownY;

        // A view with no width or height gets no copy; the drag still runs, but nothing is drawn
        // for it.
        mDragBitmap = null;
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mDragBitmap);
            // Shifting by the view's scroll puts its visible content at the bitmap's top-left
            // corner.
            canvas.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(canvas);
        }

        // A stand-in view that was not under the finger is centred on it instead.
        v.getLocationOnScreen(mLocation);
        // For example, a down at (150, 400) on a view at (100, 380) gives an offset of (50, 20).
        mOffsetX = mDownX - mLocation[0];
        mOffsetY = mDownY - mLocation[1];
        if (mOffsetX < 0 || mOffsetY < 0 || mOffsetX >= v.getWidth() || mOffsetY >= v.getHeight()) {
            mOffsetX = v.getWidth() / 2;
            mOffsetY = v.getHeight() / 2;
        }

        // The list is copied so a listener may add or remove listeners from inside its callback.
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragStart(v, source, dragInfo, dragAction);
        }
        invalidate();
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * A listener with the same id replaces the one registered before it.
     */
    public void addDragListener(DragListener l) {
        // Re-adding a listener also moves it to the end of the list, so it hears events last.
        removeDragListener(l);
        mListeners.add(l);
    }

    public void removeDragListener(DragListener l) {
        // Walking backwards keeps remove(i) from skipping the element that follows it.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i).getDragListenerId() == l.getDragListenerId())
                mListeners.remove(i);
        }
    }

    /**
     * Outside a drag, events pass on as usual and only the down point is noted. During a drag the
     * children get one cancel, and every event goes to the drag instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The mask drops the pointer index bits, so a second finger's events compare as the plain
        // actions.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Raw coordinates are on the screen, the same frame that getLocationOnScreen and mDownX
        // use.
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();

        if (!mDragging) {
            // The down point is saved before the children see the event, so a drag started from
            // their long press finds it.
            if (action == MotionEvent.ACTION_DOWN) {
                mDownX = x;
                mDownY = y;
            }
            return super.dispatchTouchEvent(ev);
        }

        // Only one cancel is sent, so the children end their own gesture and see nothing more of
        // it.
        if (!mChildrenCancelled) {
            mChildrenCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }

        switch (action) {
            // A down during a drag counts as a move.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                onDragMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(x, y, true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(x, y, false);
                break;
        }
        // Every event is consumed while a drag runs, including actions the switch ignores.
        return true;
    }

    private void onDragMove(int x, int y) {
        mLastX = x;
        mLastY = y;

        DropTarget target = findDropTarget(this, x, y);
        // The old target hears the exit before the new one hears the enter.
        if (target != mLastTarget && mLastTarget != null)
            callTarget(mLastTarget, CALL_EXIT, x, y);
        if (target != null)
            callTarget(target, target == mLastTarget ? CALL_OVER : CALL_ENTER, x, y);
        mLastTarget = target;

        // Scrolls the desktop sideways after the pointer rests in an edge zone.
        getLocationOnScreen(mLocation);
        int zone = 0;
        if (DesktopSettings.AUTOSCROLL_ENABLED) {
            // For example, 20 dp at a density of 2 is an edge zone 40 px wide.
            int edge = (int) (SCROLL_ZONE * getResources().getDisplayMetrics().density);
            if (x - mLocation[0] < edge)
                zone = -1;
            else if (x - mLocation[0] >= getWidth() - edge)
                zone = 1;
        }
        // Only a change of zone restarts the timer, so moving inside a zone does not put the
        // scroll off.
        if (zone != mScrollZone) {
            mScrollZone = zone;
            removeCallbacks(mScrollRunnable);
            if (zone != 0)
                postDelayed(mScrollRunnable, SCROLL_DELAY);
        }

        invalidate();
    }

    /**
     * Ends the drag: the last target hears the exit, the target under the pointer gets the drop
     * if it accepts it, the source hears the result, then every listener hears the end.
     */
    private void endDrag(int x, int y, boolean drop) {
        removeCallbacks(mScrollRunnable);
        mScrollZone = 0;

        // The exit comes even before a drop, and the drop target is searched again at the up
        // point.
        if (mLastTarget != null)
            callTarget(mLastTarget, CALL_EXIT, x, y);

        // A cancel drops nowhere, so the source hears a null target and false.
        DropTarget target = drop ? findDropTarget(this, x, y) : null;
        boolean accepted = false;
        if (target != null) {
            accepted = callTarget(target, CALL_ACCEPT, x, y);
            if (accepted)
                callTarget(target, CALL_DROP, x, y);
        }

        // The source is kept aside because the fields are cleared before the callbacks, which also
        // lets a callback start a new drag without it being wiped.
        DragSource source = mDragSource;
        mDragging = false;
        mLastTarget = null;
        mDragView = null;
        mDragSource = null;
        mDragInfo = null;
        // mDragging is already false, so dispatchDraw never draws the recycled bitmap.
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }

        source.onDropCompleted((View) target, accepted);
        for (DragListener l : new ArrayList<DragListener>(mListeners)) {
            l.onDragEnd();
        }
        invalidate();
    }

    /**
     * Calls one DropTarget callback with the pointer moved into the target's coordinates. Returns
     * the answer of acceptDrop, true for the others.
     */
    private boolean callTarget(DropTarget target, int call, int x, int y) {
        ((View) target).getLocationOnScreen(mLocation);
        // For example, a pointer at (300, 500) over a target at (200, 450) reaches it as (100,
        // 50).
        x -= mLocation[0];
        y -= mLocation[1];
        switch (call) {
            case CALL_ENTER:
                target.onDragEnter(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                break;
            case CALL_OVER:
                target.onDragOver(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                break;
            case CALL_EXIT:
                target.onDragExit(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                break;
            case CALL_ACCEPT:
                return target.acceptDrop(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
            case CALL_DROP:
                target.onDrop(mDragSource, x, y, mOffsetX, mOffsetY, mDragInfo);
                break;
        }
        return true;
    }

    /**
     * Finds the deepest visible DropTarget whose on-screen rectangle holds the point, trying the
     * children drawn last first. The dragged view itself is skipped. A target that refuses the
     * drop gives way to the target around it, so a menu row or toolbar button that takes nothing
     * leaves the drop to its menu or toolbar.
     */
    private DropTarget findDropTarget(ViewGroup group, int x, int y) {
        // Children are tried from the last drawn, the one on top, down.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            // Skipping the dragged view keeps an item from being dropped onto itself.
            if (child.getVisibility() != VISIBLE || child == mDragView)
                continue;
            child.getLocationOnScreen(mLocation);
            // The rectangle is half-open: its right and bottom edges belong to the next view.
            if (x < mLocation[0] || y < mLocation[1] || x >= mLocation[0] + child.getWidth()
                    || y >= mLocation[1] + child.getHeight())
                continue;
            DropTarget target = child instanceof ViewGroup ? findDropTarget((ViewGroup) child, x, y) : null;
            // A nested target inside a DropTarget must accept the drop, so acceptDrop runs here on
            // every move as well.
            if (target != null && (!(child instanceof DropTarget) || callTarget(target, CALL_ACCEPT, x, y)))
                return target;
            // A child that is neither a DropTarget nor holds one is passed over, and the siblings
            // beneath it are tried.
            if (child instanceof DropTarget)
                return (DropTarget) child;
        }
        return null;
    }

    /**
     * Draws the children, then the dragged copy under the finger.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the copy lies over them.
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            getLocationOnScreen(mLocation);
            // The pointer minus this frame's position minus the offset keeps the finger on the
            // same spot in the copy.
            canvas.drawBitmap(mDragBitmap, mLastX - mLocation[0] - mOffsetX,
                    mLastY - mLocation[1] - mOffsetY, mDragPaint);
        }
    }

    /**
     * The GDEView lifecycle hooks have nothing to do for this frame.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLoadDrawables() {
    }

    @Override
    public void onLoadData() {
    }
}
