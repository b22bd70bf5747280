/*
 * Shows and edits the user's profile (name, age from a birth date, height, weight, email, gender
 * and photo), read from and written back to the local database through DataManager. init fills the
 * views with setUI, then turns editing on or off from a stored edit-profile preference.
 * setEditable toggles every input and posts BTN_SHOW or BTN_HIDE to a WeakRefHandler, whose
 * handleMessage slides the done/cancel bar with mBtnAnimation and updates that preference.
 * onDoneClicked validates the fields, records a new weight entry when the weight changed, then
 * stores the user and redraws. The shown Bluetooth callbacks only switch two menu icons: low
 * battery and service connection.
 */
package com.garnolia.healthcare.fragments.profile;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.activity.BaseActivity;
import com.garnolia.healthcare.base.callback.BirthProvider;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.LabeledItem;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.WeakRefHandler;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Calendar;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, BirthProvider,
		ScanListener, WeakRefHandler.IOnHandlerMessage, TwoButtonsView.DoneCancelListener {

	private static final String TAG = ProfileFragment.class.getSimpleName();

	/**
	 * Message codes sent to mHandler; handleMessage turns BTN_SHOW into a slide-in of the button
	 * bar and BTN_HIDE into a slide-out.
	 */
	private static final int BTN_SHOW = 0x01;
	private static final int BTN_HIDE = 0x02;

	private ImageView ivProfile = null;
	private AppCompatEditText etName = null;
	private AppCompatEditText etAge = null;
	private AppCompatEditText etHeight = null;
	private AppCompatEditText etHeight2 = null;
	private AppCompatEditText etWeight = null;
	private AppCompatEditText etWeight2 = null;
	private AppCompatEditText etEmail = null;
	private RadioGroup rgGender = null;
	private TwoButtonsView vEditBtnArea = null;
	/**
	 * Birth date being edited: setUI resets it from the stored user, onActivityResult replaces it
	 * with a picked date, and saveInputValue copies it into the user that gets saved.
	 */
	private Calendar birthday;

	private TextView tvWeightUnit;
	private TextView tvWeightUnit2;
	private TextView tvHeightUnit;
	private TextView tvHeightUnit2;
	/**
	 * Last record loaded by getUserInfo; saveInputValue changes this same object in place before
	 * onDoneClicked saves it.
	 */
	private UserInfo mUserInfo = null;

	protected Menu mMenu = null;

	/**
	 * Moves the bar's bottom margin between 0 (fully shown) and minus its measured height (hidden
	 * below the edge). With a height of 120 at interpolatedTime 0.25, showing gives -(120 * 0.75)
	 * = -90 and hiding gives -30; at 1.0 they end at 0 and -120.
	 */
	private Animation mBtnAnimation = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) vEditBtnArea.getLayoutParams();
			if (isShow) {
				param.bottomMargin = (int) (-vEditBtnArea.getMeasuredHeight() * (1f - interpolatedTime));
			} else {
				param.bottomMargin = (int) (-vEditBtnArea.getMeasuredHeight() * interpolatedTime);
			}
			vEditBtnArea.setLayoutParams(param);
		}
	};
	/**
	 * Platform short animation duration, used for both slide directions.
	 */
	private int shortAniTime;
	/**
	 * Direction read by mBtnAnimation on every frame; handleMessage sets it just before starting
	 * the animation.
	 */
	private boolean isShow = true;

	private WeakRefHandler mHandler = null;
	/**
	 * Both host callbacks are set in onAttach only if the activity implements them, and cleared in
	 * onDetach. setUI and saveInputValue call mImageChooserListener without a null check, so the
	 * host has to implement LabeledItem.
	 */
	private FabController mNavigateListener = null;
	private LabeledItem mImageChooserListener = null;

	public static ProfileFragment newInstance() {
		ProfileFragment fragment = new ProfileFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		
		init(view);
		
		return view;
	}

	private void init(View view) {
		// initViews must run first: setUI writes into the views it finds, and setEditable posts to
		// the handler it creates. The user is always reloaded from the database here.
		initViews(view);
		setUI(getUserInfo(true));
		if (PrefManager.getKeyEditProfile()) {
			setEditable(true);
		} else {
			setEditable(false);
		}
	}

	/**
	 * Rewrites every input from the given record, so any unsaved edit, including a newly picked
	 * birthday, is dropped.
	 */
	private void setUI(@NonNull UserInfo userInfo) {
		Log.d(TAG, "setUI");

		Log.v(TAG, "UserInfo getMassUnit : " + userInfo.getMassUnit() + " , UserInfo getHeightUnit : " + userInfo.getHeightUnit());
		String name = userInfo.getName();
		int age = getAge(userInfo);
		Float heightValue = userInfo.getHeight();
		Float weightValue1 = userInfo.getWeight();
		String email = userInfo.getEmail();
		@IdRes int genderValue = getGender(userInfo);
		birthday = userInfo.getAge();

		String path = mImageChooserListener.getImageDirectory() + File.separator + "profileImage.jpg";
		Log.i(TAG, "Profile path: " + path);
		// The photo is shown only if the file exists in the image directory; otherwise the current
		// background stays.
		if (new File(path).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
			ivProfile.setBackground(background);
		}

		etName.setText(userInfo.getName());
		etAge.setText(String.valueOf(getAge(userInfo)));
		etEmail.setText(userInfo.getEmail());
		rgGender.check(getGender(userInfo));

		// The first field holds whole feet or whole stones in these units (saveInputValue
		// truncates it with an int cast), so it is narrowed to two ems.
		if (userInfo.getHeightUnit() == Units.HEIGHT_UNIT_FT_INCH) {
			etHeight.setMaxEms(2);
		}

		if (userInfo.getMassUnit() == Units.MASS_UNIT_ST_LB) {
			etWeight.setMaxEms(2);
		}
		// The Units helpers write the stored height and weight into the primary and secondary
		// fields and their unit labels.
		Units.setHeightStringArray(getActivity(), heightValue, etHeight, tvHeightUnit, etHeight2, tvHeightUnit2);
		Units.setWeightStringArray(getActivity(), weightValue1, etWeight, tvWeightUnit, etWeight2, tvWeightUnit2);
	}

	@IdRes
	private int getGender(UserInfo userInfo) {
		// Maps the stored boolean to a radio button id for rgGender.check: true is male, false is
		// female.
		return (userInfo.getGender()) ? R.id.profile_gender_male : R.id.profile_gender_female;
	}

	/**
	 * Whole years of age: the year difference, minus one if this year's birthday is still ahead.
	 * Month and day are packed as month * 100 + day. Born on month 3 day 15 gives 315; today month
	 * 3 day 10 gives 310; 315 > 310, so a difference of 24 becomes 23. On the birthday itself both
	 * are 315 and nothing is subtracted.
	 */
	private int getAge(UserInfo userInfo) {
		Calendar current = Calendar.getInstance();
		int currentYear = current.get(Calendar.YEAR);
		int currentMonth = current.get(Calendar.MONTH) + 1;
		int currentDay = current.get(Calendar.DAY_OF_MONTH);

		int age = currentYear - userInfo.getAge().get(Calendar.YEAR);

		if ((userInfo.getAge().get(Calendar.MONTH) + 1)*100 + (userInfo.getAge().get(Calendar.DAY_OF_MONTH)) > (currentMonth)*100 + currentDay) {
			age--;
		}

		return age;
	}

	private void initViews(View view){
		mHandler = new WeakRefHandler(this);
		shortAniTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		ivProfile = (ImageView) view.findViewById(R.id.profile_img);
		ivProfile.setOnClickListener(this);
		etName = (AppCompatEditText) view.findViewById(R.id.profile_name);
		etAge = (AppCompatEditText) view.findViewById(R.id.profile_age);
		// Not focusable by touch, so a tap reaches onClick and opens the birth-date screen instead
		// of the keyboard.
		etAge.setFocusableInTouchMode(false);
		etAge.setOnClickListener(this);
		etHeight = (AppCompatEditText) view.findViewById(R.id.profile_height);
		etHeight2 = (AppCompatEditText) view.findViewById(R.id.profile_height2);
		InputFilters.addFloatFilter(etHeight2, 12f, 1);
		tvHeightUnit = (TextView) view.findViewById(R.id.profile_height_unit);
		tvHeightUnit2 = (TextView) view.findViewById(R.id.profile_height2_unit);
		etWeight = (AppCompatEditText) view.findViewById(R.id.profile_weight);
		etWeight2 = (AppCompatEditText) view.findViewById(R.id.profile_weight2);
		InputFilters.addFloatFilter(etWeight2, 14f);
		tvWeightUnit = (TextView) view.findViewById(R.id.profile_weight_unit);
		tvWeightUnit2 = (TextView) view.findViewById(R.id.profile_weight2_unit);
		etEmail = (AppCompatEditText) view.findViewById(R.id.profile_email);
		rgGender = (RadioGroup) view.findViewById(R.id.profile_gender);
		vEditBtnArea = (TwoButtonsView) view.findViewById(R.id.profile_bottom_btn_area);
		vEditBtnArea.setDoneCancelListener(this);

		// Applies the stored low-battery state; setLowBattery does nothing while mMenu is null.
		int lowBattery = PrefManager.getKeyLowBattery();
		setLowBattery(lowBattery);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FabController) {
			mNavigateListener = (FabController) context;
		}
		if (context instanceof LabeledItem) {
			mImageChooserListener = (LabeledItem) context;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mNavigateListener = null;
		mImageChooserListener = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Posts to the main looper because menu items must be changed on the UI thread, which lets
	 * scan callbacks call this from any thread. Only 1 shows the item enabled and opaque; any
	 * other value disables it, hides it and sets the icon alpha to 0.
	 */
	public void setLowBattery(final int on) {
		if (mMenu == null) {
			Log.d(TAG, "setLowBattery ignore : menu is not selected");
			return;
		}
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MenuItem menuItem = mMenu.findItem(R.id.menu_low_battery);
				if (menuItem == null) {
					return;
				}
				if (menuItem != null) {
					if (on == 1) {
						//  int on = 1
						Log.d(TAG, "setLowBattery on");
						menuItem.setEnabled(true);
						menuItem.setVisible(true);
						menuItem.getIcon().setAlpha(255);
					} else {
						Log.d(TAG, "setLowBattery off");
						menuItem.setEnabled(false);
						menuItem.setVisible(false);
						menuItem.getIcon().setAlpha(0);
					}
				}
				Log.d(TAG, "setBtState : " + menuItem.isEnabled());
			}
		});
	}

	/**
	 * Same pattern as setLowBattery for the Bluetooth icon, driven by onServiceConnected (1) and
	 * onServiceDisconnected (0).
	 */
	public void setBtState(final int on) {
		if (mMenu == null) {
			Log.d(TAG, "setBtState ignore : menu is not selected");
			return;
		}
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MenuItem menuItem = mMenu.findItem(R.id.menu_bt_profile);
				if (menuItem == null) {
					return;
				}
				if (on == 1) {
					Log.i(TAG, "BT ON");
					menuItem.setEnabled(true);
					menuItem.setVisible(true);
					menuItem.getIcon().setAlpha(255);
				} else {
					Log.i(TAG, "BT OFF");
					menuItem.setEnabled(false);
					menuItem.setVisible(false);
					menuItem.getIcon().setAlpha(0);
				}
				Log.d(TAG, "setBtState : " + menuItem.isEnabled());
			}
		});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.home:
				onBackPressed();
				PrefManager.setKeyEditProfile(false);
				break;
			// Pops the top back-stack entry first if there is one; then the edit item acts as a
			// toggle: cancel while editing, otherwise enter edit mode.
			case R.id.menu_edit:
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getActivity().onBackPressed();
				}

				if (isEditable()) {
					onCancelClicked();
				} else {
					setEditable(true);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The height field's enabled state is used as the edit-mode flag, since setEditable switches
	 * all inputs together.
	 */
	private boolean isEditable() {
		return etHeight.isEnabled();
	}

	private void setEditable(boolean flag) {
		ivProfile.setClickable(flag);
		etName.setEnabled(flag);
		etAge.setEnabled(flag);
		etHeight.setEnabled(flag);
		etHeight2.setEnabled(flag);
		etWeight.setEnabled(flag);
		etWeight2.setEnabled(flag);
		etEmail.setEnabled(flag);
		// Each radio button is switched on its own, because a RadioGroup's enabled state does not
		// carry over to its children.
		for (int i = 0; i < rgGender.getChildCount(); i++) {
			rgGender.getChildAt(i).setEnabled(flag);
		}
		// The bar animation and the preference update happen later in handleMessage, not here.
		if (flag) {
			mHandler.sendEmptyMessage(BTN_SHOW);
		} else {
			mHandler.sendEmptyMessage(BTN_HIDE);
		}
	}

	/**
	 * Reloads when forced or when nothing is cached. If the query throws, the exception is printed
	 * and the previous cached value, possibly null, is returned.
	 */
	private UserInfo getUserInfo(boolean getDataFromDB) {
		synchronized (this) {
			if (mUserInfo == null || getDataFromDB) {
				try {
					mUserInfo = DataManager.getAndroidDataManager().getUserInfo();
					Log.v(TAG, "getUserInfo : " + mUserInfo);
				} catch (
						SqliteBaseException e) {
					e.printStackTrace();
				}
			}
		}
		return mUserInfo;
	}

	/**
	 * Checks run in this order, and the first failing field gets focus, the keyboard and a toast,
	 * with nothing saved. Commas become dots so decimal-comma input parses: "1,5" becomes 1.5 and
	 * passes, while "1" fails the above-1 check. The secondary height and weight fields are
	 * required only for feet/inches and stone/pounds.
	 */
	@Override
	public void onDoneClicked() {
		if (etName.getText().toString().isEmpty()) {
			etName.requestFocus();
			Utils.showKeyboard(etName, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		if (etAge.getText().toString().isEmpty()) {
			etAge.requestFocus();
			Utils.showKeyboard(etAge, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		if (etHeight.getText().toString().isEmpty() || Float.valueOf(etHeight.getText().toString().replace(',', '.')) <= 1f) {
			etHeight.requestFocus();
			Utils.showKeyboard(etHeight, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		if (getUserInfo(false).getHeightUnit() == Units.HEIGHT_UNIT_FT_INCH && etHeight2.getText().toString().isEmpty()) {
			etHeight2.requestFocus();
			Utils.showKeyboard(etHeight2, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		if (etWeight.getText().toString().isEmpty() || Float.valueOf(etWeight.getText().toString().replace(',', '.')) <= 1f) {
			etWeight.requestFocus();
			Utils.showKeyboard(etWeight, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		if (getUserInfo(false).getMassUnit() == Units.MASS_UNIT_ST_LB && etWeight2.getText().toString().isEmpty()) {
			etWeight2.requestFocus();
			Utils.showKeyboard(etWeight2, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		if (etEmail.getText().toString().trim().isEmpty() || Utils.isInvalidEmail(etEmail.getText())) {
			etEmail.requestFocus();
			Utils.showKeyboard(etEmail, 0);
			BPToast.showToast(getContext(), getString(R.string.profile_recheck));
			return;
		}

		// saveWeightToDB runs before updateUser because it reads the stored record again and
		// compares against the weight saved before this edit. A database failure in either step is
		// only printed, and the remaining steps still run.
		setEditable(false);

		try {
			saveWeightToDB();
		} catch (
				SqliteBaseException e) {
			e.printStackTrace();
		}

		UserInfo userInfo = saveInputValue();

		try {
			DataManager.getAndroidDataManager().updateUser(userInfo, userInfo.getIdx());
		} catch (SqliteBaseException e) {
			e.printStackTrace();
		}

		PrefManager.setKeyEditProfile(false);

		setUI(userInfo);
	}

	/**
	 * Builds the new weight as saveInputValue does: stone plus pounds are combined into pounds,
	 * then normalised through Units.UnitValue. If the result equals the stored weight, nothing is
	 * inserted; otherwise a WeightData with the user's mass unit and the current time is added.
	 */
	private void saveWeightToDB() throws SqliteBaseException {
		UserInfo userInfo = DataManager.getAndroidDataManager().getUserInfo();
		Float oldWeight = userInfo.getWeight();
		float newWeight = Float.valueOf(etWeight.getText().toString().replace(',', '.'));

		if (userInfo.getMassUnit() == Units.MASS_UNIT_ST_LB) {
			float newWeight2 = Float.valueOf(etWeight2.getText().toString().replace(',', '.'));
			newWeight = Units.convertStLbToLb(new Units.StLb((int) newWeight, newWeight2));
		}

		Float weight = new Units.UnitValue(newWeight, userInfo.getMassUnit()).value(getActivity());

		if (oldWeight.equals(weight)) {
			return;
		}
		WeightData data = new WeightData();
		data.setWeight(weight);
		data.setMassUnit(userInfo.getMassUnit());
		data.setCheckDate(Calendar.getInstance());

		DataManager.getAndroidDataManager().insertBMS(data);
	}

	/**
	 * Copies the inputs into the cached user without saving it; onDoneClicked does the database
	 * update.
	 */
	@NonNull
	protected UserInfo saveInputValue() {
		UserInfo user = getUserInfo(false);

		String newName = etName.getText().toString();
		int newAge = Integer.valueOf(etAge.getText().toString());
		String newEmail = etEmail.getText().toString();
		@IdRes int genderId = rgGender.getCheckedRadioButtonId();

		float newHeight = Float.valueOf(etHeight.getText().toString().replace(',', '.'));
		float newWeight = Float.valueOf(etWeight.getText().toString().replace(',', '.'));

		File f = new File(mImageChooserListener.getImagePath());

		// If the chooser produced an image file, it is moved onto profileImage.jpg in the
		// application directory, removing any earlier file at that path first.
		if (f.exists()) {
			File tmp = new File(Utils.getApplicationDirectory(getActivity()) + File.separator + "profileImage.jpg");
			if (tmp.exists()) {
				tmp.delete();
				Log.v(TAG, "tmp : " + tmp);
			}
			f.renameTo(tmp);
			Log.v(TAG, "f : " + f.renameTo(tmp));
		}

		user.setName(newName);
		user.setAge(birthday);

		// The first field is truncated to an int, so "5.9" feet counts as 5, and the second field
		// supplies the rest.
		if (user.getHeightUnit() == Units.HEIGHT_UNIT_FT_INCH) {
			float newHeight2 = Float.valueOf(etHeight2.getText().toString().replace(',', '.'));
			newHeight = Units.convertFtInchToInch(new Units.FtInch((int) newHeight, newHeight2));
		}

		if (user.getMassUnit() == Units.MASS_UNIT_ST_LB) {
			float newWeight2 = Float.valueOf(etWeight2.getText().toString().replace(',', '.'));
			newWeight = Units.convertStLbToLb(new Units.StLb((int) newWeight, newWeight2));
		}

		// Height and weight go through Units.UnitValue with the user's units before being stored.
		user.setHeight(new Units.UnitValue(newHeight, user.getHeightUnit()).value(getActivity()));
		user.setWeight(new Units.UnitValue(newWeight, user.getMassUnit()).value(getActivity()));
		// Only the male radio counts as male; the female radio or no selection (-1) both store
		// false.
		user.setGender(genderId == R.id.profile_gender_male);
		user.setEmail(newEmail);
		return user;
	}

	/**
	 * Discards edits by reloading the user from the database and redrawing, which also resets the
	 * birthday field.
	 */
	@Override
	public void onCancelClicked() {
		setEditable(false);
		setUI(getUserInfo(true));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.profile_age:
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).hideKeyboard();
				}
				mNavigateListener.setExtra(R.layout.intro_birth, this);
				break;
			case R.id.profile_img:
				if (CropImage.isExplicitCameraPermissionRequired(getActivity())) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
				} else {
					PrefManager.setKeyEditProfile(true);
					CropImage.startPickImageActivity(getActivity());
				}
				break;
		}
	}

	/**
	 * Result of request code 100 carries the picked birth time. A value of 0, which is also the
	 * default when the extra is missing, leaves everything unchanged. Age is computed the same way
	 * as getAge; only the text and birthday change here, and nothing is stored until done.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				long time = data.getLongExtra("birth_time_millis", 0);
				if (time == 0) {
					// invalid Time, do not change
					Log.d(TAG, "onActivityResult invalid time millis");
					return;
				}

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);

				Calendar current = Calendar.getInstance();
				int currentYear = current.get(Calendar.YEAR);
				int currentMonth = current.get(Calendar.MONTH) + 1;
				int currentDay = current.get(Calendar.DAY_OF_MONTH);

				int age = currentYear - cal.get(Calendar.YEAR);

				if ((cal.get(Calendar.MONTH)+1)*100 + (cal.get(Calendar.DAY_OF_MONTH)) > (currentMonth)*100 + currentDay) {
					age--;
				}

				etAge.setText(String.valueOf(age));
				birthday = cal;
				Log.d(TAG, "onActivityResult : " + age);
			}
		}
	}

	/**
	 * While editing, back only cancels the edits; otherwise it goes to the activity. Either way
	 * the edit preference is cleared and the event counts as handled.
	 */
	@Override
	public boolean onBackPressed() {
		if (isEditable()) {
			onCancelClicked();
		} else {
			getActivity().onBackPressed();
		}
		PrefManager.setKeyEditProfile(false);
		return true;
	}

	/**
	 * Provides no device manager. Of the ScanListener callbacks below, only the low-battery and
	 * service-connection ones do anything, by updating menu icons; the find methods report false.
	 */
	@Override
	public HSquareManager getDeviceManager() {
		return null;
	}

	@Override
	public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

	}

	@Override
	public void progress(long current, long max) {

	}

	@Override
	public void startScanning() {

	}

	@Override
	public void stopScanning() {

	}

	@Override
	public void connected(String deviceName) {

	}

	@Override
	public void setTvFindDeviceEmptyView(TextView textView) {

	}

	@Override
	public void lowBatteryDevice(int enableLowBattery) {
		setLowBattery(enableLowBattery);
	}

	public void btDisabled() {

	}

	@Override
	public void bleMissing(boolean state) {

	}

	@Override
	public void syncFail() {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		setBtState(0);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		setBtState(1);
	}

	@Override
	public void bpMeasure(int systolic, int diastolic, int pulse) {

	}

	@Override
	public void notifyFinishSync() {

	}

	@Override
	public void callbackAfterRead(byte[] data, String deviceName) {

	}

	@Override
	public void callbackBeforeWrite(byte[] bytes, String deviceName) {

	}

	@Override
	public void notifyRunCommands() {

	}

	@Override
	public void notifySyncFlowProtocol() {

	}

	@Override
	public void lowData(int recordCount, int position, int year, int trueDivideDataCount, int month, int day, int hour, int minute) {

	}

	@Override
	public boolean findSetupDevice(ItemSelectListener listener) {
		return false;
	}

	@Override
	public boolean findDevice(ItemSelectListener listener) {
		return false;
	}

	@Override
	public void setCanceledFindDevice(boolean isFindDevice) {

	}

	/**
	 * A message is acted on only if the animation was never started (start time 0) or its last run
	 * has ended. Started at 1000 ms with 200 ms duration, a message at 1150 ms is dropped, since
	 * 1200 is not below 1150; one at 1250 ms runs.
	 */
	@Override
	public void handleMessage(Message msg) {
		boolean canAnimate = mBtnAnimation.getStartTime() == 0
				|| mBtnAnimation.getStartTime() + mBtnAnimation.getDuration() < AnimationUtils.currentAnimationTimeMillis();
		switch (msg.what) {
			case BTN_SHOW:
				if (canAnimate) {
					isShow = true;
					mBtnAnimation.setDuration(shortAniTime);
					// Clears the listener so an earlier hide's focus-clearing callback does not
					// fire at the end of a show.
					mBtnAnimation.setAnimationListener(null);
					vEditBtnArea.startAnimation(mBtnAnimation);
					PrefManager.setKeyEditProfile(true);
				}
				break;
			case BTN_HIDE:
				if (canAnimate) {
					isShow = false;
					PrefManager.setKeyEditProfile(false);
					mBtnAnimation.setDuration(shortAniTime);
					mBtnAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							etName.clearFocus();
							etAge.clearFocus();
							etHeight.clearFocus();
							etHeight2.clearFocus();
							etWeight.clearFocus();
							etWeight2.clearFocus();
							etEmail.clearFocus();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					vEditBtnArea.startAnimation(mBtnAnimation);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the stored birth date of the cached user, not the unsaved birthday field.
	 */
	@Override
	public Calendar getBirth() {
		return mUserInfo.getAge();
	}
}
