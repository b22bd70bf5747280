/*
 * Lets the user pick a breathing rate from 4 to 6 per minute on a number picker and saves it
 * through PrefManager. onAttach keeps the host activity as a FabController when it implements that
 * interface. onViewCreated then uses it to set the title and hide the action and home buttons, and
 * onDetach drops it. The picker starts at the stored rate when that is positive, otherwise at 5.
 * Done saves the picked value, and both Done and Cancel leave by calling the activity's
 * onBackPressed.
 */
package com.garnolia.healthcare.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

public class GuideRespiratSettingFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {

  private static final String TAG = GuideRespiratSettingFragment.class.getSimpleName();
  /**
   * Bounds and step of the picker, which also set how many labels initNumberPicker builds.
   */
  private static final int MAX = 6;
  private static final int MIN = 4;
  private static final int INTERVAL = 1;


  public static GuideRespiratSettingFragment newInstance() {
    GuideRespiratSettingFragment fragment = new GuideRespiratSettingFragment();
    return fragment;
  }

  FabController mNavigateListener = null;

  /**
   * Used only while PrefManager holds no positive respiration value.
   */
  private int mDefaultValue = 5;

  private NumberPicker npRespiratiRate = null;



  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.respir_setting, container, false);

    TwoButtonsView twoButtonsView = (TwoButtonsView) rootView.findViewById(R.id.next);
    twoButtonsView.setCancelButtonText(R.string.cancel);
    twoButtonsView.setDoneButtonText(R.string.done);
    twoButtonsView.setVisibility(View.VISIBLE);
    twoButtonsView.setDoneCancelListener(this);

    //number picker
    initNumberPicker(rootView);

    return rootView;
  }



  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

    Log.d(TAG, "onViewCreated");

    super.onViewCreated(view, savedInstanceState);

    // Stays null when the host activity does not implement FabController, so the toolbar setup is
    // skipped then.
    if (mNavigateListener != null) {
      mNavigateListener.setTitleRes(R.string.guide_respiration_measure);
      mNavigateListener.hideActionButton();
      mNavigateListener.setHomeVisible(false);
    }
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof FabController) {
      mNavigateListener = (FabController) context;
    }
  }

  @Override
  public void onDetach() {
    mNavigateListener = null;
    super.onDetach();
  }

  private void initNumberPicker(View rootView){

    npRespiratiRate = (NumberPicker) rootView.findViewById(R.id.respir_picker);

    npRespiratiRate.setMinValue(MIN);
    npRespiratiRate.setMaxValue(MAX);


    //setDisplayValus
    int cnt = (MAX - MIN) / INTERVAL + 1;
    // With MIN 4, MAX 6 and INTERVAL 1, cnt is (6 - 4) / 1 + 1 = 3, so the labels are "4", "5" and
    // "6", one per picker value.
    String[] values = new String[cnt];

    for(int i = 0; i < cnt; i++)
      values[i] = String.valueOf(MIN + i * INTERVAL);



    npRespiratiRate.setDisplayedValues(values);

    int prevRespirationValue = PrefManager.getRespiration();

    // A stored value of zero or below keeps the default of 5.
    if(prevRespirationValue > 0)
      mDefaultValue = prevRespirationValue;

    // With INTERVAL 1 the picker value is the rate itself, not an index, so a stored 6 selects the
    // label "6".
    npRespiratiRate.setValue(mDefaultValue / INTERVAL);
    npRespiratiRate.getInputText().setTextColor(getResources().getColor(R.color.primary));

  }

  @Override
  public void onDoneClicked() {


    // The saved value lies in 4..6 and is read back here and by GuideRespirationMeasureFragment to
    // set the breath duration.
    PrefManager.setRespiration(npRespiratiRate.getValue());

    getActivity().onBackPressed();
  }

  @Override
  public void onCancelClicked() {

    getActivity().onBackPressed();
  }
}
