/*
 * Extends LinearLayoutManager so that smoothScrollToPosition estimates the pixel distance to the
 * target from the width of the first attached child. It passes that distance and a fixed duration
 * to an inner LinearSmoothScroller. The scroller spreads the duration over the distance, so long
 * scrolls take about the same time whatever their length, and short ones fall back to per-pixel
 * speed.
 */
package com.garnolia.healthcare.utils.animations;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.garnolia.healthcare.utils.Utils;

/**
 * 페이지가 넘어갈때 부드럽게 넘어가는 레이아웃 매니저
 *
 */

public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Total time in milliseconds for scrolls of 200 px or more. Shorter scrolls use the scroller's
     * per-pixel speed instead.
     */
    private int duration = 100;

    //Constructors
    public ScrollingLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * View를 RV의 일정 위치로 부드럽게 이동 시킨다.
     * @param recyclerView
     * @param state
     * @param position 이동시킬 위치
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Without an attached child there is no width to base the estimate on, so the request is
        // ignored.
        if (recyclerView == null || recyclerView.getChildCount() < 1)
            return;

        View firstChild = recyclerView.getChildAt(0);
        if (firstChild == null)
            return;

        int childWidth = firstChild.getWidth();
        // A child that has not been laid out yet reports width 0, so Utils.getMeasureWidth is used
        // instead.
        if (childWidth == 0) {
            childWidth = Utils.getMeasureWidth(firstChild);
        }

        int previousPosition = recyclerView.getChildLayoutPosition(firstChild);
        // Assumes every item is as wide as the first one. For example, with the first child at
        // position 2, a target of 5 and a width of 300, the distance is |(2-5)*300| = 900 px.
        int distanceInPixels = Math.abs((previousPosition - position) * childWidth);
        // When the target is the first attached item, the distance becomes that child's x offset.
        // For example, a child partly scrolled off at x = -120 gives 120 px.
        if (distanceInPixels == 0) {
            distanceInPixels = (int) Math.abs(firstChild.getX());
        }

        final SmoothScroller smoothScroller = new SmoothScroller(
                recyclerView.getContext(), distanceInPixels, duration);

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SmoothScroller extends LinearSmoothScroller {

        private static final int TARGET_SEEK_SCROLL_DISTANCE_PX = 200;
        private final float distanceInPixels;
        private final float duration;

        public SmoothScroller(Context context, int distanceInPixels, int duration) {
            super(context);
            this.distanceInPixels = distanceInPixels;
            float millisecondsPerPx = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Distances below 200 px use the platform's speed times the distance. Longer ones keep
            // the passed duration, e.g. 900 px still takes 100 ms.
            this.duration = distanceInPixels < TARGET_SEEK_SCROLL_DISTANCE_PX ?
                    (int) (Math.abs(distanceInPixels) * millisecondsPerPx) : duration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates the direction to the outer manager, which accounts for orientation and
            // reverse layout.
            return ScrollingLinearLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // The scroller asks for time in pixel chunks, and each chunk gets its share of the
            // total. With 900 px and 100 ms, a chunk of dx 450 gives 50 ms.
            float proportion = (float) dx / distanceInPixels;
            return (int) (duration * proportion);
        }
    }
}
