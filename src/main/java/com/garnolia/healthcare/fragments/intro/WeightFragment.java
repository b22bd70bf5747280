/*
 * Collects the user's weight in the intro flow, using either one field or a pair of fields
 * depending on the mass unit held by the host IntroNavigateListener. init runs from onCreateView.
 * It reads the stored unit and weight, fills the matching fields and sets the isSingle mode that
 * onViewCreated and onDoneClicked rely on. Done validates the visible input, converts a
 * stones-and-pounds pair to pounds, stores the weight with the host and moves to the height-unit
 * screen.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;

public class WeightFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
    IntroNavigateListener mIntroNavigateListener = null;
    /**
     * Set by init before onViewCreated runs, so focus and validation target whichever fields are
     * visible.
     */
    boolean isSingle = false;
    EditText etWeightSingle = null;
    TextView tvUnitSingle = null;
    EditText etWeightMultiFirst = null;
    EditText etWeightMultiSecond = null;
    TextView tvUnitMultiFirst = null;
    TextView tvUnitMultiSecond = null;

    public static WeightFragment newInstance() {
        WeightFragment fragment = new WeightFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_weight, container, false);
        ((TwoButtonsView) view.findViewById(R.id.next)).setDoneCancelListener(this);

        init(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isSingle) {
            etWeightSingle.requestFocus();
            Utils.showKeyboard(etWeightSingle, 0L);
        } else {
            etWeightMultiFirst.requestFocus();
            Utils.showKeyboard(etWeightMultiFirst, 0L);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener) context;
        }
    }

    @Override
    public void onDetach() {
        mIntroNavigateListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIntroNavigateListener.hidesoftkey();
    }

    @Override
    public void onDoneClicked() {
        // check validation
        if (isSingle && isInvalidValue(etWeightSingle)) {
            etWeightSingle.requestFocus();
            Utils.showKeyboard(etWeightSingle, 0L);
            BPToast.showToast(getActivity(), R.string.warning_invalid_weight);
            return;
        } else if (!isSingle && isInvalidValue(etWeightMultiFirst) && isInvalidValue(etWeightMultiSecond)) {
            etWeightMultiFirst.requestFocus();
            Utils.showKeyboard(etWeightMultiFirst, 0L);
            BPToast.showToast(getActivity(), R.string.warning_invalid_weight);
            return;
        }

        // save type, weight value
        if (mIntroNavigateListener.getMassUnit() == Units.MASS_UNIT_ST_LB) {
            // The stones value is cast to int, which truncates. "10.7" and "3" become StLb(10,
            // 3.0), which Units.convertStLbToLb turns into a pound value.
            mIntroNavigateListener.setWeight(Units.convertStLbToLb(new Units.StLb((int) getFloatValue(etWeightMultiFirst), getFloatValue(etWeightMultiSecond))));
        } else {
            mIntroNavigateListener.setWeight(getFloatValue(etWeightSingle));
        }

        mIntroNavigateListener.navigate(R.layout.intro_height_unit);
    }

    @Override
    public void onCancelClicked() {
        getActivity().onBackPressed();
    }

    private void init(View view) {
        etWeightSingle = (EditText) view.findViewById(R.id.weight_single);
        etWeightMultiFirst = (EditText) view.findViewById(R.id.weight_multi_fisrt);
        etWeightMultiSecond = (EditText) view.findViewById(R.id.weight_multi_second);
        // Only the second, pounds field gets a float input filter, with the bound 14f. The first
        // field has no filter.
        InputFilters.addFloatFilter(etWeightMultiSecond, 14f);
        tvUnitSingle = (TextView) view.findViewById(R.id.weight_single_unit);
        tvUnitMultiSecond = (TextView) view.findViewById(R.id.weight_multi_second_unit);
        tvUnitMultiFirst = (TextView) view.findViewById(R.id.weight_multi_first_unit);

        View viewMulti = view.findViewById(R.id.weight_multi);

        int weightType = mIntroNavigateListener.getMassUnit();

        float weight = mIntroNavigateListener.getWeight();

        // mass unit 2 is entered as two fields (stones and pounds)
        if (weightType != 2) {
            isSingle = true;
            // The stored weight and unit are wrapped in a UnitValue, and its text array fills the
            // single value field and its unit label.
            Units.UnitValue unitWeight = new Units.UnitValue(weight, weightType);
            Units.setValueUnitViews(unitWeight.stringArray(getContext()), etWeightSingle, tvUnitSingle, null, null);
        } else {
            isSingle = false;
            Units.UnitValue unitWeight = new Units.UnitValue(weight, weightType);
            // In two-field mode the text array fills the two value fields, and no unit labels are
            // passed.
            Units.setValueUnitViews(unitWeight.stringArray(getContext()), etWeightMultiFirst, null, etWeightMultiSecond, null);
        }

        if (isSingle) {
            viewMulti.setVisibility(View.GONE);
            etWeightSingle.setVisibility(View.VISIBLE);
            tvUnitSingle.setVisibility(View.VISIBLE);
        } else {
            viewMulti.setVisibility(View.VISIBLE);
            etWeightSingle.setVisibility(View.GONE);
            tvUnitSingle.setVisibility(View.GONE);
        }
    }

    private float getFloatValue(EditText et) {
        String text = et.getText().toString();
        // an empty field counts as zero, since only one of the two fields may be filled in
        if (text.isEmpty()) {
            return 0.0f;
        }
        try {
            // Commas become points so that "72,5" parses as 72.5.
            return Float.valueOf(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            // text that is not a number (such as a lone decimal point) also counts as zero
            return 0.0f;
        }
    }

    private boolean isInvalidValue(EditText et) {
        // Empty text, "0", "-3" and text that fails to parse all count as invalid, since
        // getFloatValue returns 0 for empty or unparsable input.
        return et.getText().toString().isEmpty() || getFloatValue(et) <= 0.0f;
    }
}
