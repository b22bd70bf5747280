/*
 * Hosts the profile screen: on creation it sets up a toolbar with an up arrow, loads a profile
 * fragment into the content container and gets the device manager that its stop handling later
 * closes. Screen changes go through setExtra, which either swaps in the profile fragment or stacks
 * a birth fragment above it on the back stack. Back navigation pops that stack before leaving the
 * activity and clears syncOnStop, so a stop caused by going back skips deviceManager.onStop. Most
 * LabeledItem and FabController callbacks here are empty.
 */
package com.garnolia.healthcare;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.garnolia.healthcare.base.activity.ImagePickerActivity;
import com.garnolia.healthcare.base.callback.LabeledItem;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.fragments.intro.BirthFragment;
import com.garnolia.healthcare.fragments.profile.ProfileFragment;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

public class ProfileActivity extends ImagePickerActivity implements LabeledItem, FabController {
	private static final String logTag = "ProfileActivity";

	/*****************************************LifeCycle***********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// The up arrow runs the same back logic as the hardware key, then also resets the
		// edit-profile preference and hides the keyboard.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				PrefManager.setKeyEditProfile(false);
				hideKeyboard();
			}
		});
		// Must run after setContentView, because the fragment it commits goes into the h2_content
		// container of that layout.
		setupFab();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Cleared once the user navigates back, so leaving that way skips the device stop in onStop.
	private Boolean syncOnStop = true;
	@Override
	public void onBackPressed() {
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			getSupportFragmentManager().popBackStack();
		}else{
			super.onBackPressed();
		}
		// Cleared in both branches, so even popping the birth fragment off the stack makes the
		// next onStop skip the device stop.
		syncOnStop = false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// deviceManager is set in setupFab; if it is still null here, only a stack trace is
		// printed and the stop goes on.
		if (syncOnStop) {
			try {
				deviceManager.onStop();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/*****************************************상속***********************************************/

	@Override public void setTitleRes(@StringRes int titleRes) {}
	@Override public String getImageDirectory() { return Utils.getApplicationDirectory(this); }
	@Override public void setHomeVisible(boolean visible) {}
	@Override protected ImageView getImageView() {
		return (ImageView) findViewById(R.id.profile_img);
	}
	@Override protected Point getImageSize() {
		return new Point(344, 212);
	}

	/*****************************************기능***********************************************/

	private void setupFab(){
		// Goes through setExtra with no extra, which puts a new ProfileFragment into h2_content.
		setMenuRes(R.layout.fragment_profile);
		// The result is stored in the inherited deviceManager field that onStop uses later.
		deviceManager =HSquareManager.getInstance(this.getParent(), this);
	}

	/*****************************************FabController***********************************************/

	@Override public void setTouchEnabled(boolean visible) {}
	@Override public FloatingActionButton getFab() {
		// This screen has no floating action button, so callers get null.
		return null;
	}
	@Override public void setBackEnabled(boolean visible) {}
	@Override public void setDrawerEnabled(boolean visible) {}
	@Override public void setMenuRes(int menuRes){
		setExtra(menuRes, null);
	}
	@Override
	public void setExtra(int res, Object extra) {
		Fragment target;
		switch (res) {
			case R.layout.fragment_profile:
				target = ProfileFragment.newInstance();
				// replace removes whatever is in h2_content; commitAllowingStateLoss lets the
				// commit go through even after state has been saved.
				getSupportFragmentManager().beginTransaction().replace(R.id.h2_content, target)
						.commitAllowingStateLoss();
				break;

			case R.layout.intro_birth:
				// Only a Fragment extra is passed on to the new BirthFragment; any other extra,
				// null included, gives it null.
				if(extra instanceof Fragment)
					target = BirthFragment.newInstance((Fragment)extra);
				else target =  BirthFragment.newInstance(null);
				// Added rather than replaced, so the profile fragment stays underneath, and the
				// back stack entry lets onBackPressed pop it with the reverse animations.
				getSupportFragmentManager().beginTransaction().setCustomAnimations(
						R.anim.sliding_up,
						R.anim.dim_fade_out,
						R.anim.dim_fade_in,
						R.anim.sliding_down
				)
						.add(R.id.h2_content, target)
						.addToBackStack("log")
						.commitAllowingStateLoss();
				break;
			// Any other resource id is ignored.
			default:
				break;
		}
	}

	@Deprecated @Override public void notifyConnected() {}
	@Override public void notifyDisconnected() {}
	@Override public void findDevice() {}
	@Override public void findSetupDevice() {}
	@Override public void lowData(int data0, int data1, int data2, int data3, int data4, int data5, int data6, int data7) {}
	@Override public void notifyFinishSync() {}
	@Override public void notifyRunCommands() {}
	@Override public void hideActionButton() {

	}
}
