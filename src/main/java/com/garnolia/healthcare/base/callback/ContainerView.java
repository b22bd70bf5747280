package com.garnolia.healthcare.base.callback;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Binds a container and its label, then shows, hides or resets them and reports their state.
 */
public interface ContainerView {
    void bindContainer(ViewGroup container);
    void bindLabel(TextView label);

    void hide2();
    void show();
    void reset();

    ViewGroup getContainer();
    TextView getLabel();

    boolean isVisible();
    boolean isEnabled();
    boolean isSelected();
}
