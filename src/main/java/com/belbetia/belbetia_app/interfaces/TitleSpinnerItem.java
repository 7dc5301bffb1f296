package com.belbetia.belbetia_app.interfaces;

/**
 * Marks spinner items that act as section titles, so a {@link android.widget.Spinner}
 * adapter can create a separate view type for them.
 */
public interface TitleSpinnerItem extends SpinnerItem {

}
