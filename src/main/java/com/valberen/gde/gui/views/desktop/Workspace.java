package com.valberen.gde.gui.views.desktop;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.valberen.gde.GDE;
import com.valberen.gde.controllers.WallpaperController;
import com.valberen.gde.data.ItemFacade;
import com.valberen.gde.data.types.BaseItem;
import com.valberen.gde.gui.elements.FolderView;
import com.valberen.gde.gui.input.dragdrop.DragController;
import com.valberen.gde.gui.input.dragdrop.DragScroller;
import com.valberen.gde.gui.input.dragdrop.DragSource;
import com.valberen.gde.gui.input.dragdrop.DropTarget;
import com.valberen.gde.gui.views.desktop.transitions.WorkspaceTransition;
import com.valberen.gde.gui.views.desktop.transitions.WorkspaceTransitions;
import com.valberen.gde.gui.views.generic.BubbleTextView;
import com.valberen.gde.gui.views.generic.GDEView;
import com.valberen.gde.resources.ThemeHandler;
import com.valberen.gde.settings.AppearanceSettings;
import com.valberen.gde.settings.DesktopSettings;

/**
 * The desktop: DesktopSettings.DESKTOP_SCREENS + 1 screens side by side, scrolled by touch and
 * snapped to one screen at a time, wrapping around when looping is on. While it moves, the active
 * transition draws the screens and the wallpaper. It lifts long-pressed items for dragging and
 * takes dropped items into the free cells of the current screen.
 *
 * Drop coordinates are relative to the desktop's visible top-left corner; xOffset,yOffset is the
 * finger's offset inside the dragged view.
 */
public class Workspace extends ViewGroup implements GDEView, DragSource, DropTarget, DragScroller {

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * A snap at transition speed 0 takes this long; each step of the -9..9 speed settings takes a
	 * tenth of it off or adds one.
	 */
	private static final int SNAP_DURATION = 500;
	/**
	 * This is converted to px with the display density in the constructor. A release slower than
	 * it snaps to the nearer screen.
	 */
	private static final int SNAP_VELOCITY_DIP = 400;
	private static final float GHOST_ALPHA = 0.4f;

	private static final int CALL_PAUSE = 0;
	private static final int CALL_DESTROY = 1;
	private static final int CALL_LOAD_DRAWABLES = 2;

	/**
	 * The wallpaper moves at this part of the scroll, so the last screen shows its right edge.
	 */
	public float mWallpaperOffset = 1f;
	/**
	 * Size of the static wallpaper bitmap, 0 when there is none.
	 */
	public int mWallpaperWidth = 0;
	public int mWallpaperHeight = 0;

	private Bitmap mWallpaper;
	private boolean mLiveWallpaper = false;
	private WorkspaceTransitions mTransitions = new WorkspaceTransitions();

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMaximumVelocity;
	private final int mSnapVelocity;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;

	/**
	 * This is the target of the running or last snap. It changes when a snap starts, not when it
	 * ends.
	 */
	private int mCurrentScreen;
	/**
	 * Cleared once a touch turns into a scroll, so no long press fires after scrolling; unlock()
	 * sets it again.
	 */
	private boolean mAllowLongPress = true;
	private boolean mLocked = false;
	private boolean mWidgetFocused = false;
	private boolean mWillNotDrawChildren = false;
	/**
	 * Whether the last frame was drawn by the transition; a change starts the transition afresh.
	 */
	private boolean mMoving = false;

	/**
	 * Snapshots of the left and right page a cacheable transition shows, each with its part of the
	 * wallpaper, and the screen each holds (-1 for none).
	 */
	private final Bitmap[] mScreenCache = new Bitmap[2];
	private final int[] mCachedScreen = { -1, -1 };
	/**
	 * Draws into the snapshots; setBitmap resets its state for each one.
	 */
	private final Canvas mCacheCanvas = new Canvas();

	private Drawable mIndicator;
	private Drawable mIndicatorCurrent;

