/*
 * Shows the email and password sign-in form, validates it, sends it to the server and, on success,
 * stores the account and token before picking the next screen. Collaborators come from onAttach:
 * the parent fragment as MemberViewManager for find-ID, find-password, privacy and terms, and the
 * host activity as IntroNavigateListener, ContainerView and ScanListener. Done runs validation,
 * then ServerUtils.login, and a progress dialog stays open until one of the two callbacks arrives.
 * When the saved default device differs from the MAC address the server returns, a timed
 * DeviceConnectDialog starts device search or sync and then routes to the PIN check screen.
 */
package com.garnolia.healthcare.fragments.intro.menbers;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.account.AccountConstants;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.User;
import com.garnolia.healthcare.data.dto.UserInfo;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.fragments.intro.interfaces.OnFindClickListener;
import com.garnolia.healthcare.fragments.intro.popup.DeviceConnectDialog;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase.LoginExtraResult;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase.RESULTCODE;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.inputfilters.InputFilters;
import com.garnolia.healthcare.views.buttons.TwoButtonsView;

import java.util.Calendar;

public class LoginEmailFragment extends BaseFragment implements ScanListener,ScanListener.ItemSelectListener, TwoButtonsView.DoneCancelListener {

	private static final String TAG = LoginEmailFragment.class.getSimpleName();

	private EditText etEmail;
	private EditText etPw;

	private View vFindID;
	private View vFindPW;

	/**
	 * Null when the parent fragment does not implement MemberViewManager; the find-ID and
	 * find-password handlers check for this.
	 */
	private MemberViewManager memberViewManager = null;
	/**
	 * Set from the host activity in onAttach and cleared in onDetach; the connect dialog's
	 * onPostExecute relies on that null to skip navigation after detach.
	 */
	private IntroNavigateListener introNavigateListener = null;

	/**
	 * Singleton fetched in initViews; here it is used only to request the PIN code before the PIN
	 * check screen opens.
	 */
	protected HSquareManager mH2DeviceManager = null;
	/**
	 * Host activity seen as ContainerView; its connection and sync state decide which device step
	 * the connect dialog starts.
	 */
	protected ContainerView mDataSyncListener = null;
	/**
	 * Host activity seen as ScanListener; it is asked to find a device when the connect dialog
	 * starts without a connection.
	 */
	private ScanListener mH2DeviceListener = null;

	private TextView privacy;
	private TextView terms;

