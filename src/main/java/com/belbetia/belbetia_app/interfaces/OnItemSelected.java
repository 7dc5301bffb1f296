package com.belbetia.belbetia_app.interfaces;

/**
 * Interface to be implemented by classes which wants to receive callbacks
 * on selecting an item.
 */
public interface OnItemSelected<T> {
    /**
     * Called with the chosen item, typed as T.
     */
    void onSelected(T pT);
}
