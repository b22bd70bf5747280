/*
 * Shows a dialog with the check_age layout and one agree button, whose clicks go to the listener
 * given through setListener. The listener is read only when the dialog is built, so it has to be
 * set before the fragment is shown.
 */
package com.garnolia.healthcare.fragments.intro.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.garnolia.healthcare.R;

public class CheckAgeDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = CheckAgeDialogFragment.class.getSimpleName();


    DialogInterface.OnClickListener listener;

    public CheckAgeDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public static CheckAgeDialogFragment newInstance() {
        CheckAgeDialogFragment frag = new CheckAgeDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.check_age, null);
        builder.setView(view);
        // With a null listener the button still appears and simply closes the dialog when pressed.
        builder.setPositiveButton(R.string.check_age_agree, listener);
        Dialog dialog = builder.create();
        return dialog;
    }
}
