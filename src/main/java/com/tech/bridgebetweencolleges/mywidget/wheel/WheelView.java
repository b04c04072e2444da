/*
 * Draws a vertical picker wheel whose state is currentItem plus a pixel scrollingOffset of the
 * rows around the center line. Drags feed doScroll directly, while flings, alignments and animated
 * setCurrentItem calls run through a Scroller polled by the animator runnable, which also feeds
 * doScroll. doScroll turns pixels into row changes and notifies changing listeners; when motion
 * stops, justify snaps to the nearest row. startScrolling and finishScrolling pair the scroll
 * listener calls, and onDraw asks the adapter for one reused view per row slot.
 */
package com.tech.bridgebetweencolleges.mywidget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.tech.bridgebetweencolleges.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：适配器提供各项的视图，中间一行为当前项。
 * 上下拖动或快速滑动改变当前项，松手后对齐到最近的一项；点击某项回调OnWheelClickedListener。
 */
public class WheelView extends View {

	/* 可见行数（奇数，中间一行为当前项） */
	private static final int VISIBLE_ITEMS = 5;

	/* 对齐、点击滚动的时长(ms) */
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private boolean isCyclic = false;
	private int currentItem = 0;

	/* 当前项相对中线的偏移(px)，向下为正 */
	private int scrollingOffset = 0;
	/**
	 * 0 means not measured yet; getItemHeight fills it lazily and the data observer resets it.
	 */
	private int itemHeight = 0;

	/* 适配器视图的父布局（不显示，只作为getItem的parent） */
	private final LinearLayout itemsLayout;
	/* 每个可见位置复用的视图 */
	private final List<View> slotViews = new ArrayList<View>();

	/**
	 * Drives flings, alignments and animated moves; its Y only grows a delta stream for doScroll,
	 * never a real position.
	 */
	private final Scroller scroller;
	private final GestureDetector detector;
	/**
	 * Last Scroller Y the animator read; reset to 0 before every fling or startScroll because each
	 * starts at 0.
	 */
	private int lastScrollY;
	/**
	 * Keeps the started and finished callbacks to once per scroll session.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * True while an alignment or animated move runs, so the animator finishes instead of aligning
	 * again, and doScroll does not stop that scroll at an end row.
	 */
	private boolean isJustifying = false;

