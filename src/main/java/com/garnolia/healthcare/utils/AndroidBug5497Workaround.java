/*
 * Resizes the activity's content view by hand while a fullscreen window with adjust-resize input
 * mode shows or hides the soft keyboard. The private constructor, reached through assistActivity,
 * checks the window attributes and, only when both apply, caches the content's first child and its
 * layout params and hooks a global layout listener. On each layout pass the listener measures the
 * visible display frame. When that height has changed, it sets the child's height to either the
 * visible part or the full root height and requests a new layout. The remaining helpers read
 * navigation bar sizes from system dimension resources.
 */
package com.garnolia.healthcare.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
* Android Bug 5497 Workaround SoftInputMode - adjustResize with fullscreen window
*/
public class AndroidBug5497Workaround
{
    /**
     * In a fullscreen window, android:windowSoftInputMode="adjustResize"
     * does not resize the content, so it is resized here on layout changes.
     *
     * Call this method after setContentView in Activity onCreate methods.
     */
    public static void assistActivity(Activity activity)
    {
        new AndroidBug5497Workaround(activity);
    }

    /**
     * First child of android.R.id.content, whose height is rewritten on each keyboard change; it
     * stays null when the constructor's check fails.
     */
    private View mChildOfContent;
    /**
     * Last usable height that was acted on; it starts at 0, so the first layout pass always counts
     * as a change.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Read once at construction and subtracted a second time whenever the visible height grows.
     */
    private int softButtonsBarHeight = 0;

    private AndroidBug5497Workaround(@NonNull final Activity activity)
    {
        int flag = activity.getWindow().getAttributes().flags;
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        boolean soft = Utils.isSet(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean adjust = Utils.isSet(softInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Without both settings the listener is never installed, so the fields stay null and the
        // resize path is never reached.
        if(soft && adjust) {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            softButtonsBarHeight = Utils.getSoftButtonsBarHeight(activity);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout()
                {
                    possiblyResizeChildOfContent(activity);
                }
            });
            // These params are changed in place on each resize, and requestLayout makes the new
            // height take effect.
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }
    }

    private void possiblyResizeChildOfContent(Activity activity)
    {
        // 키보드가 내려갈때는 softButton 높이를 빼줘야 한다

        int usableHeightNow = computeUsableHeight(activity) - Utils.getSoftButtonsBarHeight(activity);
        if(usableHeightNow > usableHeightPrevious) {
            usableHeightNow -= softButtonsBarHeight;
        }


        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard is taken as open when more than a quarter of the root height is hidden.
            // For example, root 1920 and usable 1000 give 920, above 480, so the height becomes
            // 1000. Usable 1800 gives 120, which restores the full 1920.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Stored after the subtraction above, so the next comparison uses the adjusted value.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight(Context context)
    {
        // The visible display frame leaves out what the keyboard and system bars cover, so its
        // height is the room left for content; the context argument is not read.
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private int computeBottomNavigationHeight(Context context)
    {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and then the method returns 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public int getNavBarHeight(Context context) {
        Resources resources = context.getResources();

        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        int result = 0;
        // A bar height is only looked up when the device reports neither a permanent menu key nor
        // a back key; otherwise the result stays 0.
        if (!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isTablet(context)) {
                // Tablets use the landscape height resource in landscape, while phones use the bar
                // width resource there.
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }

            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private boolean isTablet(Context context) {
        // True for the large and xlarge size buckets, which are at or above
        // SCREENLAYOUT_SIZE_LARGE in the masked value.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
