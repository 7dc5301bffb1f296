package com.belbetia.belbetia_app.ui.common.interfaces;

import java.util.List;

/**
 * Implemented by the edit views, which hold a current selection that can be replaced through
 * updateSelection.
 */
public interface ItemEditViewInterface<T> {

    /**
     * called when data should be updated
     *
     * @param newData
     */
    public void updateSelection(List<T> newData);

    /**
     * called when item in selecetion was selected
     *
     * @param item
     */
    public void setSelected(T item);

    public T getSelected();

    /**
     * Lets callers check for a selection before they rely on getSelected().
     */
    public boolean hasSelected();

}
