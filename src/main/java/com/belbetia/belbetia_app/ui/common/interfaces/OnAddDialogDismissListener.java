package com.belbetia.belbetia_app.ui.common.interfaces;

/**
 * BaseAddDialog calls this on every dismiss, passing its direction flag and the data stored
 * through setDismissData.
 */
public interface OnAddDialogDismissListener {

    /**
     * called, when an add dialog has been dismissed (hidden)
     *
     * @param directionForward - true, if we moved forward, so the "next" button has been clicked
     * @param data             - additional data like an updated entry
     */
    public boolean onDismiss(boolean directionForward, Object data);

}
