/*
 * Callback through which a view writes its input into a flow step.
 */
package com.belbetia.belbetia_app.ui.flow.Interfaces;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public interface OnFlowStepSave<T extends BaseFlowStep> {

    void onSaveFlowStep(T step);
}
