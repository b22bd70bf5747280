package com.garnolia.healthcare.fragments.guide;

import com.garnolia.healthcare.R;

/**
 * Guide page on using the device with the app.
 */
public class GuideHelpFragment extends GuidePageFragment {

  public static GuideHelpFragment newInstance() {
    GuideHelpFragment fragment = new GuideHelpFragment();
    return fragment;
  }

  public GuideHelpFragment() {
    super(R.layout.guide_help, R.string.guide_help);
  }
}
