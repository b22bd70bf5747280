/*
 * Checks a PIN typed by the user against the one stored in PrefManager and drives the device
 * through HSquareManager depending on the outcome. On a match the device is sent 0, and a reset
 * dialog appears. Its positive choice runs a DeviceConnectDialog that searches for the device if
 * needed, waits, asks the device to reset and clears the stored PIN before going to the gender
 * screen, while its negative choice goes there directly. On a mismatch the device is sent 1 and
 * the field is cleared. The retry button runs a similar DeviceConnectDialog that ends by
 * requesting the PIN again. onAttach captures the host as IntroNavigateListener, ContainerView and
 * ScanListener, and onDetach releases them.
 */
package com.garnolia.healthcare.fragments.intro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.fragments.intro.popup.DeviceConnectDialog;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.settings.ResetDataDialog;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;

public class PinCodeChkFragment extends BaseFragment implements View.OnClickListener, ScanListener.ItemSelectListener {
    /**
     * Tag under which the reset dialog is added to the child fragment manager. The same tag is
     * used to detect that the dialog is already showing.
     */
    private static final String DIALOG_DEVICE_RESET = "dialog_device_reset";
    private static final String NOTIFICATION_INIT_DEVICE_RESET = "notification_init_device_reset";
    private static final String TAG = PinCodeChkFragment.class.getSimpleName();
    IntroNavigateListener mIntroNavigateListener = null;
    protected ContainerView mDataSyncListener = null;
    protected HSquareManager mH2DeviceManager = null;
    private ScanListener mH2DeviceListener = null;

    private Button btnNext = null;
    private Button retry = null;
    private EditText number = null;


