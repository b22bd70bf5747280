/*
 * Keeps process-wide state for the app: the Application singleton, set in onCreate and cleared in
 * onTerminate, and the most recently resumed BaseActivity, which BaseActivity.onResume records.
 * Static accessors let code that has no Context reach resources and the current screen. onCreate
 * also builds a Volley ImageLoader backed by an in-memory bitmap cache.
 */
package com.garnolia.healthcare.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garnolia.healthcare.base.activity.BaseActivity;

public class H2Application extends Application {

    /**
     * Both fields are volatile, so a value written on the main thread is visible to other threads
     * that read these statics.
     */
    private static volatile H2Application instance = null;
    private static volatile BaseActivity currentActivity = null;

    private ImageLoader imageLoader;

    public static void initialize() {

    }

    /**
     * 현재 활성화된 activity를 설정한다.
     *
     * @param currentActivity 현재 활성화 상태인 activity
     */
    public static void setCurrentActivity(BaseActivity currentActivity) {
        Log.d("H2Application", "setActivity : " + currentActivity);
        H2Application.currentActivity = currentActivity;
    }

    /**
     * 현재 활성화된 context를 반환한다.
     *
     * @return 활성화된 context.
     */
    public static Context getCurrentContext() {
        // Returns the same object as getCurrentActivity, typed as Context; both are null until a
        // BaseActivity has resumed, and they keep pointing at the last resumed activity after it
        // pauses.
        return currentActivity;
    }

    /**
     * 현재 활성화된 activity를 반환한다.
     *
     * @return 현재 activity.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * {@link H2Application}을 반환한다.
     *
     * @return {@link H2Application}를 반환한다. 정상적인 실행횐경에서는 null이 될 수 없다.
     */
    public static H2Application getInstance() {
        // Throws instead of returning null, so callers such as WeightLogAdapter.getUnitLabel fail
        // at once if onCreate has not run or the running Application is not this class.
        if(instance == null){
            throw new IllegalStateException("this application does not inherit com.kakao.H2Application");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
            // LruCache counts entries by default, so this keeps up to 30 bitmaps keyed by URL and
            // evicts the least recently used one.
            final LruCache<String, Bitmap> cache = new LruCache<>(30);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        };
        imageLoader = new ImageLoader(requestQueue, imageCache);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