	private final Paint linePaint;
	private final GradientDrawable topShadow;
	private final GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Drops the cached height and slot views so they are rebuilt for the new data, and pulls
	 * currentItem back inside the range: with 3 items and currentItem 5 it becomes 2, with no
	 * items 0.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			slotViews.clear();
			int count = getItemsCount();
			if (currentItem >= count) {
				changeCurrentItem(Math.max(count - 1, 0));
			}
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scroll, fling and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so negating it gives content
				// movement with down as positive, the same sign as scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with nearly unbounded limits; the animator negates Y
				// deltas, and doScroll stops the motion at the ends of a non-cyclic wheel.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postOnAnimation(animator);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight == 0 || getItemsCount() == 0) {
					return false;
				}
				// Rounds the tap's distance from the center to the nearest row: with rows of 40
				// px, 50 px below gives (50+20)/40 = 1, 15 px gives 0, and 50 px above gives
				// -70/40 = -1.
				int distance = (int) e.getY() - getHeight() / 2;
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + items;
				if (isCyclic) {
					index = wrap(index);
				}
				// On a non-cyclic wheel, taps on the blank rows beyond the ends report nothing.
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
		float density = getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.parseColor("#CCCCCC"));
		// At least 1 px, so the lines stay visible at low density.
		linePaint.setStrokeWidth(Math.max(1f, density));
		// Each gradient runs from semi-opaque white at the outer edge to transparent at the center
		// row.
		int[] shadow = new int[] { 0xCCFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadow);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadow);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Position resets to the first item, then the observer runs as if the data changed, which
		// also covers a null adapter with no items.
		currentItem = 0;
		scrollingOffset = 0;
		dataObserver.onChanged();
	}

	/** 循环滚轮：越过最后一项接着显示第一项 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；animated为true时滚动过去（循环滚轮走较近的方向），否则立即跳到该项
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Only a cyclic wheel accepts indexes outside the range, taking them modulo the count.
			index = wrap(index);
		}
		if (index == currentItem) {
			return;
		}
		// Before the row height is known the wheel jumps instead of animating.
		if (animated && itemHeight > 0) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// On a cyclic wheel the shorter way round wins: 10 items, from 1 to 9 gives 8
				// forward or -2, so it scrolls 2 rows back.
				int other = itemsToScroll > 0 ? itemsToScroll - count : itemsToScroll + count;
				if (Math.abs(other) < Math.abs(itemsToScroll)) {
					itemsToScroll = other;
				}
			}
			startScrolling();
			scroller.forceFinished(true);
			lastScrollY = 0;
			// A positive Scroller Y moves toward later items; adding the current offset makes the
			// wheel end centered, e.g. offset 10, rows of 40, two rows forward scrolls 90 px.
			scroller.startScroll(0, 0, 0, itemsToScroll * itemHeight + scrollingOffset, SCROLL_DURATION);
			// Marks this as the final motion, so the animator finishes rather than aligning, and
			// end rows do not stop it.
			isJustifying = true;
			postOnAnimation(animator);
		} else {
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Java's % can be negative, so -1 with 5 items gives -1 and then 4. All callers check for
	 * items first, since a count of 0 would divide by zero.
	 */
	private int wrap(int index) {
		int count = getItemsCount();
		int r = index % count;
		return r < 0 ? r + count : r;
	}

	/**
	 * Listeners hear only real changes.
	 */
	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	/** 内容移动delta(px)，跨过整行时改变当前项 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		scrollingOffset += delta;
		// Division truncates toward zero: with rows of 40, an offset of 50 gives one row back and
		// 10 left over, and -50 gives one row forward and -10.
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (isCyclic) {
			pos = wrap(pos);
		} else if (pos < 0) {
			// A non-cyclic wheel stops at the first or last row; rows is recomputed so the
			// leftover offset stays consistent.
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - rows * itemHeight;
		if (!isCyclic) {
			// No pulling past the first or last item
			if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
				offset = 0;
				// A fling that hits an end is stopped, while an alignment or animated move keeps
				// running.
				if (!isJustifying) {
					scroller.forceFinished(true);
				}
			}
		}
		scrollingOffset = offset;
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		invalidate();
	}

	/**
	 * Reads the Scroller once per animation frame and passes the change in Y, negated, to
	 * doScroll. When motion ends, an offset left by a drag or fling starts an alignment, and
	 * anything else ends the session.
	 */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (!isJustifying && scrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/** 松手后对齐到最近的一项 */
	private void justify() {
		int count = getItemsCount();
		int target = 0;
		// Moves a row only past half a row and only where a row exists: with rows of 40, offset 25
		// snaps to the previous item, offset 15 back to the current one, and a non-cyclic first
		// item never snaps back.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			target = -itemHeight;
		}
		int distance = target - scrollingOffset;
		if (distance == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		// Negated because the animator negates Y; a distance of 15 runs to Y -15, giving doScroll
		// +15.
		scroller.startScroll(0, 0, 0, -distance, SCROLL_DURATION);
		postOnAnimation(animator);
	}

	/**
	 * Only the first call of a session notifies; later calls do nothing until finishScrolling.
	 */
	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Ends the session: clears the alignment flag, notifies once and redraws.
	 */
	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes touches but does nothing with them.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The wheel keeps the gesture, also inside a ScrollView
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops any running fling or alignment so the finger takes over at the
			// current offset.
			removeCallbacks(animator);
			scroller.forceFinished(true);
			isJustifying = false;
			break;
		default:
			break;
		}
		detector.onTouchEvent(event);
		int action = event.getAction();
		// The detector has already run, so a finished Scroller means no fling began; with a fling
		// the animator aligns when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			// No fling started: align now
			if (scrollingOffset != 0) {
				startScrolling();
				justify();
			} else {
				finishScrolling();
			}
		}
		return true;
	}

	/** 行高：取第一项视图的测量高度 */
	private int getItemHeight() {
		// The first item's natural height is taken for every row; with no view or zero height it
		// falls back to 40 dp, e.g. 120 px at density 3.
		if (itemHeight == 0 && getItemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, itemsLayout);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = v.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int h = getItemHeight();
		int width = widthSize;
		// Without an exact width the wheel is as wide as the first item's natural width plus
		// padding, limited by an AT_MOST size.
		if (widthMode != MeasureSpec.EXACTLY) {
			int maxWidth = 0;
			if (getItemsCount() > 0) {
				View v = viewAdapter.getItem(0, null, itemsLayout);
				if (v != null) {
					v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxWidth = v.getMeasuredWidth();
				}
			}
			width = maxWidth + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Shows VISIBLE_ITEMS rows: rows of 40 px and no padding give 200 px.
			height = h * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		if (count == 0 || h == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerY = getHeight() / 2;
		// half is 3, so seven rows from -3 to 3 are drawn, one more than visible on each side so
		// rows sliding in are drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int slot = i + half;
			// Slot views grow lazily and are dropped by the data observer, which forces fresh
			// views.
			while (slotViews.size() <= slot) {
				slotViews.add(null);
			}
			int index = currentItem + i;
			View convert = slotViews.get(slot);
			View v;
			if (isCyclic) {
				v = viewAdapter.getItem(wrap(index), convert, itemsLayout);
			} else if (index >= 0 && index < count) {
				v = viewAdapter.getItem(index, convert, itemsLayout);
			} else {
				// Rows beyond the ends of a non-cyclic wheel use the adapter's empty item.
				v = viewAdapter.getEmptyItem(convert, itemsLayout);
			}
			slotViews.set(slot, v);
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, h);
			// For example centerY 100, rows of 40, i = 1 and offset 10 give a top of 100 - 20 + 40
			// + 10 = 130.
			int top = centerY - h / 2 + i * h + scrollingOffset;
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), top);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
		// Lines around the current row, fading towards the edges
		int lineTop = centerY - h / 2;
		int lineBottom = centerY + h / 2;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
		// The gradients cover everything above and below the center row, fading the outer rows.
		topShadow.setBounds(0, 0, getWidth(), lineTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, lineBottom, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}
}
