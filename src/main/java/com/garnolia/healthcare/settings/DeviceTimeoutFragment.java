/*
 * Lets the user pick the device timeout from 5 to 30 on a number picker that starts at the value
 * stored in PrefManager. Done writes the picked value to PrefManager and goes back, and Cancel
 * goes back without writing. DeviceSettingFragment, which opens this screen, keeps its first
 * timeout backup, so the new value lasts only if its settings are then confirmed.
 */
package com.garnolia.healthcare.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

public class DeviceTimeoutFragment extends BaseFragment implements TwoButtonsView.DoneCancelListener {
	private static final String TAG = "i";


	ListScrollState setupNavigator = null;
	FabController navigator = null;
	ContainerView deviceController = null;

	private int timeout = PrefManager.getKeyWristOrientation();

	private NumberPicker timeoutPicker = null;

	public static DeviceTimeoutFragment newInstance() {
		DeviceTimeoutFragment f =  new DeviceTimeoutFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated against the container without attaching, so the container's layout params
		// apply; the two-button bar calls this fragment's onDoneClicked and onCancelClicked.
		View root = inflater.inflate(R.layout.setup_device_timeout, container, false);
		TwoButtonsView button = (TwoButtonsView) root.findViewById(R.id.next);
		button.setCancelButtonText(R.string.cancel);
		button.setDoneButtonText(R.string.done);
		button.setVisibility(View.VISIBLE);
		button.setDoneCancelListener(this);
		bindViews(root);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		if (navigator != null) {
			navigator.setTitleRes(R.string.device_timeout_title);
			navigator.hideActionButton();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if (context instanceof ListScrollState) {
			setupNavigator = (ListScrollState)context;
		}
		if (context instanceof FabController) {
			navigator = (FabController) context;
		}
		if (context instanceof ContainerView) {
			deviceController = (ContainerView) context;
		}
	}
	
	@Override
    public void onDetach() {
		setupNavigator = null;
		navigator = null;
        super.onDetach();
    }

	/**
	 * setupNavigator is used without a null check, so the host must implement ListScrollState
	 * before the view is created.
	 */
	private void bindViews(View root) {
		timeout = (int)setupNavigator.getGoalWeight();
		timeoutPicker = (NumberPicker) root.findViewById(R.id.timeout);
		// This local hides the field, so the picker starts from the stored device timeout, not
		// from getGoalWeight().
		int timeout = PrefManager.getKeyDevicetimeout();
		// Fixed range of 5 to 30, the number DeviceSettingFragment shows with the seconds suffix.
		timeoutPicker.setMinValue(5);
		timeoutPicker.setMaxValue(30);
		timeoutPicker.setValue(timeout);
		timeoutPicker.getInputText().setTextColor(getResources().getColor(R.color.primary));
	}

	@Override
	public void onDoneClicked() {
		
		PrefManager.setKeyDevicetimeout( timeoutPicker.getValue());
		getActivity().onBackPressed();
	}

	@Override
	public void onCancelClicked() {
		getActivity().onBackPressed();
	}
	
}
