/*
 * Shows the intro screen with login and sign-up buttons and decides, about a second after the view
 * appears, whether to reveal them or skip ahead. onCreateView hides the bottom button area after
 * measuring its height and wires the buttons. onViewCreated posts a delayed check that either
 * animates that area open for new users or routes returning users to the main screen or to device
 * connection by comparing the saved default device address with the stored MAC address. A login
 * with a saved account type calls the server, saves the returned user info and routes the same
 * way. The scan listener callbacks other than findDevice do no work here and return fixed values
 * where a result is needed.
 */
package com.garnolia.healthcare.fragments.intro;

import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

/**
 * Intro fragment.
 *
 */
public class IntroFragment extends BaseFragment implements ScanListener, ScanListener.ItemSelectListener {
	private static final String TAG = "IntroFragment";
	private static final String TRANSLATION_Y = "translationY";
	private Button login;
	private Button signup;
	/**
	 * Obtained in onCreateView; findDevice(listener) asks it to start the sync flow.
	 */
	private HSquareManager mH2DeviceManager = null;

	private IntroNavigateListener mIntroNavigateListener = null;
	private View mNextWrapper = null;
	protected ContainerView mDataSyncListener = null;
	private ScanListener mH2DeviceListener = null;
	/**
	 * Measured height of the button area, cached by animate(true) so the reveal animation knows
	 * how far to grow; -1 means not yet measured.
	 */
	private int mLayoutHeight = -1;

	public IntroFragment() {

	}

	public static IntroFragment newInstance() {
		return new IntroFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_intro, container, false);
		mNextWrapper = v.findViewById(R.id.next);

		login = (Button) v.findViewById(R.id.intro_login);
		signup = (Button) v.findViewById(R.id.intro_sign);

