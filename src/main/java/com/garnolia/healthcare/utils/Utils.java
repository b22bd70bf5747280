/*
 * Collects static helpers used across the app: hex and bit formatting of bytes for logs, body-mass
 * and calorie arithmetic, display-size and dp conversions, resolving content URIs to file paths
 * and reading bitmaps, file copying that reports failures as negative codes, keyboard, visibility
 * and measuring helpers for views, Bluetooth and task-state checks, cookie and cache clearing, and
 * random digit keys. The calendar helpers form a chain: getCalendarField maps a ViewState to a
 * Calendar field, getSubCalendarField picks the finer step inside it, getNewClearTime and
 * getPostClearTime cut a Calendar to a period's first or last instant, getBetween counts steps
 * between two Calendars, and groupBy uses these to split a date-ordered list into index ranges,
 * one per step. No method writes to a field of the class; each works only from its arguments and
 * system services.
 */
package com.garnolia.healthcare.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.Size;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.chart2.BaseChartFragment;
import com.garnolia.healthcare.data.dto.InfoDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class name without creating an instance.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Each rectangle starts at the origin, so its width and height equal its right and bottom
     * values, e.g. 61 and 91 for the first.
     */
    public static final Rect RECT_LOW         = new Rect(0, 0, 61, 91);
    public static final Rect RECT_NORMAL      = new Rect(0, 0, 81, 121);
    public static final Rect RECT_PREHYPER    = new Rect(0, 0, 91, 141);
    public static final Rect RECT_STATE1      = new Rect(0, 0, 101, 161);

    // String that defines the pattern for password validation
    private static final String PASSWORD_PATTERN ="((?=.*\\d)(?=.*[a-z])(?=.*[!@#$%^&*?_~]).{6,20})";

    /**
     * Masking each byte with 0xff keeps negative bytes from sign-extending, so -1 prints as FF
     * rather than FFFFFFFF. After every eighth byte, eight spaces are inserted before the next
     * one, so nine bytes give eight hex pairs, a gap, then the ninth.
     */
    public static String byteLog(byte[] data){
        // Null and zero-length input both return the fixed placeholder text instead of an empty
        // string.
        if(data == null || data.length == 0)
            return "empty data";

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (byte b: data){
            if(i > 0 && i % 8 == 0){
                // Formatting an empty string with width 8 produces exactly eight spaces.
                builder.append(String.format("%8s", ""));
            }
            builder.append(String.format("%02X ", b & 0xff));
            i++;
        }

        return builder.toString();
    }

    /**
     * For bit positions 0 to 7, lowest first, appends the int value of data masked with that
     * position, not a 0 or 1, and puts a space after the fourth position. Shift binds tighter than
     * &, so each term is (1 << i) & data; e.g. data 5 gives "1040 0000".
     */
    public static String bitLog(byte data){
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<8; i++){
            if(i > 0 && i % 4 == 0){
                builder.append(" ");
            }
            builder.append(1 << i & data);
        }

        return builder.toString();
    }

    // -1 : skinny, 0 : normal, 1 / 2 : fat
    public static int fatness(float height, float weight){

        // Compares getBMI against 18.5, 23 and 25 in that order and the first match wins; e.g.
        // height 1.70 and weight 65 give 65 / 2.89 ≈ 22.49, below 23, so 0. Infinity or NaN from a
        // zero height fails every test and returns 2.
        float bmi = getBMI(height, weight);
        if(bmi < 18.5)
            return -1;
        if(bmi < 23)
            return 0;
        if(bmi < 25)
            return 1;

        return 2;
    }


    /**
     * Multiplies weight by a factor picked from fatness: 40 for -1, 35 for 0, and 30 for both 1
     * and 2 through the default case; e.g. 70 kg in the normal band gives 2450.
     */
    public static float requiredCaloriesPerKcal(float height, float weight){
        float caloriesPerKcal;
        switch (fatness(height, weight)){
            case -1:
                caloriesPerKcal = 40;
                break;

            case 0:
                caloriesPerKcal = 35;
                break;

            default:
                caloriesPerKcal = 30;
                break;

        }
        return weight * caloriesPerKcal;
    }

    // 1-day exercise required calories with activity type.
    public static float foodCalories(float height, float weight, boolean active, float supplyCalories){
        // Subtracts one third of the gap between requiredCaloriesPerKcal and an activity figure of
        // weight times 24 (times 0.9 when inactive) from supplyCalories. E.g. 1.70 and 65, active,
        // supply 2000: required 65 × 35 = 2275, activity 1560, gap 715, a third ≈ 238.3, result ≈
        // 1761.7. A negative result means the supply is below that share.
        float activityCalories;
        if(active){
            activityCalories = 1f * weight * 24;
        }else{
            activityCalories = .9f * weight * 24;
        }

        float requiredCaloriesPerKcal = requiredCaloriesPerKcal(height, weight);
        return supplyCalories - ((requiredCaloriesPerKcal - activityCalories) / 3.0f);
    }

    /**
     * Half-width of the band around zero that fullState treats as the middle state.
     */
    private static final int FOOD_COMP_STATE1 = 100;

    // -1 : Low, 0 : Normal, 1 : High
    public static int fullState(float height, float weight, boolean active, float supplyCalories){
        // Splits foodCalories into three bands at -100 and +100: below -100 gives -1, from -100 up
        // to just under 100 gives 0, and 100 or more gives 1; the ≈ 1761.7 from the foodCalories
        // example gives 1.
        float foodCalories = foodCalories(height, weight, active, supplyCalories);
        if(foodCalories < -FOOD_COMP_STATE1){
            return -1;
        }else if(foodCalories < FOOD_COMP_STATE1)
            return 0;

        return 1;
    }

    /**
     * Calendar.HOUR is the 12-hour field, so midnight and noon both read 0 and return false;
     * minutes are ignored, so 00:45 is false and 13:00 is true. The instant is read in the default
     * time zone of Calendar.getInstance().
     */
    public static boolean hasHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        return calendar.get(Calendar.HOUR) > 0;
    }

    /**
     * The long literal as first factor makes the whole product long arithmetic; the value is
     * 86,400,000.
     */
    public static final long ONE_DAY_MILISEC = 1000l * 60 * 60 * 24;

    /**
     * Integer division splits the minutes and the hour part appears only at 60 or more: 135 gives
     * "2 hr 15 min", 45 gives "45 min". A negative input skips the hour part and keeps a negative
     * remainder, e.g. -75 gives "-15 min".
     */
    public static String getTimeFormatString(int min) {
        StringBuilder builder = new StringBuilder();
        int hr = min / 60;
        if(hr > 0) {
            builder.append(hr);
            builder.append(" hr ");
        }
        builder.append(min % 60).append(" min");
        return builder.toString();
    }

    /**
     * Display.getSize reports the area available to the app, which can leave out system
     * decorations such as a navigation bar.
     */
    public static Point getDisplaySize(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * On API 17 and up it compares the usable height from getMetrics with the full panel height
     * from getRealMetrics and returns the positive difference, e.g. 1920 real and 1794 usable give
     * 126. Older APIs lack getRealMetrics and return 0.
     */
    public static int getSoftButtonsBarHeight(Activity a) {
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            // The same DisplayMetrics object is filled again, so usableHeight has to be read
            // before this call overwrites heightPixels.
            a.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }

        return 0;
    }

    // density divisor chosen by screen aspect ratio and presence of hardware keys
    public static float convertDpToPixel(float dp, Context context){
        // Computes the height-to-width pixel ratio, formats it with two decimals and matches the
        // text against three exact values; any other ratio uses densityDpi / 160, the standard dp
        // factor. E.g. 1080 × 1920 gives "1.78", the default case, and at 480 dpi 10 dp becomes 30
        // px.
        float inch = 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The variable named h holds the width; going through String.valueOf only turns the int
        // into a float.
        float h = Float.valueOf(String.valueOf(metrics.widthPixels));

        float f = Float.valueOf(String.valueOf(metrics.heightPixels));
        f/=h;
        // Formatting uses the default locale, so the decimal separator follows that locale and the
        // case labels match only where it is a period.
        String s = String.format("%.2f",f);

        // For the 1.92 and 1.94 ratios the divisor depends on whether the device reports a
        // permanent menu key or a hardware back key.
        boolean hasPermanentMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);


        switch (s){
            case "1.52": inch =  metrics.densityDpi/98f; break;
            case "1.92": inch = hasPermanentMenuKey || hasBackKey ? metrics.densityDpi/129f : metrics.densityDpi/143f; break;
            case "1.94": inch = hasPermanentMenuKey || hasBackKey ? metrics.densityDpi/108f : metrics.densityDpi/116f; break;
            default: inch = metrics.densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT;break;
        }

        float px = dp * ( inch );
        return px;
    }

    /**
     * Always divides by densityDpi / 160 and has none of the ratio cases of convertDpToPixel, so
     * the two undo each other only when that method takes its default case; e.g. 30 px at 480 dpi
     * gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static String getApplicationDirectory(Context context) {
        // Only builds a path string from the external storage root and the package name; nothing
        // is created on disk.
        return Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
    }

    /**
     * getTouchables lists the touchable views of the subtree, which can include the view itself,
     * so views that are not touchable keep their enabled state.
     */
    public static void setEnabledAllChildren(View view, boolean enabled) {
        for(View v : view.getTouchables()) {
            v.setEnabled(enabled);
        }
    }


    /**
     * Validate given email with regular expression.
     * @param email Email address for validation.
     * @return true invalid email, false valid email
     */
    public static boolean isInvalidEmail(CharSequence email) {
        // Null or empty input counts as invalid before the pattern runs, and matches() requires
        // the platform EMAIL_ADDRESS pattern to cover the whole sequence.
        return TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isInvalidPassword(CharSequence password) {
        // The lookaheads require at least one digit, one lower-case letter and one of the listed
        // symbols anywhere, and matches() keeps the total length between 6 and 20; e.g. "abc1!x"
        // passes while "ABC1!X" fails for lack of a lower-case letter. The pattern is compiled
        // again on each call.
        return TextUtils.isEmpty(password) || !Pattern.compile(PASSWORD_PATTERN).matcher(password).matches();
    }

    /**
     * Takes one of three routes: a file: URI returns its path part directly, a documents-provider
     * URI goes through getPathForV19AndUp, and anything else is queried for the media DATA column.
     * Both query routes can return null, and contentUri must be non-null because toString is
     * called first.
     */
    public static String getPathFromURI(Context context, Uri contentUri) {
        Log.d(TAG, "getPathFromURI : " + contentUri);
        if (contentUri.toString().startsWith("file:")) {
            Log.d(TAG, "getPathFromURI start with file: " + contentUri);
            return contentUri.getPath();
        }

        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            return getPathForV19AndUp(context, contentUri);
        } else {
            return getPathForPreV19(context, contentUri);
        }
    }

    /**
     * Reads the DATA column from the first row the resolver returns for the URI; no cursor or no
     * rows gives null. getColumnIndexOrThrow throws IllegalArgumentException when the provider has
     * no such column.
     */
    private static String getPathForPreV19(Context context, Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    res = cursor.getString(column_index);
                }
            } finally {
                // Closing in finally releases the cursor even when reading the column throws.
                cursor.close();
            }
        }
        return res;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getPathForV19AndUp(Context context, Uri contentUri) {
        // The document id is split as type:id, and only the type "image" is looked up: "image:42"
        // queries _id 42 in the external images table, while "video:7" or an id without a colon
        // returns null.
        String[] docParts = DocumentsContract.getDocumentId(contentUri).split(":");
        if (docParts.length < 2 || !"image".equals(docParts[0])) {
            return null;
        }
        String id = docParts[1];
        String[] projection = { MediaStore.Images.Media.DATA };

        String path = null;
        // The id goes in as a selection argument bound to the _id=? placeholder, not concatenated
        // into the selection text.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?", new String[]{id}, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndex(projection[0]);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Draws the drawable stretched over the full requested size of a new ARGB_8888 bitmap;
     * setBounds changes the drawable's own bounds, and they stay changed after the call.
     */
    public static Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
     * outHeight without allocating pixels; when the file can't be decoded both stay -1, giving a
     * -1 by -1 Size.
     */
    public static Size getImageSizeFromUri(Uri uri, Context context) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(new File(getPathFromURI(context, uri)).getAbsolutePath(), opt);
        return new Size(opt.outWidth, opt.outHeight);
    }


    /**
     * inSampleSize makes the decoder skip pixels, e.g. 4 gives a quarter of the width and height.
     * Returns null when the URI can't be opened or its data can't be decoded.
     */
    public static Bitmap readBitmap(Uri uri, int sampleSize, Context context) {
        Bitmap bitmap = null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        AssetFileDescriptor fileDescriptor =null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri,"r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally{
            if (fileDescriptor != null) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(
                            fileDescriptor.getFileDescriptor(), null, options);
                            fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static long copyFile(Uri srcFileUri, String descPath, boolean overWrite) {
        // The URI's path component is used as a file path, which fits file: URIs; a null URI
        // returns -1, the same code as a null source path.
        if(srcFileUri == null)
            return -1;
        return copyFile(srcFileUri.getPath(), descPath, overWrite);
    }

    /**
     *
     * @param srcPath Original File Path
     * @param descPath Desc File Path
     * @param overWrite If true over write, false not overwrite
     * @return -1 : Original file path is null, -2 : Desc file path is null, -3 : Original file is not exist, -4 : Original file is not file type, -5 : DescFile is exist
     *         -10 "copy fail" : Return size with copy success
     */
    public static long copyFile(String srcPath, String descPath, boolean overWrite) {
        if(srcPath == null) {
            Log.d(TAG, "copyFile original file path is null");
            return -1;
        }

        // Each overload checks its own argument and then delegates, ending in the File-to-File
        // version that does the copy.
        return copyFile(new File(srcPath), descPath, overWrite);
    }

    public static long copyFile(File originalFile, String descPath, boolean overWrite) {
        // A null destination path gives -2, the same code the last overload uses for a null
        // destination File.
        if(descPath == null) {
            Log.d(TAG, "copyFile desc file path is null");
            return -2;
        }

        return copyFile(originalFile, new File(descPath), overWrite);
    }

    public static long copyFile(File originalFile, File descFile, boolean overWrite) {
        // Checks run in a fixed order and the first failure decides the code: null source -1, null
        // destination -2, missing source -3, source not a regular file -4, destination present
        // without overWrite -5.
        if(originalFile == null) {
            Log.d(TAG, "copyFile original file is null");
            return -1;
        }
        if(descFile == null) {
            Log.d(TAG, "copyFile desc file is null");
            return -2;
        }
        if(originalFile.exists() == false) {
            Log.d(TAG, "copyFile original file is not exist");
            return -3;
        }
        if(originalFile.isFile() == false) {
            Log.d(TAG, "copyFile original file is not file type");
            return -4;
        }
        if(overWrite == false && descFile.exists()) {
            Log.d(TAG, "copyFile desc file is exist");
            return -5;
        }



        FileChannel src = null;
        FileChannel dst = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        long size = 0;
        try {
            fis = new FileInputStream(originalFile);
            // Opening the output stream creates or truncates the destination, so with overWrite
            // true an existing file is replaced.
            fos = new FileOutputStream(descFile);
            src = fis.getChannel();
            dst = fos.getChannel();

            size = src.size();
            // The size returned is the source length read before the transfer, e.g. 2048 for a
            // 2048-byte file.
            src.transferTo(0, size, dst);
            return size;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(dst != null) {
                try {
                    dst.close();
                } catch (IOException e) {}
            }
            if(src != null) {
                try {
                    src.close();
                } catch (IOException e) {}
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }

        // Reached only after an IOException was caught during opening or transfer.
        return -10;
    }

    public static boolean isBtKeyboardDisConnected(Resources resources) {
        // True when the configuration reports KEYBOARD_NOKEYS; the show and hide helpers below act
        // only then, so with a hardware keyboard present they do nothing.
        return resources.getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * A null view returns without posting. Otherwise it runs after delay milliseconds on the
     * view's queue and first checks the view is still attached, because the delay can outlast its
     * window, then takes focus and asks for the soft keyboard with SHOW_IMPLICIT.
     */
    public static void showKeyboard(final EditText editText, long delay) {
        if(editText == null)
            return;

        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(editText.isAttachedToWindow()) {
                    if(isBtKeyboardDisConnected(editText.getResources())) {
                        editText.requestFocus();
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }, delay);
    }

    /**
     * Works like showKeyboard but hides through the view's window token, which exists only while
     * attached, hence the same attachment check.
     */
    public static void hideKeyboard(final EditText editText, long delay) {
        if(editText == null)
            return;

        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(editText.isAttachedToWindow()) {
                    if(isBtKeyboardDisConnected(editText.getResources())) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
            }
        }, delay);
    }

    /**
     * Gives the view's position among its parent's children, or -1 when there is no parent or the
     * parent isn't a ViewGroup, as for a root view.
     */
    public static int getIndexOfParent(View view) {
        ViewParent parent = view.getParent();
        if(parent instanceof ViewGroup) {
            return ((ViewGroup)parent).indexOfChild(view);
        }
        return -1;
    }

    /**
     * Source-retained IntDef that lets lint limit ints annotated with it to the three View
     * visibility constants; it has no runtime effect.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {};

    /**
     * A null view, or one that already has the requested visibility, returns without posting
     * anything. The change runs on the UI thread: through runOnUiThread when the context is an
     * Activity, which runs at once if already on that thread, otherwise through view.post.
     */
    public static void setVisible(@Nullable final View view, @Visibility final int visible) {
        if(view == null)
            return;

        if(view.getVisibility() == visible)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // When the view's grandparent is a TextInputLayout, that layout gets the same
                // visibility, so the wrapper is shown or hidden together with the field.
                // view.getParent() has to be non-null at run time.
                if(view.getParent().getParent() instanceof TextInputLayout) {
                    ((View)view.getParent().getParent()).setVisibility(visible);
                }
                view.setVisibility(visible);

            }
        };

        if(view.getContext() instanceof Activity) {
            ((Activity)(view.getContext())).runOnUiThread(runnable);
        }else {
            view.post(runnable);
        }
    }

    // connable child
    public static void setChildVisible(View view, @Visibility int visible) {
        // Applies setVisible to direct children only; deeper descendants keep their visibility,
        // and a view that isn't a ViewGroup is left alone.
        if(view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            int childCount = parent.getChildCount();
            for(int i= 0; i< childCount; i++) {
                View v = parent.getChildAt(i);
                setVisible(v, visible);
            }
        }
    }

    // connable child
    public static void setChildVisibleByTag(View view, Object tag, @Visibility int visible) {
        // A null tag returns at once. The walk is depth-first over the whole subtree: a child
        // whose tag equals the given one is changed, and every child ViewGroup is searched as well
        // whether or not it matched, so matches nested under a matched parent are changed too.
        if(tag == null)
            return;
        if(view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            int childCount = parent.getChildCount();
            for(int i= 0; i< childCount; i++) {
                View v = parent.getChildAt(i);
                if(tag.equals(v.getTag())) {
                    setVisible(v, visible);
                }

                if(v instanceof ViewGroup) {
                    setChildVisibleByTag(v, tag, visible);
                }
            }
        }
    }


    public static boolean isBtEnabled() {
        // Reads the current on or off state of the default adapter.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Calls enable or disable only when the requested state differs from the current one and
     * returns that call's result, which tells whether the change started rather than finished;
     * already being in the requested state returns true.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bAdapter.enable();
        }else if(!enable && isEnabled) {
            return bAdapter.disable();
        }
        return true;
    }

    public static void SystemSleep(long msec) {

        Log.d(TAG, "SystemSleep : " + msec);

        // SystemClock.sleep blocks the calling thread for msec milliseconds and ignores
        // interrupts, so on the UI thread the screen freezes for that long.
        SystemClock.sleep(msec);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Activity activity) {
        // Compares fully qualified class names with each running service the ActivityManager
        // reports, using Integer.MAX_VALUE as the list limit; newer Android versions report only
        // the caller's own services here.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppTaskOnBackground(Context context) {
        // A null context or a missing ActivityManager both count as background.
        if(context == null)
            return true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager == null)
            return true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the first app task's base component decides: a package other than
            // this app's means background. get(0) expects at least one task in the list.
            List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
            ComponentName taskBase = appTaskList.get(0).getTaskInfo().baseIntent.getComponent() ;
            String topActivity = taskBase.getPackageName();
            return !context.getPackageName().equals(topActivity);
        }
        // Before Lollipop it asks for the single most recent task; an empty result counts as
        // background, and a task whose base activity is in this package returns false, meaning
        // foreground.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if(taskInfo == null || taskInfo.size() == 0)
            return true;
        String componentInfo = "";
        for(ActivityManager.RunningTaskInfo info : taskInfo) {
            if(context.getPackageName().equals(info.baseActivity.getPackageName())) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<ActivityManager.RunningAppProcessInfo> appInfo = activityManager.getRunningAppProcesses();
                    componentInfo = info.topActivity.getPackageName();
                    for(ActivityManager.RunningAppProcessInfo process : appInfo) {
                        if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                            if(process.processName.equals(componentInfo))
                                return true;
                        }
                    }
                    return false;
                }else {
                    return false;
                }
            }
        }
        // No task belonging to this package was found, so the app is treated as background.
        return true;
    }

    public static int getMeasureHeight(View view) {
        if(view == null)
            return 0;
        try {
            // Measuring with UNSPECIFIED specs lets the view report its natural size; if that
            // throws or leaves a height of 0, it measures again with EXACTLY 0 specs. Either call
            // overwrites the view's stored measured size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }catch (Exception e) {
            // measured again below with EXACTLY
        } finally {
            if(view.getMeasuredHeight() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
            }
        }
        return view.getMeasuredHeight();
    }

    public static int getMeasureWidth(View view) {
        if(view == null)
            return 0;
        try {
            // Same two-step measuring as getMeasureHeight, here checking the measured width.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }catch (Exception e) {
            // measured again below with EXACTLY
        } finally {
            if(view.getMeasuredWidth() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
            }
        }
        return view.getMeasuredWidth();
    }

    public static void removeSessionCookie(Context context) {
        Log.d(TAG, "removeSessionCookie");
        // createInstance must run before CookieSyncManager.getInstance is used below. After
        // session cookies, removeAllCookie clears every remaining cookie, sync flushes the change,
        // and cookies stay accepted afterwards.
        android.webkit.CookieSyncManager.createInstance(context);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        android.webkit.CookieSyncManager.getInstance().sync();

        Log.v(TAG, "delete webview db");
        // Deletes two WebView database files by name; deleteDatabase just returns false when a
        // file doesn't exist.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    public static void clearApplicationCache(Context context,java.io.File dir){
        Log.d(TAG, "clearApplicationCache");
        // Deletes every file below dir, recursing into subdirectories, and uses the app cache
        // directory when dir is null. Directories are emptied but not removed, and any exception,
        // including listFiles returning null for an unreadable path, ends the loop silently.
        if(dir==null)
            dir = context.getCacheDir();
        if(dir==null)
            return;


        java.io.File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(context, children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }

    /**
     * Returns of random key
     * @param digit key
     * @return string key value
     */
    public static String getRandomKey(int digit) {
        // Passes a null list, so fresh random digits are drawn and not recorded.
        return getRandomKey(null, digit);
    }

    /**
     * Returns of random key
     * @param random list
     * @param digit key
     * @return string key value
     */
    public static String getRandomKey(ArrayList<Double> list, int digit) {
        // Each character comes from a double r in [0, 1) scaled by 10 and truncated, e.g. 0.734
        // gives index 7 and the digit "7". With a null or empty list, digit values are drawn from
        // SecureRandom, and an empty non-null list receives each one, so passing that list back
        // rebuilds the same key. With a non-empty list, digit is ignored and one character is made
        // per stored value.
        String alphabet[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        int num = alphabet.length;
        int size = (list == null || list.isEmpty()) ? digit : list.size();
        boolean b = (list == null || list.isEmpty());
        SecureRandom secureRandom = new SecureRandom();

        StringBuilder sb = new StringBuilder();
        for(int i=0; i<size; i++) {
            double r = b ? secureRandom.nextDouble() : list.get(i);
            if(b) {
                if(list != null) {
                    list.add(r);
                }
            }
            sb.append(alphabet[(int) (r * num) + 1 - 1]);
        }

        return  sb.toString();
    }

    public static Locale getCurrentLocaleSetting(Context context) {
        Locale locale;
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Only the language code "ko" maps to Locale.KOREAN; any other language, whatever its
        // region, gets Locale.ENGLISH.
        if(language.equals("ko")) {
           locale = Locale.KOREAN;
        }else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    public static void CheckNetwork(Context context){
        // Passes the warn_network_connected string to BPToast.showToast; no connectivity state is
        // read here.
        String msg = context.getString(R.string.warn_network_connected);
        BPToast.showToast(context, msg);;
    }

    public static float Pedometer(float weight, float height, int walkCount){
        // Computes in double precision and narrows to float at the end; because of the (weight -
        // 100) factor a weight of exactly 100 gives 0 and a smaller weight gives a negative
        // result.
        double h = height;
        double energy = (weight - 100) * walkCount / 100f
                * (0.2878 * h + 3.7103 + height * 60f * 0.0006213 * 0.0359 * 2.0 * h) * 0.0006213;
        return (float) energy;
    }


    // 표준체중 - 키미터에서 제곱한값 곱하기 21
    public static float basicWeight(float height){
        // Squares height and multiplies by 21, e.g. 1.70 gives 2.89 × 21 = 60.69.
        return height * height * 21;
    }

    /*Bmi = 몸무게(kg) / {키(m) x 키(m)}*/
    public static float getBMI(float height, float weight){
        // E.g. 65 and 1.70 give about 22.49. A zero height makes the float division give Infinity
        // for a positive weight and NaN for zero weight.
        return weight / (height * height);
    }

    /*
    ViewState
     */
    public static enum ViewState{
        /**
         * getCalendarField maps each of these to a Calendar field, DAILY ending up at
         * DAY_OF_MONTH.
         */
        DAILY, WEEKLY, MONTHLY, YEARLY
    }

    public static Calendar getNewClearTime(Calendar a){
        // Uses DAY_OF_MONTH as the period, giving midnight at the start of a's day.
        return getNewClearTime(a, Calendar.DAY_OF_MONTH);
    }

    public static Calendar getNewClearTime(Calendar a, int period){
        Calendar newCal = (Calendar) a.clone();
        // clear() unsets every field, so whatever isn't set again below takes its default: month
        // 0, day 1 and 00:00:00.000 as the time.
        newCal.clear();

        switch (period){
            // The default case comes first so that it falls through: after the optional minute and
            // hour it keeps the day, then month and year from the cases below, while MONTH keeps
            // month and year and YEAR keeps only the year. E.g. for 14:37:52 on some day, MINUTE
            // gives 14:37:00.000 that day and HOUR_OF_DAY gives 14:00.
            default:
                switch (period){
                    case Calendar.MINUTE:
                        newCal.set(Calendar.MINUTE, a.get(Calendar.MINUTE));
                    case Calendar.HOUR_OF_DAY:
                        newCal.set(Calendar.HOUR_OF_DAY, a.get(Calendar.HOUR_OF_DAY));
                        break;
                }
                newCal.set(Calendar.DAY_OF_MONTH, a.get(Calendar.DAY_OF_MONTH));
            case Calendar.MONTH:
                newCal.set(Calendar.MONTH, a.get(Calendar.MONTH));
            case Calendar.YEAR:
                newCal.set(Calendar.YEAR, a.get(Calendar.YEAR));
                break;
            // Week start is always the Sunday, since DAY_OF_WEEK counts Sunday as 1 whatever the
            // first-day-of-week setting; a Wednesday (4) steps back 3 days, and add carries into
            // the previous month or year when needed.
            case Calendar.WEEK_OF_YEAR:
                newCal.set(Calendar.YEAR, a.get(Calendar.YEAR));
                newCal.set(Calendar.MONTH, a.get(Calendar.MONTH));
                newCal.set(Calendar.DAY_OF_MONTH, a.get(Calendar.DAY_OF_MONTH));
                // back to the first day of the week
                newCal.add(Calendar.DAY_OF_MONTH, -a.get(Calendar.DAY_OF_WEEK) + 1);
                break;
        }
        // 시분초가 없는상태여서 1밀리초 빼주고...다시 1밀리추 더해준다..
        newCal.add(Calendar.MILLISECOND, -1);
        // Subtracting and then adding one millisecond leaves the instant unchanged but makes the
        // calendar compute its fields from those set above.
        newCal.add(Calendar.MILLISECOND, 1);

        return newCal;
    }

    /**
     * Returns the last millisecond of the period of the given field that contains a.
     */
    public static Calendar getPostClearTime(Calendar a, int field){
        Calendar newCal = (Calendar) a.clone();
        newCal.clear();

        // Each case keeps only the fields that fix the start of a's period; the shared tail below
        // then sets the year, adds one unit of field and steps back one millisecond. E.g. for
        // MONTH the start is the first of a's month at midnight, and a month later minus 1 ms is
        // 23:59:59.999 on its last day.
        switch (field){
            case Calendar.YEAR:
                break;
            // Any field other than YEAR, MONTH and WEEK_OF_YEAR keeps the day and falls through to
            // keep the month, so DAY_OF_MONTH gives 23:59:59.999 on a's date.
            default:
                newCal.set(Calendar.DAY_OF_MONTH, a.get(Calendar.DAY_OF_MONTH));
            case Calendar.MONTH:
                newCal.set(Calendar.MONTH, a.get(Calendar.MONTH));
                break;
            // Returns directly and skips the shared tail: the Sunday starting a's week plus 7 days
            // is the next Sunday, and one millisecond earlier is the end of Saturday.
            case Calendar.WEEK_OF_YEAR:
                newCal.set(Calendar.YEAR, a.get(Calendar.YEAR));
                newCal.set(Calendar.MONTH, a.get(Calendar.MONTH));
                newCal.set(Calendar.DAY_OF_MONTH, a.get(Calendar.DAY_OF_MONTH));
                // 해당날짜가 속하는 대상 달력을 갖고온다.
                newCal.add(Calendar.DAY_OF_MONTH, -a.get(Calendar.DAY_OF_WEEK) + 7 + 1);
                newCal.add(Calendar.MILLISECOND, -1);
                return newCal;
        }

        newCal.set(Calendar.YEAR, a.get(Calendar.YEAR));
        newCal.add(field, 1);
        newCal.add(Calendar.MILLISECOND, -1);
        return newCal;
    }

    public static int getCalendarField(ViewState viewState){
        switch (viewState){
            case YEARLY:
                return Calendar.YEAR;
            case MONTHLY:
                return Calendar.MONTH;
            case WEEKLY:
                return Calendar.WEEK_OF_YEAR;
        }
        // DAILY, and any value the cases don't list, maps to DAY_OF_MONTH.
        return Calendar.DAY_OF_MONTH;
    }

    public static int getBetween(Calendar a, Calendar b, int period){
        // Counts in steps of a single unit of period.
        return getBetween(a, b, period, 1);
    }

    public static int getBetween(Calendar a, Calendar b, int period, int inc){
        Calendar setter;
        // Swaps the arguments when b is earlier, so the count is never negative.
        if(b.before(a)){
            return getBetween(b, a, period, inc);
        }
        Log.d(TAG, "getBetween a : " + DateFormatUtils.getFullDateTimeString(PrefManager.getContext(), a));
        Log.d(TAG, "getBetween b : " + DateFormatUtils.getFullDateTimeString(PrefManager.getContext(), b));

        // A clone of a moves forward by inc units until it is no longer before b, counting each
        // step, so a partial last step still counts: 00:00 to 02:30 by HOUR_OF_DAY with inc 1
        // gives 3, and equal inputs give 0. inc must be positive for the clone to reach b.
        setter = (Calendar) a.clone();
        int cnt = 0;
        while (setter.before(b)){
            setter.add(period, inc);
            cnt++;
        }

        Log.d(TAG, "getBetween count : " + CAL_FIELD_NAMES[period] + " : " + cnt);
        return cnt;
    }

    /**
     * Names in the order of the java.util.Calendar field constants, ERA at 0 through DST_OFFSET at
     * 16, so CAL_FIELD_NAMES[Calendar.MONTH] is "MONTH"; here they only label log lines.
     */
    public static final String[] CAL_FIELD_NAMES = {"ERA", "YEAR", "MONTH", "WEEK_OF_YEAR", "WEEK_OF_MONTH", "DAY_OF_MONTH", "DAY_OF_YEAR", "DAY_OF_WEEK", "DAY_OF_WEEK_IN_MONTH", "AM_PM", "HOUR", "HOUR_OF_DAY", "MINUTE", "SECOND", "MILLISECOND", "ZONE_OFFSET", "DST_OFFSET"};

    public static GroupArray groupBy(ArrayList<? extends InfoDate> list, int calendarField, int inc){
        // Null or empty input returns null; otherwise the range comes from the first item's date
        // and calendarField through BaseCalendarRange.computeRange.
        if(list == null || list.size() <=0){
            return null;
        }
        InfoDate first = list.get(0);
        BaseChartFragment.BaseCalendarRange range = new BaseChartFragment.BaseCalendarRange(first.getDate(), calendarField);

        return groupBy(list, calendarField, inc, range.computeRange());
    }

    public static boolean isSet(int target, int bit){
        // True only when every bit of the mask is set in target: target 0b0110 with bit 0b0100 is
        // true, with 0b0101 false; a mask of 0 is always true.
        return (target & bit) == bit;
    }

    public static GroupArray groupBy(ArrayList<? extends InfoDate> list, int calendarField, int inc, BaseChartFragment.BaseCalendarRange range){
        // Walks range in buckets of inc units of the sub-field and adds one entry per bucket to
        // GroupArray: the first and last index of the items inside it, or -1 when none fall there.
        Log.d(TAG, "groupBy : " + inc);
        if(list == null || list.size() <=0){
            return null;
        }

        // Buckets use the field one level finer than calendarField, e.g. YEAR groups by MONTH, and
        // getBetween gives the bucket count, a partial last bucket counting as one.
        int subCalField = getSubCalendarField(calendarField);
        Calendar current = range.getStart();
        int count = getBetween(current, range.getEnd(), subCalField, inc);

        Log.d(TAG, "groupBy field, sub field, interval, data size and count : " + CAL_FIELD_NAMES[calendarField]
                + ", " + CAL_FIELD_NAMES[getSubCalendarField(calendarField)]+ ", " + inc + ", " + list.size()+ ", " + count);

        GroupArray groupArr = new GroupArray();

        // a and b bound the current bucket as [a, b), start included and end excluded, and both
        // move by inc units after each bucket; cloning keeps range's start unchanged.
        Calendar a = (Calendar) current.clone();
        Calendar b = (Calendar) a.clone();
        b.add(subCalField, inc);
        InfoDate ci = null;
        // offset only moves forward across all buckets, which works only when the list is in
        // ascending date order.
        int offset = 0;
        int size = list.size();

        for(int i=0; i<count; i++){
            ci = null;
            // Skips items earlier than the bucket start, such as data before the range, leaving
            // offset at the first item at or after a.
            while(offset < size){
                ci = list.get(offset);
                Calendar c = ci.getDate();
                if(c.compareTo(a) >= 0){
                    break;
                }
                offset++;
            }
            int start = offset;

            // ci is null only when offset had already reached the end; if the skip loop ran out,
            // ci is the last item, earlier than a, so the else branch runs and start > end below
            // records -1.
            if((ci == null || ci.getDate().compareTo(b) > 0)){
                groupArr.add(-1); // negative number : empty value
            } else {
                while(offset < size){
                    ci = list.get(offset);
                    Calendar c = ci.getDate();
                    if(c.compareTo(b) >= 0){
                        break;
                    }
                    offset++;
                }
                // offset now points at the first item at or after b, so end is the last index
                // inside the bucket; items 3, 4 and 5 inside it give the pair 3 to 5.
                int end = offset - 1;

                // start > end means nothing lay in [a, b), e.g. the next item sits exactly at b or
                // the list ran out.
                if(start > end){
                    groupArr.add(-1);
                } else {
                    groupArr.add(start, end);
                }
            }

            a.add(subCalField, inc);
            b.add(subCalField, inc);
        }

        // An empty GroupArray is reported as null, the same as empty input.
        if(groupArr.size() == 0)
            return null;

        return groupArr;
    }

    public static int getSubCalendarField(int calendarField) {
        // MONTH buckets by day, YEAR by month and WEEK_OF_YEAR by DAY_OF_WEEK, which add steps one
        // day at a time like DAY_OF_MONTH; any other field, DAY_OF_MONTH included, buckets by
        // minute.
        int subCalField = Calendar.MINUTE; // by minute
        switch (calendarField){
            case Calendar.MONTH:
                subCalField = Calendar.DAY_OF_MONTH; // by day
                break;
            case Calendar.YEAR:
                subCalField = Calendar.MONTH; // by month
                break;
            case Calendar.WEEK_OF_YEAR:
                subCalField = Calendar.DAY_OF_WEEK; // by day
                break;
        }
        return subCalField;
    }
}
