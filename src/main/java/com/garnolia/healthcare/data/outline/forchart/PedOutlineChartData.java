/*
 * Supplies pedometer data for a chart outline item and picks its layout by view state. makeData
 * records the view state before querying, and getLayoutResId reads it back, so makeData must run
 * first for the layout to match the loaded data. The daily view keeps the parent's layout and
 * every other view uses the pedometer chart layout.
 */
package com.garnolia.healthcare.data.outline.forchart;

import android.content.Context;
import android.util.Log;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.PedOutlineData;
import com.garnolia.healthcare.data.view.PedChartOutline;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PedOutlineChartData  extends PedOutlineData implements OutlineItemCartExt<PedData> {

    private static final String TAG = PedOutlineChartData.class.getSimpleName();

    @Override
    public int getLayoutResId() {
        Log.d(TAG, "getLayoutResId : " + getVState());
        if(getVState() == Utils.ViewState.DAILY){
            return super.getLayoutResId();
        }else{
            return R.layout.outline_item_pedometer_chart;
        }
    }

    public PedOutlineChartData(Context context) {
        super(context);

    }

    @Override
    public ArrayList<PedData> makeData(Calendar calendar, Utils.ViewState viewState) throws SqliteBaseException {


        // Set first so getLayoutResId reflects this view state, even when the lookup below throws.
        setVState(viewState);
        ArrayList<PedChartOutline> pedArr = DataManager.getAndroidDataManager().findPedChartOutline(calendar, viewState);

        ArrayList<PedData> pedArrBase = new ArrayList<>();
        for (PedChartOutline pedChartOutline : pedArr) {
            pedArrBase.add(pedChartOutline);
        }

        return pedArrBase;
    }

    /**
     * Returns the last entry of a non-empty list; a null or empty list gives null.
     */
    @Override
    public PedData manufacturingData(ArrayList<PedData> arrayList) {
        if (arrayList != null) {
            if (arrayList.size() == 0) {
                return null;
            }
            return arrayList.get(arrayList.size() - 1);
        }
        return null;
    }
}
