/*
 * Receives flow state changes together with a pending intent id, the barrier service's identifier
 * type and an ApiError for the change.
 */
package com.belbetia.belbetia_service.interfaces;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_service.barrier.BarrierService;

public interface FlowListener {
    void onFlowStateChanged(FlowState state, String pendingIntentId, BarrierService.IdentifierType identifierType, ApiError error);

    enum FlowState {
        NOT_RUNNING,
        RUNNING,
        WAITING_FOR_ID,
        FAILURE,
        FINAL_FAILURE,
        SUCCESS
    }
}
