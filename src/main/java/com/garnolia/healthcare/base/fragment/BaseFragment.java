/*
 * A base fragment that places itself into a BaseActivity container and can finish that activity
 * once the app has gone to the background. attachToActivity builds a replace transaction and
 * returns it without committing, so the caller commits it. When stopCheckTask is set, onStop posts
 * a TaskChecker to a main-looper handler. It polls every second until the task is in the
 * background or the fragment is detached or removed, and onResume or onDetach cancel it.
 */
package com.garnolia.healthcare.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.activity.BaseActivity;
import com.garnolia.healthcare.utils.Utils;

public class BaseFragment extends Fragment
{
	private boolean stopCheckTask = false;

	protected void setStopCheckTask(boolean stopCheckTask)
	{
		this.stopCheckTask = stopCheckTask;
	}

	/**
	 * Returns null when the container already holds a fragment of the same class, compared by
	 * canonical name. A null backStackName adds no back-stack entry and clears the existing back
	 * stack.
	 */
	public FragmentTransaction attachToActivity(@NonNull BaseActivity activity, @IdRes int containerId, @Nullable String backStackName)
	{
		Fragment currentFragment = activity.findFragment(containerId);

		//If the fragment class is the same class, don't open new one
		if (currentFragment == null || !(currentFragment.getClass().getCanonicalName().equals(getClass().getCanonicalName())))
		{
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			setAnimation(transaction, backStackName);
			replaceOrAddStack(transaction, containerId, backStackName);

			// These activity calls run as soon as the transaction is built, before the caller
			// commits it.
			activity.resetFabAnchor();

			if (backStackName == null)
				activity.clearBackStack();

			return transaction;
		}

		return null;
	}

	protected void setAnimation(@NonNull FragmentTransaction transaction, @Nullable String backStackName)
	{
		// Custom slide and fade animations apply only to named back-stack entries other than
		// "IntroActivity"; a null name or "IntroActivity" gets the default transition.
		if (!(backStackName == null || backStackName.equals("IntroActivity")))
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_right);
	}

	protected void replaceOrAddStack(@NonNull FragmentTransaction transaction, @IdRes int containerId, @Nullable String backStackName)
	{
		transaction.replace(containerId, this);

		if (backStackName != null)
			transaction.addToBackStack(backStackName);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		Log.d(TAG, "onAttach : " + getClass());
	}

	@Override
	public void onDetach()
	{
		Log.d(TAG, "onDetach");

		if (getActivity() instanceof BaseActivity)
			((BaseActivity) getActivity()).hideKeyboard();

		if (stopCheckTask && mTaskChecker != null)
			mTaskCheckHandler.removeCallbacks(mTaskChecker);

		super.onDetach();
	}

	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume");

		super.onResume();

		// Returning to the foreground cancels a pending check, so the activity is not finished
		// while in use.
		if (stopCheckTask && mTaskChecker != null)
			mTaskCheckHandler.removeCallbacks(mTaskChecker);
	}

	@Override
	public void onStop()
	{
		Log.d(TAG, "onStop");

		super.onStop();

		onStopped();
	}

	/**
	 * The TaskChecker is created once, bound to the activity current at that first stop, and
	 * reused on later stops.
	 */
	protected void onStopped()
	{
		FragmentActivity activity = getActivity();

		if (activity == null)
		{
			Log.d(TAG, "onStopped activity is null");
			return;
		}

		if(stopCheckTask)
		{
			if (mTaskChecker == null)
				mTaskChecker = new TaskChecker(activity);

			mTaskCheckHandler.post(mTaskChecker);
		}
	}

	public void notifyDataSetChanged()
	{
		//Derived class should override this
	}

	public boolean onBackPressed()
	{
		//Derived class should override this
		return false;
	}

	private static final String TAG = "f";
	private Handler mTaskCheckHandler = new Handler(Looper.getMainLooper());
	private Runnable mTaskChecker = null;

	// Finishes the activity once the app task is in the background, otherwise checks again every second
	private class TaskChecker implements Runnable
	{
		private final Activity activity;

		public TaskChecker(Activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void run()
		{
			if (activity == null)
				return;

			if (!activity.isDestroyed() && !activity.isFinishing())
			{
				if (Utils.isAppTaskOnBackground(activity))
				{
					Log.d(TAG, "onStop finish activity instead of paused");
					activity.finish();
				}
				else if ((!isDetached()) && !isRemoving())
				{
					mTaskCheckHandler.postDelayed(this, 1000);
				}
			}
		}
	}
}
