package com.garnolia.healthcare.base.callback;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Binds the debug layout and its text, starts a device search or the sync flow, and reports the
 * debug, connection and sync states.
 */
public interface ContainerView {
    void bindDebugLayout(ViewGroup container);
    void bindDebugText(TextView label);

    void findDevice();
    void findSetupDevice();
    void requestSyncFlow();

    ViewGroup getDebugLayout();
    TextView getDebugText();

    boolean isDebugEnabled();
    boolean isConnected();
    boolean isSyncing();
}
