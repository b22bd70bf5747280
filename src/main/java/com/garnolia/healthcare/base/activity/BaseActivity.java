/*
 * Common base for the app's activities: it initializes the shared data manager on create, reports
 * itself to H2Application on resume, and keeps the screen in immersive full-screen mode. Every
 * setContentView variant ends in setupFab, which asks the subclass for its floating action button
 * through getFab and wraps it in a FabManager whose submenu clicks route back to
 * onActionMenuClick. Helpers let subclasses re-anchor, hide or add submenus to that button, pop
 * the fragment back stack and hide the keyboard. A started flag follows the lifecycle for
 * isStopped.
 */
package com.garnolia.healthcare.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garnolia.healthcare.base.H2Application;
import com.garnolia.healthcare.base.callback.ActionMenuClickListener;
import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.utils.AndroidBug5497Workaround;
import com.garnolia.healthcare.utils.FabManager;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.animations.ScrollAwareFABBehavior;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements ActionMenuClickListener{
	/**
	 * False after onCreate, onStop and onDestroy, and true after onStart, onResume and onPause;
	 * isStopped returns its negation.
	 */
	protected boolean started = false;
	protected Menu optionsMenu = null;
	protected FloatingActionButton fab = null;
	protected CoordinatorLayout.LayoutParams fabLayoutParams = null;

	/**
	 * 현재 액티비티에서 보여지고 있는 Fab를 리턴한다. 각 액티비티에서 구현한다.
	 * */
	public abstract FloatingActionButton getFab();
	/**
	 * Null until a setContentView call runs setupFab, which is why every method that uses it
	 * checks for null first.
	 */
	private FabManager fabManager = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		afterCreate();
		// Runs on every activity creation and passes the application context, not the activity, to
		// DBManagerBase.init.
		initDataManager();

		started = false;
	}

	private void initDataManager() {
		DBManagerBase dataManager = DataManager.getAndroidDataManager();
		dataManager.init(getApplicationContext());
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setupFab();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		setupFab();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		setupFab();
	}

	private void setupFab() {
		// The workaround is applied only when Utils.isSet reports both the fullscreen window flag
		// and the adjust-resize soft input mode.
		if (Utils.isSet(this.getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_FULLSCREEN) &&
				Utils.isSet(this.getWindow().getAttributes().softInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)) {
			AndroidBug5497Workaround.assistActivity(this);
		}

		// getFab is called after the layout is set, so a subclass can return a button from the new
		// content view; each setContentView call builds a new FabManager.
		fab = getFab();
		fabManager = new FabManager(this, fab) {
			@Override
			protected boolean onActionMenuClick(View fabSubMenu) {
				return BaseActivity.this.onActionMenuClick(fabSubMenu);
			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		started = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		started = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as current each time it resumes, so
		// H2Application.getCurrentActivity points at the screen in the foreground.
		H2Application.setCurrentActivity(this);
		started = true;
		// The immersive flags are applied again on every resume.
		hidesoftkey();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		// Keeps the menu so subclasses can change its items later through optionsMenu.
		this.optionsMenu = menu;
		return result;
	}

	public Fragment findFragment(int containerViewId) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentById(containerViewId);
	}

	/**
	 * Fab의 submenu를 설정한다.
	 *
	 * @param fabs submenu로 사용될 Fab들의 리스트
	 */
	public void setFabs(ArrayList<FloatingActionButton> fabs) {
		if (fabManager != null) {
			fabManager.setSubmenus(fabs);
		}
	}


	/**
	 * Anchor와 스크롤 변화에 따라 Fab가 움직일지를 설정한다.
	 *
	 * @param anchorViewId RecyclerView에 Fab를 고정시키고 싶다면 -1이 아닌 다른 값으로 설정한다.
	 * @param scrollFLag true 일 경우는 스크롤 동작에 따라 나타나거나 사라진다.
	 * */
	public void setFabAnchor(int anchorViewId, boolean scrollFLag) {
		// Calls fabManager.hide first, then anchors the button: View.NO_ID leaves it unanchored,
		// and scrollFLag installs ScrollAwareFABBehavior so scrolling shows or hides it. The
		// button's layout params must be CoordinatorLayout.LayoutParams, or the cast throws.
		if (fabManager != null) {
			fabManager.hide();
		}

		if (fab != null) {
			fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
			fabLayoutParams.setAnchorId(anchorViewId);

			if (scrollFLag) {
				fabLayoutParams.setBehavior(new ScrollAwareFABBehavior());
			} else {
				fabLayoutParams.setBehavior(null);
			}
			fab.setLayoutParams(fabLayoutParams);
			fab.show();
		}
	}

	public void resetFabAnchor() {
		if (fabManager != null) {
			fabManager.hide();
		}
		if (fab != null) {
			fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
			// Unlike setFabAnchor, this clears anchor and behavior without showing the FAB again.
			fabLayoutParams.setAnchorId(View.NO_ID);
			fabLayoutParams.setBehavior(null);
			fab.setLayoutParams(fabLayoutParams);
		}
	}

	/**
	 * Fab를 숨긴다.
	 * */
	protected void hideFab() {
		if (fabManager != null) {
			fabManager.hide();
		}
		if (fab != null) {
			fab.hide();
		}
	}

	public void clearBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStackImmediate applies each pop at once, so the count drops on every pass and the
		// loop ends with an empty stack.
		while (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}

	public void hideKeyboard() {
		View view = this.getCurrentFocus();
		// Without a focused view attached to the window there is no window token for
		// InputMethodManager, so the soft input mode is set to hidden on the window instead.
		if (view == null || !view.isAttachedToWindow()) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}
	}

	public boolean isStopped() {
		return !started;
	}

	public void hidesoftkey() {
		View decorView = getWindow().getDecorView();
		// Hides the navigation and status bars and lays content out behind them; with IMMERSIVE
		// the bars stay hidden until the user swipes from a screen edge.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		decorView.setSystemUiVisibility(uiOptions);
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int i) {
				// On any system bar visibility change, such as after an edge swipe, only the
				// layout flags are set, so the bars stay visible while content keeps its
				// full-screen layout.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		});
	}

	@Override
	public boolean onActionMenuClick(View fabSubMenu) {
		// override specific menu at each class.
		return false;
	}

	private void afterCreate() {

	}
}
