/*
 * Drives a password reset screen shown inside a parent member fragment. The user enters a name, an
 * email and a gender, and picks a birth date that also fills the age field. The parent's done
 * button validates the form and asks the server whether a matching account exists; if so, an
 * AuthMailUtils popup is added as a child fragment. When authAllow fires, a password dialog is
 * shown, and its confirm button sends the new password with the authentication codes. A successful
 * reset removes this fragment and has the parent show email login, which the back button also does
 * directly.
 */
package com.garnolia.healthcare.fragments.intro.menbers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.activity.BaseActivity;
import com.garnolia.healthcare.base.callback.BirthProvider;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.base.fragment.RenewPasswordDialog;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.fragments.intro.interfaces.OnDialogBtnClickListener;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.utils.AuthMailUtils;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Receives the parent's two-button callbacks, clicks on the age field, the birth-date provider
 * call and the mail authentication results, so every user and server event of the screen ends up
 * here.
 */
public class ResetPWFragment extends BaseFragment implements View.OnClickListener, BirthProvider, AuthMailUtils.AuthResultListener, TwoButtonsView.DoneCancelListener {
    private static final String TAG=ResetPWFragment.class.getSimpleName();
    private static final String NOTIFICATION_ID="notification_id";
    /**
     * Tag under which the password dialog is added to the child fragment manager; looking it up
     * stops a second dialog from being stacked.
     */
    private static final String WARN_TAG ="warn_tag";

    private AppCompatEditText etName=null;
    private TextInputEditText etAge=null;
    private AppCompatEditText etEmail=null;
    private RadioGroup rgGender=null;

    /**
     * Stays null until a date is picked or returned through onActivityResult; getBirth hands it
     * out unchanged.
     */
    private Calendar calBirth=null;
    /**
     * Kept apart from the view so onResume can refill the age text after the view is rebuilt.
     */
    private int mDefAge =0;
    private IntroNavigateListener mIntroNavigateListener =null;
    private MemberViewManager memberViewManager =null;