    public static PinCodeChkFragment newInstance() {
        PinCodeChkFragment fragment = new PinCodeChkFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_pincodechk, container, false);
        // The manager is fetched on each view creation and kept for onStop and both click paths.
        mH2DeviceManager = HSquareManager.getInstance(getActivity(), null);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        retry = (Button) view.findViewById(R.id.pin_code_retry);
        btnNext.setOnClickListener(this);
        retry.setOnClickListener(this);
        number = (EditText) view.findViewById(R.id.pin_code_input);
        number.setFocusable(true);
        number.requestFocus();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntroNavigateListener) {
            mIntroNavigateListener = (IntroNavigateListener) context;
        }
        if (context instanceof ContainerView) {
            mDataSyncListener = (ContainerView) context;
        }
        if (context instanceof ScanListener) {
            mH2DeviceListener = (ScanListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIntroNavigateListener.hidesoftkey();
    }

    @Override
    public void onDetach() {
        mIntroNavigateListener = null;
        mDataSyncListener = null;
        mH2DeviceListener = null;
        super.onDetach();
    }

    @Override
    public void onStop() {
        // Stops the device manager only while a connection exists. It always clears the sync flag
        // that the DeviceConnectDialog steps set to true before a device search.
        if(mH2DeviceManager.isConnected())
            mH2DeviceManager.onStop();
        PrefManager.setKeySync(false);
        super.onStop();
    }

    /**
     * Both scan callbacks are required by ScanListener.ItemSelectListener because this fragment is
     * passed to findDevice, but found or selected devices get no handling here.
     */
    @Override
    public void listItemAdded(BluetoothDeviceAdapter.Device device) {

    }

    @Override
    public void onSelected(BluetoothDeviceAdapter.Device device) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                Log.i(TAG, "Checking pin code");
                // An empty field only shows a hint toast and sends nothing to the device.
                if(!number.getText().toString().equals("")) {
                    // The stored PIN is turned into text with String.valueOf before the
                    // comparison. The match is exact, so typed text with an extra space, such as "
                    // 1234", does not match.
                    if (number.getText().toString().equals(String.valueOf(PrefManager.getKeyPinCode()))) {
                        mH2DeviceManager.sendPinCode(0);
                        Log.d(TAG, "onClick");
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Looking the dialog up by tag keeps a second tap on Next from stacking
                        // another reset dialog while one is still attached.
                        Fragment resetDataDialog = getChildFragmentManager().findFragmentByTag(DIALOG_DEVICE_RESET);
                        final ResetDataDialog resetDialog = new ResetDataDialog();
                        // The listener is only set on a dialog that will actually be added. When
                        // one already exists, the new instance is simply dropped.
                        if (null == resetDataDialog ) {
                            resetDialog.setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Positive choice: the dialog steps run in the order
                                            // onPreExecute, doInBackground, onPostExecute, so the
                                            // reset is requested only after the wait.
                                            DeviceConnectDialog deviceConnectDialog = new DeviceConnectDialog(getChildFragmentManager()){
                                                @Override
                                                protected void onPreExecute() {
                                                    Log.i(TAG, "doInBackground");
                                                    // When not connected, the sync flag is set and a
                                                    // device search starts with this fragment as the
                                                    // item listener. When connected but not syncing,
                                                    // only a log line is written.
                                                    if (!mDataSyncListener.isConnected()) {
                                                        PrefManager.setKeySync(true);
                                                        Log.d(TAG, "onAttach request sync flow");
                                                        mH2DeviceListener.findDevice(PinCodeChkFragment.this);
                                                    }else if (!mDataSyncListener.isSyncing()) {
                                                        Log.d(TAG, "onAttach find device");
                                                    }
                                                    super.onPreExecute();
                                                }

                                                @Override
                                                protected Void doInBackground(Void... params) {
                                                    // The wait is a fixed 20000 ms (20 seconds) and is
                                                    // skipped entirely when already connected. It does
                                                    // not end early if the search succeeds sooner.
                                                    if (!mDataSyncListener.isConnected()){
                                                        try {
                                                            Thread.sleep(20000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    return super.doInBackground(params);
                                                }

                                                @Override
                                                protected void onPostExecute(Void aVoid) {
                                                    Log.i(TAG, "onPostExecute");
                                                    // After the wait, the device is sent a reset request
                                                    // with 1, the stored PIN becomes an empty string and
                                                    // the data-reset key is set to 0.
                                                    mH2DeviceManager.requestDeviceReset(1);
                                                    PrefManager.setKeyPinCode("");
                                                    PrefManager.setKeyDataReset(0);
                                                    // The listener is gone if the fragment detached
                                                    // during the 20-second wait, so the null check
                                                    // guards the navigation.
                                                    if (mIntroNavigateListener != null)
                                                        mIntroNavigateListener.navigate(R.layout.intro_gender);
                                                    super.onPostExecute(aVoid);
                                                }
                                            };
                                            deviceConnectDialog.execute();
                                            break;
                                        // Negative choice skips the device reset and goes straight
                                        // to the gender screen.
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            mIntroNavigateListener.navigate(R.layout.intro_gender);
                                            break;
                                    }
                                }
                            });
                        }
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, at the cost of that transaction not being restored.
                        if (null == resetDataDialog)
                            transaction.add(resetDialog, DIALOG_DEVICE_RESET)
                                    .commitAllowingStateLoss();
                    } else {
                        // Wrong PIN: the device is sent 1 instead of 0, the user is told to retry,
                        // and the field is emptied for a fresh entry.
                        mH2DeviceManager.sendPinCode(1);
                        BPToast.showToast(getContext(), getString(R.string.pincode_retry_message));
                        number.setText("");
                    }
                }else{
                    BPToast.showToast(getContext(), getString(R.string.pincode_message));
                }
                break;

            case R.id.pin_code_retry:
                retryPinCode();
                break;
        }
    }

    /**
     * Follows the same search-and-wait steps as the reset path, but with a 15000 ms wait. It ends
     * with requestPinCode instead of a reset, and it neither changes the stored PIN nor navigates.
     */
    private void retryPinCode(){
        DeviceConnectDialog deviceConnectDialog = new DeviceConnectDialog(getChildFragmentManager()){
            @Override
            protected void onPreExecute() {
                Log.i(TAG, "doInBackground");
                if (!mDataSyncListener.isConnected()) {
                    PrefManager.setKeySync(true);
                    Log.d(TAG, "onAttach request sync flow");
                    mH2DeviceListener.findDevice(PinCodeChkFragment.this);
                }else if (!mDataSyncListener.isSyncing()) {
                    Log.d(TAG, "onAttach find device");
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (!mDataSyncListener.isConnected()){
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.i(TAG, "onPostExecute");
                mH2DeviceManager.requestPinCode();
                super.onPostExecute(aVoid);
            }
        };
        deviceConnectDialog.execute();
    }
}
