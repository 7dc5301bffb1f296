package com.belbetia.belbetia_app.ui.flow.register.finalize;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.StartStep;

/**
 * Display popup to user that is completing a start flow step. The user can't type anything here
 * so the text will just be displayed
 */
public class StartDialog extends BaseAddDialog<StartStep> {

    /**
     * All four constructors only pass through to BaseAddDialog; the style arguments are plain ints
     * here.
     */
    public StartDialog(@NonNull Context context) {
        super(context);
    }

    public StartDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StartDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StartDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * --------------------------------------------------
     *
     * Data
     */

    /**
     * Apply local save and call the outrigger save
     * @param save
     */
    @Override
    protected void onSave(InternalSave save) {
        // The dialog has no inputs to validate or read, so saving always passes true to the save
        // callback.
        log();

        // Save progress to the shared object and start the api request
        save.onSave(true);
    }


    /**
     * Save progress
     * @param step
     */
    @Override
    public void onSaveFlowStep(StartStep step) {

        // Save local data
        step.setStart(true);
    }


    /**
     * --------------------------------------------------
     *
     * UI
     */

    /**
     * Use a custom view
     * @return
     */
    @Override
    public int getContainerLayout() {
        // Unlike the account dialogs, this overrides the container layout as well as the content
        // layout.
        return R.layout.finalize_account_start_dialog_container;
    }

    @Override
    public int getLayout() {
        return R.layout.finalize_account_start_dialog;
    }

}
