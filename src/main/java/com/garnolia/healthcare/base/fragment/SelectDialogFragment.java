/*
 * Shows a single-choice list dialog whose items are string resource IDs passed as arguments, each
 * row inflated from a chosen layout. checkedPosition marks the checked row, both in the adapter's
 * rows and in the list view's checked state. A tap is forwarded to listener with the row index,
 * and subclasses can adjust the builder through customizeBuilder before the dialog is built.
 */
package com.garnolia.healthcare.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garnolia.healthcare.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener
{
	private static final String KEY_TITLE_RES = "key_title_res";
	private static final String KEY_RES_ARR = "key_res_arr";
	private static final String KEY_ITEM_RES = "key_item_res";

	private int itemLayout = R.layout.select_dialog_item_material;

	public static SelectDialogFragment newInstance(@StringRes int titleRes, ArrayList<Integer> itemsRes, @LayoutRes int itemLayout)
	{
		SelectDialogFragment dlg = new SelectDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TITLE_RES, titleRes);
		args.putIntegerArrayList(KEY_RES_ARR, itemsRes);
		args.putInt(KEY_ITEM_RES, itemLayout);
		dlg.setArguments(args);
		return dlg;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The saved state is used only if it holds the item list; otherwise the fragment arguments
		// are read.
		Bundle args = savedInstanceState;

		// A restored state bundle does not carry the dialog items
		if (args == null || !args.containsKey(KEY_RES_ARR))
			args = getArguments();

		// With no arguments titleRes stays 0, and only a positive ID sets a title.
		int titleRes = 0;
		ArrayList<Integer> originalArr = null;

		if (args != null)
		{
			titleRes = args.getInt(KEY_TITLE_RES);
			originalArr = args.getIntegerArrayList(KEY_RES_ARR);
			itemLayout = args.getInt(KEY_ITEM_RES);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

		if (titleRes > 0)
			builder.setTitle(titleRes);

		builder.setAdapter(new CheckedItemAdapter(getActivity(), originalArr), this);
		builder = customizeBuilder(builder);
		AlertDialog dlg = builder.create();

		// A position given through setCheckedItem before creation is applied here.
		if (checkedPosition > -1)
			dlg.getListView().setItemChecked(checkedPosition, true);

		return dlg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (listener != null)
			listener.onClick(dialog, which);
	}

	protected AlertDialog.Builder customizeBuilder(AlertDialog.Builder builder)
	{
		return builder;
	}

	private class CheckedItemAdapter extends ArrayAdapter<Integer>
	{
		public CheckedItemAdapter(Context context, List<Integer> items)
		{
			super(context, itemLayout, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final TextView v = (TextView) super.getView(position, convertView, parent);
			// getItem returns an Integer, which unboxes to setText(int), so each item is shown as
			// its string resource.
			v.setText(getItem(position));

			// Only CheckedTextView rows can show the check mark; plain TextView rows just show
			// text.
			if (v instanceof CheckedTextView)
			{
				((CheckedTextView) v).setChecked(checkedPosition == position);
			}

			return v;
		}
	}

	private DialogInterface.OnClickListener listener = null;
	private int checkedPosition = -1;

	public void setListener(DialogInterface.OnClickListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Stores the position and, if the dialog already exists, checks that row at once. A negative
	 * position is stored but leaves the list's current checks as they are.
	 */
	public void setCheckedItem(int position)
	{
		checkedPosition = position;
		AlertDialog dlg = (AlertDialog) getDialog();

		if ((position > -1) && (dlg != null) && (dlg.getListView() != null))
			dlg.getListView().setItemChecked(checkedPosition, true);
	}
}
