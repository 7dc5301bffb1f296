package com.belbetia.belbetia_app.interfaces;

/**
 * Interface to create spinners with custom types.
 */
public interface SpinnerItem {

}
