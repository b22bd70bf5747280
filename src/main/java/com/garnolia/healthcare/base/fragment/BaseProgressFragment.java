/*
 * Base screen with a read-only vertical progress bar, a status text and a next button.
 * onCreateView inflates a fixed layout, blocks touches on the bar, and calls setStatus(0) before
 * init, so subclasses start from zero. The fragment itself handles clicks on the button. While
 * attached to a FabController host, it sets the title from getTitleResId and hides the host's
 * action button, drawer and home button.
 */
package com.garnolia.healthcare.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.FabController;

public abstract class BaseProgressFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "l";
    protected ProgressBar mProgress = null;
    protected TextView mStatus = null;
    protected TextView mUnit = null;
    protected TextView tvTopDesc = null;
    protected Button mBtn = null;
    protected FabController mNavigateListener = null;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View parent = inflater.inflate(R.layout.base_virtical_progress, container, false);

        tvTopDesc = (TextView) parent.findViewById(R.id.top_desc);
        tvTopDesc.setText(R.string.respirati_desc);

        // The status_progress view must be a SeekBar, although it is held as a plain ProgressBar.
        mProgress = (SeekBar) parent.findViewById(R.id.status_progress);
        mStatus = (TextView) parent.findViewById(R.id.status);
        mBtn = (Button) parent.findViewById(R.id.btn_next);
        mBtn.setOnClickListener(this);

        setDisableTouchSeekBar();
        // Runs before init, so setStatus cannot rely on anything init sets up.
        setStatus(0);
        init(parent);

        return parent;
    }

    @StringRes
    abstract protected int getTitleResId();

    private void setDisableTouchSeekBar() {
        // Returning true consumes every touch, so the user cannot drag the thumb and only code
        // changes the value.
        mProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onAttach runs before onViewCreated, so the host is already set here if it implements
        // FabController.
        if (mNavigateListener != null) {
            Log.d(TAG, "onViewCreated");
            mNavigateListener.setTitleRes(getTitleResId());
            mNavigateListener.hideActionButton();
            mNavigateListener.setDrawerEnabled(false);
            mNavigateListener.setHomeVisible(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FabController) {
            Log.d(TAG, "onAttach");
            mNavigateListener = (FabController) context;
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");

        mNavigateListener = null;
        super.onDetach();
    }

    abstract protected void init(View view);
    abstract protected void setStatus(int value);
}
