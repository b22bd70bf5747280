/*
 * Collects a new password twice and, once both fields pass their checks, moves the intro flow to
 * the identity step. init attaches InputFilters validators to the two fields, with the second
 * compared against the first. onDoneClicked then reads the errors those validators leave on each
 * field's TextInputLayout. The password text itself is not passed anywhere by this code; a
 * successful check only triggers navigation.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;

public class ChangePWFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
    private static final String TAG = "ChangePWFragment";

    private EditText etPw = null;
    private EditText etPwAgain = null;

    private IntroNavigateListener mIntroNavigateListener = null;

    public static ChangePWFragment newInstance() {
        ChangePWFragment frag = new ChangePWFragment();
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener) context;
        }
    }

    @Override
    public void onDetach() {
        mIntroNavigateListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pw, container, false);
        TwoButtonsView twoButtons = (TwoButtonsView) view.findViewById(R.id.next);
        twoButtons.setDoneCancelListener(this);
        init(view);
        return view;
    }

    private void init(View view) {
        etPw = (EditText) view.findViewById(R.id.pw);
        etPwAgain = (EditText) view.findViewById(R.id.pw_again);

        InputFilters.addPasswordValidateFilter(etPw, R.string.put_pw, R.string.put_valid_pw);
        // The second field is validated against the content of the first, so a mismatch shows the
        // invalid_pw_again error.
        InputFilters.addSameValidateFilter(etPwAgain, etPw, R.string.put_pw, R.string.invalid_pw_again);

        ((TwoButtonsView)view.findViewById(R.id.next)).setDoneButtonText(R.string.btn_change);
    }

    @Override
    public void onCancelClicked() {
        getActivity().onBackPressed();
    }

    /**
     * Checks run in order: first field empty, first field error, second field empty, second field
     * error. The first failure shows a toast, focuses that field, opens the keyboard and returns,
     * so each tap shows at most one message.
     */
    @Override
    public void onDoneClicked() {
        if (etPw.getText().toString().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.put_pw);
            etPw.requestFocus();
            Utils.showKeyboard(etPw,0);
            return;
        }

        // An error counts only when the layout has errors enabled and a non-null error text. That
        // text becomes the toast message.
        if (InputFilters.getTextInputLayout(etPw).isErrorEnabled() && (InputFilters.getTextInputLayout(etPw).getError() != null)) {
            BPToast.showToast(getActivity(), InputFilters.getTextInputLayout(etPw).getError().toString());
            etPw.requestFocus();
            Utils.showKeyboard(etPw,0);
            return;
        }

        if (etPwAgain.getText().toString().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.put_pw);
            etPwAgain.requestFocus();
            Utils.showKeyboard(etPwAgain,0);
            return;
        }

        if (InputFilters.getTextInputLayout(etPwAgain).isErrorEnabled() && (InputFilters.getTextInputLayout(etPwAgain).getError() != null)) {
            BPToast.showToast(getActivity(), InputFilters.getTextInputLayout(etPwAgain).getError().toString());
            etPwAgain.requestFocus();
            Utils.showKeyboard(etPwAgain,0);
            return;
        }

        // All checks passed. The host must implement IntroNavigateListener, since it performs the
        // move to the identity step.
        mIntroNavigateListener.navigate(R.layout.intro_identity);
    }
}
