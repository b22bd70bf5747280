/*
 * Callback for a click on an action menu view, returning a boolean.
 */
package com.garnolia.healthcare.base.callback;

import android.view.View;

public interface ActionMenuClickListener {
    boolean onActionMenuClick(View v);
}
