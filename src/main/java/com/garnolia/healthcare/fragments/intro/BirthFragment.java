/*
 * Lets the user pick a birth date with three number pickers (year, month, day) and hands the
 * result either to the intro host activity or back to a calling fragment. newInstance sets a
 * target fragment only when the caller implements BirthProvider. Whether a target is present
 * decides the mode: the step title is hidden, the button texts change, the starting date comes
 * from the target, and done reports through onActivityResult and a back press instead of setBirth
 * and navigate. The year and month change listeners keep the day picker's upper bound in line with
 * the selected month. A year difference of 13 or less asks for confirmation first.
 */
package com.garnolia.healthcare.fragments.intro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.BirthProvider;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.base.fragment.MessageDialogFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

import java.util.Calendar;

public class BirthFragment extends BaseFragment
        implements TwoButtonsView.DoneCancelListener {

    private static final String TAG = "BirthFragment";
    private static final int MIN = 1900;
    /**
     * Upper year bound. initNumberPickers overwrites it with the current year, and the year
     * listener compares against it to cap months and days for that year.
     */
    private int MAX = 1988;

    /**
     * Tag under which the age confirmation dialog is added to the child fragment manager.
     */
    private static final String NOTIFICATION_BIRTH = "notification_birth";
    /**
     * Intent extra key that carries the chosen date, as epoch milliseconds, back to the target
     * fragment.
     */
    public  static final String BIRTH_TIME_MILLIS  = "birth_time_millis";
    /**
     * Request code passed to the target fragment's onActivityResult.
     */
    public  static final int    RETURN_BIRTH       = 100;

    IntroNavigateListener mIntroNavigateListener = null;
    private NumberPicker npYear = null;
    private NumberPicker npMonth = null;
    private NumberPicker npDate = null;

    /**
     * Year used when neither the caller nor the preferences hold a birth date. Only the YEAR field
     * of the current date is replaced, so the month and day stay today's.
     */
    private int mDefaultValue = 1975;

    /**
     * The given fragment becomes the target only if it implements BirthProvider. Otherwise, or for
     * null, the fragment runs in intro mode and relies on the host activity's
     * IntroNavigateListener.
     */
    public static BirthFragment newInstance(Fragment fragment) {
        BirthFragment fragMentBirth = new BirthFragment();
        if(fragment instanceof BirthProvider) {
            fragMentBirth.setTargetFragment(fragment, RETURN_BIRTH);
        }
        return fragMentBirth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_birth, container, false);
        TwoButtonsView twoButtons = (TwoButtonsView) view.findViewById(R.id.next);
        // A present target means editing from another screen. The step title is hidden but keeps
        // its space (INVISIBLE), and the buttons read done and cancel.
        if(getTargetFragment() != null) {
            view.findViewById(R.id.step_title).setVisibility(View.INVISIBLE);
            twoButtons.setDoneButtonText(R.string.done);
            twoButtons.setCancelButtonText(R.string.cancel);
        }
        twoButtons.setDoneCancelListener(this);
        initNumberPickers(view);
        return view;
    }

    /**
     * Sets the ranges, chooses the starting date, installs the listeners that adjust the ranges,
     * and then moves the pickers to that date.
     */
    private void initNumberPickers(View view) {

        npYear = (NumberPicker) view.findViewById(R.id.birth_year);
        npMonth = (NumberPicker) view.findViewById(R.id.birth_month);
        npDate = (NumberPicker) view.findViewById(R.id.birth_day);

        Calendar calendar = Calendar.getInstance();
        // The year range runs from 1900 to the year of a Calendar for the current moment.
        MAX = calendar.get(Calendar.YEAR);

        npYear.setMinValue(MIN);
        npYear.setMaxValue(MAX);

        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);

        npDate.setMinValue(1);
        // The first day bound is the length of the current month. The listeners below replace it
        // once the year or month changes.
        npDate.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar calTarget;
        // Starting date source: the intro host when there is no target, otherwise the
        // BirthProvider target. A null from either falls back to the stored preference. A stored 0
        // means nothing saved, so only the year is set to the default; for example, today's month
        // and day with year 1975.
        if(getTargetFragment() == null) {
            calTarget = mIntroNavigateListener.getBirth();
        } else {
            calTarget = ((BirthProvider)getTargetFragment())
                    .getBirth();
        }
        if (calTarget != null) {
            calendar = calTarget;
        } else {
            if (PrefManager.getKeyBirthCalendar() == 0) {
                calendar.set(Calendar.YEAR, mDefaultValue);
            } else {
                calendar.setTimeInMillis(PrefManager.getKeyBirthCalendar());
            }

        }

        // In the current year, months are capped at the current month, and days are capped at
        // today's date if that month is selected. Otherwise months run 1 to 12. February gets 28
        // or 29 from check_leapyear, and other months take their length from Calendar. Example:
        // picking 2000 with month 2 selected gives 29 days.
        npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "npYear onValueChange[" + oldVal + ", " + newVal + "]");

                // A fresh Calendar of now with only the year replaced, so MONTH and DATE below
                // still refer to today.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, newVal);

                if (newVal == MAX) {
                    // Displayed values are cleared so the pickers show plain numbers for the new
                    // range.
                    npMonth.setDisplayedValues(null);
                    npMonth.setMinValue(1);
                    npMonth.setMaxValue(calendar.get(Calendar.MONTH) + 1);

                    if (npMonth.getValue() == calendar.get(Calendar.MONTH) + 1) {
                        npDate.setDisplayedValues(null);
                        npDate.setMinValue(1);
                        npDate.setMaxValue(calendar.get(Calendar.DATE));
                    } else if (npMonth.getValue() == 2) {
                        npDate.setDisplayedValues(null);
                        npDate.setMinValue(1);
                        if (check_leapyear(npYear.getValue())) npDate.setMaxValue(29);
                        else npDate.setMaxValue(28);
                    } else {
                        npDate.setDisplayedValues(null);
                        npDate.setMinValue(1);
                        // The day is set to 1 before the month so that a current day such as the
                        // 31st doesn't roll a shorter month forward. For example, April then
                        // reports 30.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.MONTH, npMonth.getValue() - 1);
                        npDate.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                } else {
                    npMonth.setDisplayedValues(null);
                    npMonth.setMinValue(1);
                    npMonth.setMaxValue(12);

                    // Setting the month makes getActualMaximum return that month's length in the
                    // chosen year. February uses check_leapyear instead. The day is set to 1 first,
                    // so that a date such as the 31st doesn't roll a shorter month into the next.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, npMonth.getValue() - 1);

                    npDate.setDisplayedValues(null);
                    npDate.setMinValue(1);
                    if (npMonth.getValue() == 2) {
                        if (check_leapyear(npYear.getValue())) npDate.setMaxValue(29);
                        else npDate.setMaxValue(28);
                    } else {
                        npDate.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                }
            }
        });

        // Recomputes the day bound for the selected month. It is today's date when year and month
        // are both at their maximum, 28 or 29 for February, and otherwise the month's length in
        // the chosen year.
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d(TAG, "npMonth onValueChange[" + oldVal + ", " + newVal + "]");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, npYear.getValue());
                calendar.set(Calendar.MONTH, newVal-1);
                // Uses the pickers' current maximums. The month maximum equals the current month
                // only when the year listener has capped it, that is, when the current year is
                // selected.
                if (npYear.getValue() == npYear.getMaxValue() && newVal == npMonth.getMaxValue()) {
                    npDate.setDisplayedValues(null);
                    npDate.setMinValue(1);
                    npDate.setMaxValue(calendar.get(Calendar.DATE));
                } else if (npMonth.getValue() == 2) {
                    npDate.setDisplayedValues(null);
                    npDate.setMinValue(1);
                    if(check_leapyear(npYear.getValue()))
                        npDate.setMaxValue(29);
                    else
                        npDate.setMaxValue(28);
                } else {
                    npDate.setDisplayedValues(null);
                    npDate.setMinValue(1);
                    if(npMonth.getValue() == 2) {
                        if(check_leapyear(npYear.getValue())) npDate.setMaxValue(29);
                        else npDate.setMaxValue(28);
                    } else {
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.MONTH, newVal - 1);
                        npDate.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                }
            }
        });

        // Each picker is stepped to its maximum and then its minimum before the starting date
        // below is applied.
        npYear.setValue(npYear.getMaxValue());
        npMonth.setValue(npMonth.getMaxValue());
        npDate.setValue(npDate.getMaxValue());

        npYear.setValue(npYear.getMinValue());
        npMonth.setValue(npMonth.getMinValue());
        npDate.setValue(npDate.getMinValue());

        // Calendar months run 0 to 11, so 1 is added to match the picker's 1 to 12 range.
        npYear.setValue(calendar.get(Calendar.YEAR));
        npMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        npDate.setValue(calendar.get(Calendar.DATE));

        npYear.getInputText().setTextColor(getResources().getColor(R.color.primary));
        npMonth.getInputText().setTextColor(getResources().getColor(R.color.primary));
        npDate.getInputText().setTextColor(getResources().getColor(R.color.primary));
    }

    /**
     * Gregorian rule: divisible by 400, or divisible by 4 but not by 100. For example, 2000 and
     * 2024 are leap years, and 1900 is not.
     */
    public boolean check_leapyear(int year) {
        if (year % 400 == 0)
            return true;
        else if (year % 4 == 0 && year % 100 != 0)
            return true;
        else
            return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only if it implements IntroNavigateListener. Intro mode needs such a
        // host, since getBirth, setBirth and navigate are called on it.
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener)context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment holds no reference to the activity afterwards.
        mIntroNavigateListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the host to hide the soft keyboard only when a listener host is attached.
        if(mIntroNavigateListener != null)
            mIntroNavigateListener.hidesoftkey();
    }

    /**
     * Builds the date from the pickers, converting the month back to 0-based, on a Calendar of
     * now, so the time of day is the current time. The age test subtracts years only: in 2024, a
     * birth year of 2010 gives 14 and passes, while 2011 gives 13 and opens the dialog.
     */
    @Override
    public void onDoneClicked() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(npYear.getValue(), npMonth.getValue()-1, npDate.getValue());

        Calendar today = Calendar.getInstance();

        if ((today.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) > 13)
        {
            // Intro mode stores the date on the host and moves to the mass unit step. Target mode
            // returns epoch milliseconds via onActivityResult with RESULT_OK, then leaves this
            // screen with a back press.
            if(getTargetFragment() == null) {
                mIntroNavigateListener.setBirth(calendar);
                mIntroNavigateListener.navigate(R.layout.intro_mass_unit);
            } else {
                Intent intent = new Intent();
                intent.putExtra(BIRTH_TIME_MILLIS, calendar.getTimeInMillis());
                getTargetFragment().onActivityResult(RETURN_BIRTH, Activity.RESULT_OK, intent);
                getActivity().onBackPressed();
            }
        }
        else
        {
            // Confirmation dialog. Agree accepts the date by the same two paths as above; disagree
            // finishes the whole activity.
            MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(R.string.check_age_title, R.string.check_age_message);
            messageDialog.setPositiveButtonId(R.string.check_age_agree);
            messageDialog.setNegativeButtonId(R.string.check_age_disagree);
            messageDialog.setButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The date is rebuilt from the pickers at click time, so it reflects
                            // their values when agree is pressed.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(npYear.getValue(), npMonth.getValue()-1, npDate.getValue());

                            if(getTargetFragment() == null) {
                                mIntroNavigateListener.setBirth(calendar);
                                dialog.cancel();
                                mIntroNavigateListener.navigate(R.layout.intro_mass_unit);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra(BIRTH_TIME_MILLIS, calendar.getTimeInMillis());
                                getTargetFragment().onActivityResult(RETURN_BIRTH, Activity.RESULT_OK, intent);
                                getActivity().onBackPressed();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            getActivity().finish();
                            break;
                    }
                }
            });
            // Added through the child fragment manager with a commit that allows state loss, so it
            // doesn't throw if the activity state was already saved.
            getChildFragmentManager().beginTransaction()
                    .add(messageDialog, NOTIFICATION_BIRTH)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancelClicked() {
        // Cancel only goes back, discarding the picked values.
        getActivity().onBackPressed();
    }
}
