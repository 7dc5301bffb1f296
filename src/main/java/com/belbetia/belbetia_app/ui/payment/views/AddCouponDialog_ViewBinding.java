/*
 * Connects the coupon dialog's view fields and click handlers to its layout. The constructor finds
 * each required view by id in the source view, casts it to the field's type and assigns it to the
 * target, then attaches debouncing click listeners that call onEraseClick for the error icon and
 * onUseCouponClick for the use button. unbind() reverses this by clearing the fields and detaching
 * the listeners.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class AddCouponDialog_ViewBinding implements Unbinder {
    private AddCouponDialog target;

    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View view2131297146;
    private View view2131296481;

    /**
     * Searches for views within the dialog itself.
     */
    @UiThread
    public AddCouponDialog_ViewBinding(AddCouponDialog target) {
        this(target, target);
    }

    @UiThread
    public AddCouponDialog_ViewBinding(final AddCouponDialog target, View source) {
        this.target = target;

        View view;
        target.success = Utils.findRequiredViewAsType(source, R.id.validation_icon_success, "field 'success'", ImageView.class);
        // One lookup serves both as the error field and as the onEraseClick target; a missing or
        // wrongly typed view throws here, with the quoted description in the message.
        view = Utils.findRequiredView(source, R.id.validation_icon_error, "field 'error' and method 'onEraseClick'");
        target.error = Utils.castView(view, R.id.validation_icon_error, "field 'error'", ImageButton.class);
        view2131297146 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onEraseClick(clicked);
            }
        });
        target.result = Utils.findRequiredViewAsType(source, R.id.validation_result, "field 'result'", TextView.class);
        view = Utils.findRequiredView(source, R.id.coupon_use_button, "field 'button' and method 'onUseCouponClick'");
        target.button = Utils.castView(view, R.id.coupon_use_button, "field 'button'", Button.class);
        view2131296481 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onUseCouponClick(clicked);
            }
        });
        target.codeBottomBorder = Utils.findRequiredViewAsType(source, R.id.coupon_code_border, "field 'codeBottomBorder'", LinearLayout.class);
        target.editTitle = Utils.findRequiredViewAsType(source, R.id.coupon_validation_edit_title, "field 'editTitle'", TextView.class);
        target.couponCode = Utils.findRequiredViewAsType(source, R.id.coupon_code, "field 'couponCode'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Allowed once: a second call throws because target is already null. Clearing fields and
        // listeners leaves no references between this object, the dialog and its views.
        AddCouponDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.success = null;
        target.error = null;
        target.result = null;
        target.button = null;
        target.codeBottomBorder = null;
        target.editTitle = null;
        target.couponCode = null;
        target.toolbar = null;

        view2131297146.setOnClickListener(null);
        view2131297146 = null;
        view2131296481.setOnClickListener(null);
        view2131296481 = null;
    }
}
