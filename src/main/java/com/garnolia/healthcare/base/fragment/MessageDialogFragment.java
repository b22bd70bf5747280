/*
 * Shows an alert dialog whose title and message are string resources passed as arguments by
 * newInstance. Its positive and negative buttons, labelled ok and cancel by default, both report
 * to one listener. Button labels and the listener live only in fields, not in the arguments, so
 * they have to be set before the dialog is created.
 */
package com.garnolia.healthcare.base.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.garnolia.healthcare.R;

public class MessageDialogFragment extends DialogFragment
{
	/**
	 * -1 means no resource was given; readArguments also falls back to -1 when a key is missing.
	 */
	@StringRes int titleId = -1;
	@StringRes int messageId = -1;
	@StringRes int positiveButtonId = R.string.ok;
	@StringRes int negativeButtonId = R.string.cancel;

	public void setPositiveButtonId(int positiveButtonId)
	{
		this.positiveButtonId = positiveButtonId;
	}

	public void setNegativeButtonId(int negativeButtonId)
	{
		this.negativeButtonId = negativeButtonId;
	}

	private DialogInterface.OnClickListener buttonListener = null;

	public void setButtonListener(DialogInterface.OnClickListener buttonListener)
	{
		this.buttonListener = buttonListener;
	}

	public static MessageDialogFragment newInstance(@StringRes int titleRes, @StringRes int messageRes)
	{
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE_ID, titleRes);
		args.putInt(KEY_MESSAGE_ID, messageRes);

		MessageDialogFragment f = new MessageDialogFragment();
		f.setArguments(args);

		return f;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Arguments are re-read at each dialog creation and overwrite titleId and messageId.
		readArguments();

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Both buttons share buttonListener; its which argument tells positive from negative.
		builder.setTitle(titleId).setMessage(messageId).setPositiveButton(positiveButtonId, buttonListener).
			setNegativeButton(negativeButtonId, buttonListener);
		return builder.create();
	}

	private void readArguments()
	{
		Bundle args = getArguments();

		if (args != null)
		{
			titleId = args.getInt(KEY_TITLE_ID, -1);
			messageId = args.getInt(KEY_MESSAGE_ID, -1);
		}
	}

	private static final String KEY_TITLE_ID = "title_id";
	private static final String KEY_MESSAGE_ID = "msg_id";
}
