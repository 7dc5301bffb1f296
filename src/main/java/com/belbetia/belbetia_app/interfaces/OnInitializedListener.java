package com.belbetia.belbetia_app.interfaces;

/**
 * Callback that receives an untyped target object when it is invoked.
 */
public interface OnInitializedListener {
    void onInitialized(Object target);
}
