package com.belbetia.belbetia_app.ui.common.interfaces;

/**
 * BaseAddDialog implements this; a save listener must call it, or the dialog stays open.
 */
public interface OnAddDialogSaveFinishedCallback {

    /**
     * closing dialog and saving the data to the flowstep
     *
     * @param success has save handler been successful
     * @param data    updated entry ("return" value of save handler)
     */
    void onSaveFinished(boolean success, Object data);

}
