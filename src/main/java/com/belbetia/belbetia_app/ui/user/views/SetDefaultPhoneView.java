/*
 * A PhoneItem that always shows its arrow and also acts as an OnItemActionListener for phones. A
 * select first updates the shown phone and then forwards; delete and add events are logged and
 * forwarded. An outer listener set through attachOnItemActionListener receives each forwarded
 * event, and with none attached the events stop here.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;

import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;

public class SetDefaultPhoneView extends PhoneItem implements OnItemActionListener<Phone> {

    private OnItemActionListener<Phone> phoneOnItemActionListener;

    public SetDefaultPhoneView(@NonNull Context context) {
        super(context);
        // Each constructor calls init after super, so the arrow is shown whichever constructor
        // builds the view.
        init();
    }

    public SetDefaultPhoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetDefaultPhoneView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SetDefaultPhoneView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onSelect(Phone item) {

        // The row updates before the outer listener is told, so that listener already sees
        // getSelected return item.
        setSelected(item);

        if (phoneOnItemActionListener != null){
            phoneOnItemActionListener.onSelect(item);
        }
    }

    @Override
    public void onDelete(Phone item) {

        log(item);

        // Deletes are forwarded even when item is null.
        if (phoneOnItemActionListener != null){
            phoneOnItemActionListener.onDelete(item);
        }
    }

    @Override
    public void onAdd(Phone item) {
        log();

        // Null adds are not forwarded, unlike selects and deletes.
        if (phoneOnItemActionListener != null && item != null){
            phoneOnItemActionListener.onAdd(item);
        }
    }


    /**
     * Replaces any earlier listener; passing null stops forwarding. Returns this for chaining.
     */
    public SetDefaultPhoneView attachOnItemActionListener(OnItemActionListener<Phone> listener){
        this.phoneOnItemActionListener = listener;
        return SetDefaultPhoneView.this;
    }

    private void init(){
        showArrow(true);
    }

}
