/*
 * Makes a view draggable by touch, optionally clamped to a range on each axis and snapped to one
 * end of that range on release. setX, setY and setSticky store the range and enable flags, mostly
 * inside runnables posted to the view so they run after pending layout. onTouch records the finger
 * offset on down, moves the view instantly on move, and on up animates to the min or max end and
 * turns a short, still press into performClick. moveToMax and moveToMin jump or animate to an end.
 * The range fields are zero until a posted setup runs, so touches before then clamp and snap to 0.
 */
package com.garnolia.healthcare.utils;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public class ViewTranslator implements View.OnTouchListener {

    private static final String TAG = ViewTranslator.class.getSimpleName();

    /**
     * The view that is moved. The constructor also registers this object as its touch listener.
     */
    private final View view;
    /**
     * Offset from the finger's raw screen position to the view's x and y, captured on down so the
     * view keeps its place under the finger.
     */
    private float dX;
    private float dY;
    /**
     * Bounds on the view's x and y. They clamp drags on enabled axes and are the two snap targets
     * on sticky axes.
     */
    private float minDx;
    private float maxDx;
    private float minDy;
    private float maxDy;


    /**
     * Press origin and start time, used on release to tell a tap from a drag.
     */
    float pressX;
    float pressY;
    private long pressStartTime;
    boolean enableX = false;
    boolean enableY = false;
    boolean stickyLeft = false;
    boolean stickyTop = false;
    boolean stickyRight = false;
    boolean stickyBottom = false;
    boolean isExpendable = false;

    public ViewTranslator(final View view) {
        this.view = view;
        setTouchListener();
    }

    /**
     * Arguments come max first, then min. They are applied on the view's queue, after earlier
     * posts.
     */
    public void setX(final float dMax, final float dMin, final boolean enableX) {
        view.post(new Runnable() {
            @Override
            public void run() {
                maxDx = dMax;
                minDx = dMin;
                ViewTranslator.this.enableX = enableX;
            }
        });
    }

    public void setY(final float dMax, final float dMin, final boolean enableY) {
        view.post(new Runnable() {
            @Override
            public void run() {
                maxDy = dMax;
                minDy = dMin;
                ViewTranslator.this.enableY = enableY;
            }
        });
    }

    /**
     * Sticky flags and enable flags take effect at once, but the range is computed later on the
     * view's queue. It runs from the view's current position to the chosen screen edge.
     */
    public void setSticky(final boolean left, final boolean top, final boolean right, final boolean bottom, final Activity activity) {
        stickyLeft = left;
        stickyTop = top;
        stickyRight = right;
        stickyBottom = bottom;
        if (stickyLeft || stickyRight) {
            enableX = true;
        }
        if (stickyTop || stickyBottom) {
            enableY = true;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // Measures with no constraint and lays out at 0,0 so width and height are known.
                // Left and top become 0, so getX and getY below reflect only the translation.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                Point point = Utils.getDisplaySize(activity);

                getActionBarHeight();
                // Left wins over right and top wins over bottom when both are set. For right, a
                // view at x 0 with width 200 on a 1080-wide display gets min 0 and max 880.
                if (stickyLeft) {
                    minDx = Math.min(view.getX(), 0);
                    maxDx = Math.max(view.getX(), 0);
                } else if (stickyRight) {
                    minDx = Math.min(view.getX(), point.x - view.getWidth());
                    maxDx = Math.max(view.getX(), point.x - view.getWidth());
                }
                if (stickyTop) {
                    minDy = Math.min(view.getY(), 0);
                    maxDy = Math.max(view.getY(), 0);
                } else if (stickyBottom) {
                    // The vertical edge uses the measured height, while the horizontal edge uses
                    // the laid-out width.
                    minDy = Math.min(view.getY(), point.y - view.getMeasuredHeight());
                    maxDy = Math.max(view.getY(), point.y - view.getMeasuredHeight());
                }
            }

            // Yields 0 when the activity is not an AppCompatActivity or has no support action bar,
            // because the failing cast or null call is caught.
            protected int getActionBarHeight() {
                int height = 0;
                try {
                    height = ((AppCompatActivity) activity).getSupportActionBar().getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return height;
            }
        });
    }

    /**
     * The same dMax and dMin bound every sticky axis. The view is expanded and then placed at max
     * without animation.
     */
    public void setSticky(final boolean left, final boolean top, final boolean right, final boolean bottom, final float dMax, final float dMin, final Activity activity) {
        stickyLeft = left;
        stickyTop = top;
        stickyRight = right;
        stickyBottom = bottom;
        if (stickyLeft || stickyRight) {
            enableX = true;
        }
        if (stickyTop || stickyBottom) {
            enableY = true;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                setExpendable(true);
                if (stickyLeft || stickyRight) {
                    maxDx = dMax;
                    minDx = dMin;
                }
                if (stickyTop || stickyBottom) {
                    maxDy = dMax;
                    minDy = dMin;
                }
                moveToMax(false);
            }
        });
    }

    /**
     * The view must already have layout params. Its height becomes MATCH_PARENT, and it is
     * re-measured and laid out at 0,0.
     */
    public void setExpendable(boolean enabled) {
        isExpendable = enabled;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public void setTouchListener() {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                pressX = motionEvent.getRawX();
                pressY = motionEvent.getRawY();
                // For example, a view at x 100 and a finger down at raw 150 give dX -50. Dragging
                // to raw 300 then puts the view at 250.
                dX = this.view.getX() - motionEvent.getRawX();
                dY = this.view.getY() - motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getRawX() + dX;
                float y = motionEvent.getRawY() + dY;
                // Clamping applies only on enabled axes. A disabled axis is also never animated
                // below, so the view does not move along it.
                if (enableX) {
                    if (x > maxDx) {
                        x = maxDx;
                    } else if (x < minDx) {
                        x = minDx;
                    }
                }
                if (enableY) {
                    if (y > maxDy) {
                        y = maxDy;
                    } else if (y < minDy) {
                        y = minDy;
                    }
                }
                ViewPropertyAnimator viewPropertyAnimator = this.view.animate();
                if (enableX) {
                    viewPropertyAnimator.x(x);
                }
                if (enableY) {
                    viewPropertyAnimator.y(y);
                }
                // A zero duration makes the view track the finger with no lag.
                viewPropertyAnimator.setDuration(0).start();
                break;
            case MotionEvent.ACTION_UP:
                // The release position is not clamped here. It only decides which end to snap to.
                float nextX = motionEvent.getRawX() + dX;
                float nextY = motionEvent.getRawY() + dY;
                Log.d(TAG, "onTouch up : " + nextX + "," + nextY);
                long pressDuration = System.currentTimeMillis() - pressStartTime;

                ViewPropertyAnimator nextViewPropertyAnimator = this.view.animate();
                if (stickyLeft || stickyRight) {
                    // Snaps to max when past a third of the way from min to max. With min 0 and
                    // max 600 the threshold is 200, so a release at 250 goes to 600.
                    nextX = nextX > minDx + (maxDx - minDx) * 1.0f / 3 ? maxDx : minDx;
                    nextViewPropertyAnimator.x(nextX);
                }
                if (stickyTop || stickyBottom) {
                    // With min 0 and max 900, a release above 300 snaps down to 900, and anything
                    // else goes to 0.
                    nextY = nextY > minDy + (maxDy - minDy) * 1.0f / 3 ? maxDy : minDy;
                    nextViewPropertyAnimator.y(nextY);
                }
                // The snap uses the platform's short animation duration.
                nextViewPropertyAnimator.setDuration(this.view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).start();


                // A press shorter than the tap timeout that moved less than the touch slop counts
                // as a click. The distance and the scaled slop are both converted to dp before
                // they are compared.
                if (pressDuration < ViewConfiguration.getTapTimeout() && distance(pressX, pressY, motionEvent.getRawX(), motionEvent.getRawY()) < pxToDp(ViewConfiguration.get(this.view.getContext()).getScaledTouchSlop())) {
                    //click event has occurred
                    Log.d(TAG, "onTouch clicked");
                    this.view.performClick();
                    // A tap returns false after performClick. Every other handled action returns
                    // true.
                    return false;
                }
                break;
            default:
                // Other actions, such as cancel, are consumed without a snap, so the view stays
                // where the last move left it.
                return true;
        }
        return true;
    }

    /**
     * Straight-line distance between two raw points, returned in dp.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(distanceInPx);
    }

    private float pxToDp(float px) {
        return Utils.convertPixelsToDp(px, view.getContext());
    }

    /**
     * Posted, so it runs after any setup runnables queued earlier and uses their bounds. Only
     * sticky axes move.
     */
    public void moveToMax(final boolean isAnimated) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewPropertyAnimator viewPropertyAnimator = view.animate();
                if (stickyLeft || stickyRight) {
                    viewPropertyAnimator.x(maxDx);
                }
                if (stickyTop || stickyBottom) {
                    viewPropertyAnimator.y(maxDy);
                }
                if (isAnimated) {
                    viewPropertyAnimator.setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                } else {
                    viewPropertyAnimator.setDuration(0).start();
                }
            }
        });
    }

    /**
     * Mirrors moveToMax, but targets minDx and minDy.
     */
    public void moveToMin(final boolean isAnimated) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewPropertyAnimator viewPropertyAnimator = view.animate();

                if (stickyLeft || stickyRight) {
                    viewPropertyAnimator.x(minDx);
                }
                if (stickyTop || stickyBottom) {
                    viewPropertyAnimator.y(minDy);
                }
                if (isAnimated) {
                    viewPropertyAnimator.setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
                } else {
                    viewPropertyAnimator.setDuration(0).start();
                }
            }
        });
    }


}
