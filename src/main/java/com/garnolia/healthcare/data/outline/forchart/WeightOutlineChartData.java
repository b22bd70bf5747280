/*
 * Supplies weight data for a chart outline item. makeData turns the calendar and view state into a
 * from/to range and loads the weight records in it, returning null rather than an empty list when
 * none are found. manufacturingData then reduces them to one record, converting the newest weight
 * into the user's mass unit when there are several.
 */
package com.garnolia.healthcare.data.outline.forchart;

import android.content.Context;
import android.util.Log;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.WeightOutlineData;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class WeightOutlineChartData extends WeightOutlineData implements OutlineItemCartExt<WeightData> {

    private static final String TAG = WeightOutlineChartData.class.getSimpleName();

    public WeightOutlineChartData(Context context) {
        super(context);

    }

    @Override
    public ArrayList<WeightData> makeData(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException {
        // The view state picks the Calendar field whose span bounds the query; from and to are
        // both derived from the given calendar at that field.
        int calField = Utils.getCalendarField(viewState);

        Calendar from = Utils.getPostClearTime(calendar, calField);
        Calendar to = Utils.getNewClearTime(calendar, calField);

        Log.d(TAG, "makeData field : " + Utils.CAL_FIELD_NAMES[calField] +
                "\nfrom : " + DateFormatUtils.getFullDateTimeString(getContext(), from) +
                "\nto : " + DateFormatUtils.getFullDateTimeString(getContext(), to));
        // A null or empty result makes this method return null instead of a list.
        ArrayList<WeightData> weightArr = DataManager.getAndroidDataManager().getBMS(from, to);
        if (weightArr != null && weightArr.size() > 0) {
            Log.d(TAG, "makeData : " + weightArr.get(0).getIdx());
        } else {
            return null;
        }
        return weightArr;
    }

    @Override
    public WeightData manufacturingData(ArrayList<WeightData> arrayList) {
        Log.d(TAG, "manufacturingData : " + arrayList);
        if (arrayList != null) {
            if (arrayList.size() == 0) {
                return null;
            }
            Log.d(TAG, "manufacturingData : " + arrayList.size());

            // A single record is returned unchanged, without unit conversion.
            if (arrayList.size() == 1) {
                return arrayList.get(0);
            }
            // With two or more records, a new WeightData is built from the last one: its weight is
            // converted from its own mass unit to the user's, and its idx and date are copied. If
            // reading the user info fails, null is returned.
            UserInfo userInfo = null;
            try {
                userInfo = DataManager.getAndroidDataManager().getUserInfo();
            } catch (SqliteBaseException e) {
                e.printStackTrace();
                return null;
            }
            WeightData weightData = new WeightData();
            weightData.setMassUnit(userInfo.getMassUnit());
            Units.UnitValue unitValueFloat = new Units.UnitValue(
                    arrayList.get(arrayList.size() - 1).getWeight(),
                    arrayList.get(arrayList.size() - 1).getMassUnit(),
                    userInfo.getMassUnit()
            );
            Float weightValue = unitValueFloat.value(getContext());
            weightData.setWeight(weightValue);
            weightData.setIdx(arrayList.get(arrayList.size() - 1).getIdx());
            weightData.setCheckDate(arrayList.get(arrayList.size() - 1).getDate());
            return weightData;
        }
        return null;
    }
}
