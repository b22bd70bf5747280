/*
 * Supplies sleep data for a chart outline item. makeData loads chart-outline rows for a calendar
 * and view state, and manufacturingData picks the last of them as the single record to show.
 */
package com.garnolia.healthcare.data.outline.forchart;

import android.content.Context;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.SleepOutlineData;
import com.garnolia.healthcare.data.view.SleepChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepOutlineChartData extends SleepOutlineData implements OutlineItemCartExt<SleepData> {

    private static final String TAG = SleepOutlineChartData.class.getSimpleName();

    public SleepOutlineChartData(Context context) {
        super(context);

    }

    /**
     * Rebuilds the result as a SleepData list, since an ArrayList<SleepChartOutline> cannot be
     * returned as an ArrayList<SleepData>; an exception from the lookup propagates.
     */
    @Override
    public ArrayList<SleepData> makeData(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException {
        ArrayList<SleepChartOutline> sleepArr = DataManager.getAndroidDataManager().findSleepChartOutline(calendar, viewState);

        ArrayList<SleepData> sleepArrBase = new ArrayList<>();
        for (SleepChartOutline sleepChartOutline : sleepArr) {
            sleepArrBase.add(sleepChartOutline);
        }

        return sleepArrBase;
    }

    /**
     * For a list such as [a, b, c] this returns c; a null or empty list gives null.
     */
    @Override
    public SleepData manufacturingData(ArrayList<SleepData> arrayList) {
        if (arrayList != null) {
            if (arrayList.size() == 0) {
                return null;
            }
            return arrayList.get(arrayList.size() - 1);
        }
        return null;
    }
}
