/*
 * Shows a read-only dialog listing the IDs passed to newInstance, one per line, with a confirm
 * button wired to the listener from setListener. The IDs travel in the fragment arguments under
 * FOUND_ID, so they survive the fragment being recreated. init reads them back each time the
 * dialog is built.
 */
package com.garnolia.healthcare.fragments.intro.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garnolia.healthcare.R;

import java.util.ArrayList;
import java.util.List;

public class SearchIDDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = SearchIDDialogFragment.class.getSimpleName();
    DialogInterface.OnClickListener listener;
    public static final String FOUND_ID = "found_id";
    private EditText etEmail = null;


    public SearchIDDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public static SearchIDDialogFragment newInstance(List<String> userId) {
        // The list is copied into an ArrayList because Bundle stores string lists only in that
        // type.
        ArrayList<String> ids = new ArrayList<>(userId);


        Bundle args = new Bundle();
        args.putStringArrayList(FOUND_ID, ids);


        SearchIDDialogFragment frag = new SearchIDDialogFragment();
        frag.setArguments(args);

        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_search_id, null);

        init(view);

        builder.setView(view);
        // The listener is captured at this point, so setListener must be called before the dialog
        // is created.
        builder.setPositiveButton(R.string.btn_confirm, listener);
        return builder.create();
    }


    protected void init(View view) {
        etEmail = view.findViewById(R.id.email);
        // The field is disabled so the listed IDs can be read but not edited.
        etEmail.setEnabled(false);
        // For example, the IDs a and b are shown as two lines, first a and then b.
        etEmail.setText(TextUtils.join("\n", getArguments().getStringArrayList(FOUND_ID)));
    }

    /**
     * This works only after onCreateDialog has run, since etEmail is set there. It returns the
     * whole joined text, not a single ID.
     */
    public String getEmail() {
        return etEmail.getText().toString();
    }



}
