package com.belbetia.belbetia_app.ui.common.interfaces;

/**
 * Listener for an action within/in the list
 */
public interface OnItemActionListener<T> {

    /**
     * on select. called after an item was clicked
     *
     * @param item selected
     */
    public void onSelect(T item);


    /**
     * On add. e.g add button clicked
     *
     * @param item currently selected item
     */
    public void onAdd(T item);

    /**
     * on deleting an item from the selection view
     *
     * @param item selected
     */
    public void onDelete(T item);

}
