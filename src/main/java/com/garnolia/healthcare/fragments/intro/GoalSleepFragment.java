/*
 * Asks for a daily sleep goal in whole hours from 2 to 24, starting from the host's current goal.
 * On done it stores the picked value on the host and navigates to the main layout; cancel goes
 * back. The host activity must implement IntroNavigateListener, since both initialisation and done
 * call it.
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

public class GoalSleepFragment extends BaseFragment
        implements TwoButtonsView.DoneCancelListener {

    /**
     * Picker bounds in hours, applied in initNumberPicker before the starting value is set.
     */
    private static final int MIN = 2;
    private static final int MAX = 24;

    IntroNavigateListener mIntroNavigateListener = null;
    private int mDefaultValue = 8;
    private NumberPicker npGoalSleep = null;

    public static GoalSleepFragment newInstance() {
        GoalSleepFragment fragmentGoalSleep = new GoalSleepFragment();
        return fragmentGoalSleep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_goal_sleep, container, false);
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
        npGoalSleep = (NumberPicker) view.findViewById(R.id.goal_sleep);
        npGoalSleep.setMinValue(MIN);
        npGoalSleep.setMaxValue(MAX);

        // The starting value comes straight from the host's stored goal, in hours, and replaces
        // the field's initial 8.
        mDefaultValue = mIntroNavigateListener.getGoalSleep();
        npGoalSleep.setValue(mDefaultValue);

        npGoalSleep.getInputText().setTextColor(
                getResources().getColor(R.color.primary));
    }

    @Override
    public void onDoneClicked() {
        // Saves the picked hours on the host, then leaves the intro for the main layout.
        mIntroNavigateListener.setGoalSleep(npGoalSleep.getValue());
        mIntroNavigateListener.navigate(R.layout.activity_main);
    }

    @Override
    public void onCancelClicked() {
        getActivity().onBackPressed();
    }
}
