/*
 * Callback with one no-argument method an implementer runs to close a dialog.
 */
package com.mivotix.flypost.Interface;

public interface DialogCallback {
    void closeDialog();
}
