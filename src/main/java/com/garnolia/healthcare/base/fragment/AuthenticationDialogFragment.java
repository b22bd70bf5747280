/*
 * Shows an alert dialog around the auth-number layout, with confirm and cancel buttons that both
 * report to buttonListener, plus an auth button that notifies dialogBtnClickListener. Both
 * listeners have to be set before the dialog is created. The builder captures buttonListener at
 * creation, and initViews fires dialogBtnClickListener immediately. The views exist only after
 * onCreateDialog, so getAuthNumberField, showInputField and setAuthButtonEnabled depend on it
 * having run.
 */
package com.garnolia.healthcare.base.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.fragments.intro.interfaces.OnDialogBtnClickListener;
import com.garnolia.healthcare.utils.Utils;

public class AuthenticationDialogFragment extends AppCompatDialogFragment
{
	private static final String TAG = "d";

	public EditText getAuthNumberField()
	{
		return authNumberField;
	}

	private EditText authNumberField = null;
	private Button	 authButton		 = null;

	private OnDialogBtnClickListener			dialogBtnClickListener;
	DialogInterface.OnClickListener buttonListener;

	/**
	 * Without a listener a tap does nothing. With one, the button text switches to the wait label
	 * before the listener runs.
	 */
	View.OnClickListener authButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (dialogBtnClickListener != null)
			{
				authButton.setText(R.string.btn_disable_wait);
				dialogBtnClickListener.onClick();
			}
		}
	};

	public void setDialogBtnClickListener(OnDialogBtnClickListener dialogBtnClickListener)
	{
		this.dialogBtnClickListener = dialogBtnClickListener;
	}

	public void setButtonListener(DialogInterface.OnClickListener buttonListener)
	{
		this.buttonListener = buttonListener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// buttonListener is read here, so changing it later does not rewire the confirm and cancel
		// buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		LayoutInflater      inflater            = LayoutInflater.from(getContext());
		View                authNumberContainer = inflater.inflate(R.layout.dialog_auth_number, null);
		initViews(authNumberContainer);
		builder.setView(authNumberContainer);
		builder.setNegativeButton(getString(R.string.cancel), buttonListener);
		builder.setPositiveButton(R.string.btn_confirm, buttonListener);
		return builder.create();
	}

	protected void initViews(View authNumberContainer)
	{

		authNumberField = (EditText) authNumberContainer.findViewById(R.id.auth_num);
		authButton = (Button) authNumberContainer.findViewById(R.id.btn_auth);
		authButton.setOnClickListener(authButtonClickListener);
		showInputField(true);

		// Dialog creation notifies the listener at once, just as a tap on the auth button would,
		// and shows the wait label.
		if (dialogBtnClickListener != null)
		{
			authButton.setText(R.string.btn_disable_wait);
			dialogBtnClickListener.onClick();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (buttonListener == null)
			Log.d(TAG, "AuthenticationDialogFragment onClickListener null");

		if (dialogBtnClickListener == null)
			Log.d(TAG, "AuthenticationDialogFragment onDialogBtnClickListener null");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "AuthenticationDialogFragment onPause");
	}

	/**
	 * Hides the auth button, shows the number field and raises the keyboard for it with no delay.
	 */
	public void showInputField(boolean showInput)
	{
		authButton.setVisibility(View.GONE);
		authNumberField.setVisibility(View.VISIBLE);
		Utils.showKeyboard(authNumberField, 0L);
	}

	public void setAuthButtonEnabled(boolean enabled)
	{
		authButton.setEnabled(enabled);
	}
}
