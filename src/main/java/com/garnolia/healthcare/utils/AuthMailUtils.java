/*
 * Runs an e-mail verification step inside an AuthenticationDialogFragment. The dialog's request
 * button starts a SendEmailTask. That task disables the button and, off the main thread, generates
 * a 6-digit number, saves it under the preference key key_user_auth_num and asks the server to
 * mail it with the device language. The dialog's positive button then compares the typed text with
 * the saved value and reports the outcome to the AuthResultListener given at construction. A
 * positive click can only match after a send has saved a number.
 */
package com.garnolia.healthcare.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.AuthenticationDialogFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.OnDialogBtnClickListener;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;

import java.util.ArrayList;
import java.util.Locale;

public class AuthMailUtils {

    public static final String NOTIFICATION_AUTH = "notification_auth";
    private static final String TAG = AuthMailUtils.class.getSimpleName();
    private final Context context;
    private final String email;
    private static final String MAIL_SMTPS_AUTH = "pop3.mailplug.co.kr";
    private static final String SMTPS = "smtps";
    private static final String MAIL_SMTPS_PORT = "mail.smtp.port";
    private static final String MAIL_SMTPS_SOCKET_CLASS = "mail.smtp.socketFactory.class";
    private static final String MAIL_SMTPS_SOCKET_PORT = "mail.smtp.socketFactory.port";
    private final AuthResultListener authResultListener;
    /**
     * Reused across sends: it is cleared and handed to Utils.getRandomKey on each sendMail, then
     * passed as is to authAllow on a match.
     */
    private ArrayList<Double> randomVal = new ArrayList<>();

    public AuthMailUtils(Context context, String email, AuthResultListener authResultListener) {
        this.context = context;
        this.email = email;
        this.authResultListener = authResultListener;
    }

    /**
     * Builds but does not show the dialog; it is non-cancelable, so only its buttons close it, and
     * each request press starts a new SendEmailTask.
     */
    public Fragment readyAuthenticationPopup() {

        final AuthenticationDialogFragment frag = new AuthenticationDialogFragment();
        OnDialogBtnClickListener dialogBtnClickListener = new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                new SendEmailTask(frag).execute();
            }
        };

        frag.setCancelable(false);
        frag.setButtonListener(new AuthOnClickListener(frag));
        frag.setDialogBtnClickListener(dialogBtnClickListener);
        return frag;
    }

    private void showToast(@StringRes int messageId) {
        BPToast.showToast(context, messageId, Toast.LENGTH_LONG);
    }

    public AuthResultListener getAuthResultListener() {
        return authResultListener;
    }

    /**
     * Generates a 6-digit auth number, stores it and asks the server to mail it.
     */
    private void sendMail() {

        // Clearing first keeps entries from an earlier send out of the list later passed to
        // authAllow.
        randomVal.clear();

        // 이메일용 6자리 숫자 생성
        int emailAuthNumberDigit = 6;
        String key = Utils.getRandomKey(randomVal, emailAuthNumberDigit);
        // 인증 번호 설정
        PrefManager.setSettings("key_user_auth_num", key);

        // The server result is only logged; neither callback reaches the dialog or the listener.
        ServerUtils.ServerCallback serverCallback = new ServerUtils.ServerCallback() {
            @Override
            public void onSuccess(ExtraResultBase resultBase) {
                Log.d(TAG, "onSuccess");
            }

            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "onFailure");
            }
        };

        Locale locale = context.getResources().getConfiguration().locale;

        // The language code of the current configuration locale is sent along with the address and
        // the number.
        ServerUtils.SendCertiNum(email, key, locale.getLanguage(), serverCallback);
    }

    public interface AuthResultListener {

        void authAllow(ArrayList<Double> randomVal);

        void authDeny();

        void authError(Exception e);
    }

    private class AuthOnClickListener implements DialogInterface.OnClickListener {

        private final AuthenticationDialogFragment frag;

        public AuthOnClickListener(AuthenticationDialogFragment frag) {
            this.frag = frag;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Any button other than positive closes the dialog without calling the listener.
            if (i != DialogInterface.BUTTON_POSITIVE) {
                frag.dismissAllowingStateLoss();
                return;
            }
            EditText authNumberField = frag.getAuthNumberField();
            if (authNumberField == null) {
                return;
            }
            // Exact string match against the number stored by the latest sendMail; a wrong entry
            // shows a warning and calls authDeny but leaves the dialog open for another try.
            if (authNumberField.getText().toString().equals(PrefManager.getStringSettings("key_user_auth_num"))) {
                Utils.hideKeyboard(authNumberField, 500L);
                if (authResultListener != null) {
                    authResultListener.authAllow(randomVal);
                }
                frag.dismissAllowingStateLoss();

                // 초기 설정 값 세팅
                PrefManager.setKeyAccountType(1);

            } else {
                showToast(R.string.warn_auth_not_match);
                if (authResultListener != null) {
                    authResultListener.authDeny();
                }
            }
        }
    }

    /**
     * Carries one send from the UI thread to a background thread and back to the UI thread for the
     * result.
     */
    private class SendEmailTask extends AsyncTask<Void, Void, Boolean> {

        private final AuthenticationDialogFragment frag;

        public SendEmailTask(AuthenticationDialogFragment frag) {
            this.frag = frag;
            // Disabled in the constructor, on the thread creating the task, before doInBackground
            // starts.
            frag.setAuthButtonEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception from sendMail is printed and turned into false, so onPostExecute skips
            // the success toast.
            try {
                sendMail();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success a toast confirms the send and the fragment's showInputField is called
            // with false.
            if (aBoolean) {
                showToast(R.string.msg_sent_auth_number);
                frag.showInputField(false);
            }
            frag.setAuthButtonEnabled(false);
        }
    }
}
