package com.belbetia.belbetia_app.model;

/**
 * This model is used in case we get no response or we want to get
 * no response.
 */
public class NoResponse {

}
