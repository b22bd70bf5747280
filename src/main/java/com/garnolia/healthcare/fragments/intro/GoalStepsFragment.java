/*
 * Asks for a daily step goal from 1000 to 20000 in steps of 1000. The picker works on indices 1 to
 * 20 and shows labels built from INTERVAL. On done the chosen index is multiplied by 1000 and
 * stored on the host before moving to the goal weight step. The starting value is the host's goal
 * when positive, otherwise 8000.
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

public class GoalStepsFragment extends BaseFragment
        implements TwoButtonsView.DoneCancelListener {

    private static final int MIN = 1000;
    private static final int MAX = 20000;
    private static final int INTERVAL = 1000;

    IntroNavigateListener mIntroNavigateListener = null;
    private int mDefaultValue = 8000;
    private NumberPicker npGoalSteps = null;

    public static GoalStepsFragment newInstance() {
        GoalStepsFragment fragmentGoalSteps = new GoalStepsFragment();
        return fragmentGoalSteps;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_goal_steps, container, false);
        TwoButtonsView twoButtons = (TwoButtonsView) view.findViewById(R.id.next);
        twoButtons.setDoneCancelListener(this);
        initNumberPicker(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener)context;
        }
    }

    @Override
    public void onDetach() {
        mIntroNavigateListener = null;
        super.onDetach();
    }

    private void initNumberPicker(View view) {
        npGoalSteps = (NumberPicker) view.findViewById(R.id.goal_steps);
        // The picker range is 1 to 20, which is MIN and MAX divided by INTERVAL.
        npGoalSteps.setMinValue(MIN / INTERVAL);
        npGoalSteps.setMaxValue(MAX / INTERVAL);

        // Label slots 0 to 19 pair with picker values 1 to 20. Slot i shows (i + 1) times 1000;
        // for example, slot 7 shows 8000 for value 8.
        String[] displayedValues = new String[MAX/INTERVAL];
        for (int i=0; i<MAX / INTERVAL; i++) {
            displayedValues[i] = String.valueOf(i * INTERVAL + INTERVAL);
        }
        npGoalSteps.setDisplayedValues(displayedValues);

        int value = mIntroNavigateListener.getGoalSteps();
        // The host goal is used only when positive. A value of 0 or less keeps the 8000 default.
        if (value > 0) {
            mDefaultValue = value;
        }

        // Integer division turns steps into a picker value, for example 8000 to 8. A goal such as
        // 8500 rounds down to 8.
        npGoalSteps.setValue(mDefaultValue / INTERVAL);
        npGoalSteps.getInputText().setTextColor(
                getResources().getColor(R.color.primary));
    }

    @Override
    public void onDoneClicked() {
        // The picker value is scaled back to steps; for example, 12 becomes 12000.
        mIntroNavigateListener.setGoalSteps(npGoalSteps.getValue() * INTERVAL);
        mIntroNavigateListener.navigate(R.layout.intro_goal_weight);
    }

    @Override
    public void onCancelClicked() {
        getActivity().onBackPressed();
    }
}
