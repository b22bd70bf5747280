/*
 * Runs a paced breathing exercise. A tap starts a 5.5-second countdown, after which a repeating
 * progress animation fills and empties the bar once per breath at the rate stored in PrefManager.
 * The top text switches between two prompts depending on whether progress is rising or falling.
 * The status field, startTime and the animator listeners are shared: animator callbacks move the
 * fragment between READY and ANIMATING, and setStatus(int) draws the bar and elapsed time on every
 * frame. The animator must be built in onViewCreated before any click, menu or detach code touches
 * it.
 */
package com.garnolia.healthcare.fragments.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.fragment.BaseProgressFragment;
import com.garnolia.healthcare.utils.PrefManager;

public class GuideRespirationMeasureFragment extends BaseProgressFragment {
  private static final String TAG = GuideRespirationMeasureFragment.class.getSimpleName();

  public static GuideRespirationMeasureFragment newInstance() {
    GuideRespirationMeasureFragment fragment = new GuideRespirationMeasureFragment();
    return fragment;
  }

  private CountDownTimer countDownTimer;

  /**
   * Overwritten by resetAnimator with the stored rate.
   */
  private int breathCount = 4;

  private ObjectAnimator mProgressBarAnimator;
  /**
   * -1 while no animation runs, which makes setStatus(int) show 0 seconds.
   */
  private long startTime = -1;
  private long mLastClickTime;
  /**
   * 5500 ms, the same length as the countdown, so taps during the countdown are ignored.
   */
  private final long MIN_CLICK_INTERVAL = 1000 * 5 + 500;


  private STATUS status = STATUS.READY;

  /**
   * The previous and current animated progress; comparing them tells whether the bar is filling or
   * emptying.
   */
  private int pre = 0;
  private int now = 0;

  enum STATUS {
    READY, ANIMATING
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_setting, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()){
      case R.id.menu_setting:

        // Cancelling the countdown as well stops its onFinish from starting the animator after the
        // settings screen is opened.
        mProgressBarAnimator.cancel();
        if (countDownTimer != null) {
          countDownTimer.cancel();
        }

        mNavigateListener.setMenuRes(R.layout.respir_setting);
        break;

      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Built here because the animator targets mProgress and reads its current progress and
    // maximum.
    resetAnimator();

  }

  @Override
  public void onDetach() {
    // Cancelling fires onAnimationCancel, and setStatus(READY) then also clears the keep-screen-on
    // flag. Both do nothing visible once the fragment is no longer added.
    mProgressBarAnimator.cancel();
    setStatus(STATUS.READY);
    super.onDetach();
  }

  @Override
  protected void init(View rootView) {
    mBtn.setText(R.string.start);
    // The int overload: sets progress 0 and, since startTime is -1, shows "0" plus the seconds
    // label.
    setStatus(0);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // countDownTimer is null when no countdown was ever started, and the catch absorbs that case.
    try {
      countDownTimer.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    }

    countDownTimer = null;

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

  }


  private void resetAnimator() {
    startTime = -1;
    breathCount = PrefManager.getRespiration();

    // Animates mProgress's "progress" property from its current value up to its maximum.
    mProgressBarAnimator = ObjectAnimator.ofInt(mProgress, "progress", mProgress.getProgress(),
    mProgress.getMax());

    // Rate 5 gives 60000 / 5 = 12000 ms per breath, halved to 6000 ms. With REVERSE repeats, one
    // fill plus one empty makes one breath.
    long duration = ((60 * 1000) / breathCount) / 2;
    mProgressBarAnimator.setDuration(duration);
    mProgressBarAnimator.setInterpolator(new LinearInterpolator());
    // Repeats until cancelled, so onAnimationCancel and onAnimationEnd run only after cancel.
    mProgressBarAnimator.setRepeatCount(ValueAnimator.INFINITE);
    mProgressBarAnimator.setRepeatMode(ValueAnimator.REVERSE);

    mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        // Start time for the elapsed-time text in setStatus(int).
        startTime = SystemClock.uptimeMillis();
        setStatus(STATUS.ANIMATING);
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        setStatus(STATUS.READY);
        startTime = -1;
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        startTime = -1;
        setStatus(STATUS.READY);
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        // Each frame moves the bar and refreshes the elapsed time.
        setStatus((int)animator.getAnimatedValue());
        now = (int) animator.getAnimatedValue();

        // Rising progress shows the first prompt; falling or equal progress shows the second.
        if(pre < now){
          tvTopDesc.setText(getString(R.string.guide_first_resp));
        }else {
          tvTopDesc.setText(getString(R.string.guide_second_resp));
        }

        pre = now;
      }
    });
  }

  @Override
  protected void setStatus(int progress) {

    try{
      mProgress.setProgress(progress);

      // With 125 s elapsed, min = 125 % 3600 / 60 = 2 and sec = 125 % 3600 % 60 = 5, giving "2" +
      // min label + " 5" + sec label. Below 60 s only the seconds are shown.
      if (startTime > 0) {
        long currentTime = SystemClock.uptimeMillis();
        long sec = (currentTime - startTime) / 1000;
        long min = sec % 3600 / 60;
        sec = sec % 3600 % 60;
        if (min > 0) {
          String str = String.valueOf(min) + getString(R.string.min) + " " + String.valueOf(sec)
              + getString(R.string.sec);
          mStatus.setText(str);
        } else {
          String str = String.valueOf(sec) + getString(R.string.sec);
          mStatus.setText(str);
        }
      } else {
        String str = String.valueOf(0) + getString(R.string.sec);
        mStatus.setText(str);
      }
    }catch(Exception e){
      e.printStackTrace();
    }

  }

  @Override
  public void onClick(View view) {
    // Uses elapsedRealtime to drop taps that come less than 5.5 s after the previous accepted tap.
    if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
      return;
    }
    mLastClickTime = SystemClock.elapsedRealtime();

    switchStatus();
  }

  private void switchStatus() {

    if(status == STATUS.READY){

      // The tick text uses integer division, so 5500 ms left reads as 5. onFinish starts the
      // animator, whose onAnimationStart switches to ANIMATING.
      countDownTimer = new CountDownTimer(5500, 1000) {

        public void onTick(long millisUntilFinished) {

          String message = getActivity().getString(R.string.guide_pre_start) + "\n" + millisUntilFinished/1000
              + getActivity().getString(R.string.sec);

          tvTopDesc.setText(message);
        }

        public void onFinish() {
          mProgressBarAnimator.start();
        }
      }.start();


      // status stays READY during the countdown; only the label changes.
      mBtn.setText(R.string.cancel);

    } else {
      // Cancel triggers onAnimationCancel, which sets READY. Zeroing mLastClickTime lets the next
      // tap start a new countdown at once.
      mProgressBarAnimator.cancel();
      mLastClickTime = 0;
    }

  }


  /**
   * Enum overload of setStatus. It needs the fragment attached because it uses getActivity and
   * getString.
   */
  private void setStatus(STATUS status) {
    if (!isAdded()) {
      return;
    }

    Log.d(TAG, "setStatus : " + status);

    switch (status) {
      case ANIMATING:
        this.status = STATUS.ANIMATING;
        mBtn.setText(R.string.cancel);
        // Resets the bar and elapsed-time text when the state changes.
        setStatus(0);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;

      case READY:
        this.status = STATUS.READY;
        mBtn.setText(R.string.start);
        setStatus(0);
        tvTopDesc.setText(getString(R.string.respirati_desc));
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;
    }
  }

  @Override
  protected int getTitleResId() {
    return R.string.guide_respiration_measure;
  }
}
