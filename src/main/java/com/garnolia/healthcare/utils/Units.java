package com.garnolia.healthcare.utils;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Units {

    public static final int MASS_UNIT_LB = 0;
    public static final int MASS_UNIT_KG = 1;
    public static final int MASS_UNIT_ST_LB = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MASS_UNIT_LB, MASS_UNIT_KG, MASS_UNIT_ST_LB})
    public @interface MASS_UNIT {}

    public static final int HEIGHT_UNIT_CM = 3;
    public static final int HEIGHT_UNIT_FT_INCH = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HEIGHT_UNIT_CM, HEIGHT_UNIT_FT_INCH})
    public @interface HEIGHT_UNIT {}
    private static final String TAG = Units.class.getSimpleName();

    public static final float CAL_PER_KCAL = 1000.0f;
    public static final float POUND_PER_STONE = 14.0f;
    public static final float FT_PER_MILE = 5280.0f;
    public static final float POUND_PER_KG = 2.2046f;
    public static final float KM_PER_MILE = 1.609344f;

    public static final float INCH_PER_FT = 12.0f;
    public static final float CM_PER_FT = 30.48f;
    public static final float CM_PER_INCH = 2.54f;

    /**
     * pound(lb) value to kilogram(Kg)
     *
     * @param valueInPounds weight in pounds
     * @return rounded weight in kilogram with two decimal data
     */
    static public float convertLbToKg(float valueInPounds)
    {
        // Rounded to two decimals: 150 / 2.2046 = 68.040 gives 68.04.
        return Math.round(valueInPounds/POUND_PER_KG * 100)/100.0f;
    }

    /**
     * pound(lb) value to stone-pound(st-lb)
     *
     * @param valueInPounds weight in pounds
     * @return whole stones and remaining pounds
     */
    static public StLb convertLbToStLb(float valueInPounds)
    {
        // Whole stones are truncated and the rest stays in pounds. For example, 200 lb gives 14 st
        // (200 / 14 = 14.28) and 200 - 196 = 4 lb.
        int stone = (int)convertLbToSt(valueInPounds);
        float pound =valueInPounds - convertStToLb(stone);
        return new StLb(stone, pound);
    }

    /** stone-pound(st-lb) value to pound(lb) */
    static public float convertStLbToLb(StLb stLb)
    {
        return convertStToLb(stLb.st) + stLb.lb;
    }

    /** kilogram(Kg) value to stone-pound(st-lb) */
    static public StLb convertKgToStLb(float valueInKg)
    {
        return convertLbToStLb(convertKgToLb(valueInKg));
    }

    /** stone-pound(st-lb) value to kilogram(Kg) */
    static public float convertStLbToKg(StLb stLb)
    {
        return convertLbToKg(convertStLbToLb(stLb));
    }

    /** centimeter(cm) to inch */
    static public float convertCmToInch(float valueInCm)
    {
        // Rounded to a tenth: 170 / 2.54 = 66.929 gives 66.9.
        return Math.round(valueInCm/CM_PER_INCH * 10)/10.0f;
    }

    /** centimeter(cm) to foot */
    static public float convertCmToFt(float valueInCm)
    {
        // Rounded to a tenth: 170 / 30.48 = 5.577 gives 5.6.
        return Math.round(valueInCm/CM_PER_FT * 10)/10.0f;
    }

    /** inch to mile */
    static public float convertInchToMile(float valueInInch)
    {
        return convertInchToFt(valueInInch) / FT_PER_MILE;
    }

    /** inch to foot-inch */
    static public FtInch convertInchToFtInch(float valueInInch)
    {
        int foot = (int)convertInchToFt(valueInInch);
        float inch = valueInInch - convertFtToInch(foot);
        return new FtInch(foot, inch);
    }

    /** foot-inch to inch */
    static public float convertFtInchToInch(FtInch valueInFtInch)
    {
        return convertFtToInch(valueInFtInch.ft) + valueInFtInch.inch;
    }

    /** centimeter to foot-inch */
    static public FtInch convertCmToFtInch(float valueInCm)
    {
        // Feet are the whole 30.48 cm steps. Inches come from the remainder after those steps.
        // For example, 170 cm gives 5 ft, and 17.6 cm gives 6.9 in.
        int ft = (int)(valueInCm / CM_PER_FT);
        float inch = convertCmToInch(valueInCm % CM_PER_FT);

        return new FtInch(ft, inch);
    }

    /** foot-inch to centimeter */
    static public float convertFtInchToCm(FtInch valueInFtInch)
    {
        // Rounded to a whole centimeter: 5 ft 7 in is 152.4 + 17.78 = 170.18, which gives 170.
        return Math.round(convertFtToCm(valueInFtInch.ft) + convertInchToCm(valueInFtInch.inch));
    }

    /** convert calory value to string array.
     * <br>
     * calory means value smaller than 1000.
     * <br>
     * calory kcal means value bigger than 1000.
     * @param context context to get string from resource according locale
     * @param valueInCal calory or kcal
     * @return string array holding value string and unit string
     */
    static public StringArray getCaloriesStringArray(Context context, float valueInCal) {
        StringArray value = new StringArray();
        // Exactly 1000 stays in cal. Above it, kcal is shown to one decimal, so 1500 gives "1.5".
        // Below it, cal is truncated, so 999.9 gives "999".
        if (valueInCal > CAL_PER_KCAL) {
            value.append(String.format("%.1f",convertCalToKcal(valueInCal)));
            value.append(context.getString(R.string.kcal));
        } else {
            value.append((int)valueInCal);
            value.append(context.getString(R.string.cal));
        }
        return value;
    }

    /**
     * convert weight value to string array.
     * <br>
     * User Info should be initiated beforehand.
     * @param context context to get string from resource according locale
     * @param valueInKg weight value.
     * @return string array holding value string and unit string
     */
    static public StringArray getWeightStringArray(Context context, float valueInKg) {
        UserInfo userInfo = null;
        try {
            userInfo = DataManager.getAndroidDataManager().getUserInfo();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        // Pounds are used when the user info query throws or returns null.
        int unit = MASS_UNIT_LB;
        if (userInfo != null) {
            unit = userInfo.getMassUnit();
        }
        // The same unit is passed as source and target, so the stored number is formatted with no
        // conversion.
        return getWeightStringArray(context, valueInKg, unit, unit);
    }

    /**
     * convert weight value to string array.
     * @param context context to get string from resource according locale
     * @param valueInKg weight value.
     * @param fromUnit mass unit of valueInKg.
     * @param toUnit mass unit to convert to.
     * @return string array holding value string and unit string
     */
    static public StringArray getWeightStringArray(Context context, float valueInKg, int fromUnit, int toUnit) {
        StringArray value = new StringArray();
        // Only a kg source is converted from kg. Every other source, including st-lb and unknown
        // units, is read as pounds. After this switch the value is in kg when toUnit is kg and in
        // pounds otherwise, whatever the parameter name says.
        switch (fromUnit) {
            case MASS_UNIT_KG:
                if (toUnit != MASS_UNIT_KG) {
                    valueInKg = convertKgToLb(valueInKg);
                }
                break;
            case MASS_UNIT_LB:
            case MASS_UNIT_ST_LB:
            default:
                if (toUnit == MASS_UNIT_KG) {
                    valueInKg = convertLbToKg(valueInKg);
                }
                break;
        }
        switch (toUnit) {
            case MASS_UNIT_ST_LB :
                // Four entries are produced: whole stones, st label, pounds to two decimals, lb
                // label.
                StLb valueInStLb = convertLbToStLb(valueInKg);
                value.append(valueInStLb.st);
                value.append(context.getString(R.string.st));
                value.append(String.format("%.2f", valueInStLb.lb));
                value.append(context.getString(R.string.lb));
                break;
            case MASS_UNIT_LB:
                value.append(String.format("%.2f", valueInKg));
                value.append(context.getString(R.string.lb));
                break;
            case MASS_UNIT_KG:
            default :
                // Kilograms are rounded up to a whole number, so 68.04 gives 69.
                value.append((int)Math.ceil(valueInKg));
                value.append(context.getString(R.string.kg));
                break;
        }
        return value;
    }

    /**
     * convert height value to string array.
     * <br>
     * User Info should be initiated beforehand.
     * @param context context to get string from resource according locale
     * @param valueInCm height value.
     * @return string array holding value string and unit string
     */
    static public StringArray getHeightStringArray(Context context, float valueInCm) {
        UserInfo userInfo = null;
        try {
            userInfo = DataManager.getAndroidDataManager().getUserInfo();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        // Centimeters are used when the user info query throws or returns null.
        int unit = HEIGHT_UNIT_CM;
        if (userInfo != null) {
            unit = userInfo.getHeightUnit();
        }
        return getHeightStringArray(context, valueInCm, unit, unit);
    }

    /**
     * convert height value to string array.
     * @param context context to get string from resource according locale
     * @param valueInCm height value.
     * @param fromUnit height unit of valueInCm
     * @param toUnit height unit to convert to
     * @return string array holding value string and unit string
     */
    static public StringArray getHeightStringArray(Context context, float valueInCm, int fromUnit, int toUnit) {
        StringArray value = new StringArray();

        // After this switch the value is in cm when toUnit is cm and in inches otherwise. The
        // cm-to-inch step rounds to a tenth first.
        switch (fromUnit) {
            case HEIGHT_UNIT_CM:
                if (toUnit != HEIGHT_UNIT_CM) {
                    valueInCm = convertCmToInch(valueInCm);
                }
                break;
            case HEIGHT_UNIT_FT_INCH:
            default :
                if (toUnit == HEIGHT_UNIT_CM) {
                    valueInCm = convertInchToCm(valueInCm);
                }
                break;
        }
        switch (toUnit) {
            case HEIGHT_UNIT_FT_INCH:
                // Four entries are produced: whole feet, ft label, inches to one decimal, inch
                // label.
                FtInch valueInFtInch = Units.convertInchToFtInch(valueInCm);
                value.append(valueInFtInch.ft);
                value.append(context.getString(R.string.ft));
                value.append(String.format("%.1f", valueInFtInch.inch));
                value.append(context.getString(R.string.inch));
                break;
            case HEIGHT_UNIT_CM:
            default :
                value.append(Math.round(valueInCm));
                value.append(context.getString(R.string.cm));
                break;
        }
        return value;
    }

    /**
     * convert distance value to string array.
     * <br>
     * User Info should be initiated beforehand.
     * @param context context to get string from resource according locale
     * @param valueInKm value in km.
     * @return string array holding value string and unit string
     */
    public static StringArray getDistanceStringArray(Context context, float valueInKm) {
        StringArray value = new StringArray();
        UserInfo userInfo = null;
        int heightUnit = HEIGHT_UNIT_CM;
        try {
            userInfo = DataManager.getAndroidDataManager().getUserInfo();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        if (userInfo != null) {
            heightUnit = userInfo.getHeightUnit();
        }
        Log.d(TAG, "getDistanceStringArray heightUnit : " + heightUnit);
        // Distance follows the user's height unit: foot-inch selects miles, and everything else
        // selects km.
        switch (heightUnit) {
            case HEIGHT_UNIT_FT_INCH:
                // Scaling by 10 and back cancels out. For example, 5 km gives 50 / 1.609344 =
                // 31.07, then 3.107, shown as "3.11".
                float valueInMile = convertKmToMile(valueInKm * 10);
                value.append(String.format("%.2f", valueInMile / 10.0f));
                value.append(context.getString(R.string.mile));
                break;
            case HEIGHT_UNIT_CM:
            default :
                value.append(String.format("%.2f",valueInKm));
                value.append(context.getString(R.string.km));
                break;
        }
        return value;
    }

    /** calory to kcal. 1 kcal = 1000 cal */
    static public float convertCalToKcal(float valueInCal)
    {
        return valueInCal/CAL_PER_KCAL;
    }

    /** foot to centimeter */
    static public float convertFtToCm(float valueInFt)
    {
        return valueInFt * CM_PER_FT;
    }

    /** foot to inch */
    static public float convertFtToInch(float valueInFt)
    {
        return valueInFt * INCH_PER_FT;
    }

    /** inch to centimeter */
    static public float convertInchToCm(float valueInInch)
    {
        return valueInInch * CM_PER_INCH;
    }

    /** inch to foot */
    static public float convertInchToFt(float valueInInch)
    {
        return valueInInch / INCH_PER_FT;
    }

    /** kilogram value to pound */
    static public float convertKgToLb(float valueInKg)
    {
        return valueInKg*POUND_PER_KG;
    }

    /** kilometer value to mile */
    static public float convertKmToMile(float valueInKm)
    {
        return valueInKm / KM_PER_MILE;
    }

    /** pound value to stone */
    static public float convertLbToSt(float valueInPounds)
    {
        return valueInPounds/POUND_PER_STONE;
    }

    /** stone to pound value */
    static public float convertStToLb(float stone)
    {
        return stone*POUND_PER_STONE;
    }

    /** Class to store stone-pound value
     */
    static public class StLb
    {
        /**stone value*/
        public int st;
        /** pound value*/
        public float lb;
        public StLb(int stone, float pound)
        {
            st = stone;
            lb = pound;
        }
    }

    /** Class to store foot-inch value
     */
    static public class FtInch
    {
        /**foot value*/
        public int ft;
        /** inch value*/
        public float inch;
        public FtInch(int foot, float inchValue)
        {
            ft = foot;
            inch = inchValue;
        }
    }

    /** Class to store unit value.
     */
    static public class UnitValue
    {
        /**
         * A negative value means "no value", and then both value() and stringArray() return null.
         */
        private float value = -1;
        private StringArray array = null;
        /** Value Unit
         * @see Units#MASS_UNIT_LB
         * @see Units#MASS_UNIT_KG
         * @see Units#MASS_UNIT_ST_LB
         * @see Units#HEIGHT_UNIT_CM
         * @see Units#HEIGHT_UNIT_FT_INCH
         * */
        public final int toUnit;
        /** Value Unit
         * @see Units#MASS_UNIT_LB
         * @see Units#MASS_UNIT_KG
         * @see Units#HEIGHT_UNIT_CM
         * */
        public final int fromUnit;
        public UnitValue() {
            toUnit = fromUnit = -1;
        }
        public UnitValue(float value, int unit)
        {
            this.value = value;
            this.toUnit = this.fromUnit = unit;
        }
        public UnitValue(float value, int fromUnit, int toUnit)
        {
            this.value = value;
            this.fromUnit = fromUnit;
            this.toUnit = toUnit;
        }
        public UnitValue(StringArray array, int fromUnit, int toUnit) {
            this.array = array;
            this.fromUnit = fromUnit;
            this.toUnit = toUnit;
        }

        /**
         * Returns the value in toUnit by reading back the formatted display strings, so it carries
         * their rounding. For example, 68.04 kg shown as kg comes back as 69. Equal units return
         * the stored value untouched.
         */
        public Float value(Context context) {
            // Locked on the instance because value and array are filled lazily and overwritten
            // here.
            synchronized (this) {
                if (value < 0) {
                    return null;
                }
                if (fromUnit == toUnit) {
                    return value;
                }
                if (array == null || array.length() == 0) {
                    array = stringArray(context);
                }
                int size = array.length();
                try {
                    Float f = Float.valueOf(array.get(0).replace(',', '.'));
                    if (f == null) {
                        return null;
                    }
                    switch (toUnit) {
                        case MASS_UNIT_LB:
                        case MASS_UNIT_KG:
                        case HEIGHT_UNIT_CM:
                            value = f;
                            break;
                        case MASS_UNIT_ST_LB:
                            // Stone-pound and foot-inch need the whole part at index 0 and the
                            // fraction at index 2, so fewer than three entries yields -1.
                            if (size < 3) {
                                value = -1;
                                break;
                            }
                            value = Units.convertStLbToLb(new StLb(f.intValue(), Float.valueOf(array.get(2).replace(',', '.'))));
                            break;
                        case HEIGHT_UNIT_FT_INCH:
                            if (size < 3) {
                                value = -1;
                                break;
                            }
                            value = Units.convertFtInchToInch(new FtInch(f.intValue(), Float.valueOf(array.get(2).replace(',', '.'))));
                            break;
                        default:
                            return null;
                    }
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    this.value = -1;
                }
                // The parsed result replaces the stored value and the cached array is kept, so
                // repeated calls read the same strings. In the too-short and parse-failure cases
                // this call returns -1, and later calls return null because the stored value is
                // then negative.
                return value;
            }
        }

        public StringArray stringArray(Context context) {
            synchronized (this) {
                // An array given to the constructor, or built earlier, is returned as is even when
                // value is negative.
                if (array != null) {
                    return array;
                }
                if (value < 0) {
                    return null;
                }
                switch (toUnit) {
                    case MASS_UNIT_LB:
                    case MASS_UNIT_KG:
                    case MASS_UNIT_ST_LB:
                        array = Units.getWeightStringArray(context, value, fromUnit, toUnit);
                        break;
                    case HEIGHT_UNIT_CM:
                    case HEIGHT_UNIT_FT_INCH:
                        array = Units.getHeightStringArray(context, value, fromUnit, toUnit);
                        break;
                    default:
                        array = null;
                        break;
                }
                return array;
            }
        }
    }

    /**
     * More than two entries means a two-part value, which fills all four views and shows the last
     * two. Otherwise only the first two are set, and the last two are cleared and hidden. An empty
     * array leaves every view untouched, and null views are skipped.
     */
    public static void setValueUnitViews(StringArray stringArray, @Nullable TextView firstView, @Nullable TextView secondView, @Nullable TextView thirdView, @Nullable TextView fourthView) {
        int length = stringArray.size();
        if (length > 2) {
            if (firstView != null) {
                firstView.setText(stringArray.get(0));
            }
            if (secondView != null) {
                secondView.setText(stringArray.get(1));
            }
            if (thirdView != null) {
                thirdView.setText(stringArray.get(2));
            }
            if (fourthView != null) {
                fourthView.setText(stringArray.get(3));
            }
            Utils.setVisible(thirdView, View.VISIBLE);
            Utils.setVisible(fourthView, View.VISIBLE);
        } else if (length > 0) {
            if (firstView != null) {
                firstView.setText(stringArray.get(0));
            }
            if (secondView != null) {
                secondView.setText(stringArray.get(1));
            }
            if (thirdView != null) {
                thirdView.setText("");
            }
            if (fourthView != null) {
                fourthView.setText("");
            }
            Utils.setVisible(thirdView, View.GONE);
            Utils.setVisible(fourthView, View.GONE);
        }
    }

    public static void setWeightStringArray(Context context, float weightInKg, TextView firstView, TextView secondView, TextView thirdView, TextView fourthView) {
        StringArray stringArray = getWeightStringArray(context, weightInKg);
        setValueUnitViews(stringArray, firstView, secondView, thirdView, fourthView);
    }

    public static void setWeightStringArray(Context context, float weightInKg, int fromUnit, int toUnit, TextView firstView, TextView secondView, TextView thirdView, TextView fourthView) {
        StringArray stringArray = getWeightStringArray(context, weightInKg, fromUnit, toUnit);
        setValueUnitViews(stringArray, firstView, secondView, thirdView, fourthView);
    }

    public static void setHeightStringArray(Context context, float valueInCm, TextView firstView, TextView secondView, TextView thirdView, TextView fourthView) {
        StringArray stringArray = getHeightStringArray(context, valueInCm);
        setValueUnitViews(stringArray, firstView, secondView, thirdView, fourthView);
    }

    public static void setDistanceStringArray(Context context, float valueInKm, TextView firstView, TextView secondView, TextView thirdView, TextView fourthView) {
        StringArray stringArray = getDistanceStringArray(context, valueInKm);
        setValueUnitViews(stringArray, firstView, secondView, thirdView, fourthView);
    }

    public static void setCaloriesStringArray(Context context, float valueInCal, TextView firstView, TextView secondView) {
        StringArray stringArray = getCaloriesStringArray(context, valueInCal);
        setValueUnitViews(stringArray, firstView, secondView, null, null);
    }
}