	private DragController mDragger;
	/**
	 * The cell of the item this desktop is dragging, null when none.
	 */
	private DesktopScreen.CellInfo mDragInfo;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// For example, a density of 1.5 gives 600 px per second.
		mSnapVelocity = (int) (SNAP_VELOCITY_DIP * context.getResources().getDisplayMetrics().density);
		// Once the screens are inflated, onFinishInflate clamps this to the ones that exist.
		mCurrentScreen = DesktopSettings.DESKTOP_DEFAULT;
	}

	/**
	 * The layout holds the most screens there can be; only the configured number stay.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This keeps children 0 to DESKTOP_SCREENS, that is DESKTOP_SCREENS + 1 screens. Removing
		// from the end leaves the lower indices unchanged.
		for (int i = getChildCount() - 1; i > DesktopSettings.DESKTOP_SCREENS; i--) {
			removeViewAt(i);
		}
		// The default screen may be past the kept ones, so it is clamped into range.
		mCurrentScreen = Math.max(0, Math.min(mCurrentScreen, getChildCount() - 1));
	}

	/**
	 * Long presses on a screen reach the same listener, with the screen as the view.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		for (int i = 0; i < getChildCount(); i++) {
			// Only screens present at this call get the listener.
			getChildAt(i).setOnLongClickListener(l);
		}
	}

	@Override
	public void onCreate() {
		loadWallpaper();
	}

	@Override
	public void onPause() {
		forwardToItems(CALL_PAUSE);
	}

	@Override
	public void onDestroy() {
		forwardToItems(CALL_DESTROY);
		mTransitions.Recycle();
		// Dropping the snapshots lets them be reclaimed; getScreenCache creates them again when
		// needed.
		mScreenCache[0] = mScreenCache[1] = null;
	}

	@Override
	public void onLoadDrawables() {
		mIndicator = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Indicator.DrawableNormal, true);
		mIndicatorCurrent = ThemeHandler.getDrawable(ThemeHandler.SELECTED_THEME.GUI.Indicator.DrawableFocused, true);
		forwardToItems(CALL_LOAD_DRAWABLES);
		invalidate();
	}

	/**
	 * Rebuilds every screen from the stored desktop items. An open folder is closed first.
	 */
	@Override
	public void onLoadData() {
		final FolderView folder = getOpenFolder();
		if (folder != null) {
			GDE.getActiveInstance().closeFolder(folder);
		}
		// Items are told they are destroyed before their views are dropped.
		forwardToItems(CALL_DESTROY);
		for (int i = 0; i < getChildCount(); i++) {
			((ViewGroup) getChildAt(i)).removeAllViews();
		}
		// Screen and cells come from each stored item. An item for a screen that does not exist is
		// skipped by addInScreen.
		for (BaseItem item : GDE.getActiveInstance().getItemFacade().getItems(BaseItem.ContainerType.Desktop)) {
			addInScreen(item);
		}
	}

	private void forwardToItems(int call) {
		for (int i = 0; i < getChildCount(); i++) {
			final ViewGroup screen = (ViewGroup) getChildAt(i);
			for (int j = 0; j < screen.getChildCount(); j++) {
				forward(screen.getChildAt(j), call);
			}
		}
	}

	/**
	 * Passes a lifecycle call on to an item view that takes it. The GDE widgets are GDEViews.
	 */
	private static void forward(View v, int call) {
		if (v instanceof GDEView) {
			final GDEView view = (GDEView) v;
			// Any other call code counts as a drawable reload.
			if (call == CALL_PAUSE) view.onPause();
			else if (call == CALL_DESTROY) view.onDestroy();
			else view.onLoadDrawables();
		} else if (call == CALL_LOAD_DRAWABLES && v instanceof BubbleTextView) {
			((BubbleTextView) v).onLoadDrawables();
		}
	}

	/**
	 * Shows an item at its screen (SubContainer) and cells. Items without a view are left out.
	 */
	public void addInScreen(BaseItem item) {
		final View view = item.createDefaultView();
		if (view != null) {
			addInScreen(view, item.SubContainer, item.Dimensions.CellX, item.Dimensions.CellY,
					item.Dimensions.SpanX, item.Dimensions.SpanY);
		}
	}

	/**
	 * Places a view on a screen. Screens beyond the configured number show nothing.
	 */
	public void addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY) {
		// getChildAt gives null for an index out of range, negative ones included, so such an item
		// is skipped instead of throwing.
		final DesktopScreen group = (DesktopScreen) getChildAt(screen);
		if (group == null) {
			return;
		}
		final DesktopScreen.LayoutParams lp = new DesktopScreen.LayoutParams();
		lp.cellX = cellX;
		lp.cellY = cellY;
		lp.cellHSpan = spanX;
		lp.cellVSpan = spanY;
		group.addView(child, lp);
	}

	public FolderView getOpenFolder() {
		return findFolder(null);
	}

	public FolderView getFolderForTag(Object tag) {
		return findFolder(tag);
	}

	/**
	 * The open folder showing tag, or any open folder for a null tag.
	 */
	private FolderView findFolder(Object tag) {
		for (int i = 0; i < getChildCount(); i++) {
			final ViewGroup screen = (ViewGroup) getChildAt(i);
			for (int j = 0; j < screen.getChildCount(); j++) {
				final View child = screen.getChildAt(j);
				// Folders are matched by identity (==), not by equals, and the first match in
				// screen order is returned.
				if (child instanceof FolderView && (tag == null || ((FolderView) child).getInfo() == tag)) {
					return (FolderView) child;
				}
			}
		}
		return null;
	}

	/**
	 * The index of the screen holding v, -1 when it is on none.
	 */
	public int getScreenForView(View v) {
		// indexOfChild gives -1 when the parent is not a screen, and also when the view has no
		// parent.
		return indexOfChild((View) v.getParent());
	}

	/**
	 * Vacancy of the current screen, or of the given occupancy (row by row) when it is not null.
	 */
	public DesktopScreen.CellInfo findAllVacantCells(boolean[] occupied) {
		return ((DesktopScreen) getChildAt(mCurrentScreen)).findAllVacantCells(occupied);
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * Shows a screen at once, without a transition.
	 */
	public void setCurrentScreen(int screen) {
		// A running snap would keep moving the screens after this jump, so it is stopped first.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mCurrentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// This goes through the overridden scrollTo, so looping and a live wallpaper follow.
		scrollTo(mCurrentScreen * getWidth(), 0);
		invalidate();
	}

	public boolean isDefaultScreenShowing() {
		return mCurrentScreen == DesktopSettings.DESKTOP_DEFAULT;
	}

	public void moveToDefaultScreen() {
		snapToScreen(DesktopSettings.DESKTOP_DEFAULT, 0);
	}

	@Override
	public void scrollLeft() {
		// Past the first or last screen this wraps when looping is on and stays put when it is
		// off.
		snapToScreen(mCurrentScreen - 1, 0);
	}

	@Override
	public void scrollRight() {
		snapToScreen(mCurrentScreen + 1, 0);
	}

	/**
	 * Scrolls to a screen; with looping, one before the first is the last and one past the last is
	 * the first, and the shorter way round is taken. velocity is that of the fling that started it,
	 * 0 for none.
	 */
	private void snapToScreen(int whichScreen, int velocity) {
		final int count = getChildCount();
		final int width = getWidth();
		if (!DesktopSettings.LOOP_ENABLED) {
			whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
		}
		// This is a floor modulo so negative indices wrap too: with 5 screens, -1 gives 4 and 5
		// gives 0.
		mCurrentScreen = (whichScreen % count + count) % count;

		int dest = mCurrentScreen * width;
		if (DesktopSettings.LOOP_ENABLED) {
			final int total = count * width;
			// Example with 5 screens of 480 px (a 2400 px round): going from screen 4 at 1920 to
			// screen 0 is 1920 px back, more than 1200, so dest becomes 2400 and the scroll runs
			// 480 px forward.
			if (dest - getScrollX() > total / 2) {
				dest -= total;
			} else if (getScrollX() - dest > total / 2) {
				dest += total;
			}
		}
		final int delta = dest - getScrollX();

		final int speed = velocity == 0 ? AppearanceSettings.ACTIVE_TRANSITIONSPEED
				: AppearanceSettings.ACTIVE_TRANSITIONFLINGSPEED;
		// For example, speed 3 gives 500 * 7 / 10 = 350 ms, and speed -9 gives 950 ms.
		int duration = SNAP_DURATION * (10 - speed) / 10;
		// A fast fling carries the screen along at the speed of the finger.
		if (velocity != 0 && DesktopSettings.FASTFLING_ENABLED) {
			// For example, 480 px at a fling of 2400 px/s takes 200 ms. velocity is nonzero on
			// this path.
			duration = Math.min(duration, Math.abs(delta) * 1000 / Math.abs(velocity));
		}
		// The scroll starts from the current position, so a snap caught midway carries on from
		// where it is.
		mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
	}

	/**
	 * With looping the position stays within one round of the screens, so the part past the last
	 * screen shows the first. A live wallpaper follows the position.
	 */
	@Override
	public void scrollTo(int x, int y) {
		final int total = getChildCount() * getWidth();
		if (DesktopSettings.LOOP_ENABLED && total > 0) {
			// This is a floor modulo, e.g. -100 in a 2400 px round becomes 2300. total > 0 skips
			// it before the first layout, when the width is 0.
			x = (x % total + total) % total;
		}
		super.scrollTo(x, y);
		// With one screen there is no range, so no offset is sent. Example with 5 screens of 480
		// px: x 960 gives 960 / 1920 = 0.5, and the part past the last screen stays at 1.
		if (mLiveWallpaper && getWindowToken() != null && total > getWidth()) {
			WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(),
					Math.min(1f, x / (float) (total - getWidth())), 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The last step lands exactly on the current screen, also after a wrap.
			scrollTo(mScroller.isFinished() ? mCurrentScreen * getWidth() : mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public void lock() {
		mLocked = true;
	}

	public void unlock() {
		mLocked = false;
		// Unlocking also allows long presses again, which a scroll may have turned off.
		mAllowLongPress = true;
	}

	public boolean allowLongPress() {
		return mAllowLongPress;
	}

	public void setAllowLongPress(boolean allowLongPress) {
		mAllowLongPress = allowLongPress;
	}

	/**
	 * While a widget is focused, moving the finger does not scroll the desktop.
	 */
	public void setWidgetFocused(boolean focused) {
		mWidgetFocused = focused;
	}

	/**
	 * A locked desktop takes every touch and does nothing with it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLocked) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// Each new press may long-press again until it turns into a scroll.
			mAllowLongPress = true;
			// A touch during a snap catches the moving screens.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST) {
				startScrollIfMoved(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true takes the rest of the gesture from the children. Before the finger passes
		// the slop, the children keep it.
		return mTouchState != TOUCH_STATE_REST;
	}

	private void startScrollIfMoved(float x) {
		// Only horizontal movement counts; a vertical move never starts a scroll.
		if (!mWidgetFocused && Math.abs(x - mLastMotionX) > mTouchSlop) {
			mTouchState = TOUCH_STATE_SCROLLING;
			// The drag restarts from here, so the slop distance does not make the screens jump.
			mLastMotionX = x;
			mAllowLongPress = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLocked) {
			return true;
		}
		if (mVelocityTracker == null) {
			// There is one tracker per gesture, recycled on up or cancel.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Touching down stops a running snap where it is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST) {
				startScrollIfMoved(x);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Only whole pixels are scrolled, but mLastMotionX moves by the same integer, so
				// the fraction carries over. For example, a last x of 100 and x 99.4 scroll 0; a
				// next x of 98.9 scrolls 1.
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX -= deltaX;
				int dest = getScrollX() + deltaX;
				if (!DesktopSettings.LOOP_ENABLED) {
					// Without looping, the drag stops at the edges of the first and last screen.
					dest = Math.max(0, Math.min(dest, (getChildCount() - 1) * getWidth()));
				}
				scrollTo(dest, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// getWidth() > 0 guards the divisions below.
			if (mTouchState == TOUCH_STATE_SCROLLING && getWidth() > 0) {
				// Velocity is in pixels per second, capped at the system's maximum fling velocity.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				final int velocityX = (int) mVelocityTracker.getXVelocity();
				// A fling goes on to the neighbour in its direction; otherwise the nearer screen
				// wins.
				final int left = getScrollX() / getWidth();
				// A positive velocity means the finger moved right, which reveals the left screen.
				// For example, scroll 700 with 480 px screens gives left 1, so a right fling snaps
				// to 1 and a left fling to 2.
				if (velocityX > mSnapVelocity) {
					snapToScreen(left, velocityX);
				} else if (velocityX < -mSnapVelocity) {
					snapToScreen(left + 1, velocityX);
				} else {
					// Rounds to the nearest screen: scroll 700 gives (700 + 240) / 480 = 1, while
					// 720 or more gives 2.
					snapToScreen((getScrollX() + getWidth() / 2) / getWidth(), 0);
				}
			}
			mTouchState = TOUCH_STATE_REST;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always true, so the desktop keeps the whole gesture once it has it.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every screen is exactly the size of the desktop.
		final int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		final int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Screens sit side by side, screen i at i * width, which is what scrollTo(i * width)
			// shows.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only at rest; the jump would cut off a running snap.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * w, 0);
		}
		updateWallpaperOffset();
		// Snapshots made at the old size are invalid now.
		mCachedScreen[0] = mCachedScreen[1] = -1;
	}

	/**
	 * Takes the wallpaper the WallpaperController holds.
	 */
	public void loadWallpaper() {
		mWallpaper = WallpaperController.ACTIVEWALLPAPER;
		mWallpaperWidth = mWallpaper != null ? mWallpaper.getWidth() : 0;
		mWallpaperHeight = mWallpaper != null ? mWallpaper.getHeight() : 0;
		// getWallpaperInfo is null for a static wallpaper, so only a live one gets offsets in
		// scrollTo.
		mLiveWallpaper = WallpaperManager.getInstance(getContext()).getWallpaperInfo() != null;
		updateWallpaperOffset();
		// The snapshots include the wallpaper, so they have to be redrawn.
		mCachedScreen[0] = mCachedScreen[1] = -1;
		invalidate();
	}

	private void updateWallpaperOffset() {
		// Over the whole scroll the wallpaper moves by the part of it wider than the view.
		final int scrollRange = (getChildCount() - 1) * getWidth();
		// For example, a 960 px wallpaper, a 480 px view and 5 screens give 1 - 480 / 1920 = 0.75.
		// A wallpaper no wider than the view gives 1.
		mWallpaperOffset = scrollRange > 0 ? 1f - Math.max(0, mWallpaperWidth - getWidth()) / (float) scrollRange : 1f;
	}

	public Bitmap getWallpaper() {
		return mWallpaper;
	}

	public boolean liveWallpaper() {
		return mLiveWallpaper;
	}

	public WorkspaceTransitions getWorkspaceTransitions() {
		return mTransitions;
	}

	/**
	 * While set, only the wallpaper is drawn.
	 */
	public void setWillNotDrawChildren(boolean willNotDrawChildren) {
		mWillNotDrawChildren = willNotDrawChildren;
		invalidate();
	}

	/**
	 * At rest the current screen is drawn over its part of the wallpaper. While the screens move,
	 * the active transition draws them; a transition whose background is cacheable gets it drawn
	 * in place behind the screens, the others draw their own.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		final WorkspaceTransition transition = mTransitions.getActiveTransition();
		if (transition == null) {
			super.dispatchDraw(canvas);
			return;
		}
		// Moving covers both a finger drag and a running snap.
		final boolean moving = mTouchState == TOUCH_STATE_SCROLLING || !mScroller.isFinished();
		if (moving != mMoving) {
			mMoving = moving;
			transition.Clear();
			mCachedScreen[0] = mCachedScreen[1] = -1;
		}

		if (!moving || transition.isBackgroundCacheable()) {
			canvas.save();
			// The canvas is shifted by the scroll so the background lands on the visible area, not
			// at the scroll origin.
			canvas.translate(getScrollX(), 0);
			if (moving) {
				transition.DrawBackground(canvas, this);
			} else {
				transition.DrawBackgroundScreen(canvas, this, mCurrentScreen);
			}
			canvas.restore();
		}
		if (mWillNotDrawChildren) {
			return;
		}
		if (moving) {
			transition.Draw(canvas, this);
		} else {
			// At rest only the current screen is drawn; the others are out of view.
			drawChild(canvas, getChildAt(mCurrentScreen), getDrawingTime());
		}
		drawIndicator(canvas);
	}

	/**
	 * Draws a screen at its place in the desktop, for the transitions. With cached set and a
	 * cacheable transition, the screen is drawn from a snapshot that includes its part of the
	 * wallpaper; left picks the snapshot of the left or the right page, so each page is drawn only
	 * once while a transition shows it. paint (may be null) applies e.g. an alpha.
	 */
	public void drawChild(Canvas canvas, int screenIndex, boolean cached, boolean left, Paint paint) {
		final View child = getChildAt(screenIndex);
		final WorkspaceTransition transition = mTransitions.getActiveTransition();
		if (cached && transition.isCacheable()) {
			canvas.drawBitmap(getScreenCache(screenIndex, left ? 0 : 1, transition), child.getLeft(), child.getTop(), paint);
		} else {
			if (paint != null) {
				// saveLayer applies the paint, e.g. its alpha, to the screen as a whole rather
				// than to each item drawn inside it.
				canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
			}
			drawChild(canvas, child, getDrawingTime());
			if (paint != null) {
				canvas.restore();
			}
		}
	}

	private Bitmap getScreenCache(int screen, int slot, WorkspaceTransition transition) {
		Bitmap cache = mScreenCache[slot];
		// The bitmap is recreated when missing or sized for another view size, and the screen in
		// the slot then counts as unknown.
		if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
			cache = mScreenCache[slot] = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCachedScreen[slot] = -1;
		}
		if (mCachedScreen[slot] != screen) {
			// The bitmap is cleared so that parts the background leaves transparent do not show
			// the previous screen.
			cache.eraseColor(Color.TRANSPARENT);
			mCacheCanvas.setBitmap(cache);
			transition.DrawBackgroundScreen(mCacheCanvas, this, screen);
			// draw is used, not drawChild, so the screen lands at the snapshot's origin instead of
			// at its offset in the desktop.
			getChildAt(screen).draw(mCacheCanvas);
			mCachedScreen[slot] = screen;
		}
		return cache;
	}

	/**
	 * The theme's indicator, one mark per screen along the bottom edge, the current one focused.
	 */
	private void drawIndicator(Canvas canvas) {
		if (mIndicator == null) {
			return;
		}
		final int count = getChildCount();
		final int w = mIndicator.getIntrinsicWidth();
		final int h = mIndicator.getIntrinsicHeight();
		// Adding the scroll keeps the indicator on the visible area. For example, 5 marks of 20 px
		// in a 480 px view start at 190.
		final int left = getScrollX() + (getWidth() - count * w) / 2;
		final int top = getHeight() - h;
		for (int i = 0; i < count; i++) {
			// Without a focused drawable, the current screen uses the normal mark.
			final Drawable d = i == mCurrentScreen && mIndicatorCurrent != null ? mIndicatorCurrent : mIndicator;
			d.setBounds(left + i * w, top, left + (i + 1) * w, top + h);
			d.draw(canvas);
		}
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	/**
	 * Lifts the long-pressed item. Its own view stays faded in its cell while it is dragged when
	 * GHOST_ENABLED is set, and is hidden otherwise.
	 */
	public void startDrag(DesktopScreen.CellInfo cellInfo) {
		final View child = cellInfo.cell;
		mDragInfo = cellInfo;
		// The item's tag is the drag data; onDropCompleted and onDrop cast it back to BaseItem.
		mDragger.startDrag(child, this, child.getTag(), DragController.DRAG_ACTION_MOVE);
		if (DesktopSettings.GHOST_ENABLED) {
			child.setAlpha(GHOST_ALPHA);
		} else {
			child.setVisibility(INVISIBLE);
		}
	}

	/**
	 * The item shows again; when it was dropped elsewhere and left the desktop (into a folder, the
	 * menu or the toolstrip, or onto a delete zone) the desktop no longer shows it. A target that
	 * takes the drop but leaves the item stored where it was (the toolbar) keeps it shown.
	 */
	@Override
	public void onDropCompleted(View target, boolean success) {
		final View child = mDragInfo.cell;
		final BaseItem item = (BaseItem) child.getTag();
		// Both are reset, whichever one startDrag used.
		child.setAlpha(1f);
		child.setVisibility(VISIBLE);
		// onDrop handles drops on this desktop, so only other targets count here. The view goes
		// when the item is now stored elsewhere, or when no stored item has its Id any more.
		if (target != this && success && (item.Container != BaseItem.ContainerType.Desktop
				|| GDE.getActiveInstance().getItemFacade().getItem(item.Id) == null)) {
			((ViewGroup) child.getParent()).removeView(child);
			// The removed view gets its destroy call, as on a reload.
			forward(child, CALL_DESTROY);
		}
		mDragInfo = null;
	}

	/**
	 * The cell the dragged item would land on in the current screen, null when it is not free. An
	 * item moved from this desktop may take its own cells.
	 */
	private int[] findDropCell(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		final BaseItem item = (BaseItem) dragInfo;
		return ((DesktopScreen) getChildAt(mCurrentScreen)).findDropCell(x, y, xOffset, yOffset,
				item.Dimensions.SpanX, item.Dimensions.SpanY, source == this ? mDragInfo.cell : null);
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Uses the same computation as onDrop, so a drop accepted here finds its cell there.
		return findDropCell(source, x, y, xOffset, yOffset, dragInfo) != null;
	}

	/**
	 * Puts the item in the cell under the finger of the current screen and stores its new place. An
	 * item from elsewhere (menu, folder, dock) becomes a desktop item: stored as new when it has no
	 * Id yet, else moved.
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		final int[] cell = findDropCell(source, x, y, xOffset, yOffset, dragInfo);
		final BaseItem item = (BaseItem) dragInfo;
		final ItemFacade items = GDE.getActiveInstance().getItemFacade();
		// The new place is set before the branches, so every branch stores it.
		item.Container = BaseItem.ContainerType.Desktop;
		item.SubContainer = mCurrentScreen;
		item.Dimensions.CellX = cell[0];
		item.Dimensions.CellY = cell[1];

		if (source == this) {
			// The view is moved rather than recreated, so it keeps its state.
			final View child = mDragInfo.cell;
			((ViewGroup) child.getParent()).removeView(child);
			addInScreen(child, mCurrentScreen, cell[0], cell[1], item.Dimensions.SpanX, item.Dimensions.SpanY);
			items.updateItem(item);
		} else if (item.Id == 0) {
			addInScreen(items.insertItem(item));
		} else {
			items.updateItem(item);
			addInScreen(item);
		}
	}

	/**
	 * No hover feedback is given; acceptDrop alone decides.
	 */
	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		return null;
	}
}
