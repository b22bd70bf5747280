/*
 * Drives a speed-dial floating action button. Clicking the main button toggles an expanded state:
 * its submenu buttons appear one after another and the main button rotates, and a second click
 * hides them in reverse order. Submenus are registered either as button objects or as view ids.
 * Each is wrapped in an Offset record that holds the button, its vertical offset and its pending
 * show or hide task. On each expand, positions are recomputed, and each submenu is re-added to the
 * main button's parent, anchored to the button before it and hidden, then shown on a 100 ms
 * stagger. Every click on the main button or a submenu is passed to the subclass through
 * onActionMenuClick.
 */
package com.garnolia.healthcare.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import com.garnolia.healthcare.R;

import java.util.ArrayList;

public abstract class FabManager {
    private static final String TAG                    = FabManager.class.getSimpleName();
    private static final String TRANSLATION_Y          = "translationY";
    private static final String ALPHA                  = "alpha";
    private              Activity mActivity            = null;
    /**
     * True while the submenus are meant to be open. The click handler toggles it, show, hide and
     * hideOnlySubMenus set it before animating, and collapseFab and expandFab pass it to
     * animateFab to pick the rotation.
     */
    private boolean              isExpended            = false;

    private FloatingActionButton mFab                = null;
    /**
     * Cleared while the main button's rotation runs, so clicks in that window still reach
     * onActionMenuClick but do not toggle the menu.
     */
    private boolean              isEnabled           = true;
    /**
     * Null or empty means there are no submenus, and expandFab and collapseFab then return at once
     * without rotating the main button.
     */
    ArrayList<Offset> mFabSpeedDialMenus    = null;
    /**
     * Parent of the main button; submenus are re-added here with CoordinatorLayout parameters so
     * they can be anchored.
     */
    private ViewGroup            mFabContainer       = null;

