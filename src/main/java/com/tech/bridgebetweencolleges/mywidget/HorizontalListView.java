/*
 * A horizontal AdapterView that builds one child per adapter row at once and lays them side by
 * side. offsetX is the single scroll position: onLayout places children from it and clamps it to
 * 0..maxOffsetX, while drags and flings move it through scrollContentTo, which shifts existing
 * children without a new layout. A GestureDetector fed from dispatchTouchEvent turns drags into
 * scrolling, flings into a Scroller animation stepped by flinger, and taps into performItemClick.
 * The data set observer rebuilds all children whenever the adapter's data changes.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的各行从左到右排开，左右拖动或快速滑动浏览，点击某行回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * The observer is registered on this adapter and removed when another replaces it.
	 */
	private ListAdapter adapter;

	/* 内容向左滚动的距离 */
	private int offsetX = 0;
	/**
	 * Content width minus visible width, recomputed in each layout; 0 when everything fits.
	 */
	private int maxOffsetX = 0;

	/* 当前子项由哪个适配器生成，以及各子项的类型 */
	private ListAdapter childrenAdapter;
	/**
	 * View type of each child by position, compared in rebuild to decide whether an old view can
	 * go back to getView.
	 */
	private int[] childTypes = new int[0];

	private final Scroller scroller;
	private final GestureDetector detector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling so the finger takes over at once.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A horizontal drag belongs to this view, not to a scrolling parent
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, so adding it makes the content
				// follow the finger.
				scrollContentTo((int) (offsetX + distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocity) must raise the
				// offset; the fling stays within 0..maxOffsetX.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
				postOnAnimation(flinger);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child index equals adapter position because rebuild adds one child per row in
				// order; bounds already include the scroll shift.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	private final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			// Reposting stops once computeScrollOffset reports the fling finished.
			if (scroller.computeScrollOffset()) {
				scrollContentTo(scroller.getCurrX());
				postOnAnimation(this);
			}
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts scrolled to the left end.
		offsetX = 0;
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 按适配器重新生成全部子项（行数少，一次全部建好） */
	private void rebuild() {
		// Old children are kept so rows can be handed back to getView for reuse.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		int[] oldTypes = childTypes;
		// Views are reused only for the same adapter object; after a different adapter every row
		// is built fresh.
		boolean sameAdapter = childrenAdapter == adapter;
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		childTypes = new int[count];
		childrenAdapter = adapter;
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			childTypes[i] = type;
			// Reuse also needs the same type at the same position and not ITEM_VIEW_TYPE_IGNORE;
			// if row 2 turns from type 0 to 1, getView gets null for it.
			boolean reusable = sameAdapter && i < old.length && i < oldTypes.length
					&& type != ITEM_VIEW_TYPE_IGNORE && oldTypes[i] == type;
			View child = adapter.getView(i, reusable ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Rows without layout params take their content width and the full height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout asks for no layout per child; one requestLayout follows the loop.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height gives children that height minus vertical padding; otherwise they
		// measure freely and the tallest decides.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a positive fixed width is enforced; WRAP_CONTENT and MATCH_PARENT are negative,
			// so they measure unconstrained.
			int childWidthSpec = lp != null && lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			totalWidth += child.getMeasuredWidth();
		}
		// Children 80 and 120 tall with padding 10 and 10 give 140, capped to 100 under AT_MOST
		// 100.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = widthMode == MeasureSpec.UNSPECIFIED ? totalWidth + getPaddingLeft() + getPaddingRight() : widthSize;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		// Five 100px children in a 300px view give maxOffsetX 200; clamping keeps a shrunken list
		// from staying scrolled past its end.
		maxOffsetX = Math.max(0, contentWidth - visibleWidth);
		offsetX = Math.max(0, Math.min(offsetX, maxOffsetX));
		int x = getPaddingLeft() - offsetX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** 把内容滚动到offset位置（限制在两端之间） */
	private void scrollContentTo(int offset) {
		int clamped = Math.max(0, Math.min(offset, maxOffsetX));
		// Going from offset 50 to 30 gives dx 20, moving every child 20px right.
		int dx = offsetX - clamped;
		if (dx != 0) {
			offsetX = clamped;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children may be clickable; the detector still sees every event for drags and taps
		boolean handled = super.dispatchTouchEvent(ev);
		// Either result counts as handled, so the rest of the gesture keeps arriving here.
		handled |= detector.onTouchEvent(ev);
		return handled;
	}
}
