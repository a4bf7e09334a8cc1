package com.valberen.gde.gui.views.desktop;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valberen.gde.R;
import com.valberen.gde.gui.elements.FolderView;

/**
 * One desktop screen: a grid of cells whose children sit at their cell and span. In portrait the
 * long axis runs vertically. The screen's tag is the CellInfo of the cell under the last touch,
 * which the long-click handler reads.
 */
public class DesktopScreen extends ViewGroup {

	/**
	 * Cell position and span of a child, in cells.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellX = 0;
		public int cellY = 0;
		public int cellHSpan = 1;
		public int cellVSpan = 1;

		public LayoutParams() {
			// DesktopScreen ignores this width and height; onMeasure sizes every child from its
			// span.
			super(MATCH_PARENT, MATCH_PARENT);
		}
	}

	/**
	 * A cell of a screen and a snapshot of which cells of that screen were free when it was made.
	 * cell is the item view at the cell, or null for an empty cell; valid is false when the touch
	 * was on no cell or on something that is no item (an open folder).
	 */
	public static class CellInfo {
		public View cell = null;
		public int cellX = -1;
		public int cellY = -1;
		public int spanX = 1;
		public int spanY = 1;
		public int screen = 0;
		public boolean valid = false;
		/**
		 * Occupancy as [cellX][cellY] at the time this info was made.
		 */
		boolean[][] occupied;

		/**
		 * Finds a free area of spanX by spanY cells and writes its top-left cell into xy. The cell
		 * of this info is tried first, then every cell row by row.
		 */
		public boolean findCellForSpan(int[] xy, int spanX, int spanY) {
			// A cellX or cellY of -1 fails the bounds check, so an info without a cell goes
			// straight to the scan.
			if (isVacant(occupied, cellX, cellY, spanX, spanY)) {
				xy[0] = cellX;
				xy[1] = cellY;
				return true;
			}
			// The array is [x][y], so occupied[0].length is the row count. y is the outer loop, so
			// the first fit is the topmost, then the leftmost. For example, on a 4 by 4 grid with
			// only (0,0) taken, a 2 by 1 item lands at (1,0).
			for (int y = 0; y < occupied[0].length; y++) {
				for (int x = 0; x < occupied.length; x++) {
					if (isVacant(occupied, x, y, spanX, spanY)) {
						xy[0] = x;
						xy[1] = y;
						return true;
					}
				}
			}
			return false;
		}

		static boolean isVacant(boolean[][] occupied, int cellX, int cellY, int spanX, int spanY) {
			// Negative cells and spans that run past the grid edge are never vacant.
			if (cellX < 0 || cellY < 0 || cellX + spanX > occupied.length || cellY + spanY > occupied[0].length) {
				return false;
			}
			for (int x = cellX; x < cellX + spanX; x++) {
				for (int y = cellY; y < cellY + spanY; y++) {
					if (occupied[x][y]) {
						return false;
					}
				}
			}
			return true;
		}
	}

	private final int mCellWidth;
	private final int mCellHeight;
	private final int mLongAxisStartPadding;
	private final int mLongAxisEndPadding;
	private final int mShortAxisStartPadding;
	private final int mShortAxisEndPadding;
	private final int mLongAxisCells;
	private final int mShortAxisCells;

	/**
	 * Grid for the current orientation: cells across and down, the paddings around the grid and the
	 * size one cell gets once the screen is measured.
	 */
	private int mCountX;
	private int mCountY;
	private int mGridLeft;
	private int mGridTop;
	private int mGridRight;
	private int mGridBottom;
	private int mCellW;
	private int mCellH;

	private final Rect mHitRect = new Rect();

