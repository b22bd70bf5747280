package com.garnolia.healthcare.utils.animations;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 스크롤에 따라 FloatingActioBUtton 을 hide show 으로 스크롤링에 따라 동작하는 행동
 *
 */

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    public ScrollAwareFABBehavior() {
    }

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    /**
     * 스크롤 모션을 시작할 때 스크롤뷰 계층구조를 계속 이동한다.<br/>
     * 스크롤 레이아웃을 지원하도록 지정해 두었기 때문에 true 를 반환해 준다.
     * @param coordinatorLayout
     * @param fabwindowInsets
     * @param directTargetChild
     * @param target
     * @param nestedScrollAxes
     * @return 스크롤을 지원 여부
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fabwindowInsets, View directTargetChild, View target, int nestedScrollAxes) {
        // A purely vertical nested scroll is always accepted. Any other axis set falls back to the
        // default behavior's decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, fabwindowInsets, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed means the content moved down, so the button hides. A negative one
        // means it moved up, so the button shows. The visibility checks call hide or show only
        // when the state would change.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
