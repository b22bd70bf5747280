/*
 * An AsyncTask base that adds a ProgressDialogFragment when constructed and dismisses it when the
 * task completes or is cancelled. Subclasses supply doInBackground; the base version returns null.
 */
package com.garnolia.healthcare.base.fragment;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

public class ProgressAsyncTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result>
{
	protected FragmentManager		 mFm = null;
	protected ProgressDialogFragment mDf = null;

	public ProgressAsyncTask(FragmentManager fm)
	{
		init(fm, null, null);
	}

	public ProgressAsyncTask(FragmentManager fm, String title, String msg)
	{
		init(fm, title, msg);
	}

	public void init(FragmentManager fm, @Nullable String title, @Nullable String msg)
	{
		mFm = fm;

		// The dialog is made only when a manager is given and no fragment tagged "progress" is
		// present. Otherwise mDf stays null, hasDialog returns false and nothing is dismissed
		// later.
		if ((fm!= null) && (mFm.findFragmentByTag(PROGRESS_FRAG_TAG) == null))
		{
			mDf = new ProgressDialogFragment();
			mDf.setTitle(title);
			mDf.setMessage(msg);

			// With a destroyed manager the dialog object is still created but never added.
			if (!mFm.isDestroyed())
				mFm.beginTransaction().add(mDf, PROGRESS_FRAG_TAG).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onPreExecute()
	{

	}

	@Override
	protected Result doInBackground(Param... params)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);

		if (mDf != null)
			mDf.dismissAllowingStateLoss();
	}

	@Override
	protected void onCancelled(Result result)
	{
		super.onCancelled(result);

		if (mDf != null)
			mDf.dismissAllowingStateLoss();
	}

	final static private String PROGRESS_FRAG_TAG = "progress";

	/**
	 * True whenever this task created a dialog, even one that was never added.
	 */
	protected boolean hasDialog()
	{
		return (mDf != null);
	}
}
