/*
 * Runs the email sign-up screen of the intro flow: it collects an email, two passwords, a name and
 * two agreement checkboxes, and a press of the done button validates them in a fixed order. Once
 * the input is valid and both boxes are checked, it first tries a login with the entered
 * credentials. A returned token sends the user to the email login screen. Otherwise an
 * authentication-mail popup is shown, and its authAllow result sends the join request. The parent
 * fragment is expected to be a MemberViewManager whose view holds the two-button bar, and the host
 * activity an IntroNavigateListener.
 */
package com.garnolia.healthcare.fragments.intro.menbers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.base.fragment.MessageDialogFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.utils.AuthMailUtils;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;

import java.util.ArrayList;

public class JoinEmailFragment extends BaseFragment implements AuthMailUtils.AuthResultListener, TwoButtonsView.DoneCancelListener {
    private static final String TAG = JoinEmailFragment.class.getSimpleName();
    /**
     * Child-fragment tag for the already-exists dialog; the dialog is only added while no fragment
     * carries this tag, so repeated calls show a single dialog.
     */
    public static final String WARN_TAG = "warn";

    private EditText etEmail = null;

    private EditText etPw1 = null;

    private EditText etPw2 = null;

    private EditText etName = null;

    private CheckBox privacy=null;

    private CheckBox term_of_sevice=null;

    /**
     * Set in onAttach only when the parent fragment implements MemberViewManager, and cleared in
     * onDetach; the checkbox handlers and the server success paths call it directly, so they rely
     * on that parent.
     */
    private MemberViewManager memberViewManager = null;
    /**
     * Taken from the host activity when it implements IntroNavigateListener; onResume calls it
     * without a check, so the host has to implement it.
     */
    IntroNavigateListener mIntroNavigateListener = null;

    public static JoinEmailFragment newInstance() {
        return new JoinEmailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.intro_member_join_email, container, false);
        init(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof MemberViewManager)
            memberViewManager = (MemberViewManager) getParentFragment();

        if (context instanceof IntroNavigateListener){
            mIntroNavigateListener = (IntroNavigateListener)context;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so this request comes after the showKeyboard call made
        // in init.
        mIntroNavigateListener.hidesoftkey();
    }

    @Override
    public void onDetach() {
        // Once these are cleared, onCancelClicked, which tests memberViewManager, no longer
        // navigates.
        memberViewManager = null;
        mIntroNavigateListener = null;
        super.onDetach();
    }

    private void init(View v) {
        // initViews has to run first because the filters and click listeners in initEvents use the
        // fields it assigns.
        initViews(v);
        initEvents();
        Utils.showKeyboard(etEmail,0);
    }

    private void initViews(View v) {
        etEmail = v.findViewById(R.id.email);
        etPw1 = v.findViewById(R.id.pw_1);
        etPw2 = v.findViewById(R.id.pw_2);
        etName = v.findViewById(R.id.name);
        privacy=v.findViewById(R.id.privacy);
        term_of_sevice=v.findViewById(R.id.termofservice);
    }

