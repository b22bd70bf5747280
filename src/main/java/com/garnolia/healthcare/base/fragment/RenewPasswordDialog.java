/*
 * Dialog that asks for a new password twice. initViews binds both fields, attaches the password
 * validation filters and focuses the first field. Pressing reset runs validateInput, then compares
 * the two texts and calls confirmListener only when they match. validateInput reports empty fields
 * first and then any error the filters left on a field's TextInputLayout, focusing that field and
 * showing the keyboard. getPassword1 and getPassword2 read the entered text back and need the
 * views bound in onCreateDialog.
 */
package com.garnolia.healthcare.base.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.fragments.intro.interfaces.OnDialogBtnClickListener;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;

public class RenewPasswordDialog extends AppCompatDialogFragment {

    private EditText password1 = null;
    private EditText password2 = null;

    private OnDialogBtnClickListener confirmListener;
    /**
     * Package-visible and never set in this class; when null, the cancel button just closes the
     * dialog.
     */
    DialogInterface.OnClickListener cancelListener;

    public RenewPasswordDialog() {
    }

    public void setConfirmListener(OnDialogBtnClickListener listener) {
        this.confirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);

        // Inflated without a parent because the AlertDialog hosts the view.
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_renew_password, null);

        initViews(contentView);

        builder.setView(contentView);
        builder.setNegativeButton(R.string.cancel, cancelListener);
        builder.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!validateInput()) return;

                String one = password1.getText().toString();
                String two = password2.getText().toString();
                // Exact String comparison, so passwords that differ only in case or whitespace
                // count as a mismatch.
                if (one.equals(two)) {
                    // When no listener is set, matching passwords trigger nothing here.
                    if (confirmListener != null) confirmListener.onClick();
                } else {
                    BPToast.showToast(getContext(), R.string.password_incorrect);
                    password1.requestFocus();
                    Utils.showKeyboard(password1, 0);
                }
            }
        });

        return builder.create();
    }

    protected void initViews(View view) {
        password1 = (EditText) view.findViewById(R.id.password_1);
        password2 = (EditText) view.findViewById(R.id.password_2);

        InputFilters.addPasswordValidateFilter(password1, R.string.put_pw, R.string.put_valid_pw);
        InputFilters.addPasswordValidateFilter(password2, R.string.put_pw, R.string.put_valid_pw);

        password1.requestFocus();
        Utils.showKeyboard(password1, 0);
    }

    private boolean validateInput() {
        boolean ret = true;

        // Empty fields are reported before filter errors, the first field before the second, each
        // with the same put_pw message.
        if (getPassword1().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.put_pw);
            password1.requestFocus();
            Utils.showKeyboard(password1, 0);
            return false;
        } else if (getPassword2().isEmpty()) {
            BPToast.showToast(getActivity(), R.string.put_pw);
            password2.requestFocus();
            Utils.showKeyboard(password2, 0);
            return false;
        }

        // Fails when either field reports an error; the second is checked only if the first has none.
        ret = !showFieldError(password1) && !showFieldError(password2);

        return ret;
    }

    private boolean showFieldError(EditText editText) {
        // Relies on InputFilters having set an error on the field's TextInputLayout; an enabled
        // layout with a null error counts as valid.
        if (InputFilters.getTextInputLayout(editText).isErrorEnabled() &&
            InputFilters.getTextInputLayout(editText).getError() != null) {

            BPToast.showToast(getActivity(), InputFilters.getTextInputLayout(editText).getError().toString());
            editText.requestFocus();
            Utils.showKeyboard(editText, 0);
            return true;
        }
        return false;
    }

    /**
     * Valid only after onCreateDialog has bound the fields; before that, password1 is null.
     */
    public String getPassword1() {return password1.getText().toString();}

    public String getPassword2() {return password2.getText().toString();}


}
