/*
 * Lets the user choose the height unit, centimetres or feet and inches, on a two-entry number
 * picker in the intro flow. The picker runs from 0 to 1 while the stored unit codes are offset by
 * ADDER, so initNumberPicker subtracts it to show the current unit and onDoneClicked adds it back
 * before handing the unit to the host and moving to the height entry screen.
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

/**
 * User's Height set unit(cm or ft-inch).
 *
 */
public class HeightUnitFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
	/**
	 * Unit codes run from MIN to MAX; subtracting ADDER maps them to picker positions, so code 3
	 * becomes position 0, shown as cm, and code 4 becomes position 1, shown as ft-inch.
	 */
	private static final int MIN = 3;
	private static final int ADDER = 3;
	private static final int MAX = MIN + 1;

	IntroNavigateListener mIntroNavigateListener = null;
	private NumberPicker npHeightUnit = null;;

	public HeightUnitFragment() {

	}

	public static HeightUnitFragment newInstance() {
		HeightUnitFragment fragment = new HeightUnitFragment();		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.intro_height_unit, container, false);
		((TwoButtonsView) v.findViewById(R.id.next)).setDoneCancelListener(this);
		initNumberPicker(v);
		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof IntroNavigateListener) {
			mIntroNavigateListener = (IntroNavigateListener) context;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mIntroNavigateListener.hidesoftkey();
	}

	@Override
	public void onDetach() {
		mIntroNavigateListener = null;
		super.onDetach();
	}

	private void initNumberPicker(View v) {
		int value = mIntroNavigateListener.getHeightUnit() - ADDER;
		npHeightUnit = (NumberPicker) v.findViewById(R.id.height_unit);			
		npHeightUnit.setMinValue(MIN - ADDER);
		npHeightUnit.setMaxValue(MAX - ADDER);
		// The labels replace the numbers 0 and 1, so their order must match the unit codes after
		// the offset.
		npHeightUnit.setDisplayedValues(new String[] {getString(R.string.cm), getString(R.string.ft_inch)});
		npHeightUnit.setValue(value);
		npHeightUnit.getInputText().setTextColor(getResources().getColor(R.color.primary));
	}

	@Override
	public void onDoneClicked() {
		// The position plus ADDER restores the unit code; for example position 1 stores 4.
		mIntroNavigateListener.setHeightUnit(npHeightUnit.getValue() + ADDER);
		mIntroNavigateListener.navigate(R.layout.intro_height);
	}

	@Override
	public void onCancelClicked() {
		getActivity().onBackPressed();
	}
}