    private void initEvents() {
        // The done/cancel bar is looked up in the parent fragment's view, not in this layout, so
        // the parent's view must already contain R.id.next when this fragment's view is created.
        setDoneCancelListener(getParentFragment().getView());
        // isErrorEditText later reads the error state of the TextInputLayout that InputFilters
        // returns for each of these fields.
        InputFilters.addEmailValidateFilter(etEmail, R.string.put_email, R.string.warning_invalid_email);
        InputFilters.addPasswordValidateFilter(etPw1, R.string.put_pw, R.string.put_valid_pw);
        InputFilters.addPasswordValidateFilter(etPw2, R.string.put_pw, R.string.put_valid_pw);
        InputFilters.addNameFilter(etName);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is already toggled when the click listener runs, so only checking the
                // box opens the document; unchecking it does nothing.
                if(privacy.isChecked()) {
                    memberViewManager.displayPrivacy();
                }
            }
        });

        term_of_sevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(term_of_sevice.isChecked()) {
                    memberViewManager.displayServiceTerm();
                }
            }
        });
    }

    private void setDoneCancelListener(View v) {
        TwoButtonsView btn = v.findViewById(R.id.next);
        btn.setCancelButtonText(R.string.back);
        btn.setDoneButtonText(R.string.btn_email_signup);
        btn.setDoneCancelListener(this);
    }

    @Override
    public void onDoneClicked() {
        // The agreements are only checked after the fields pass, so valid fields with privacy
        // unchecked give the service_message toast and no network call.
        if (!isValidEmailJoinInput())
            return;
        if(privacy.isChecked() && term_of_sevice.isChecked() ) {
            // Account existence is probed with a login; sign-up itself is reached only through the
            // authentication popup's authAllow.
            checkAlreadyAccountExists();
        }else{
            BPToast.showToast(getContext(),R.string.service_message);
        }
    }

    @Override
    public void onCancelClicked() {
        // Navigates to the intro_bt_connect layout only while a MemberViewManager parent is
        // attached.
        if (memberViewManager != null)
            mIntroNavigateListener.navigate(R.layout.intro_bt_connect);
    }

    /**
     * The checks run in order: email, first password, second password, name, password match, then
     * filter errors. The first failure toasts, focuses that field, shows the keyboard and returns
     * false. For example, email valid, pw1 "abc" and pw2 empty focuses etPw2; "abc" against "abd"
     * reaches the match check and focuses etPw1.
     */
    private boolean isValidEmailJoinInput() {
        if (Utils.isInvalidEmail(etEmail.getText())) {
            BPToast.showToast(getActivity(), R.string.warning_invalid_email);
            etEmail.requestFocus();
            Utils.showKeyboard(etEmail,0);
            return false;
        } else if (getPw1().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.put_pw);
            etPw1.requestFocus();
            Utils.showKeyboard(etPw1,0);
            return false;
        } else if (getPw2().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.put_pw);
            etPw2.requestFocus();
            Utils.showKeyboard(etPw2,0);
            return false;
        } else if (getName().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.warning_invalid_name);
            etName.requestFocus();
            Utils.showKeyboard(etName,0);
            return false;
        } else if (!etPw2.getText().toString().equals(etPw1.getText().toString())) {
            BPToast.showToast(getContext(), R.string.password_incorrect);
            etPw1.requestFocus();
            Utils.showKeyboard(etPw1,0);
            return false;
        }

        // && stops at the first field with a filter error, so only that field is reported.
        return !isErrorEditText(etEmail) && !isErrorEditText(etPw1) && !isErrorEditText(etPw2) && !isErrorEditText(etName);
    }

    private boolean isErrorEditText(EditText edtItem) {
        // A layout with errors enabled but a null error still counts as valid.
        if (InputFilters.getTextInputLayout(edtItem).isErrorEnabled() && InputFilters.getTextInputLayout(edtItem).getError() != null) {
            BPToast.showToast(getActivity(), InputFilters.getTextInputLayout(edtItem).getError().toString());
            edtItem.requestFocus();
            Utils.showKeyboard(edtItem,0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a progress dialog, then sends the join with the email, first password, EMAIL type and
     * name; each callback path dismisses the dialog.
     */
    private void emailSignUp() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.prg_msg_join_ing));
        progressDialog.show();

        ServerUtils.ServerCallback callBack = new ServerUtils.ServerCallback() {
            @Override
            public void onSuccess(ExtraResultBase result) {
                Log.d(TAG, "onSuccess");

                // A LoginExtraResult in SUCCESS state with a token means the join worked. Any
                // other LoginExtraResult is reported as an existing account. In both cases this
                // fragment is removed and the email login view is shown.
                if (result instanceof ExtraResultBase.LoginExtraResult) {
                    if (result.getState() == ExtraResultBase.RESULTCODE.SUCCESS && ((ExtraResultBase.LoginExtraResult) result).getToken() != null) {
                        BPToast.showToast(getActivity(), R.string.warn_success_sign_up, Toast.LENGTH_LONG);
                        PrefManager.setUserName(getName());
                        PrefManager.setKeyAccountType(1);
                        // The fragment is removed through the activity's fragment manager before
                        // the manager switches to the login view.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(JoinEmailFragment.this).commit();
                        memberViewManager.displayLoginEmail();
                    } else {
                        BPToast.showToast(getContext(), getString(R.string.warn_msg_already_exists));
                        getActivity().getSupportFragmentManager().beginTransaction().remove(JoinEmailFragment.this).commit();
                        memberViewManager.displayLoginEmail();
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    onFailure(new Throwable("no data"));
                }
            }

            public void onFailure(Throwable t) {
                Log.d(TAG, "onFailure");
                String errMsg = t == null ? null : t.getMessage();
                // A missing or blank server message is replaced with the generic no-response text.
                if (errMsg == null || errMsg.trim().isEmpty()) {
                    errMsg = getString(R.string.warn_server_not_response);
                }

                BPToast.showToast(getActivity(), errMsg);
                progressDialog.dismiss();
            }
        };

        ServerUtils.join(getEmail(), getPw1(), AccountConstants.AccountType.EMAIL, getName(), callBack);
    }

    /**
     * The progress dialog cannot be cancelled by back or an outside touch, so the form stays
     * blocked until a callback dismisses it.
     */
    private void checkAlreadyAccountExists() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.prg_msg_check_account));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ServerUtils.ServerCallback callBack = new ServerUtils.ServerCallback() {
            @Override
            public void onSuccess(ExtraResultBase result) {
                Log.d(TAG, "onSuccess");

                if (result instanceof ExtraResultBase.LoginExtraResult) {
                    // A token from this login means the credentials already belong to an account;
                    // any other LoginExtraResult leads to the authentication popup.
                    if (result.getState() == ExtraResultBase.RESULTCODE.SUCCESS && ((ExtraResultBase.LoginExtraResult) result).getToken() != null) {
                        BPToast.showToast(getContext(), getString(R.string.warn_msg_already_exists));
                        PrefManager.setKeyAccountType(1);
                        getActivity().getSupportFragmentManager().beginTransaction().remove(JoinEmailFragment.this).commit();
                        memberViewManager.displayLoginEmail();
                    } else {
                        notExistsAccount();
                    }
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    onFailure(new Throwable("no data"));
                }
            }

            public void onFailure(Throwable t) {
                Log.d(TAG, "onFailure");
                // Only a null throwable gets the generic text; otherwise the throwable's message
                // is shown as it is.
                BPToast.showToast(getActivity(), t == null ? getString(R.string.warn_server_not_response) : t.getMessage());
                progressDialog.dismiss();
            }
        };

        // Only the first password is sent; validation has already required the second to match it.
        ServerUtils.login(getEmail(), getPw1(), AccountConstants.AccountType.EMAIL, callBack);
    }

    /**
     * On the positive button, and only while a MemberViewManager parent is attached, it goes back
     * and then shows the find-password view. commitAllowingStateLoss lets the add run even after
     * state is saved, at the cost that the dialog may not be restored.
     */
    private void alreadyExistsAccount() {
        if (getChildFragmentManager().findFragmentByTag(WARN_TAG) != null)
            return;

        MessageDialogFragment dlg = MessageDialogFragment.newInstance(R.string.warn_title_already_exists, R.string.warn_msg_already_exists);
        dlg.setButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    if (memberViewManager != null) {
                        getActivity().onBackPressed();
                        memberViewManager.displayFindPw();
                    }
                }
            }
        });


        getChildFragmentManager().beginTransaction().add(dlg, WARN_TAG).commitAllowingStateLoss();
    }

    private void notExistsAccount() {
        showAuthenticationPopup();
    }

    private void showAuthenticationPopup() {
        // Same single-instance guard as the already-exists dialog, using the "notification_auth"
        // tag.
        if (getChildFragmentManager().findFragmentByTag("notification_auth") != null) {
            Log.d(TAG, "showAuthenticationPopup already shown");
            return;
        }

        // This fragment is the AuthResultListener, so the mail check's outcome comes back through
        // authAllow, authDeny or authError.
        AuthMailUtils authMailUtils = new AuthMailUtils(getContext(), getEmail(), this);
        Fragment authNotiPopup = authMailUtils.readyAuthenticationPopup();
        // With no popup, the flow stops here with only a log line and no message to the user.
        if (authNotiPopup == null) {
            Log.d(TAG, "showAuthenticationPopup cannot make popup");
            return;
        }

        getChildFragmentManager().beginTransaction().add(authNotiPopup, "notification_auth").commitAllowingStateLoss();
    }

    /**
     * The getters read the current text on each call without trimming, so a name of only spaces
     * passes the isEmpty check.
     */
    @NonNull
    private String getPw1() {
        return etPw1.getText().toString();
    }

    @NonNull
    private String getPw2() {
        return etPw2.getText().toString();
    }

    @NonNull
    private String getEmail() {
        return etEmail.getText().toString();
    }

    @NonNull
    private String getName() {
        return etName.getText().toString();
    }

    @Override
    public void authAllow(ArrayList<Double> measurementValue) {
        Log.d(TAG, "authAllow");
        emailSignUp();
    }

    @Override
    public void authDeny() {
        // The user stays on the form and can press done again to repeat the existence check and
        // the mail.
        Log.d(TAG, "authDeny");
        BPToast.showToast(getActivity(), R.string.warn_invalid_auth);
    }

    @Override
    public void authError(Exception e) {
        Log.d(TAG, "authError");
        // A failed mail send also leaves the form in place, with only a toast.
        BPToast.showToast(getActivity(), R.string.warn_fail_send_mail);
    }
}
