/*
 * Callback a request invokes with an ApiError when it fails.
 */
package com.belbetia.belbetia_api;

public interface ApiErrorListener {
    void onErrorResponse(ApiError apiError);
}