    /**
     * Today's date, rewritten on every click on the age field and used as the picker's starting
     * date.
     */
    private int year;
    private int month;
    private int day;
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // Age is the difference of calendar years only, so a birth date 30 years back gives 30
            // even if the birthday is still to come this year.
            mDefAge =Calendar.getInstance().get(Calendar.YEAR)-year;
            // A result of zero, meaning a date in the current year, clears the field and leaves
            // calBirth as it was, so validation will stop at the empty age.
            if(mDefAge >0){
                calBirth=Calendar.getInstance();
                // Calendar.set replaces year, zero-based month and day but keeps the current time
                // of day.
                calBirth.set(year,monthOfYear,dayOfMonth);

                etAge.setText(String.valueOf(mDefAge));
            }else{
                etAge.setText("");
            }
        }
    };
    public static ResetPWFragment newInstance() {
        ResetPWFragment fragment = new ResetPWFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts are optional, but onResume, onCancelClicked and the reset callback use these
        // fields without checks, so the host activity and parent fragment must implement the
        // interfaces.
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener) context;
        }
        if(getParentFragment() instanceof MemberViewManager){
            memberViewManager = (MemberViewManager) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment no longer holds the activity or the parent.
        mIntroNavigateListener =null;
        memberViewManager =null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The age text is rebuilt from mDefAge, which also picks up an age set by onActivityResult
        // before resuming.
        if(mDefAge >0){
            etAge.setText(String.valueOf(mDefAge));
        }else{
            etAge.setText("");
        }

        mIntroNavigateListener.hidesoftkey();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run here, before anything reads the view fields.
        View view = inflater.inflate(R.layout.fragment_find_pw, container,false);
        init(view);
        return view;
    }

    private void init(View rootView){
        initViews(rootView);
        initEvents(rootView);
        Utils.showKeyboard(etName,0);
    }

    private void initViews(View rootView){

        etName = (AppCompatEditText)rootView.findViewById(R.id.name);//이름
        etAge = (TextInputEditText)rootView.findViewById(R.id.age);//나이
        rgGender =(RadioGroup)rootView.findViewById(R.id.gender);//성별
        etEmail = (AppCompatEditText)rootView.findViewById(R.id.email);//이메일
    }

    private void initEvents(View rootView){
        // The done and back buttons live in the parent fragment's view, not in this layout, so the
        // parent's view must already exist.
        setDoneCancelListener(getParentFragment().getView());
        // Typing into the age field is disabled; a click opens the date picker instead.
        etAge.setFocusableInTouchMode(false);
        etAge.setOnClickListener(this);

        InputFilters.addNameFilter(etName);
        // The filter puts error text on the email's TextInputLayout, which isValidUserInfo reads
        // later.
        InputFilters.addEmailValidateFilter(etEmail,R.string.put_email,R.string.warning_invalid_email);
    }
    private void setDoneCancelListener(View view){
        TwoButtonsView twoButtonsView = (TwoButtonsView)view.findViewById(R.id.next);
        twoButtonsView.setCancelButtonText(R.string.back);
        twoButtonsView.setDoneButtonText(R.string.btn_confirm);
        twoButtonsView.setDoneCancelListener(this);
    }

    @Override
    public void onCancelClicked() {
        memberViewManager.displayLoginEmail();
    }

    @Override
    public void onDoneClicked() {
        Log.d(TAG, "onDoneClicked");
        // Validation shows its own message and focus, so nothing more is needed on failure.
        if(!isValidUserInfo()) return;

        checkAccountExists();
    }

    private void checkAccountExists(){
        Log.d(TAG, "checkAccountExists");
        // The dialog cannot be dismissed by the user; only the callbacks below close it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.prg_msg_check_account));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ServerUtils.ServerCallback callback = new ServerUtils.ServerCallback() {
            @Override
            public void onSuccess(ExtraResultBase result) {
                // A reply that arrives after the fragment was removed is dropped, so no toast or
                // child fragment is used on a detached fragment.
                if (!isAdded()) return;

                // An unexpected result type goes to onFailure, whose toast then shows the text "no
                // data".
                if (!(result instanceof ExtraResultBase.EmailExistsExtraResult)) {
                    onFailure(new Throwable("no data"));
                    return;
                }
                progressDialog.dismiss();
                // Only a SUCCESS state with isExists true leads to authentication; any other state
                // is treated as no account.
                if(result.getState()== ExtraResultBase.RESULTCODE.SUCCESS && ((ExtraResultBase.EmailExistsExtraResult) result).isExists()){
                    alreadyEmailExists();
                }else{
                    notExistsEmail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "onFailure");
                if (!isAdded()) return;
                // A null throwable shows the generic no-response message; otherwise the
                // throwable's own message is shown.
                BPToast.showToast(getActivity(), t == null ? getString(R.string.warn_server_not_response) : t.getMessage());
                progressDialog.dismiss();
            }
        };
        // Passing validation needs a non-empty age field, which is only filled after calBirth was
        // set, so getBirth is not null here.
        ServerUtils.checkAccountExists(getEmail(),getName(),getBirth(),getGender(),callback);
    }

    private void alreadyEmailExists(){
        showAuthenticationPopup();
    }
    private void notExistsEmail(){
        BPToast.showToast(getActivity(),getString(R.string.warn_title_not_exists));
    }

    private void showAuthenticationPopup(){
        // This tag check keeps repeated done presses from stacking authentication popups.
        if(getChildFragmentManager().findFragmentByTag("notification_auth") != null){
            Log.d(TAG, "showAuthenticationPopup already shown");
            return;
        }

        AuthMailUtils authMailUtils = new AuthMailUtils(getContext(),getEmail(),this);
        // When no popup can be built, nothing is shown and no auth result will arrive.
        Fragment f = authMailUtils.readyAuthenticationPopup();
        if(f ==null){
            Log.d(TAG, "showAuthenticationPopup cannot make popup");
            return;
        }

        // commitAllowingStateLoss lets the add go through even if the server reply comes after the
        // state was saved.
        getChildFragmentManager().beginTransaction().add(f,"notification_auth").commitAllowingStateLoss();
    }
    
    /**
     * ranKey holds the codes delivered to authAllow; the confirm listener captures it and forwards
     * it unchanged to resetNewPw.
     */
    private void showResetPasswordDialog(final ArrayList<Double> ranKey){
        if(getChildFragmentManager().findFragmentByTag(WARN_TAG)!=null){
            Log.d(TAG, "showResetPasswordDialog already shown");
            return;
        }
        final RenewPasswordDialog frag = new RenewPasswordDialog();
        OnDialogBtnClickListener list = new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // Only getPassword1 is read and sent.
                resetNewPw(ranKey, frag.getPassword1());
            }
        };
        // Not cancelable, so it closes only through its own buttons.
        frag.setCancelable(false);
        frag.setConfirmListener(list);

        getChildFragmentManager().beginTransaction().add(frag,WARN_TAG).commitAllowingStateLoss();
    }

    private void resetNewPw(ArrayList<Double> code, String newPw){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.finding_id));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ServerUtils.ServerCallback callback = new ServerUtils.ServerCallback() {
            @Override
            public void onSuccess(ExtraResultBase result) {

                if (!(result instanceof ExtraResultBase.ResetPwExtraResult)) {
                    progressDialog.dismiss();
                    onFailure(new Throwable("no data"));
                    return;
                }

                // Unlike the account check, the result type is checked before isAdded.
                if (!isAdded()) return;
                BPToast.showToast(getActivity(),R.string.warn_success_reset_password);

                progressDialog.dismiss();
                PrefManager.setKeyAccountType(1);

                // Removes this fragment from its manager before the parent switches to the email
                // login view.
                getFragmentManager().beginTransaction().remove(ResetPWFragment.this).commit();
                memberViewManager.displayLoginEmail();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "onFailure");
                if (!isAdded()) return;
                // Every failure, including a wrong result type, shows the network message rather
                // than the throwable text.
                BPToast.showToast(getActivity(),getString(R.string.warn_network_connected));
                progressDialog.dismiss();
            }
        };

        // A string is derived from the codes by Utils.getRandomKey with argument 6; both the codes
        // and this string go with the reset request.
        String enstr= Utils.getRandomKey(code,6);
        
        ServerUtils.resetPw(getEmail(), getName(), getBirth(), getGender(), newPw, code, enstr, callback);
    }

    /**
     * Checks run in order and stop at the first problem: empty name, empty age, empty email, then
     * any error the input filters left on the name, age or email layout. Only the name check and
     * the filter errors show a toast; an empty age or email just moves the focus.
     */
    private boolean isValidUserInfo(){
        if(getName().isEmpty()){
            BPToast.showToast(getActivity(),R.string.warning_invalid_name);
            etName.requestFocus();
            Utils.showKeyboard(etName,0);
            return false;
        }
        if(etAge.getText().toString().isEmpty()){
            etAge.requestFocus();
            Utils.showKeyboard(etAge,0);
            return false;
        }
        if(getEmail().isEmpty()){
            etEmail.requestFocus();
            Utils.showKeyboard(etEmail,0);
            return false;
        }
        if(InputFilters.getTextInputLayout(etName).isErrorEnabled() && InputFilters.getTextInputLayout(etName).getError()!=null){
            BPToast.showToast(getActivity(),InputFilters.getTextInputLayout(etName).getError().toString());
            etName.requestFocus();
            Utils.showKeyboard(etName,0);
            return false;
        }

        // No keyboard is opened for the age field because it only takes picker input.
        if(InputFilters.getTextInputLayout(etAge).isErrorEnabled() && InputFilters.getTextInputLayout(etAge).getError()!=null){
            BPToast.showToast(getActivity(),InputFilters.getTextInputLayout(etAge).getError().toString());
            etAge.requestFocus();
            return false;
        }

        if(InputFilters.getTextInputLayout(etEmail).isErrorEnabled() && InputFilters.getTextInputLayout(etEmail).getError()!=null){
            BPToast.showToast(getActivity(),InputFilters.getTextInputLayout(etEmail).getError().toString());
            etEmail.requestFocus();
            Utils.showKeyboard(etEmail,0);
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.age:
                if(getActivity() instanceof BaseActivity){
                    ((BaseActivity)getActivity()).hideKeyboard();
                }
                // The picker starts on today and setMaxDate rules out future dates, so the
                // smallest age the listener can compute is zero.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog dialog = DatePickerDialog.newInstance(dateSetListener,
                        year,month,day);
                dialog.showYearPickerFirst(true);
                dialog.setMaxDate(calendar);
                dialog.vibrate(false);
                dialog.setVersion(DatePickerDialog.Version.VERSION_2);
                dialog.setStyle(R.style.MyDatetimeDialogTheme, R.style.MyDatetimeDialogTheme);
                // The picker is shown through the activity's platform FragmentManager, not this
                // fragment's child manager.
                dialog.show(getActivity().getFragmentManager(), TAG);
                break;
        }
    }

    private String getName() {
        return etName.getText().toString();
    }

    private int getGender(){
        // Any checked button other than the male one, including none, maps to 1; male maps to 0.
        return rgGender.getCheckedRadioButtonId()==R.id.gender_male?0:1;
    }
    private String getEmail(){
        return etEmail.getText().toString();
    }
    @Override
    public Calendar getBirth() {
        return calBirth;
    }
    @Override
    public void onActivityResult(int requestcode, int resultCode, Intent data){
        Log.d(TAG, "onActivityResult");
        // Request code 100 with RESULT_OK carries the birth time in "birth_time_millis"; a missing
        // extra reads as 0 and is ignored.
        if(requestcode==100 && resultCode == Activity.RESULT_OK){
            long millis = data.getLongExtra("birth_time_millis",0);
            if(millis==0){
                Log.d(TAG, "onActivityResult invalid time millis");
                return;
            }
            calBirth=Calendar.getInstance();
            calBirth.setTimeInMillis(millis);
            // Same year-only age as the picker; the age text is written later, in onResume.
            mDefAge =Calendar.getInstance().get(Calendar.YEAR)-calBirth.get(Calendar.YEAR);
            Log.d(TAG, "onActivityResult : "+ mDefAge);
        }
    }

    @Override
    public void authAllow(ArrayList<Double> sercodes) {
        Log.d(TAG, "authAllow");
        // The codes from a successful authentication are the key passed on to the reset request.
        showResetPasswordDialog(sercodes);
    }

    @Override
    public void authDeny() {
        Log.d(TAG, "authDeny");
        BPToast.showToast(getActivity(),R.string.warn_invalid_auth);
    }

    @Override
    public void authError(Exception e) {
        Log.d(TAG, "authError");
        // A mail sending error gets its own message, apart from a denied authentication.
        BPToast.showToast(getActivity(),R.string.warn_fail_send_mail);
    }
}
