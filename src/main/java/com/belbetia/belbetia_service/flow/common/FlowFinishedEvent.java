/*
 * Event that carries a flow's carrier when the flow ends. It keeps a clone, so later changes by
 * the running flow do not alter what listeners see; if cloning throws, the error is logged and the
 * original carrier is kept instead, and a null carrier ends up stored as null.
 */
package com.belbetia.belbetia_service.flow.common;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class FlowFinishedEvent extends BaseEvent {

    private FlowCarrier carrier;

    public FlowFinishedEvent(Object emitter, FlowCarrier flowCarrier) {
        super(emitter);
        setCarrier(flowCarrier);
    }

    public FlowCarrier getCarrier() {
        return carrier;
    }

    public FlowFinishedEvent setCarrier(FlowCarrier carrier) {
        // add a copy of the flowCarrier
        try {
            this.carrier = carrier.cloneMe();
        }
        catch (Exception e){
            Log.e(e);
            this.carrier = carrier;
        }

        return this;
    }
}
