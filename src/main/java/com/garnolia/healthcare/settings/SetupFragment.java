/*
 * Shows the main setup menu, where each row click either tells the host to switch to another setup
 * layout through navigator.setMenuRes or shows a terms or privacy dialog. Host access goes through
 * three interfaces taken from the attach context, and the device row checks the connection through
 * ContainerView before switching. Resuming schedules a delayed keyboard hide, and destroying the
 * view asks the host to save user info.
 */
package com.garnolia.healthcare.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.ui.holder.ContentViewHolder;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.Utils;

public class SetupFragment extends ContentViewHolder implements View.OnClickListener {
	private static final String TAG = "j";

   
    /**
     * Set in onAttach only when the host implements each interface; onClick uses navigator and
     * deviceController without a null check.
     */
    protected FabController navigator = null;
	protected ListScrollState setupNavigator = null;
	protected ContainerView deviceController = null;

	private View deviceRow = null;
	private View goalRow = null;
	private View unitsRow = null;
	private View resetRow = null;
	private View accountRow = null;
	private View privacyRow = null;
	private View termsRow = null;
	private View dataRow = null;
	private View openSourceRow = null;

	public static SetupFragment newInstance() {
		SetupFragment f =  new SetupFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setup_main, null);
		bindViews(root);
		// Here hideActionButton runs only when the host already has a FAB; onViewCreated hides it
		// again with no such check.
		if (navigator != null) {
			if (navigator.getFab() != null) {
				navigator.hideActionButton();
			}
		}

		return root;
	}

	/**
	 * Every bound row sends its clicks to onClick.
	 */
	private void bindViews(View root) {
		deviceRow = root.findViewById(R.id.setup_device);
		goalRow = root.findViewById(R.id.setup_goal);
		unitsRow = root.findViewById(R.id.setup_units);
		resetRow = root.findViewById(R.id.setup_reset);
		accountRow = root.findViewById(R.id.setup_account);
		privacyRow = root.findViewById(R.id.setup_privacy);
		termsRow = root.findViewById(R.id.setup_terms);
		dataRow = root.findViewById(R.id.setup_data);
		openSourceRow = root.findViewById(R.id.setup_open_source);

		deviceRow.setOnClickListener(this);
		goalRow.setOnClickListener(this);
		unitsRow.setOnClickListener(this);
		resetRow.setOnClickListener(this);
		accountRow.setOnClickListener(this);
		privacyRow.setOnClickListener(this);
		termsRow.setOnClickListener(this);
		dataRow.setOnClickListener(this);
		openSourceRow.setOnClickListener(this);

		View divider = root.findViewById(R.id.setup_export_divider);
		Utils.setVisible(divider, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hide the soft keyboard shortly after the screen is shown
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final InputMethodManager imm;
				// The catch absorbs the NullPointerException thrown when the fragment has been
				// detached by then, so getActivity() is null, or when no view has focus, so
				// getCurrentFocus() is null.
				try {
					imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FabController) {
			navigator = (FabController) context;
		}
		if (context instanceof ListScrollState) {
			setupNavigator = (ListScrollState)context;
		}
		if (context instanceof ContainerView) {
			deviceController = (ContainerView) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		navigator = null;
		setupNavigator = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		// The toolbar is set only when the host is a FabController: title, no action button,
		// drawer on and home hidden.
		if (navigator != null) {
			navigator.setTitleRes(R.string.setup);
			navigator.hideActionButton();
		    navigator.setDrawerEnabled(true);
		    navigator.setHomeVisible(false);
		}

	}

	@Override
	public void onDestroyView() {
		// saveUserInfo runs before super.onDestroyView.
		if (setupNavigator != null) {
			setupNavigator.saveUserInfo();
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setup_device:
				// The device settings screen opens only when isConnected() is true. Otherwise
				// findSetupDevice() is called and a toast explains why.
				if (deviceController.isConnected()) {
					navigator.setMenuRes(R.layout.setup_device);
				} else{
					deviceController.findSetupDevice();
					BPToast.showToast(getContext(), R.string.disconnect_device_setting_message);
				}
				break;
			case R.id.setup_goal:
				// The goal row goes straight to the goal weight picker layout; this row and the
				// units, reset, account, data and open-source rows switch layouts without a
				// connection check.
				navigator.setMenuRes(R.layout.intro_goal_weight);
				break;
			case R.id.setup_units:
				navigator.setMenuRes(R.layout.setup_unit);
				break;
			case R.id.setup_reset:
				navigator.setMenuRes(R.layout.setup_reset);
				break;
			case R.id.setup_account:
				navigator.setMenuRes(R.layout.setup_account);
				break;
			case R.id.setup_data:
				navigator.setMenuRes(R.layout.setup_data_export);
				break;
			case R.id.setup_terms:
				// Terms and privacy open as dialogs on the fragment manager instead of switching
				// layouts, both under this class's TAG.
				new TermsDialogFragment().show(getFragmentManager(), TAG);
				break;
			case R.id.setup_privacy:
				new PrivacyDialogFragment().show(getFragmentManager(), TAG);
				break;
			case R.id.setup_open_source:
				navigator.setMenuRes(R.layout.setup_opensource);
				break;
			case R.id.setup_ota:
				if (deviceController.isConnected()) {
					navigator.setMenuRes(R.layout.setup_ota);
				} else{
					BPToast.showToast(getContext(), R.string.disconnect_ota_message);
				}
				break;
		}
	}
}
