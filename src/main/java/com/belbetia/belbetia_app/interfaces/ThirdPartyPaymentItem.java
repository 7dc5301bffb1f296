package com.belbetia.belbetia_app.interfaces;

/**
 * Contract for payment entries exposing name and description text, a string id and an integer
 * image reference.
 */
public interface ThirdPartyPaymentItem {
    public String getName();
    public String getDescription();
    public String getId();
    public int getImage();
}
