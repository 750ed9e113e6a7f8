/*
 * Measures every child at the layout's full width and lays them out side by side, page i starting
 * at i times the width. The page shown is simply scrollX. A horizontal move beyond the touch slop
 * is intercepted from the children. While dragging, scrollX follows the finger. On release, the
 * velocity or the nearest page picks a target. snapToScreen clamps the target, starts the Scroller
 * and reports a page change. computeScroll then moves the view each frame until the Scroller
 * finishes.
 */
package com.selritra.coc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: the children stand side by side, each as wide as the layout, and a swipe or
 * fling snaps to a page. mCurrentScreen is the page shown; it may be set before the first layout.
 */
public class DynamicHorizontalScrollLayout extends ViewGroup {

	public interface PageListener {
		void page(int page);
	}

	/**
	 * Pixels per second, since the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	public int mCurrentScreen;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private PageListener mPageListener;
	private boolean mOutBoundary;
	private boolean mDragging;
	private float mLastMotionX;
	private int mTouchSlop;

	public DynamicHorizontalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener listener) {
		mPageListener = listener;
	}

	/**
	 * True lets a drag pull past the first and last page; the layout snaps back on release.
	 */
	public void setOutBoundary(boolean outBoundary) {
		mOutBoundary = outBoundary;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// An exact height from the parent wins; otherwise the tallest child sets it.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Skipped while a snap is animating, so a relayout doesn't cut it short. This is also how
		// a page set before the first layout is applied.
		if (mScroller.isFinished()) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps frames coming until the Scroller reports it is finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch that lands during a snap is intercepted at once, so it catches the moving
			// page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls towards later pages.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int target = getScrollX() + deltaX;
			if (!mOutBoundary) {
				// Without out-of-bounds dragging, scrollX stays in 0..(pages-1)*width; e.g. 3
				// pages 480 px wide allow 0..960.
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				target = Math.max(0, Math.min(max, target));
			}
			scrollTo(target, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so the fling goes back one page.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				// Nearest page by rounding. With scrollX 700 and width 480, (700+240)/480 gives
				// page 1. Math.max guards a zero width before layout.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		// Clamping also returns an out-of-bounds drag to the first or last page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Two ms per pixel: a full 480 px page takes 960 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// The listener hears only real page changes, not a snap back to the same page.
		if (whichScreen != mCurrentScreen) {
			mCurrentScreen = whichScreen;
			if (mPageListener != null) {
				mPageListener.page(whichScreen);
			}
		}
	}
}
