/*
 * Collects one blood pressure reading from three text fields, checks it, and saves it locally and
 * to the server. onCreateView binds the systolic, diastolic and pulse fields to the view the base
 * class builds, and onViewCreated puts focus on systolic. onDoneClicked checks the input, copies
 * the inherited mCalendar into a BpData, and rejects the reading if a stored one on the same day
 * falls in the same minute. Otherwise it inserts the record through DataManager, uploads it with
 * ServerUtils.putData, and closes the screen if the insert result is non-negative.
 */
package com.garnolia.healthcare.fragments.bp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.AddRecordFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class BpAddRecordFragment extends AddRecordFragment {
    private static final String TAG = BpAddRecordFragment.class.getSimpleName();

    AppCompatEditText etSys = null;
    AppCompatEditText etDia = null;
    AppCompatEditText etPulse = null;

    /**
     * The parent becomes the target fragment under the inherited REQUEST_CODE; the three edit-text
     * fields stay null until onCreateView runs.
     */
    public static BpAddRecordFragment newInstance(Fragment parent) {
        BpAddRecordFragment fragment = new BpAddRecordFragment();
        fragment.setTargetFragment(parent, REQUEST_CODE);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.blood_pressure_add_record;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class supplies the root view, and the three fields are looked up in it, so the
        // layout must contain rec_sys, rec_dia and rec_pulse or the later getText calls fail.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        etSys = (AppCompatEditText) v.findViewById(R.id.rec_sys);
        etDia = (AppCompatEditText) v.findViewById(R.id.rec_dia);
        etPulse = (AppCompatEditText) v.findViewById(R.id.rec_pulse);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSys.requestFocus();
        Utils.showKeyboard(etSys, 0L);
    }

    @Override
    public void onDoneClicked() {
        // Empty checks run in the order systolic, diastolic, pulse; the first empty field gets a
        // warning, focus and the keyboard, and nothing is saved.
        if (etSys.getText().toString().isEmpty()) {
            Log.d(TAG, "onDoneClicked : empty sys values");
            BPToast.showToast(getActivity(), R.string.warning_empty_sys);
            etSys.requestFocus();
            Utils.showKeyboard(etSys, 0L);
            return;
        }

        if (etDia.getText().toString().isEmpty()) {
            Log.d(TAG, "onDoneClicked : empty dia values");
            BPToast.showToast(getActivity(), R.string.warning_empty_dia);
            etDia.requestFocus();
            Utils.showKeyboard(etDia, 0L);
            return;
        }

        if (etPulse.getText().toString().isEmpty()) {
            Log.d(TAG, "onDoneClicked : empty pulse values");
            BPToast.showToast(getActivity(), R.string.warning_empty_pulse);
            etPulse.requestFocus();
            Utils.showKeyboard(etPulse, 0L);
            return;
        }

        int sys, dia, pulse;
        // A parse failure in either systolic or diastolic shows the diastolic warning and focuses
        // diastolic, so "12a" typed as systolic still points at the diastolic field; an over-long
        // number such as "99999999999" also lands here.
        try {
            sys = Integer.valueOf(etSys.getText().toString());
            dia = Integer.valueOf(etDia.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d(TAG, "onDoneClicked : invalid values");
            BPToast.showToast(getActivity(), R.string.warning_invalid_dia);
            etDia.requestFocus();
            Utils.showKeyboard(etDia, 0L);
            return;
        }

        try {
            pulse = Integer.valueOf(etPulse.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d(TAG, "onDoneClicked : invalid values");
            BPToast.showToast(getActivity(), R.string.warning_invalid_pulse);
            etPulse.requestFocus();
            Utils.showKeyboard(etPulse, 0L);
            return;
        }
        // Systolic must be strictly greater than diastolic, so 120/120 is rejected with the
        // diastolic warning.
        if (sys <= dia) {
            BPToast.showToast(getActivity(), R.string.warning_invalid_dia);
            etDia.requestFocus();
            Utils.showKeyboard(etDia, 0L);
            return;
        }

        // The clone gives the record its own Calendar, so later changes to mCalendar do not move
        // the saved check date.
        Calendar savedRecord = (Calendar) mCalendar.clone();

        // Whole minutes since the epoch are the duplicate key, so readings at 10:30:10 and
        // 10:30:45 count as the same time.
        long minute = (savedRecord.getTimeInMillis() / 60000L);
        Log.d(TAG, "onDoneClicked : " + minute);

        Calendar dateKey = Utils.getNewClearTime(mCalendar);
        // The cast applies to the integer sum before dividing, so the fraction is kept: 120/80
        // gives (120 + 160) / 3 = 93.33.
        Float mean = (float) (sys + (dia * 2)) / 3;
        BpData bpData = new BpData();
        bpData.setCheckDate(savedRecord);
        bpData.setSystolic(sys);
        bpData.setDiastolic(dia);
        bpData.setMean(mean);
        bpData.setHeartrate(pulse);
        bpData.setRecordType(1);
        bpData.setError(0);
        bpData.setUpdated(Calendar.getInstance());

        //check if duplicate item exists on this time
        Calendar startDay = dateKey;
        // The lookup spans from the cleared-time start of the reading's day to one day later.
        Calendar endDay = Utils.getNewClearTime(dateKey);
        endDay.add(Calendar.DAY_OF_MONTH, 1);

        // A database error in the duplicate lookup is only printed, and the insert still goes
        // ahead without the check.
        try {
            ArrayList<BpData> list = DataManager.getAndroidDataManager().getBPM(endDay, startDay);
            if (list != null) {
                for (BpData otherItem : list) {
                    Log.d(TAG, "onDoneClicked 2 : " + otherItem.getDate().getTimeInMillis() / 60000L);
                    if (minute == otherItem.getDate().getTimeInMillis() / 60000L) {
                        BPToast.showToast(getActivity(), R.string.warning_already_exist_same_time);
                        return;
                    }
                }
            }
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        // The insert result becomes the record's index before upload; putData runs before the
        // result is tested, so it runs even when the result is negative.
        int result = DataManager.getAndroidDataManager().insertBPM(bpData);
        bpData.setIdx(result);

        // The user id is read from the "key_user_index" setting and defaults to 0.
        bpData.setUserId(PrefManager.getSettings("key_user_index", 0));

        ServerUtils.putData(bpData);

        // Only a non-negative insert result lets the base class finish and pops this fragment; a
        // negative one leaves the screen open with no message.
        if (result >= 0) {
            super.onDoneClicked();

            getFragmentManager().popBackStack();
        }
    }
}
