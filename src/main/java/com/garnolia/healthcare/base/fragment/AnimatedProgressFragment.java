/*
 * An abstract fragment base that drives a circular progress bar and its percent label, and moves
 * through a state machine that subclasses define. animateProgress runs one ObjectAnimator at a
 * time and queues later requests in pendingRequests. When an animation ends or is cancelled, the
 * next queued request starts from its callback. Every frame and each final value go through
 * updateProgress, which posts the view update to the handler and calls setState(getNextState()) at
 * 100% when autoAdvance is set. handleMessage slides the button off screen and back, and the host
 * activity is held as a FabController only while attached.
 */
package com.garnolia.healthcare.base.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.ActionMenuClickListener;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.utils.WeakRefHandler;
import com.garnolia.healthcare.views.circleimage.HoloCircularProgressBar;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AnimatedProgressFragment extends BaseFragment implements View.OnClickListener, ActionMenuClickListener, WeakRefHandler.IOnHandlerMessage
{
	private static final String TAG = "e";

	/**
	 * Each state names its successor; onClick moves to getCurrentState().nextState().
	 */
	public interface                 ProgressState
	{
		ProgressState nextState();
	}

	protected WeakRefHandler           handler         = new WeakRefHandler(this);
	protected Button                   button          = null;
	protected HoloCircularProgressBar  progressBar     = null;
	protected TextView                 percentText     = null;
	protected boolean                  controlsVisible = true;
	protected boolean                  autoAdvance     = true;
	protected ObjectAnimator           progressAnimator = null;
	protected FabController callback = null;
	protected Queue<AnimationRequest>  pendingRequests  = new LinkedList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// callback stays null when the host context does not implement FabController, and onDetach
		// clears it again.
		if (context instanceof FabController)
		{
			callback = (FabController)context;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		callback = null;
	}

	@Override
	public void onClick(View view)
	{
		Log.d(TAG, "onClick");
		// When the current state equals the next state there is nowhere left to go, so the click
		// acts as Back. Otherwise the transition is posted to the handler instead of running
		// inline.
		if (getCurrentState() == getNextState())
			getActivity().onBackPressed();
		else
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					setState(getCurrentState().nextState());
				}
			});
		}
	}

	/**
	 * progress is a fraction, shown as a truncated percent: 0.456 shows 45. Only values whose
	 * times-100 truncates to exactly 100 trigger auto-advance, so 0.999 (99) does not and 1.0
	 * does. Any exception, such as from views not yet bound by initViews, is swallowed.
	 */
	protected void updateProgress(final float progress)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					progressBar.setProgress(progress);
					percentText.setText(getString(R.string.percentage, (int) (progress * 100)));

					if (autoAdvance && (int) (progress * 100) == 100)
						setState(getNextState());
				} catch (Exception ignored){}
			}
		});
	}

	/**
	 * Hook called once an animation has started, with that animation's target value rather than
	 * the current frame value.
	 */
	protected void onProgressChanged(float progress){};

	protected void animateProgress(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration)
	{
		// Only one animation runs at a time; later requests are queued
		synchronized(this)
		{
			if(progressAnimator != null)
			{
				pendingRequests.add(new AnimationRequest(progressBar, listener, progress, duration));
				return;
			}
		}

		// Given a single value, ObjectAnimator takes its start value from the bar's own "progress"
		// getter and animates to the target.
		progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		progressAnimator.setDuration(duration);
		progressAnimator.addListener(new Animator.AnimatorListener()
		{
			/** {@inheritDoc} */
			@Override
			public void onAnimationStart(final Animator animation)
			{

			}

			/** {@inheritDoc} */
			@Override
			public void onAnimationRepeat(final Animator animation)
			{

			}

			/** {@inheritDoc} */
			@Override
			public void onAnimationCancel(final Animator animation)
			{
				Log.d(TAG, "onAnimationCancel " + animation);
				onAnimationDone(animation);
			}

			/** {@inheritDoc} */
			@Override
			public void onAnimationEnd(final Animator animation)
			{
				Log.d(TAG, "onAnimationEnd " + animation);
				onAnimationDone(animation);
			}

			// Both end and cancel arrive here. The bar is set to the exact target, listeners are
			// dropped so this request fires no more callbacks, and the slot is freed. Then the
			// oldest queued request (FIFO) is started by a reentrant call, which takes the same
			// lock.
			private void onAnimationDone(final Animator animation)
			{
				updateProgress(progress);
				animation.removeAllListeners();

				synchronized (AnimatedProgressFragment.this)
				{
					progressAnimator = null;
					AnimationRequest request = pendingRequests.peek() != null ? pendingRequests.poll() : null;

					if(request != null)
					{
						progressAnimator = null;
						animateProgress(request.progressBar, request.listener, request.progress, request.duration);
					}
				}
			}
		});

		// The caller's listener is added after the internal one, so it sees end and cancel after
		// the queue has been advanced.
		if (listener != null)
		{
			progressAnimator.addListener(listener);
		}

		// The update listener is attached and the animation started from the bar's message queue,
		// so a frame never arrives before this method returns.
		progressBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(final ValueAnimator animation)
					{
						float tempProgress = ((Float)(animation.getAnimatedValue())).floatValue();

						updateProgress(tempProgress);
					}
				});

				progressAnimator.start();
				onProgressChanged(progress);
			}
		});
	}

	protected abstract ProgressState getCurrentState();
	protected abstract ProgressState getNextState();

	protected abstract void initViews(View v);
	protected abstract void setState(ProgressState nextState);

	/**
	 * what 2 slides the button down by its measured height and reports onAnimationFinished when
	 * that ends. what 1 slides it back to translationY 0 with no callback. Both run only while
	 * isIdle() holds, and other codes are ignored.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		boolean idle = isIdle();

		switch(msg.what)
		{
			case 2:
				if(idle)
				{
					Log.d(TAG, "handleMessage 1");
					controlsVisible = false;
					final ViewPropertyAnimator animator = button.animate();
					animator.translationY(button.getMeasuredHeight());
					animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
					animator.setListener(new Animator.AnimatorListener()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							AnimatedProgressFragment.this.onAnimationFinished();
						}

						@Override
						public void onAnimationStart(Animator animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{

						}

						@Override
						public void onAnimationCancel(Animator animation)
						{

						}
					});
					button.post(new Runnable()
					{
						@Override
						public void run()
						{
							animator.start();
						}
					});
				}

				Log.d(TAG, "handleMessage 2");
				break;
			case 1:
				if(idle)
				{
					controlsVisible = true;
					final ViewPropertyAnimator animator = button.animate();
					animator.translationY(0);
					animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
					button.post(new Runnable()
					{
						@Override
						public void run()
						{
							animator.start();
						}
					});
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Idle means the button has no View Animation, or that animation has not started (start time
	 * 0), or it has finished. For example, start 1000 plus duration 300 is less than now 1400, so
	 * it is idle.
	 */
	protected final boolean isIdle()
	{
		return button.getAnimation() == null ||
				button.getAnimation().getStartTime() == 0 ||
				button.getAnimation().getStartTime() + button.getAnimation().getDuration() < AnimationUtils.currentAnimationTimeMillis();
	}

	protected void onAnimationFinished() {};

	@Override
	public boolean onActionMenuClick(View view) {
		return false;
	}

	/**
	 * Holds the arguments of a deferred animateProgress call until the running animation finishes.
	 */
	protected class AnimationRequest
	{
		final HoloCircularProgressBar progressBar;
		final Animator.AnimatorListener    listener;
		final float                        progress;
		final int                          duration;

		public AnimationRequest(HoloCircularProgressBar progressBar, Animator.AnimatorListener listener, float progress, int duration)
		{
			this.progressBar = progressBar;
			this.listener = listener;
			this.progress = progress;
			this.duration = duration;
		}
	}
}