	public DesktopScreen(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout);
		// Defaults when the style leaves a value out: cells of 80 by 100 px, no padding, 4 by 4
		// cells.
		mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 80);
		mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 100);
		mLongAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 0);
		mLongAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 0);
		mShortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 0);
		mShortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 0);
		mLongAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 4);
		mShortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 4);
		a.recycle();

		// Until the first measure the cells have their declared size.
		updateGrid(0, 0);
	}

	/**
	 * A size of 0 leaves the cells at their declared size.
	 */
	private void updateGrid(int width, int height) {
		// Anything but landscape counts as portrait, including square and undefined.
		final boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mCountX = portrait ? mShortAxisCells : mLongAxisCells;
		mCountY = portrait ? mLongAxisCells : mShortAxisCells;
		mGridLeft = portrait ? mShortAxisStartPadding : mLongAxisStartPadding;
		mGridRight = portrait ? mShortAxisEndPadding : mLongAxisEndPadding;
		mGridTop = portrait ? mLongAxisStartPadding : mShortAxisStartPadding;
		mGridBottom = portrait ? mLongAxisEndPadding : mShortAxisEndPadding;
		// Example: width 480, paddings 0 and 10, 4 columns gives (480 - 10) / 4 = 117 px. The 2 px
		// lost to integer division stay at the far edge.
		mCellW = width > 0 ? (width - mGridLeft - mGridRight) / mCountX : mCellWidth;
		mCellH = height > 0 ? (height - mGridTop - mGridBottom) / mCountY : mCellHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The counts and paddings are refreshed for the current orientation before the wanted size
		// is worked out from them.
		updateGrid(0, 0);
		// The wanted size is the declared cells plus the paddings, e.g. 4 * 80 + 0 = 320.
		// resolveSize keeps it within an AT_MOST limit and takes the given size under EXACTLY.
		final int width = resolveSize(mGridLeft + mGridRight + mCountX * mCellWidth, widthMeasureSpec);
		final int height = resolveSize(mGridTop + mGridBottom + mCountY * mCellHeight, heightMeasureSpec);
		// The cells share the space the screen gets, and each child fills its span.
		updateGrid(width, height);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Each child gets exactly its span, e.g. a 2-wide item in 117 px cells is 234 px wide.
			child.measure(MeasureSpec.makeMeasureSpec(lp.cellHSpan * mCellW, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.cellVSpan * mCellH, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// The child is placed from its cell alone; its size is what onMeasure gave it.
				final int left = mGridLeft + lp.cellX * mCellW;
				final int top = mGridTop + lp.cellY * mCellH;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}

	/**
	 * Records the cell under each touch as this screen's tag, before any child sees the touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			setTag(cellInfoAt((int) ev.getX(), (int) ev.getY()));
		}
		// Returning false leaves the touch to the children; this screen only watches it.
		return false;
	}

	private CellInfo cellInfoAt(int x, int y) {
		// The occupancy is a snapshot taken at the press, so later changes to the screen do not
		// show in this info.
		final CellInfo info = findAllVacantCells(null);
		// Children are walked from last to first, so where views overlap the one drawn on top
		// wins.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			child.getHitRect(mHitRect);
			if (child.getVisibility() == VISIBLE && mHitRect.contains(x, y)) {
				// A press on an open folder neither drags it nor adds items under it.
				if (!(child instanceof FolderView)) {
					final LayoutParams lp = (LayoutParams) child.getLayoutParams();
					info.cell = child;
					info.cellX = lp.cellX;
					info.cellY = lp.cellY;
					info.spanX = lp.cellHSpan;
					info.spanY = lp.cellVSpan;
					info.valid = true;
				}
				return info;
			}
		}
		// No child was hit, so the info points at the empty cell under the touch. For example, x
		// 250 with left padding 10 and 117 px cells gives (250 - 10) / 117 = 2.
		info.cellX = (x - mGridLeft) / mCellW;
		info.cellY = (y - mGridTop) / mCellH;
		// Division truncates toward zero, so a touch inside the padding (e.g. x 5, padding 10)
		// would give cell 0. The >= checks mark such a touch invalid instead.
		info.valid = x >= mGridLeft && y >= mGridTop && info.cellX < mCountX && info.cellY < mCountY;
		return info;
	}

	/**
	 * Vacancy of this screen, or of the given occupancy (row by row, mCountX cells a row) when it is
	 * not null. The info has no cell of its own, so findCellForSpan searches the whole screen.
	 */
	public CellInfo findAllVacantCells(boolean[] occupied) {
		final CellInfo info = new CellInfo();
		// The screen must be attached: its number is its index in the parent.
		info.screen = ((ViewGroup) getParent()).indexOfChild(this);
		info.occupied = new boolean[mCountX][mCountY];
		if (occupied == null) {
			markCells(info.occupied, null);
		} else {
			// The flat array is row by row, so cell (x, y) is at y * mCountX + x; on a 4-wide
			// grid, (1, 2) is index 9. The array needs at least mCountX * mCountY entries.
			for (int x = 0; x < mCountX; x++) {
				for (int y = 0; y < mCountY; y++) {
					info.occupied[x][y] = occupied[y * mCountX + x];
				}
			}
		}
		return info;
	}

	/**
	 * Marks the cells the items cover, leaving out ignore. Open folders are overlays and cover no
	 * cells.
	 */
	private void markCells(boolean[][] occupied, View ignore) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child != ignore && !(child instanceof FolderView)) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// Spans are clipped to the grid, so an item lying partly outside still marks its
				// cells inside and never indexes out of bounds.
				for (int x = Math.max(0, lp.cellX); x < Math.min(mCountX, lp.cellX + lp.cellHSpan); x++) {
					for (int y = Math.max(0, lp.cellY); y < Math.min(mCountY, lp.cellY + lp.cellVSpan); y++) {
						occupied[x][y] = true;
					}
				}
			}
		}
	}

	/**
	 * The top-left cell an item of spanX by spanY lands on when dropped with the finger at x,y of
	 * this screen, xOffset,yOffset inside the dragged view; null when those cells are not free.
	 * ignore (the item being moved) does not count as occupying its cells.
	 */
	int[] findDropCell(int x, int y, int xOffset, int yOffset, int spanX, int spanY, View ignore) {
		// The finger's cell, less the cells between the item's top-left corner and the finger.
		final int cellX = Math.max(0, Math.min(mCountX - spanX, (x - mGridLeft) / mCellW - Math.min(spanX - 1, xOffset / mCellW)));
		// Rows work the same way. Example: finger at x 300, padding 10, 117 px cells gives cell 2.
		// An xOffset of 130 inside a 2-wide item is 1 cell, so cellX is 1. The clamp to mCountX -
		// spanX keeps the whole span on the grid.
		final int cellY = Math.max(0, Math.min(mCountY - spanY, (y - mGridTop) / mCellH - Math.min(spanY - 1, yOffset / mCellH)));
		// A fresh occupancy is used, not the snapshot from the press, so items moved since the
		// press are counted.
		final boolean[][] occupied = new boolean[mCountX][mCountY];
		markCells(occupied, ignore);
		return CellInfo.isVacant(occupied, cellX, cellY, spanX, spanY) ? new int[] { cellX, cellY } : null;
	}

	/**
	 * Turns a size in pixels into the spans that cover it, within the grid.
	 */
	public int[] rectToCell(int width, int height) {
		// This rounds up and stays between 1 and the grid size. For example, 118 px in 117 px
		// cells needs 2 cells.
		return new int[] { Math.min(mCountX, Math.max(1, (width + mCellW - 1) / mCellW)),
				Math.min(mCountY, Math.max(1, (height + mCellH - 1) / mCellH)) };
	}
}
