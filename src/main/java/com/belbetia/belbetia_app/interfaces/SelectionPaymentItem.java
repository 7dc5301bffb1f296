package com.belbetia.belbetia_app.interfaces;

/**
 * Marker interface for items of a selection list for payment methods.
 */
public interface SelectionPaymentItem {

}
