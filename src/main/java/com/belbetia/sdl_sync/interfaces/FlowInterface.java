/*
 * Common contract for a flow. It covers the lifecycle (start with a carrier, cancel, stop,
 * activity check), step navigation by next, previous or explicit index, and handlers for SDL show
 * responses, button presses and commands, each of which returns a boolean.
 */
package com.belbetia.sdl_sync.interfaces;

import com.belbetia.sdl_sync.flow.BaseFlow;
import com.belbetia.sdl_sync.model.FlowCarrier;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.ShowResponse;

public interface FlowInterface {


    void cancel();

    void stop();

    boolean isFlowActive();

    void onFlowFinished(BaseFlow.Flow flow);

    void goToNextStep();

    void goToPreviousStep();

    void goToStep(int step);

    int getFinishedStep();

    void start(FlowCarrier carrier);

    FlowCarrier getCarrier();

    boolean onShowResponse(ShowResponse showResponse);

    boolean onButtonPress(OnButtonPress onButtonPress);

    boolean onCommandEvent(OnCommand onCommand);
}
