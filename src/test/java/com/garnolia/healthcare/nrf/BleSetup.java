package com.garnolia.healthcare.nrf;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The Bluetooth side the device tests set up alike: the adapter on, HSquareService run as the system runs it, no HSquareManager left over. */
public final class BleSetup {
    private BleSetup() { }

    /** The system's Bluetooth adapter, switched on. */
    public static BluetoothAdapter adapterOn(Application app) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** HSquareService, not created yet: the system creates it on the first start; its binder answers the bind. */
    public static ServiceController<HSquareService> bindableService(Application app) {
        ServiceController<HSquareService> service = Robolectric.buildService(HSquareService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HSquareService.class), service.get().onBind(null));
        return service;
    }

    /** Creates and starts HSquareService as the system would for the intent the app started it with. */
    public static void runStartedService(Application app, ServiceController<HSquareService> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        service.withIntent(intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** Drops the HSquareManager singleton an earlier test made, so the next getInstance builds one for this test. */
    public static void forgetManager() {
        ReflectionHelpers.setStaticField(HSquareManager.class, "instance", null);
    }
}
