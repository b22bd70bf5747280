/*
 * Hosts the member screens in the member_content child container and switches them when those
 * children ask through MemberViewManager. Sign-in is placed as the root without a back stack
 * entry, while sign-up, find-ID and password reset are pushed, so back presses return to the
 * previous screen. Privacy and terms open as dialogs on the fragment manager this fragment belongs
 * to. The title above the container changes only for the sign-in and sign-up screens.
 */
package com.garnolia.healthcare.fragments.intro.menbers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.activity.BaseActivity;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.settings.PrivacyDialogFragment;
import com.garnolia.healthcare.settings.TermsDialogFragment;
import com.garnolia.healthcare.utils.PrefManager;

public class MemberFragment extends BaseFragment implements MemberViewManager {

	private static final String TAG = MemberFragment.class.getSimpleName();

	/**
	 * Tag for every child screen transaction, back stack entry and dialog shown from here.
	 */
	public static final String MEMBER_TAG = "member_tag";

	IntroNavigateListener mIntroNavigateListener = null;
	private TextView topTitle = null;

	public static MemberFragment newInstance() {
		Bundle args = new Bundle();
		MemberFragment fragment = new MemberFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.intro_member, container, false);
		init(view);
		return view;
	}



	private void init(View v) {
		topTitle = (TextView)v.findViewById(R.id.step_title);
		Log.d(TAG, "init");

		// A child that already exists, for example one restored by the fragment manager, is kept;
		// otherwise an account type of 1 opens sign-in and any other value opens sign-up.
		if (getCurrentChildFragment() == null) {
			if(PrefManager.getKeyAccountType() == 1) {
				displayLoginEmail();

			}else {
				displayJoinEmail();
			}
		}

	}

	/**
	 * Returns true in every case. With entries on the child back stack, the current child handles
	 * back first, and the top entry is popped only if the child returns false; for example
	 * sign-in, then find ID, then back returns to sign-in, while back on sign-in alone pops
	 * nothing.
	 */
	@Override
	public boolean onBackPressed() {
		Log.d(TAG, "onBackPressed");

		if (getActivity() instanceof BaseActivity)
			((BaseActivity) getActivity()).hideKeyboard();

		if (getCurrentChildFragment() != null){
			if (getChildFragmentManager().getBackStackEntryCount() > 0){
				if (!getCurrentChildFragment().onBackPressed())
					getChildFragmentManager().popBackStack();
				return true;
			}
		}

		return true;
	}

	/**
	 * Null when the container is empty; the cast assumes every child is a BaseFragment.
	 */
	private BaseFragment getCurrentChildFragment() {
		return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.member_content);
	}

	@Override
	public void displayLoginEmail() {
		Log.d(TAG, "displayLoginEmail");
		// Each display method returns early when the requested screen is already shown, so
		// repeated clicks don't stack duplicates.
		if (getCurrentChildFragment() instanceof LoginEmailFragment)
			return;

		// No addToBackStack here, so sign-in is the root that back presses stop at;
		// commitAllowingStateLoss lets the switch happen even after state was saved, at the cost
		// of it being lost on restore.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.member_content, LoginEmailFragment.newInstance(), MEMBER_TAG)
				.commitAllowingStateLoss();

		topTitle.setText(R.string.btn_email_signin);
	}

	@Override
	public void displayJoinEmail() {
		Log.d(TAG, "displayJoinEmail");
		if (getCurrentChildFragment() instanceof JoinEmailFragment)
			return;

		getChildFragmentManager().beginTransaction()
				.replace(R.id.member_content, JoinEmailFragment.newInstance(), MEMBER_TAG)
				.addToBackStack(MEMBER_TAG)
				.commitAllowingStateLoss();

		topTitle.setText(R.string.btn_email_signup);
	}

	@Override
	public void displayFindId() {
		Log.d(TAG, "displayFindId");
		if (getCurrentChildFragment() instanceof FindIDFragment)
			return;
		// Find-ID and password reset leave the title text as it was.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.member_content, FindIDFragment.newInstance(), MEMBER_TAG)
				.addToBackStack(MEMBER_TAG)
				.commitAllowingStateLoss();
	}

	@Override
	public void displayFindPw() {
		Log.d(TAG, "displayFindPw");
		if (getCurrentChildFragment() instanceof ResetPWFragment)
			return;
		getChildFragmentManager().beginTransaction()
				.replace(R.id.member_content, ResetPWFragment.newInstance(), MEMBER_TAG)
				.addToBackStack(MEMBER_TAG)
				.commitAllowingStateLoss();
	}

	@Override
	public void displayPrivacy() {
		PrivacyDialogFragment privacyfragment = new PrivacyDialogFragment();
		// Shown through getFragmentManager(), the manager holding this fragment, rather than the
		// child manager used for screens.
		privacyfragment.show(getFragmentManager(),MEMBER_TAG);
	}

	@Override
	public void displayServiceTerm() {
		TermsDialogFragment termsdialogfragment = new TermsDialogFragment();
		termsdialogfragment.show(getFragmentManager(),MEMBER_TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof  IntroNavigateListener){
			mIntroNavigateListener = (IntroNavigateListener) context;
		}

	}


}
