package com.belbetia.belbetia_app.ui.common.interfaces;

/**
 * Interface implemented by a listener that will handle saving data
 * for a dialog.
 */
public interface OnAddDialogSaveListener {

    /**
     * handles saving the new entry
     *
     * @param data     data for the new entry
     * @param callback callback that the dialog implements
     */
    public void onItemCreate(Object data, OnAddDialogSaveFinishedCallback callback);

}
