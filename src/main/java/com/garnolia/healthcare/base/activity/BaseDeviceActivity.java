/*
 * Connects a Bluetooth health device manager to an activity's menu icons and dialogs. findDevice
 * and findSetupDevice either bind the saved default device or add a "bt_chooser" dialog and start
 * a scan, feeding results to the caller through a DataSetObserver on the manager's device list.
 * Sync progress appears in a SyncProgressFragment added under the tag "logs". Low-battery
 * callbacks go through a WeakRefHandler into handleMessage, which updates the menu and dismisses
 * both dialogs. Subclasses must assign deviceManager, and optionsMenu must exist before the icon
 * setters have any effect.
 */
package com.garnolia.healthcare.base.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnolia.healthcare.MainActivity;
import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.callback.SyncProgressView;
import com.garnolia.healthcare.fragments.devices.DeviceSearchDialogFragment;
import com.garnolia.healthcare.fragments.intro.IntroFragment;
import com.garnolia.healthcare.nrf.HSquareManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.WeakRefHandler;

/**
 * Implements the ContainerView, ScanListener and handler callbacks once for all device screens, so
 * subclasses only supply deviceManager and the menu.
 */
public abstract class BaseDeviceActivity extends BaseActivity implements ContainerView, ScanListener, WeakRefHandler.IOnHandlerMessage {
    private static final String TAG = "b";
    /**
     * Static, so one switch covers every instance; SyncProgressFragment reads it through
     * isDebugEnabled() to decide whether to open the debug overlay.
     */
    protected static boolean debugEnabled = false;

    /**
     * Starts null. Apart from onPause, the shown methods dereference it without a check, so a
     * subclass must assign it before findDevice, refreshDeviceList, isConnected, isSyncing or
     * requestSyncFlow run.
     */
    protected HSquareManager deviceManager = null;
    /**
     * Set by the chooser through setTvFindDeviceEmptyView, or looked up lazily by
     * refreshDeviceList through the view tag "DEVICE_EMPTY".
     */
    protected TextView emptyDeviceView = null;
    protected boolean findDeviceCanceled = false;
    /**
     * Holds the dialog that showSyncPanel adds under "logs"; progress, findDevice and
     * findSetupDevice check isAdded() on it before touching it.
     */
    private SyncProgressView syncFragment = null;
    private ViewGroup debugLayout = null;
    protected TextView debugText = null;

    @Override
    public void setTvFindDeviceEmptyView(TextView tv) {
        emptyDeviceView = tv;
    }

