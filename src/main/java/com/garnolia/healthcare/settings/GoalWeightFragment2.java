/*
 * Edits the goal weight held by the host's ListScrollState with one or two number pickers and
 * writes it back on Done. bindViews reads the current goal and takes the range and any second
 * picker from the mass unit. onDoneClicked reverses that conversion before calling setGoalWeight,
 * and Cancel only goes back.
 */
package com.garnolia.healthcare.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

/**
 * Goal weight picker. The unit comes from setupNavigator.getMassUnit(): 0 is pounds, 2 is stone
 * plus pounds, and anything else keeps the 30 to 300 range. The result goes back through
 * setGoalWeight.
 */
public class GoalWeightFragment2 extends BaseFragment implements TwoButtonsView.DoneCancelListener {
	private static final String TAG = "l";


	ListScrollState setupNavigator = null;
	FabController navigator = null;

	/**
	 * Default that bindViews overwrites with the host's goal weight, truncated to an int.
	 */
	private int goalWeight = 60;

	private NumberPicker goalWeightPicker = null;
	private NumberPicker goalWeightPicker2 = null;

	public static GoalWeightFragment2 newInstance() {
		GoalWeightFragment2 f =  new GoalWeightFragment2();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.intro_goal_weight, container, false);
		TwoButtonsView button = (TwoButtonsView) root.findViewById(R.id.next);
		button.setCancelButtonText(R.string.cancel);
		button.setDoneButtonText(R.string.done);
		button.setVisibility(View.VISIBLE);
		button.setDoneCancelListener(this);

		bindViews(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		if (navigator != null) {
			navigator.setTitleRes(R.string.my_goal_weight);
			navigator.hideActionButton();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ListScrollState) {
			setupNavigator = (ListScrollState)context;
		}
		if (context instanceof FabController) {
			navigator = (FabController) context;
		}
		
	}

	@Override
    public void onDetach() {
		setupNavigator = null;
		navigator = null;
		super.onDetach();
    }

	private void bindViews(View root) {
		goalWeight = (int)setupNavigator.getGoalWeight();
		goalWeightPicker = (NumberPicker) root.findViewById(R.id.goal_weight);
		goalWeightPicker2 = (NumberPicker) root.findViewById(R.id.goal_weight2);
		final TextView rule = (TextView) root.findViewById(R.id.weight_rule);
		final View ruleText = root.findViewById(R.id.weight_rule2);


		// Kilogram bounds apply unless a unit case below replaces them; weight is what the main
		// picker shows, and it starts as the stored goal.
		int maxValue = 300;
		int minValue = 30;
		int weight = goalWeight;

		if (setupNavigator != null) {
			switch (setupNavigator.getMassUnit()) {
				case Units.MASS_UNIT_LB:  //lb
					rule.setText(R.string.lb);
					// The bounds are 30 and 300 kg converted and then cast, so fractional pounds
					// are dropped; the stored goal is shown unchanged, so it is taken to be in
					// pounds already.
					maxValue = (int) Units.convertKgToLb(300);
					minValue = (int) Units.convertKgToLb(30);
					break;
				case Units.MASS_UNIT_ST_LB:
					rule.setText(R.string.st);
					((View) goalWeightPicker2.getParent()).setVisibility(View.VISIBLE);
					ruleText.setVisibility(View.VISIBLE);
					// The upper bound is 300 kg in pounds, and 30 is taken as pounds. At 14 lb per
					// stone they give 47 st 3 lb and 2 st 2 lb, so the stone picker spans 2 to 47.
					Units.StLb stlbMax = Units.convertKgToStLb(300);
					Units.StLb stlbMin = Units.convertLbToStLb(30);
					// The stored goal is treated as pounds and split: a goal of 150 becomes 10 st
					// 10 lb, so both the main picker and the second picker show 10.
					Units.StLb stlbWeight = Units.convertLbToStLb(weight);
					maxValue = stlbMax.st;
					minValue = stlbMin.st;
					weight = stlbWeight.st;
					// The second picker holds the pound remainder, 0 to 13, which is one pound
					// short of a stone.
					goalWeightPicker2.setMaxValue(13);
					goalWeightPicker2.setMinValue(0);
					goalWeightPicker2.setValue((int) stlbWeight.lb);
					goalWeightPicker2.getInputText().setTextColor(getResources().getColor(R.color.primary));
					break;
			}
		}

		goalWeightPicker.setMinValue(minValue);
		goalWeightPicker.setMaxValue(maxValue);
		goalWeightPicker.setValue(weight);
		goalWeightPicker.getInputText().setTextColor(getResources().getColor(R.color.primary));
	}

	@Override
	public void onDoneClicked() {
		int w;
		// Stone and pounds are joined back into pounds (10 st 10 lb gives 150), so the goal
		// round-trips through bindViews; in other units the main picker value is stored directly.
		// setupNavigator is used without a null check.
		if (setupNavigator.getMassUnit() == Units.MASS_UNIT_ST_LB) {
			Units.StLb stlb = new Units.StLb( goalWeightPicker.getValue(), goalWeightPicker2.getValue() );
			w = (int) Units.convertStLbToLb(stlb);
		} else {
			w = goalWeightPicker.getValue();
		}
		setupNavigator.setGoalWeight(w);
		getActivity().onBackPressed();
	}

	@Override
	public void onCancelClicked() {
		getActivity().onBackPressed();
	}
	
}
