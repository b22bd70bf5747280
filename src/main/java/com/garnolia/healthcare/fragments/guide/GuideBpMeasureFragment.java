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
 * Blood pressure measuring guide. MainActivity hands the device's live measure event to this screen
 * through onDateSelected as its state, cuff pressure and error flag, and the screen shows them.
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
  public void onDateSelected(int state, int pressure, int errorFlag) {
    tvResult.setText(getString(R.string.guide_bp_measure_result, state, pressure, errorFlag));
  }
}