    @Override
    public void setCanceledFindDevice(boolean canceled) {
        findDeviceCanceled = canceled;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The catch covers the case where deviceManager has not been assigned yet, but it also
        // hides any NullPointerException thrown from inside deviceManager.onPause().
        try {
            deviceManager.onPause();
        } catch (NullPointerException e) {
            //ignore
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * State 1 shows and enables the low-battery icon; any other value hides it. A null optionsMenu
     * only logs, so calls made before the menu exists are lost rather than queued.
     */
    public void setLowBatteryState(final int state) {
        if (optionsMenu == null) {
            Log.d(TAG, "setLowBattery ignore : menu is not selected");
            return;
        }
        // Posting to the main looper lets callers on any thread change menu items, because menus
        // may only be touched on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MenuItem menuItem = optionsMenu.findItem(R.id.menu_low_battery);

                if (menuItem == null)
                    return;

                if (menuItem != null) {
                    if (state == 1) {
                        Log.d(TAG, "setLowBattery on");
                        menuItem.setEnabled(true);
                        menuItem.setVisible(true);
                        // Alpha 255 makes the icon fully opaque and 0 fully transparent, on top of
                        // the visibility change.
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
     * Same scheme as setLowBatteryState but for the Bluetooth icon: 1 shows it, any other value
     * hides it, and nothing happens while optionsMenu is null.
     */
    public void setBluetoothState(final int state) {
        if (optionsMenu == null) {
            Log.d(TAG, "setBtState ignore : menu is not selected");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MenuItem menuItem = optionsMenu.findItem(R.id.menu_bt_main);
                if (menuItem == null)
                    return;
                if (state == 1) {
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
    public void progress(long step, long max) {
        if (getSyncFragment() != null && getSyncFragment().isAdded()) {
            if (getSyncFragment().getProgress() != step) {
                getSyncFragment().setStep((int) step);
            }
            getSyncFragment().setProgress((int) max);
        } else {
            if (step == 0)
                return;
            String progress = String.valueOf(step);
            int runCommand = Integer.valueOf(progress);
            Log.w(TAG, "progress dialog is null");
        }
    }

    @Override
    public void syncFail() {
        Fragment chooser = getSupportFragmentManager().findFragmentByTag("bt_chooser");
        Fragment logs = getSupportFragmentManager().findFragmentByTag("logs");
        // The cast assumes that whatever sits under "bt_chooser" is a DialogFragment, as
        // findDevice and findSetupDevice add it.
        if (chooser != null && chooser.isAdded() && chooser.isResumed()) {
            ((DialogFragment) chooser).dismissAllowingStateLoss();
        }
        if (logs instanceof SyncProgressView && logs.isAdded() && logs.isResumed()) {
            ((SyncProgressView) logs).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        setBluetoothState(1);
    }

    @Override
    public void connected(String address) {
        setBluetoothState(1);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void bleMissing(boolean missing) {
        Fragment chooser = getSupportFragmentManager().findFragmentByTag("bt_chooser");
        if (!missing && chooser != null && chooser.isAdded()) {
            ((DialogFragment) chooser).setCancelable(true);
        }
    }

    @Override
    public synchronized boolean findDevice(@Nullable final ScanListener.ItemSelectListener listener) {

        Log.d(TAG, "findDevice");
        // Proceeds only while the activity is alive and started is true; otherwise nothing is
        // scanned or bound and false is returned.
        if (isDestroyed() || isFinishing() || !started) {
            Log.d(TAG, "findDevice : " + isDestroyed() + ", " + isFinishing());
            return false;
        }
        if (getSyncFragment() != null && getSyncFragment().isAdded()) {
            getSyncFragment().dismissAllowingStateLoss();
        }

        // A running service is stopped for any other listener, so the scan started below begins
        // from a stopped manager.
        if (deviceManager.isServiceRunning()) {
            if (listener instanceof MainActivity) {
                Log.d(TAG, "findDevice MainActivity");
                deviceManager.bindService(PrefManager.getDefaultDevice(), true);
                return true;
            }
            deviceManager.onStop();
        }

        final Fragment chooser = getSupportFragmentManager().findFragmentByTag("bt_chooser");

        // The chooser is built only while isNotScanning() is true and none is registered under
        // "bt_chooser", so repeated calls never stack a second chooser.
        if (deviceManager.isNotScanning() && chooser == null) {
            Log.d(TAG, "findDevice");

            // last starts at -1, so the first change with at least one device hands the newest
            // entry (index count-1) to the listener. Example: counts 1 then 2 deliver item 0 and
            // then item 1. A later change where the count has not grown, or where no listener
            // exists, goes to the auto-bind branch instead.
            DataSetObserver observer = new DataSetObserver() {
                int last = -1;
                @Override
                public void onChanged() {
                    super.onChanged();

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("bt_chooser");
                    // Changes that arrive after the chooser has been removed or detached are
                    // ignored, so a stale observer cannot bind or call back.
                    if (fragment == null
                            || fragment != null && !fragment.isAdded()) {
                        return;
                    }

                    BluetoothDeviceAdapter adapter = deviceManager.getDeviceList();
                    if (last < adapter.getCount() && listener != null && adapter.getCount() > 0) {
                        listener.listItemAdded((BluetoothDeviceAdapter.Device) adapter.getItem(adapter.getCount() - 1));
                        last = adapter.getCount();
                    } else {
                        BluetoothDeviceAdapter.Device device = PrefManager.getDefaultDevice();
                        // Auto-binding happens only when the saved default address differs from
                        // the literal "test" and matches the first scanned device's address.
                        if (!device.getAddress().equals("test") && adapter.getCount() > 0
                                && device.getAddress().equals(((BluetoothDeviceAdapter.Device) adapter.getItem(0)).getAddress())) {
                            deviceManager.bindService((BluetoothDeviceAdapter.Device) adapter.getItem(0), true);
                        }
                    }

                }
            };
            // The same observer is also handed to the fragment via setObserver, so the fragment
            // holds a reference to the registration.
            deviceManager.getDeviceList().registerDataSetObserver(observer);

            DeviceSearchDialogFragment fragment = new DeviceSearchDialogFragment();
            fragment.setH2DeviceManager(deviceManager);
            fragment.setOnClickListener(listener);
            fragment.setObserver(observer);
            // Stays non-cancelable until bleMissing(false) or refreshDeviceList relaxes it.
            fragment.setCancelable(false);
            // Added under "bt_chooser" but hidden, with a plain commit(). A commit after
            // onSaveInstanceState throws IllegalStateException, unlike the commitAllowingStateLoss
            // used by showSyncPanel.
            getSupportFragmentManager().beginTransaction().add(fragment
                    , "bt_chooser").hide(fragment).commit();
            // Keeps the screen awake during the search. SyncProgressFragment.onDetach clears the
            // flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // When isNotScanning() is false the listener gets the saved default device directly instead
        // of scan results.
        if (deviceManager.isNotScanning()) {
            Log.d(TAG, "findDevice start scanning");
            // initScanner() runs before onResume(), which begins the scan; refreshDeviceList later
            // reuses onResume() alone to rescan.
            deviceManager.initScanner();
            deviceManager.onResume();
        } else {
            if (listener != null) {
                listener.listItemAdded(PrefManager.getDefaultDevice());
            }
        }

        return false;
    }

    @Override
    public synchronized boolean findSetupDevice(@Nullable final ScanListener
                                                        .ItemSelectListener listener) {
        Log.d(TAG, "findSetupDevice");
        if (isDestroyed() || isFinishing() || !started) {
            Log.d(TAG, "findSetupDevice : " + isDestroyed() + ", " + isFinishing());
            return false;
        }

        if (getSyncFragment() != null && getSyncFragment().isAdded()) {
            getSyncFragment().dismissAllowingStateLoss();
        }

        if (deviceManager.isServiceRunning()) {
            if (listener instanceof MainActivity) {
                Log.d(TAG, "findSetupDevice 1");
                deviceManager.bindService(PrefManager.getDefaultDevice(), true);
                return true;
            }
            if (listener instanceof IntroFragment) {
                Log.d(TAG, "findSetupDevice IntroFragment");
                deviceManager.bindService(PrefManager.getDefaultDevice(), true);
                return true;
            }
            deviceManager.onStop();
        }

        final Fragment chooser = getSupportFragmentManager().findFragmentByTag("bt_chooser");

        if (deviceManager.isNotScanning() && chooser == null) {
            Log.d(TAG, "findDevice");

            // Identical to the observer in findDevice: it delivers each newly grown tail item, and
            // otherwise auto-binds when the first device matches the saved default.
            DataSetObserver observer = new DataSetObserver() {
                int last = -1;

                @Override
                public void onChanged() {
                    super.onChanged();

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("bt_chooser");
                    if (fragment == null
                            || fragment != null && !fragment.isAdded()) {
                        return;
                    }

                    BluetoothDeviceAdapter adapter = deviceManager.getDeviceList();
                    if (last < adapter.getCount() && listener != null && adapter.getCount() > 0) {
                        listener.listItemAdded((BluetoothDeviceAdapter.Device) adapter.getItem(adapter.getCount() - 1));
                        last = adapter.getCount();
                    } else {
                        BluetoothDeviceAdapter.Device device = PrefManager.getDefaultDevice();
                        if (!device.getAddress().equals("test") && adapter.getCount() > 0
                                && device.getAddress().equals(((BluetoothDeviceAdapter.Device) adapter.getItem(0)).getAddress())) {
                            deviceManager.bindService((BluetoothDeviceAdapter.Device) adapter.getItem(0), true);
                        }
                    }

                }
            };
            deviceManager.getDeviceList().registerDataSetObserver(observer);

            DeviceSearchDialogFragment fragment = new DeviceSearchDialogFragment();
            fragment.setH2DeviceManager(deviceManager);
            fragment.setOnClickListener(listener);
            fragment.setObserver(observer);
            fragment.setCancelable(false);
            // No hide() here, so the chooser is shown as soon as the transaction runs.
            getSupportFragmentManager().beginTransaction().add(fragment
                    , "bt_chooser").commit();
            if (listener instanceof MainActivity) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        Log.d(TAG, "mH2DeviceManager.isNotScanning() " + deviceManager.isNotScanning());
        if (deviceManager.isNotScanning()) {
            Log.d(TAG, "findSetupDevice start scanning");
            deviceManager.initScanner();
            deviceManager.onResume();
        } else {
            if (listener != null) {
                listener.listItemAdded(PrefManager.getDefaultDevice());
            }
        }

        return false;
    }

    protected SyncProgressView getSyncFragment() {
        return syncFragment;
    }

    protected void setSyncFragment(SyncProgressView fragment) {
        this.syncFragment = fragment;
    }

    /**
     * Turns the chooser's empty-list text into a refresh button; does nothing unless a chooser is
     * added under "bt_chooser".
     */
    protected void refreshDeviceList() {
        final Fragment chooser = getSupportFragmentManager().findFragmentByTag("bt_chooser");
        Log.d(TAG, "refreshDeviceList : " + chooser);
        Log.d(TAG, "refreshDeviceList : " + emptyDeviceView);
        if (chooser != null && chooser.isAdded()) {
            // If no view was registered earlier, the chooser's view must contain a view tagged
            // "DEVICE_EMPTY", because emptyDeviceView is used without a null check below.
            if (emptyDeviceView == null)
                emptyDeviceView = (TextView) chooser.getView().findViewWithTag("DEVICE_EMPTY");
            Log.d(TAG, "refreshDeviceList 1");
            if (chooser instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) chooser;
                if (dialogFragment.getDialog() != null) {
                    // While idle the chooser can be closed by an outside touch. A refresh tap
                    // turns this off again for the duration of the scan.
                    dialogFragment.getDialog().setCanceledOnTouchOutside(true);
                }
            }
            emptyDeviceView.setText(R.string.refresh);
            emptyDeviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick isScanning : " + !deviceManager.isNotScanning());
                    // The tap acts only when isNotScanning() is true, the same condition findDevice
                    // uses to start a scan.
                    if (!deviceManager.isNotScanning()) {
                        return;
                    }
                    // The chooser's dialog can be null here, so failures are printed instead of
                    // propagated.
                    try {
                        if (chooser instanceof DialogFragment)
                            ((DialogFragment) chooser).getDialog().setCanceledOnTouchOutside(false);
                        // onResume() restarts the scan, just as findDevice starts scanning after
                        // initScanner().
                        deviceManager.onResume();
                        emptyDeviceView.setText(R.string.finding_device);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        Log.d(TAG, "refreshDeviceList 2");
    }

    /**
     * Adds at most one sync dialog. It returns early when the activity is going away or the
     * current one is still added.
     */
    protected void showSyncPanel() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (getSyncFragment() != null && getSyncFragment().isAdded()) {
            //already showing dialog
            return;
        }

        Log.d(TAG, "showSyncPanel");
        // A previous instance that is no longer added is simply replaced in the field.
        syncFragment = BaseDeviceActivity.SyncProgressFragment.newInstance();
        // commitAllowingStateLoss lets the panel appear even after the activity has saved its
        // state.
        getSupportFragmentManager().beginTransaction().add((Fragment) getSyncFragment(), "logs").commitAllowingStateLoss();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void lowBatteryDevice(int state) {
        // 119: show low battery, 120: hide low battery
        if (state == 1) {
            // Each call creates a new WeakRefHandler around this activity; the message comes back
            // through handleMessage below.
            new WeakRefHandler(this).sendEmptyMessage(119);
        } else {
            new WeakRefHandler(this).sendEmptyMessage(120);
        }
    }

    @Override
    public void bpMeasure(int low, int high, int pulse) {
        // Nothing
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 119:
                setLowBatteryState(1);
                try {
                    SyncProgressView syncfFragment = (SyncProgressView) getSupportFragmentManager()
                            .findFragmentByTag("logs");
                    syncfFragment.dismissAllowingStateLoss();

                } catch (Exception e) {
                    //nop
                }
                try {
                    SyncProgressView fragment;
                    // This throws when nothing is registered under the tag or when the fragment is
                    // not a SyncProgressView; either exception is swallowed, leaving that dialog
                    // open.
                    fragment = (SyncProgressView) getSupportFragmentManager().findFragmentByTag("bt_chooser");
                    fragment.dismissAllowingStateLoss();

                } catch (Exception e) {
                    //nop
                }
                break;

            case 120:
                setLowBatteryState(0);
                try {
                    SyncProgressView syncfFragment = (SyncProgressView) getSupportFragmentManager()
                            .findFragmentByTag("logs");
                    syncfFragment.dismissAllowingStateLoss();

                } catch (Exception e) {
                    //nop
                }
                try {
                    SyncProgressView fragment;
                    fragment = (SyncProgressView) getSupportFragmentManager().findFragmentByTag("bt_chooser");
                    fragment.dismissAllowingStateLoss();

                } catch (Exception e) {
                    //nop
                }
                break;

        }

    }

    /**
     * The debug view and layout are bound lazily by SyncProgressFragment's show listener and are
     * kept here, so later sync dialogs reuse the same views.
     */
    @Override
    public void bindDebugText(TextView tv) {
        debugText = tv;
    }

    @Override
    public TextView getDebugText() {
        return debugText;
    }

    @Override
    public void bindDebugLayout(ViewGroup layout) {
        debugLayout = layout;
    }

    @Override
    public ViewGroup getDebugLayout() {
        return debugLayout;
    }


    /// ContainerView

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public HSquareManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * isConnected reports the device connection and isSyncing the sync state for ContainerView
     * users.
     */
    @Override
    public boolean isConnected() {
        return deviceManager.isConnected();
    }

    @Override
    public boolean isSyncing() {
        return deviceManager.isSyncing();
    }

    /**
     * Left empty; scanning is driven through deviceManager.initScanner() and onResume() in
     * findDevice and findSetupDevice.
     */
    @Override
    public void startScanning() {

    }

    @Override
    public void stopScanning() {

    }

    @Override
    public void requestSyncFlow() {
        // The Bluetooth icon is switched on before the manager is asked to start syncing.
        setBluetoothState(1);
        deviceManager.requestSyncFlow();
    }

    /**
     * These ScanListener callbacks do nothing here, so subclasses override them to react to scan
     * results and raw traffic.
     */
    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    @Override
    public void callbackBeforeWrite(byte[] command, String address) {
    }

    @Override
    public void callbackAfterRead(byte[] data, String address) {
    }

    @Override
    public void notifySyncFlowProtocol() {

    }

    /**
     * A non-cancelable horizontal ProgressDialog whose max acts as the step count. When host
     * debugging is on, it also opens a second dialog at the bottom of the screen with the shared
     * debug text.
     */
    public static class SyncProgressFragment extends DialogFragment implements SyncProgressView {
        TextView debugTextView = null;
        AlertDialog debugAlertDialog = null;
        ContainerView host = null;

        /**
         * Returned as a SyncProgressView so that callers such as showSyncPanel work through that
         * interface.
         */
        public static SyncProgressView newInstance() {
            return (SyncProgressView) new SyncProgressFragment();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.syncing);
            // Starts with a max of 2 until progress() calls setStep.
            dialog.setMax(2);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Consumes the first press of Back or Search so the dialog cannot be dismissed that
            // way. Repeated presses return false and get the default handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode ==  KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                            && event.getRepeatCount() == 0) {
                        return true; // Consume the event
                    } else {
                        return false; // Handle other keys normally
                    }
                }
            });

            // host is set in onAttach, which runs before onCreateDialog, so the activity must
            // implement ContainerView for this call to work.
            if (host.isDebugEnabled()) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        // The layout is inflated only once and stored on the host, so the same
                        // views carry over between sync dialogs.
                        if (host.getDebugLayout() == null) {
                            host.bindDebugLayout((ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.debug_layout, (ViewGroup) getView(), false));
                        }
                        if (host.getDebugText() == null) {
                            host.bindDebugText((TextView) host.getDebugLayout().findViewById(R.id.debug));
                            host.getDebugText().setText("Debugging\n");
                        }
                        if (debugTextView == null) {
                            debugTextView = host.getDebugText();
                        }
                        // Any text left over from an earlier sync is reset to the header line each
                        // time the dialog shows.
                        if (!debugTextView.getText().toString().isEmpty()) {
                            debugTextView.setText("Debugging\n");
                        }

                        if (debugAlertDialog == null && getActivity() != null) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
                            // A view can have only one parent, so the shared layout is detached
                            // from its previous dialog before being set on the new builder.
                            if (host.getDebugLayout().getParent() != null) {
                                ((ViewGroup) host.getDebugLayout().getParent()).removeView(host.getDebugLayout());
                            }

                            builder.setView(host.getDebugLayout());
                            builder.setCancelable(false);
                            debugAlertDialog = builder.create();
                            debugAlertDialog.setCanceledOnTouchOutside(false);
                            // Places the debug dialog at the bottom of the screen so it does not
                            // cover the progress dialog.
                            debugAlertDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                            debugAlertDialog.show();
                        }
                    }
                });
            }

            return dialog;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof ContainerView) {
                host = (ContainerView) context;
            }
        }

        @Override
        public void onDetach() {
            // Clears the keep-screen-on flag set by findDevice, findSetupDevice or showSyncPanel,
            // even if the chooser is still showing.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (debugAlertDialog != null) {
                debugAlertDialog.dismiss();
            }
            // Dropping host after detach stops the fragment from reaching the activity once they
            // are separated.
            host = null;
            super.onDetach();
        }

        @Override
        public int getProgress() {
            Dialog fragment = getDialog();
            if (fragment instanceof ProgressDialog) {
                return ((ProgressDialog) fragment).getMax();
            }
            return 0;
        }

        @Override
        public void setStep(int step) {
            Dialog fragment = getDialog();
            if (fragment instanceof ProgressDialog) {
                ((ProgressDialog) fragment).setMax(step);
            }
        }

        @Override
        public void setProgress(int progress) {
            Dialog fragment = getDialog();
            if (fragment instanceof ProgressDialog) {
                ((ProgressDialog) fragment).setProgress(progress);
            }
        }

        /**
         * Left empty; progress is shown only through setStep and setProgress.
         */
        @Override
        public void notifyRunCommands() {

        }

        @Override
        public void notifyFinishSync() {

        }

    }
}
