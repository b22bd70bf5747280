/*
 * First-run screen with one button that turns Bluetooth on, stores a device built from null and 0
 * as the default, and asks the host's ScanListener to find a setup device, with this fragment
 * receiving the selection. On selection, scanning and the device manager are stopped, the chosen
 * device becomes the stored default, and the intro listener navigates to the identity layout.
 * onAttach picks up listeners only when the activity or parent fragment implements their
 * interfaces, and onDetach clears them. Creating the view also sets the sync key to false.
 */
package com.garnolia.healthcare.fragments.intro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.fragments.intro.interfaces.IntroNavigateListener;
import com.garnolia.healthcare.fragments.intro.menbers.MemberViewManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

public class BTConnectFragment extends BaseFragment implements ScanListener.ItemSelectListener {

  private static final String TAG = BTConnectFragment.class.getSimpleName();
  private static final int REQUEST_ENABLE_BT = 1;

  /* Views */
  private Button btnTurnOnBT = null;

  /* Member vars */
  IntroNavigateListener mIntroNavigateListener = null;
  private MemberViewManager memberViewManager = null;
  private ScanListener mH2DeviceListener = null;
  private BluetoothDeviceAdapter.Device deviceData = null;
  private BluetoothManager bluetoothManager;
  private BluetoothAdapter mBluetoothAdapter;

  public static BTConnectFragment newInstance() {
    BTConnectFragment fragment = new BTConnectFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.intro_bt_connect, container, false);
    bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();

    btnTurnOnBT = (Button) view.findViewById(R.id.btn_next);
    btnTurnOnBT.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Utils.setBluetooth(true);
        // Overwrites any earlier stored default before the scan begins.
        deviceData = new BluetoothDeviceAdapter.Device(null, 0);
        PrefManager.setDefaultDevice(deviceData);

        // Passes this fragment as the ItemSelectListener, so a chosen device comes back through
        // onSelected.
        mH2DeviceListener.findSetupDevice(BTConnectFragment.this);
      }
    });

    PrefManager.setKeySync(false);

    return view;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    // The parent fragment, not the context, is checked for MemberViewManager.
    if (getParentFragment() instanceof MemberViewManager) {
      memberViewManager = (MemberViewManager) getParentFragment();
    }

    if (context instanceof IntroNavigateListener) {
      mIntroNavigateListener = (IntroNavigateListener) context;
    }

    if (context instanceof ScanListener) {
      mH2DeviceListener = (ScanListener) context;
    }
  }

  @Override public void onDetach() {
    mIntroNavigateListener = null;
    mH2DeviceListener = null;
    memberViewManager = null;

    super.onDetach();
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on every resume, so the keyboard is hidden again when returning to this screen.
    mIntroNavigateListener.hidesoftkey();
  }

  /**
   * Devices added to the scan list need no action here; only a selection moves the flow on.
   */
  @Override
  public void listItemAdded(BluetoothDeviceAdapter.Device device) {

  }

  @Override
  public void onSelected(BluetoothDeviceAdapter.Device device) {
    Log.d(TAG, "onSelected : " + device.getAddress() + ", " + device.getName());
    // Scanning and the device manager are stopped before the device is saved and the screen
    // changes.
    mH2DeviceListener.stopScanning();
    mH2DeviceListener.getDeviceManager().onStop();

    PrefManager.setDefaultDevice(device);

    mIntroNavigateListener.navigate(R.layout.intro_identity);

  }

  /**
   * Always returns false, leaving back handling to the caller.
   */
  @Override public boolean onBackPressed() {
    return false;
  }


}
