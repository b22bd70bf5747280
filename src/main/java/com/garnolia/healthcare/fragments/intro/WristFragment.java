/*
 * Asks which wrist the user chose, left or right, and keeps the answer in PrefManager.
 * onCreateView checks the radio button that matches the stored orientation, and the buttons' click
 * listener only logs. Done writes 0 for left or 1 for right, then navigates to the main layout
 * through the host IntroNavigateListener.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;

public class WristFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
    private static final String TAG = WristFragment.class.getSimpleName();

    IntroNavigateListener mIntroNavigateListener = null;

    private RadioGroup orientation;
    private RadioButton left;
    private RadioButton right;

    public static WristFragment newInstance() {
        WristFragment fragment = new WristFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This step adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_wrist, container, false);
        TwoButtonsView bottomButtons = (TwoButtonsView) view.findViewById(R.id.next);
        bottomButtons.setVisibility(View.VISIBLE);
        bottomButtons.setDoneCancelListener(this);
        orientation = (RadioGroup) view.findViewById(R.id.intro_wrist_group);
        left = (RadioButton) view.findViewById(R.id.intro_radio_left);
        right = (RadioButton) view.findViewById(R.id.intro_radio_right);
        left.setOnClickListener(optionOnClickListener);
        right.setOnClickListener(optionOnClickListener);

        // Only a stored 1 selects right. Any other stored value shows left as checked.
        if (PrefManager.getKeyWristOrientation() == 1){
            left.setChecked(false);
            right.setChecked(true);
        }else{
            left.setChecked(true);
            right.setChecked(false);
        }

        return view;
    }
    /**
     * Selection itself is handled by the radio buttons. This listener only writes a log line for
     * each side and saves nothing.
     */
    View.OnClickListener optionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.intro_radio_left:
                    Log.i(TAG, "Wrist left");
                    break;
                case R.id.intro_radio_right:
                    Log.i(TAG, "Wrist right");
                    break;
            }
        }
    };

    @Override
    public void onDoneClicked() {
        // If neither button is checked, the stored orientation is left as it was, yet navigation
        // still happens.
        if (left.isChecked()) {
            PrefManager.setKeyWristOrientation(0);
        } else if (right.isChecked()){
            PrefManager.setKeyWristOrientation(1);
        }
        // Navigates by passing the main activity layout id to the host.
        mIntroNavigateListener.navigate(R.layout.activity_main);
    }

    @Override
    public void onCancelClicked() {
        // Cancel returns to the previous step through the activity's back handling.
        getActivity().onBackPressed();
    }
}
