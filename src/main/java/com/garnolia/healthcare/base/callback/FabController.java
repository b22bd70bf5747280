package com.garnolia.healthcare.base.callback;

import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;

import java.util.ArrayList;

/**
 * Lets a screen set its title, menu and floating action buttons, and toggle the drawer, the home
 * header, touch and back handling.
 */
public interface FabController {
    void setTitleRes(@StringRes int titleRes);

    void setFabAnchor(int anchorViewId, boolean scrollFlag);

    void setFabs(ArrayList<FloatingActionButton> fabButons);

    void setExtra(int id, Object extra);

    void setMenuRes(int menuRes);

    FloatingActionButton getFab();

    void setDrawerEnabled(boolean enabled);

    void setHomeVisible(boolean visible);

    void setTouchEnabled(boolean enabled);

    void setBackEnabled(boolean enabled);

    void hideActionButton();

    void resetFabAnchor();
}