	public static LoginEmailFragment newInstance() {
		return new LoginEmailFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.intro_member_login, container, false);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Depends on the host implementing IntroNavigateListener, since the field stays null
		// otherwise.
		introNavigateListener.hidesoftkey();
	}



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Navigation between member screens comes from the parent fragment, while the remaining
		// listeners come from the activity context.
		if (getParentFragment() instanceof MemberViewManager)
			memberViewManager = (MemberViewManager) getParentFragment();

		if (context instanceof  IntroNavigateListener)
			introNavigateListener = (IntroNavigateListener) context;


		if (context instanceof ContainerView)
			mDataSyncListener = (ContainerView) context;
		if (context instanceof ScanListener)
			mH2DeviceListener = (ScanListener) context;
	}



	@Override
	public void onDetach() {
		// Clearing every captured collaborator lets late callbacks, such as the connect dialog's
		// onPostExecute, see that the fragment is gone.
		memberViewManager = null;
		introNavigateListener = null;
		mDataSyncListener = null;
		mH2DeviceListener = null;
		super.onDetach();
	}


	private void init(View v) {
		// Views must be bound before initEvents attaches filters and click listeners to them; the
		// keyboard then opens on the email field.
		initViews(v);
		initEvents();
		Utils.showKeyboard(etEmail, 0);
	}

	private void initViews(View v) {
		etEmail = (EditText) v.findViewById(R.id.email);
		etPw = (EditText) v.findViewById(R.id.pw);
		vFindID = v.findViewById(R.id.find_id);
		vFindPW = v.findViewById(R.id.find_pw);
		privacy   = (TextView)v.findViewById(R.id.info_message2);
		terms =(TextView)v.findViewById(R.id.info_message4);
		mH2DeviceManager = HSquareManager.getInstance(getActivity(),null);
	}



	private void initEvents() {
		// The Done/Cancel bar with id next is looked up in the parent fragment's view, not this
		// fragment's, so the parent's layout must contain it.
		setDoneCancelListener(getParentFragment().getView());
		// isErrorEditText later reads the error state of each field's TextInputLayout through
		// InputFilters.
		InputFilters.addEmailValidateFilter(etEmail, R.string.put_email, R.string.warning_invalid_email);
		InputFilters.addPasswordValidateFilter(etPw, R.string.put_pw, R.string.put_valid_pw);
		initFind();
	}

	private void initFind() {
		// One listener serves all four links and dispatches on the clicked view's id; find-ID and
		// find-password go through an OnFindClickListener that skips the call when no
		// MemberViewManager is attached.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OnFindClickListener findClickListener = new OnFindClickListener() {

					@Override
					public void onFindIDClick() {
						if (memberViewManager != null)
							memberViewManager.displayFindId();
					}

					@Override
					public void onFindPWClick() {
						if (memberViewManager != null)
							memberViewManager.displayFindPw();
					}
				};

				switch (v.getId()) {
					case R.id.find_id:
						findClickListener.onFindIDClick();
						break;
					case R.id.find_pw:
						findClickListener.onFindPWClick();
						break;
					case R.id.info_message2:
						memberViewManager.displayPrivacy();
						break;
					case R.id.info_message4:
						memberViewManager.displayServiceTerm();
						break;
				}
			}
		};

		vFindID.setOnClickListener(listener);
		vFindPW.setOnClickListener(listener);
		privacy.setOnClickListener(listener);
		terms.setOnClickListener(listener);

	}

	private void setDoneCancelListener(View parent) {
		TwoButtonsView vDone = (TwoButtonsView) parent.findViewById(R.id.next);
		vDone.setCancelButtonText(R.string.back);
		vDone.setDoneButtonText(R.string.btn_email_signin);
		// After this, Done starts sign-in and Cancel forwards to the activity's back handling.
		vDone.setDoneCancelListener(this);
	}

	@Override
	public void onDoneClicked() {
		emailSignIn();
	}

	@Override
	public void onCancelClicked() {
		getActivity().onBackPressed();
	}

	private void emailSignIn() {
		if (!isValidEmailLoginInput())
			return;
		sendSignInInfo();
	}

	private void emailSignUp() {
		if (memberViewManager != null)
			memberViewManager.displayJoinEmail();
	}

	/**
	 * Checks run in a fixed order and stop at the first problem, which is toasted and focused:
	 * invalid or empty email, empty password, an error on the email layout, then one on the
	 * password layout. For example, a well-formed email with an empty password returns false with
	 * the put_pw toast and focus on the password field; true comes only when all four checks pass.
	 */
	private boolean isValidEmailLoginInput() {
		if (Utils.isInvalidEmail(etEmail.getText()) || getEmail().isEmpty()) {
			BPToast.showToast(getActivity(), R.string.warning_invalid_email);
			etEmail.requestFocus();
			Utils.showKeyboard(etEmail, 0);
			return false;
		}else if(getPw().isEmpty()){
			BPToast.showToast(getActivity(),R.string.put_pw);
			etPw.requestFocus();
			Utils.showKeyboard(etPw, 0);
			return false;
		} else if (!isErrorEditText(etEmail)) {
			return !isErrorEditText(etPw);
		}
		return false;
	}

	private boolean isErrorEditText(EditText editText) {
		// Error display may be enabled while the error text is null, and that case counts as no
		// error.
		if (InputFilters.getTextInputLayout(editText).isErrorEnabled() && InputFilters.getTextInputLayout(editText).getError() != null) {
			BPToast.showToast(getActivity(), InputFilters.getTextInputLayout(editText).getError().toString());
			editText.requestFocus();
			Utils.showKeyboard(editText, 0);
			return true;
		}
		return false;
	}

	private void sendSignInInfo() {

		// The dialog is handed to both callbacks, and recvSuccessSignInResult and
		// recvFailSignInResult each dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.login_ing));
		progressDialog.show();
		ServerUtils.ServerCallback callback = new ServerUtils.ServerCallback() {
			@Override
			public void onSuccess(ExtraResultBase result) {
				Log.d(TAG, "onSuccess");
				recvSuccessSignInResult(result, progressDialog);
			}

			@Override
			public void onFailure(Throwable t) {
				Log.d(TAG, "onFailure");
				recvFailSignInResult(t, progressDialog);
			}
		};
		// The fields are read again at send time, after validation; the result comes back through
		// the callback above.
		ServerUtils.login(getEmail(), getPw(), AccountConstants.AccountType.EMAIL, callback);
	}

	private void recvSuccessSignInResult(ExtraResultBase result, ProgressDialog progressDialog) {
		// A result of any other type is reported like a network failure, because
		// recvFailSignInResult ignores the throwable, so the no_data text is not shown.
		if (!(result instanceof LoginExtraResult)) {
			recvFailSignInResult(new Throwable(getString(R.string.no_data)), progressDialog);
			return;
		}

		LoginExtraResult extraResult = (LoginExtraResult) result;

		// Success needs both the SUCCESS state and a non-null token; anything else goes to
		// failSignIn, and the dialog is dismissed after either branch.
		if (result.getState() == RESULTCODE.SUCCESS && extraResult.getToken() != null) {
			successSignIn(extraResult);
		} else {
			failSignIn(extraResult);
		}

		progressDialog.dismiss();
	}

	private void successSignIn(LoginExtraResult extraResult) {
		if (extraResult == null || extraResult.getToken() == null) {
			failSignIn(extraResult);
			return;
		}
		Log.d(TAG, "successSignIn");
		User account = new User();
		Log.v(TAG, "getLoginUserIndex() : " + PrefManager.getLoginUserIndex());
		account.setEmail(etEmail.getText().toString());
		account.setPw(etPw.getText().toString());
		account.setUpdated(Calendar.getInstance());
		// If the login type is missing, the caught NullPointerException skips saving the default
		// user info, but the token is still stored below.
		try {
			account.setLoginType(extraResult.getLoginType().getValue());
			PrefManager.saveDefaultUserInfo(account, extraResult.getToken().intValue());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		PrefManager.saveUserToken(extraResult.getToken());

		// User info is optional in the response; when present it sets the logged-in user index,
		// goes to the navigator and is written to the local database, where a failed insert is
		// only logged.
		if (extraResult.getUserInfo() != null) {
			PrefManager.setLoginUserIdx(extraResult.getUserInfo().getUserId());
			introNavigateListener.setUserInfo(extraResult.getUserInfo());

			UserInfo userInfo = extraResult.getUserInfo();

			Integer.valueOf(String.valueOf(extraResult.getToken()));
			userInfo.setUserId(2);
			try {
				DataManager.getAndroidDataManager().insertUserInfo(userInfo);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// The navigator's user id is set to the token's int value.
		introNavigateListener.getUserInfo().setUserId(extraResult.getToken().intValue());
		introNavigateListener.setIdentity(extraResult.getName(), getEmail());

		try {

			// If the saved default device matches the MAC address the server returned, the user
			// goes straight to the main screen; a null device or user info throws here, and the
			// catch below also opens the main screen.
			if (PrefManager.getDefaultDevice().getAddress().
					equals(extraResult.getUserInfo().getMacAddress()))
			{
				introNavigateListener.navigate(R.layout.activity_main);
			}else {

				// Overrides the dialog's task steps: onPreExecute starts device search or sync,
				// doInBackground waits before the base work, and onPostExecute then asks for a PIN
				// code and opens the PIN check screen.
				DeviceConnectDialog dialogFragment = new DeviceConnectDialog(getChildFragmentManager()) {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// 1000 * 15 ms gives device search or sync 15 seconds before the
							// dialog's base background work runs.
							Thread.sleep(1000 * 15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						return super.doInBackground(params);

					}

					@Override
					protected void onPreExecute() {
						Log.i(TAG,"doInBackground");
						// Not connected: sets the sync flag and asks the host to find a device,
						// with this fragment as the selection listener. Connected but idle: starts
						// the sync flow. Connected and already syncing: nothing is started.
						if (!mDataSyncListener.isConnected()) {
							PrefManager.setKeySync(true);
							Log.d(TAG, "onAttach request sync flow");
							mH2DeviceListener.findDevice(LoginEmailFragment.this);
						} else if (!mDataSyncListener.isSyncing()) {
							Log.d(TAG, "onAttach find device");
							mDataSyncListener.requestSyncFlow();
						}
						super.onPreExecute();

					}

					@Override
					protected void onPostExecute(Void aVoid) {
						Log.i(TAG,"onPostExecute");
						// The listener is null if the fragment detached during the wait, and then
						// neither the PIN request nor navigation happens.
						if (introNavigateListener != null) {
							mH2DeviceManager.requestPinCode();
							introNavigateListener.navigate(R.layout.intro_pincodechk);
						}
						super.onPostExecute(aVoid);
					}
				};
				dialogFragment.execute();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			introNavigateListener.navigate(R.layout.activity_main);
		}
	}

	private void failSignIn(LoginExtraResult extraResult) {
		// Only the unknown-email and wrong-password states show a message; any other failing state
		// ends without one.
		if (extraResult.getState() == RESULTCODE.FAIL_LOGIN_ACCOUNT_EMAIL) {
			BPToast.showToast(getActivity(), getString(R.string.warn_title_not_exists));
		} else if (extraResult.getState() == RESULTCODE.FAIL_LOGIN_ACCOUNT_PW) {
			BPToast.showToast(getActivity(), getString(R.string.check_pw));
		}
	}

	private void recvFailSignInResult(Throwable t, ProgressDialog progressDialog) {
		// Every transport failure shows the same network warning, and the throwable is not
		// inspected.
		BPToast.showToast(getActivity(), getString(R.string.warn_network_connected));
		progressDialog.dismiss();
	}

	@NonNull
	private String getPw() {
		return etPw.getText().toString();
	}

	@NonNull
	private String getEmail() {
		return etEmail.getText().toString();
	}


	/**
	 * The ScanListener and ItemSelectListener callbacks from here down are empty or return null or
	 * false, so device events sent to this fragment, including a selected device in onSelected,
	 * have no effect.
	 */
	@Override
	public HSquareManager getDeviceManager() { return null; }

	@Override
	public void startScanning() {}

	@Override
	public void stopScanning() {}

	@Override
	public boolean findDevice(ItemSelectListener listener) { return false; }

	@Override
	public boolean findSetupDevice(ItemSelectListener listener) { return false; }

	@Override
	public void connected(String macAddress) {}

	@Override
	public void notifyFinishSync() {}

	@Override
	public void notifyRunCommands() {}

	@Override
	public void notifySyncFlowProtocol() {}

	public void btDisabled() {}

	@Override
	public void deviceFound(BluetoothDevice dev, int rssi, byte[] record) {	}
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {}

	@Override
	public void callbackBeforeWrite(byte[] data, String comment) {
	}

	@Override
	public void callbackAfterRead(byte[] data, String comment) {
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {}

	@Override
	public void syncFail() {}

	@Override
	public void progress(long current, final long total) {}

	@Override
	public void lowBatteryDevice(int stopType) {}
	@Override
	public void bleMissing(boolean isBle) {}

	@Override
	public void setCanceledFindDevice(boolean isCanceledObject) {}

	@Override
	public void setTvFindDeviceEmptyView(TextView tvFindDeviceEmptyView) {}

	@Override
	public void listItemAdded(BluetoothDeviceAdapter.Device item) {}

	@Override
	public void onSelected(BluetoothDeviceAdapter.Device item) {}

	@Override
	public void bpMeasure(int flag, int systolic, int diastolic) {}

	@Override
	public void lowData(int flag, int year, int month, int day, int min, int systolic, int diastolic, int hr) {

	}
}
