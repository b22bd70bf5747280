/*
 * Supplies blood-pressure data for a chart outline item. makeData loads chart-outline rows for a
 * calendar and view state from the shared data manager, and manufacturingData reduces such a list
 * to at most one BpData to show.
 */
package com.garnolia.healthcare.data.outline.forchart;

import android.content.Context;
import android.util.Log;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.BpOutlineData;
import com.garnolia.healthcare.data.view.BpChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class BpOutlineChartData extends BpOutlineData implements OutlineItemCartExt<BpData> {

    private static final String TAG = BpOutlineChartData.class.getSimpleName();

    public BpOutlineChartData(Context context) {
        super(context);

    }

    /**
     * Copies each BpChartOutline into a new BpData list, because Java generics do not let an
     * ArrayList<BpChartOutline> be returned as an ArrayList<BpData>. A SqliteBaseException from
     * the lookup passes through to the caller.
     */
    @Override
    public ArrayList<BpData> makeData(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException {
        ArrayList<BpChartOutline> bpArr = DataManager.getAndroidDataManager().findBpChartOutline(calendar, viewState);
        ArrayList<BpData> bpArrBase = new ArrayList<>();
        for (BpChartOutline bpChartOutline : bpArr) {
            bpArrBase.add(bpChartOutline);
        }
        return bpArrBase;
    }

    @Override
    public BpData manufacturingData(ArrayList<BpData> arrayList) {


        if (arrayList != null) {
            for (BpData bpData : arrayList) {
                Log.d(TAG, "manufacturingData : " + bpData);
            }
        }

        // Only a list of exactly one entry yields a value; null, empty and lists of two or more
        // all give null.
        if (arrayList != null) {
            if (arrayList.size() == 0) {
                return null;
            }
            if (arrayList.size() == 1) {
                return arrayList.get(0);
            }
        }
        return null;
    }
}
