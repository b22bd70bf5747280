package com.garnolia.healthcare.fragments.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.DatePickListener;

/**
 * Blood pressure measuring guide. MainActivity hands a live reading from the device to this screen
 * through onDateSelected as systolic, diastolic and pulse, and the screen shows it.
 */
public class GuideBpMeasureFragment extends GuidePageFragment implements DatePickListener {

  public static GuideBpMeasureFragment newInstance() {
    GuideBpMeasureFragment fragment = new GuideBpMeasureFragment();
    return fragment;
  }

  private TextView tvResult = null;

  public GuideBpMeasureFragment() {
    super(R.layout.guide_bp_measure, R.string.guide_bp_measure);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    tvResult = (TextView) rootView.findViewById(R.id.guide_bp_result);

    return rootView;
  }

  @Override
  public void onDateSelected(int systolic, int diastolic, int pulse) {
    tvResult.setText(getString(R.string.guide_bp_measure_result, systolic, diastolic, pulse));
  }
}
