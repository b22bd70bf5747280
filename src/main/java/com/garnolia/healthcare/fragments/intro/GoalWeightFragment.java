/*
 * Lets the user pick a goal weight during the intro flow and, on Done, stores it along with
 * default step and sleep goals before moving to the main screen. The host activity, captured in
 * onAttach as IntroNavigateListener and cleared in onDetach, supplies the stored goal weight and
 * mass unit and receives the result. onCreateView wires the Done and Cancel buttons to this
 * fragment and calls initNumberPicker, which sets the picker range and starting value for the
 * current unit. In stones-and-pounds mode a second picker for leftover pounds is shown, and
 * onDoneClicked combines both pickers back into pounds.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

public class GoalWeightFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
	IntroNavigateListener mIntroNavigateListener = null;
	private NumberPicker npGoalWeight = null;
	private NumberPicker npGoalWeight2 = null;
	/**
	 * Picker bounds in kilograms; the pound and stone cases convert them, while any other unit
	 * uses them unchanged.
	 */
	private static final int MIN = 10;
	private static final int MAX = 200;
	
	public GoalWeightFragment() {
		
	}
	
	public static GoalWeightFragment newInstance() {
		GoalWeightFragment fragment = new GoalWeightFragment();		
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.intro_goal_weight, container, false);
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
		int min;
		int max;
		// The stored goal weight is truncated to a whole number before it seeds the picker.
		int value = (int) mIntroNavigateListener.getGoalWeight(); 
		npGoalWeight = (NumberPicker) v.findViewById(R.id.goal_weight);
		npGoalWeight2 = (NumberPicker) v.findViewById(R.id.goal_weight2);
		TextView unitText = (TextView) v.findViewById(R.id.weight_rule);
		View unitText2 = v.findViewById(R.id.weight_rule2);
		if(null != mIntroNavigateListener) {
			switch(mIntroNavigateListener.getMassUnit()) {
			case Units.MASS_UNIT_LB:
				// pounds
				unitText.setText(R.string.lb);
				// The casts truncate, so converted bounds round down to whole pounds.
				min = (int) Units.convertKgToLb(MIN);
				max = (int) Units.convertKgToLb(MAX);
				break;
			case Units.MASS_UNIT_ST_LB:
				// stones and pounds
				unitText.setText(R.string.st);
				((View)npGoalWeight2.getParent()).setVisibility(View.VISIBLE);
				unitText2.setVisibility(View.VISIBLE);
				// In this unit the first picker holds stones and the second holds the leftover
				// pounds. MIN and MAX are kilograms; the stored value is treated as pounds for the
				// split.
				Units.StLb StLb_max = Units.convertKgToStLb(MAX);
				Units.StLb StLb_min = Units.convertKgToStLb(MIN);
				Units.StLb StLb_value = Units.convertLbToStLb(value);
				min = StLb_min.st;
				max = StLb_max.st;
				value = StLb_value.st;
				// Leftover pounds run from 0 to 13, since 14 pounds make a stone.
				npGoalWeight2.setMaxValue(13);
				npGoalWeight2.setMinValue(0);
				npGoalWeight2.setValue((int)StLb_value.lb);
				npGoalWeight2.getInputText().setTextColor(getResources().getColor(R.color.primary));
				break;
			default:
				min = MIN;
				max = MAX;
				break;
			}
		} else {
			min = MIN;
			max = MAX;
		}
		npGoalWeight.setMinValue(min);
		npGoalWeight.setMaxValue(max);
		npGoalWeight.setValue(value);
	    npGoalWeight.getInputText().setTextColor(getResources().getColor(R.color.primary));
	}

	@Override
	public void onDoneClicked() {
		// In stones-and-pounds mode the two pickers are recombined into pounds, truncated by the
		// cast; for any other unit the single picker's value is stored as is.
		if (mIntroNavigateListener.getMassUnit() == Units.MASS_UNIT_ST_LB) {
			mIntroNavigateListener.setGoalWeight((int) Units.convertStLbToLb(new Units.StLb(npGoalWeight.getValue(), npGoalWeight2.getValue())));
		} else {
			mIntroNavigateListener.setGoalWeight(npGoalWeight.getValue());
		}
		// Fixed default goals of 7000 steps and 7 for sleep are stored with the weight before the
		// flow moves to the main screen.
		mIntroNavigateListener.setGoalSteps(7000);
		mIntroNavigateListener.setGoalSleep(7);
		mIntroNavigateListener.navigate(R.layout.activity_main);
	}

	@Override
	public void onCancelClicked() {
		// Cancel is handed to the activity's back handling.
		getActivity().onBackPressed();
	}

}