		getResources().getConfiguration().locale.getLanguage();
		mH2DeviceManager = HSquareManager.getInstance(getActivity(), null);
		// Hides the button area at once; the delayed check in onViewCreated reveals it later
		// through animate(false).
		animate(true);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountConstants.AccountType savedLoginType = PrefManager.getLoginType();
				Log.d(TAG, "onClick savedLoginType : " + savedLoginType);
				// A saved account type other than NONE sends login to the server; otherwise the
				// account type flag is set to 1 and the user goes to device connection.
				if(savedLoginType != null && !AccountConstants.AccountType.NONE.equals(savedLoginType)) {
					requestLoginFromServer();
				} else {
					PrefManager.setKeyAccountType(1);
					mIntroNavigateListener.navigate(R.layout.intro_bt_connect);
				}
			}
		});

		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountConstants.AccountType savedLoginType = PrefManager.getLoginType();
				Log.d(TAG, "onClick savedLoginType : " + savedLoginType);
				// Sign-up always records account type 0 and goes to device connection; the saved
				// login type is only logged.
				PrefManager.setKeyAccountType(0);
				mIntroNavigateListener.navigate(R.layout.intro_bt_connect);
			}
		});

		return v;
	}

	@Override
	public boolean findDevice(ScanListener.ItemSelectListener listener){
		// Starts the device manager's sync flow and always reports false, without using the
		// listener.
		mH2DeviceManager.requestSyncFlow();

		return false;
	}

	public void btDisabled() {

	}

	public void bleMissing(boolean firstTime) {

	}

	public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

	}

	public void listItemAdded(BluetoothDeviceAdapter.Device device) {

	}

	public boolean findSetupDevice(ScanListener.ItemSelectListener listener) {
		return false;
	}

	public void connected(String address) {

	}
	public void syncFail() {

	}

	public void onSelected(BluetoothDeviceAdapter.Device device) {

	}

	public void progress(long completed, long total) {

	}

	public void callbackBeforeWrite(byte[] data, String uuid) {

	}

	public void callbackAfterRead(byte[] data, String uuid) {

	}
	public HSquareManager getDeviceManager() {
		return null;
	}
	public void setTvFindDeviceEmptyView(TextView textView) {

	}
	public void setCanceledFindDevice(boolean isCanceled) {

	}
	public void bpMeasure(int sbp, int dbp, int pulseRate) {

	}
	public void startScanning() {

	}
	public void stopScanning() {

	}
	public void notifySyncFlowProtocol() {

	}

	public void notifyRunCommands() {

	}

	public void lowBatteryDevice(int level) {

	}
	public void lowData(int syncCount, int allCount, int bpLowdataCount, int bodyLowdataCount,
						int pedoCount, int sleepCount, int weatherLowDataCount, int pollutionLowDataCount) {

	}
	public void notifyFinishSync() {

	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

	}

	public void onServiceDisconnected(ComponentName arg0) {

	}

	@Override
	public void onStop() {
		super.onStop();


	}

	private void requestLoginFromServer() {
		ServerUtils.login(new ServerUtils.ServerCallback() {
			@Override
			public void onSuccess(ExtraResultBase result) {
				Log.d(TAG, "requestLoginFromServer onSuccess " + result);
				// Only a LoginExtraResult carries user info; it is given the fixed user id 2 and
				// passed to the host.
				if(result instanceof ExtraResultBase.LoginExtraResult) {
					ExtraResultBase.LoginExtraResult loginResult = (ExtraResultBase.LoginExtraResult) result;
					UserInfo resInfo = loginResult.getUserInfo();
					String loginToken = String.valueOf(loginResult.getToken());

					if(resInfo != null) {
						resInfo.setUserId(Integer.valueOf("2"));
						mIntroNavigateListener.setUserInfo(resInfo);
					}
				}
				// Stores the user index in preferences and inserts the user info into the database
				// only when none is stored yet, leaving an existing record unchanged. Database
				// errors and nulls are printed and skipped, so the routing below still runs.
				try {

					UserInfo resInfo = ((ExtraResultBase.LoginExtraResult) result).getUserInfo();
					String loginToken = String.valueOf(((ExtraResultBase.LoginExtraResult) result).getToken());
					resInfo.setUserId(Integer.valueOf("2"));
					
					PrefManager.setSettings("key_user_index", resInfo.getUserId().intValue());
					final UserInfo userInfoOnDb = DataManager.getAndroidDataManager().getUserInfo();
					if(userInfoOnDb == null) {
						DataManager.getAndroidDataManager().insertUserInfo(resInfo);
						Log.d(TAG, "user info saved : " + result);
					} else {
						//TODO. update
						Log.d(TAG, "user info : todo update user info");
					}
					
				} catch (SqliteBaseException | NullPointerException sbe) {
					sbe.printStackTrace();
				}
				
				try {
					// When the default device address equals the MAC address in the returned user
					// info, the app goes to the main screen, otherwise to device connection. A
					// null anywhere in this chain leads to the main screen.
					if (PrefManager.getDefaultDevice().getAddress().equals(((ExtraResultBase.LoginExtraResult) result).getUserInfo().getMacAddress())) {
						mIntroNavigateListener.navigate(R.layout.activity_main);
					} else {
						mIntroNavigateListener.navigate(R.layout.intro_bt_connect);
					}
				} catch (NullPointerException e){
					e.printStackTrace();
					mIntroNavigateListener.navigate(R.layout.activity_main);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// On a server failure the network state is checked and the user still goes to the
				// main screen.
				Utils.CheckNetwork(getContext());
				Log.d(TAG, "requestLoginFromServer onFailure");
				mIntroNavigateListener.navigate(R.layout.activity_main);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The check runs 1000 ms after the view is created; by then a detached fragment has no
		// listener, so the runnable returns early.
		view.postDelayed(new Runnable() {
			public void run() {
				if (mIntroNavigateListener == null) {
					return;
				}
				try {
					// Copies the host's current user info into preferences before the new-user
					// decision.
					PrefManager.fillUserInfo(mIntroNavigateListener.getUserInfo());

					// New users see the login and sign-up area slide open.
					if (mIntroNavigateListener.isNewUser()) {
						animate(false);

					} else {
						// Returning users whose default device passes findDevice are routed by
						// address match; otherwise preferences are reset, the user is marked new
						// and the buttons are shown.
						if (findDevice()) {
							try {
								if (PrefManager.getDefaultDevice().getAddress().toString().
										equals(DataManager.getAndroidDataManager().getUserInfo().getMacAddress().toString())) {
									mIntroNavigateListener.navigate(R.layout.activity_main);
								} else {
									mIntroNavigateListener.navigate(R.layout.intro_bt_connect);
								}
							}catch (Exception e){
								// Any failure in the comparison, such as a missing device or MAC
								// address, sends the user to the main screen.
								e.printStackTrace();
								mIntroNavigateListener.navigate(R.layout.activity_main);
							}
						} else {
							PrefManager.resetUserPref();
							mIntroNavigateListener.setNewUser();
							animate(false);
						}
					}

				} catch (Exception e) {
					// Any other failure during the check, including one thrown by findDevice, also
					// ends on the main screen.
					e.printStackTrace();
					mIntroNavigateListener.navigate(R.layout.activity_main);
				}
			}
		}, 1000);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Each interface is checked separately, so the host may provide any of them; a host that
		// is not an IntroNavigateListener leaves that field null.
		if (context instanceof IntroNavigateListener) {
			mIntroNavigateListener = (IntroNavigateListener) context;

		}
		if (context instanceof ScanListener) {
			mH2DeviceListener = (ScanListener) context;
		}
		if (context instanceof ContainerView) {
			mDataSyncListener = (ContainerView) context;
		}
	}

	@Override
	public void onDetach() {
		// Clearing the references here is what lets the delayed check in onViewCreated notice a
		// detached fragment.
		mIntroNavigateListener = null;
		mH2DeviceListener = null;
		mDataSyncListener = null;

		super.onDetach();
	}

	private void animate(boolean initial) {
		if (initial) {
			if (mLayoutHeight < 0) {
				// UNSPECIFIED specs let the view report its natural height even though it is about
				// to be hidden.
				mNextWrapper.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				mLayoutHeight = mNextWrapper.getMeasuredHeight();
			}
			mNextWrapper.setVisibility(View.GONE);
		} else {
			// Grows the area's layout height from 0 to the cached height over the platform's
			// medium animation time, making the area visible on the first frame.
			int distance = mLayoutHeight;
			int duration = getActivity().getResources().getInteger(android.R.integer.config_mediumAnimTime);
			ValueAnimator va = ValueAnimator.ofInt(0, distance);
			va.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (View.GONE == mNextWrapper.getVisibility()) {
						mNextWrapper.setVisibility(View.VISIBLE);
					}
					Integer value = (Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams layoutParams = mNextWrapper.getLayoutParams();
					// Setting the height on every frame relays out the view, so the area appears
					// to slide open.
					layoutParams.height = value;
					mNextWrapper.setLayoutParams(layoutParams);				}
			});
			va.setDuration(duration);
			va.start();
		}
	}
	
	private boolean findDevice() {
		// Returns false only when the default device address is the literal "test" and true for
		// any other address.
		if(PrefManager.getDefaultDevice().getAddress().equals("test")) {
            return false;
        } else {
            return true;
        }		
	}
	
	
}
