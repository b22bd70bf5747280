/*
 * Binds WeightData records into rows of the weight_logs_item layout for RecordAdapterBase. Each
 * row shows the weight expressed in the user's chosen mass unit, that unit's label, a heading that
 * combines the weight string with the label, and the record's date. The user's unit is read from
 * the data manager's UserInfo on every bind, in both getMassUnit and getUnitLabel, so a unit
 * change shows on the next rebind without rebuilding the adapter.
 */
package com.garnolia.healthcare.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.H2Application;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.Units;

import java.util.ArrayList;

public class WeightLogAdapter extends RecordAdapterBase<WeightData> {
    protected ListScrollState helper = null;

    public WeightLogAdapter(Context context, ArrayList<WeightData> items, ItemViewHolder.ItemClickListener listener) {
        super(context, R.layout.weight_logs_item, items, listener);
    }

    @Override
    public void bindData(ItemViewHolder holder, WeightData weightData) {
        // The static findView is used, which also caches its lookups in the row view's tag.
        TextView tv_weight_unit = ItemViewHolder.findView(holder.getItemView(), R.id.weight_unit);
        TextView tv_values = ItemViewHolder.findView(holder.getItemView(), R.id.log_values);
        TextView tv_unit = ItemViewHolder.findView(holder.getItemView(), R.id.log_unit);
        TextView tv_state = ItemViewHolder.findView(holder.getItemView(), R.id.log_state);
        tv_values.setText(formatWeight(weightData));
        tv_unit.setText(getUnitLabel());
        tv_weight_unit.setText(H2Application.getCurrentActivity().getString(R.string.drawer_weight) + " (" + getUnitLabel() + ")");
        tv_state.setText(formatDate(weightData));
    }

    /**
     * Passes the stored weight, the record's own mass unit and the user's unit to Units.UnitValue,
     * then formats its value with a trailing space; a value of 72.5 gives "72.5 ".
     */
    private String formatWeight(WeightData data) {
        // The third argument is the stored mass unit code (0, 1 or 2) returned by getMassUnit.
        Units.UnitValue unitValue = new Units.UnitValue(data.getWeight().floatValue(), data.getMassUnit(), getMassUnit());
        float val = unitValue.value(H2Application.getCurrentContext()).floatValue();
        String text = String.valueOf(val) + " ";
        return text;
    }

    private String formatDate(WeightData data) {
        // Start and end are the same date, so DateFormatUtils formats a range that collapses to a
        // single point in time.
        String dateText = DateFormatUtils.getTimeRangeString(context, data.getDate(), data.getDate());
        return dateText;
    }

    /**
     * Maps the user's stored unit onto one of three mass unit constants, falling back to
     * MASS_UNIT_LB for any value other than ST_LB or KG; if reading UserInfo throws
     * SqliteBaseException, it returns 0 instead.
     */
    private int getMassUnit() {
        int default_unit = Units.MASS_UNIT_LB;
        try {
            UserInfo userInfo = DataManager.getAndroidDataManager().getUserInfo();
            if(userInfo.getMassUnit() ==Units.MASS_UNIT_ST_LB){
                default_unit = Units.MASS_UNIT_ST_LB;
            }else if(userInfo.getMassUnit() ==Units.MASS_UNIT_KG){
                default_unit = Units.MASS_UNIT_KG;
            }else{
                default_unit = Units.MASS_UNIT_LB;
            }
        } catch (SqliteBaseException e) {
            e.printStackTrace();
            return 0;
        }
        return default_unit;
    }

    /**
     * Only LB and KG produce a label; any other unit, such as MASS_UNIT_ST_LB, gives an empty
     * string, and a SqliteBaseException gives null.
     */
    private String getUnitLabel() {
        try {
            UserInfo userInfo = DataManager.getAndroidDataManager().getUserInfo();
            String default_unit_label = "";
            if(userInfo.getMassUnit() ==Units.MASS_UNIT_LB){
                default_unit_label = H2Application.getInstance().getString(R.string.lb);
            }else if(userInfo.getMassUnit() ==Units.MASS_UNIT_KG){
                default_unit_label = H2Application.getInstance().getString(R.string.kg);
            }
            return default_unit_label;
        } catch (SqliteBaseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
