/*
 * Shows a single goal row whose click sends the host to the goal weight picker layout. The host is
 * reached through FabController, for the toolbar and navigation, and through ListScrollState,
 * which is asked to save user info whenever this view is destroyed.
 */
package com.garnolia.healthcare.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.fragment.BaseFragment;

public class GoalFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "k";


    protected FabController navigator = null;
	protected ListScrollState setupNavigator = null;

	/**
	 * The only clickable row; its id is the one onClick handles.
	 */
	private View goalWeightRow = null;

	public static GoalFragment newInstance() {
		GoalFragment f =  new GoalFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setup_goal, null);
		bindViews(root);
		// hideActionButton is only called when the host already has a FAB.
		if (navigator != null) {
			if (navigator.getFab() != null) {
				navigator.hideActionButton();
			}
		}

		return root;
	}

	private void bindViews(View root) {
		goalWeightRow = root.findViewById(R.id.setup_goal_weight);

		goalWeightRow.setOnClickListener(this);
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
	}

	@Override
	public void onDetach() {
		super.onDetach();
		navigator = null;
		setupNavigator = null;
	}

	/**
	 * Unlike the setup and device settings screens, this one turns the navigation drawer off.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		if (navigator != null) {
			navigator.setTitleRes(R.string.my_goal);
			navigator.hideActionButton();
		    navigator.setDrawerEnabled(false);
		}

	}

	@Override
	public void onDestroyView() {
		// User info is saved through the host each time this view is destroyed, before
		// super.onDestroyView.
		if (setupNavigator != null) {
			setupNavigator.saveUserInfo();
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setup_goal_weight:
				// navigator is used without a null check, so the host must implement
				// FabController.
				navigator.setMenuRes(R.layout.intro_goal_weight);
				break;
		}
	}
	

}
