/*
 * Lets the user pick a mass unit during the intro flow from a two-entry number picker and hands
 * the choice to the hosting activity. The host is captured in onAttach as an
 * IntroNavigateListener. It both supplies the starting selection and receives the result, so it
 * must be attached before onCreateView builds the picker. Done stores the picked index and moves
 * on to the weight screen, and Cancel goes back one step.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

public class MassUnitFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
    /**
     * MIN and MAX are the picker's index range. Index 0 shows the R.string.lb label and index 1
     * the R.string.kg label, as set in initNumberPicker.
     */
    private static final int MIN = 0;
    private static final int MAX = 1;
    IntroNavigateListener mIntroNavigateListener = null;
    /**
     * Starts at MAX but is overwritten by the host's stored unit every time the picker is built.
     */
    private int mDefaultValue = MAX;
    private NumberPicker npMassUnit = null;

    public static MassUnitFragment newInstance() {
        MassUnitFragment fragment = new MassUnitFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_mass_unit, container, false);

        ((TwoButtonsView) view.findViewById(R.id.next)).setDoneCancelListener(this);

        initNumberPicker(view);

        return view;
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

    private void initNumberPicker(View view) {
        npMassUnit = (NumberPicker) view.findViewById(R.id.mass_unit);
        npMassUnit.setMinValue(MIN);
        npMassUnit.setMaxValue(MAX);
        npMassUnit.setDisplayedValues(new String[]{getString(R.string.lb), getString(R.string.kg)});
        // The stored unit is used directly as a picker index, so it has to lie in MIN..MAX for the
        // picker to show it.
        mDefaultValue = mIntroNavigateListener.getMassUnit();
        npMassUnit.setValue(mDefaultValue);
        npMassUnit.getInputText().setTextColor(this.getResources().getColor(R.color.primary));
    }

    @Override
    public void onDoneClicked() {
        // Saves the raw picker index, so the value passed to setMassUnit uses the same 0/1
        // numbering as the picker.
        mIntroNavigateListener.setMassUnit(npMassUnit.getValue());
        mIntroNavigateListener.navigate(R.layout.intro_weight);
    }

    @Override
    public void onCancelClicked() {
        getActivity().onBackPressed();
    }
}