    public FabManager(Activity activity, FloatingActionButton fab) {
        mActivity = activity;
        mFab = fab;
        // Without a button nothing is wired: no listeners are set and the container stays null.
        if (mFab == null) {
            return;
        }
        mFabContainer = (ViewGroup) mFab.getParent();
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subclass is told of every click, even one that is ignored below while the
                // rotation is running.
                onActionMenuClick(mFab);
                if (!isEnabled) {
                    return;
                }
                // Toggled before animating, so expandFab and collapseFab hand the new state to
                // animateFab.
                isExpended = !isExpended;
                if (isExpended) {
                    expandFab(true);
                } else {
                    collapseFab(true);
                }

            }
        });
        mFab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mFabSpeedDialMenus == null || mFabSpeedDialMenus.size() == 0) {
                    return;
                }

                // If the main button turns GONE, the submenus are collapsed too, so they are not
                // left on screen without it.
                if (v.getVisibility() == View.GONE) {
                    hide();
                }
            }
        });
    }

    public void show() {
        if (!isExpended) {
            isExpended = true;
        }
        expandFab(true);
    }

    public void hide() {
        if (isExpended) {
            isExpended = false;
        }
        collapseFab(true);
    }

    /**
     * Closes the submenus like hide, but passes false so the main button is not rotated.
     */
    public void hideOnlySubMenus() {
        if (isExpended) {
            isExpended = false;
        }
        collapseFab(false);
    }

    public void setSubmenus(ArrayList<FloatingActionButton> array) {
        // Old submenus are detached from their parents before the list is replaced, so they do not
        // stay on screen.
        if (mFabSpeedDialMenus != null) {
            for (Offset offset : mFabSpeedDialMenus) {
                ((ViewGroup) offset.view.getParent()).removeView(offset.view);
            }
            mFabSpeedDialMenus.clear();
        }

        // With no activity this returns after clearing the old list, which leaves the list empty
        // rather than null.
        if (mActivity == null) {
            return;
        }
        if (array == null) {
            mFabSpeedDialMenus = null;
            return;
        }
        mFabSpeedDialMenus = new ArrayList<Offset>();
        for (FloatingActionButton fab : array) {
            // Each button starts with offset 0, and the Offset constructor routes its clicks to
            // onActionMenuClick.
            mFabSpeedDialMenus.add(new Offset(fab, 0));
        }
    }

    /**
     * Runs from expandFab before each show. It first shifts every submenu onto the main button's Y
     * with setOffset, then rebuilds the submenu's layout parameters so it sits in the main
     * button's column.
     */
    private void setSpeedDialMenusPosition() {
        int size = mFabSpeedDialMenus.size();
        int fabSize = Utils.getMeasureWidth(mFab);
        // Right margin that keeps the submenu in the same column: with a 1080 px display, the main
        // button's left at 900 and a width of 168, it is 1080 - 900 - 168 = 12.
        int margin = Utils.getDisplaySize(mActivity).x - mFab.getLeft() - fabSize;
        Log.d(TAG, "onPreDraw size : " + size);
        for (int i = 0; i < size; i++) {
            Offset offset1 = mFabSpeedDialMenus.get(i);
            float offset = mFab.getY();
            offset1.setOffset(offset);

            if (offset1.view != null) {
                Log.d(TAG, "onPreDraw init layout params : " + i);

                // Copying through ViewGroup.LayoutParams keeps only width and height, so the
                // margins of the new CoordinatorLayout parameters start at zero.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(offset1.view.getLayoutParams());
                CoordinatorLayout.LayoutParams parent = new CoordinatorLayout.LayoutParams(lp);
                if (parent.leftMargin == 0) {
                    parent.anchorGravity = Gravity.TOP | Gravity.START | Gravity.END;
                    FloatingActionButton preFab = (i == 0) ? mFab : mFabSpeedDialMenus.get(i - 1).view;

                    float fabWidth = fabSize;
                    Log.d(TAG, "onPreDraw : " + fabWidth);
                    Log.d(TAG, "onPreDraw preFab.getY() : " + preFab.getY());

                    parent.leftMargin = mFab.getLeft();
                    parent.rightMargin = margin;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Pulls each submenu up by part of the button width: 2/3 on Lollipop and
                        // later, and 1/5 before. With a 168 px button that is -112 px or about
                        // -33.6 px.
                        offset1.view.setTranslationY( - ((fabWidth * 2.0F / 3.0F) ));
                    } else {
                        offset1.view.setTranslationY( - ((fabWidth * 1.0F / 5.0F) ));
                    }


                    ((ViewGroup)offset1.view.getParent()).removeView(offset1.view);
                    // Added only after removal from its old parent, since a view may have only one
                    // parent.
                    mFabContainer.addView(offset1.view, parent);
                    // Read back from the view after addView, so the anchor is set on the
                    // parameters the layout actually uses.
                    CoordinatorLayout.LayoutParams newLp = (CoordinatorLayout.LayoutParams) offset1.view.getLayoutParams();
                    // anchor each sub menu to the button placed before it
                    newLp.setAnchorId(preFab.getId());
                    // Starts hidden so the staggered runnables in expandFab can reveal it.
                    offset1.view.hide();
                }
            }
        }
    }

    /**
     * Looks submenus up by id in the activity. Unlike setSubmenus, it does not detach previously
     * registered buttons.
     */
    public void setSubMenus(ArrayList<Integer> idArray) {
        if (mActivity == null) {
            return;
        }

        if (idArray == null) {
            mFabSpeedDialMenus = null;
            return;
        }
        mFabSpeedDialMenus = new ArrayList<Offset>();
        for (Integer id : idArray) {
            mFabSpeedDialMenus.add(new Offset((FloatingActionButton) mActivity.findViewById(id), 0));
        }

        // The main button's Y is known only after layout, so the offsets are applied on the next
        // pre-draw pass.
        mFabContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed on its first call so the offsets are set once, not on every frame;
                // returning true lets that draw go ahead.
                mFabContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                for (Offset offset : mFabSpeedDialMenus) {
                    offset.setOffset(mFab.getY());
                }

                return true;
            }
        });
    }

    private void collapseFab(boolean showProgress) {
        if (mFabSpeedDialMenus == null) {
            return;
        }

        if (mFabSpeedDialMenus.size() < 1) {
            return;
        }

        // Hides in reverse order: with three submenus, index 2 hides at 0 ms, index 1 at 100 ms
        // and index 0 at 200 ms.
        for (int i = mFabSpeedDialMenus.size() - 1; i > -1; i--) {
            final Offset offset = mFabSpeedDialMenus.get(i);
            // A show or hide still pending from an earlier toggle is cancelled, so it cannot run
            // after this one and undo it.
            if (offset.runnable != null) {
                offset.view.removeCallbacks(offset.runnable);
            }
            offset.runnable = new Runnable() {
                @Override
                public void run() {
                    offset.view.hide();
                }
            };
            offset.view.postDelayed(offset.runnable, (mFabSpeedDialMenus.size() - 1 - i) * 100);
        }

        if (showProgress) {
            // Every caller has set isExpended to false before reaching here, so this picks the
            // closing rotation.
            animateFab(isExpended);
        }
    }

    private void expandFab(boolean showProgress) {
        if (mFabSpeedDialMenus == null) {
            return;
        }

        if (mFabSpeedDialMenus.size() < 1) {
            return;
        }

        // Positions are recomputed on every expand, so they follow the main button's current
        // location.
        setSpeedDialMenusPosition();


        for (int i = 0; i < mFabSpeedDialMenus.size(); i++) {
            final Offset offset = mFabSpeedDialMenus.get(i);
            if (offset.runnable != null) {
                offset.view.removeCallbacks(offset.runnable);
            }
            offset.runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run expandFab");
                    offset.view.show();
                }
            };
            // Shows in list order, index i after i * 100 ms, so the submenu anchored to the main
            // button appears first.
            offset.view.postDelayed(offset.runnable, i * 100);
        }

        if (showProgress) {
            animateFab(isExpended);
        }
    }

    /**
     * Moves the view's translationY from 0 to offset over the platform's medium animation time.
     */
    private Animator createCollapseAnimator(View view, float offset) {
        return ObjectAnimator.ofFloat(view, TRANSLATION_Y, 0, offset)
                .setDuration(
                        mActivity.getResources().getInteger(
                                android.R.integer.config_mediumAnimTime
                        ));
    }

    /**
     * Runs from offset back to 0, with an overshoot so the view springs past its rest position
     * before settling.
     */
    private Animator createExpandAnimator(View view, float offset) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, TRANSLATION_Y, offset, 0)
                .setDuration(
                        mActivity.getResources().getInteger(
                                android.R.integer.config_mediumAnimTime
                        ));
        animator.setInterpolator(new OvershootInterpolator());
        return animator;
    }

    /**
     * Fades alpha from 0 to 1 here, and from 1 to 0 in createHideAnimator, both over the same
     * medium duration.
     */
    private Animator createShowAnimator(View view) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, ALPHA, 0f, 1f)
                .setDuration(mActivity.getResources().
                        getInteger(android.R.integer.config_mediumAnimTime)
                );
        return alphaAnimator;
    }

    private Animator createHideAnimator(View view) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, ALPHA, 1f, 0f)
                .setDuration(mActivity.getResources().
                                getInteger(android.R.integer.config_mediumAnimTime)
                );
        return alphaAnimator;
    }

    /**
     * Loads a fresh rotation animator from resources on each call and targets the main button;
     * isShowing selects which of the two resources is used.
     */
    public void animateFab(boolean isShowing) {
        Animator fabAnimator;

        if (isShowing) {
            // 시계방향으로 돈다.
            fabAnimator = AnimatorInflater.loadAnimator(mActivity, R.animator.rotate_clockwise);
        } else {
            // 시계 반대 방향으로 돌아간다.
            fabAnimator = AnimatorInflater.loadAnimator(mActivity, R.animator.rotate_anticlockwise);
        }
        fabAnimator.setInterpolator(new OvershootInterpolator());
        // Blocks menu toggling for the length of the rotation, so a quick second click cannot
        // start a new expand or collapse mid-animation.
        fabAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isEnabled = true;
            }
        });
        fabAnimator.setTarget(mFab);
        fabAnimator.start();
    }

    protected abstract boolean onActionMenuClick(View v);

    /**
     * Offset class defined to store view and offset needed for its position.
     */
    private class Offset implements View.OnClickListener {

        FloatingActionButton view;
        /**
         * Vertical distance from the view's own position to the main button's Y, applied as its
         * translationY.
         */
        float                offset;

        /**
         * Pending show or hide task posted on the view, kept so the next toggle can cancel it.
         */
        Runnable runnable = null;

        /**
         * Constructor to create offset to store view and its offset.
         *
         * @param view   view for the offset.
         * @param offset offset for the view.
         */
        public Offset(FloatingActionButton view, float offset) {
            this.view = view;
            this.offset = offset;
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        public void setOffset(float yView) {
            if (view == null) {
                return;
            }
            // With no prior translation, a submenu at Y 1200 and a main button at Y 1500 give an
            // offset of 300, so the submenu is drawn over the main button.
            this.offset = yView - view.getY();
            view.setTranslationY(offset);
        }

        @Override
        public void onClick(View v) {
            // Submenu clicks reach the same callback as the main button, with the submenu passed
            // as the view.
            onActionMenuClick(v);
        }
    }
}
