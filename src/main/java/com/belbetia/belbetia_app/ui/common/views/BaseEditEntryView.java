/*
 * Abstract base for views that edit a selection of T; the ItemEditViewInterface selection methods
 * are left to subclasses. Each constructor calls its superclass first and then init with the
 * context and attributes, so subclasses do their setup in init.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

import com.belbetia.belbetia_app.ui.common.interfaces.ItemEditViewInterface;

/**
 * represents a view for editing the type.
 */
public abstract class BaseEditEntryView<T> extends BaseFrameLayout implements ItemEditViewInterface<T> {

    public BaseEditEntryView(@NonNull Context context) {
        super(context);
        // There are no attributes here, so init must handle null attrs.
        init(context, null);
    }

    public BaseEditEntryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseEditEntryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public BaseEditEntryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * This runs inside the base constructor, before the subclass's own field initializers, so
     * fields assigned in their declarations are still unset while it runs.
     */
    protected abstract void init(@NonNull Context context, @Nullable AttributeSet attrs);
}
