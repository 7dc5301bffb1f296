/*
 * Lets the user change the password by entering the old password and the new one twice. A button
 * click, or the Done key on the confirm input, checks that the two new values match and have at
 * least 6 characters. It then queues a ChangePasswordRequest while a progress dialog shows. On
 * success a toast appears and the screen closes; on failure the dialog is hidden and the error is
 * shown.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.user.ChangePasswordRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.NoResponse;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

public class ChangePassActivity extends BaseActivity {

    public @BindView(R.id.input_old_pass) EditText oldPassInput;
    public @BindView(R.id.input_new_pass) EditText newPassInput;
    public @BindView(R.id.input_new_pass_confirm) EditText newPassConfirmInput;
    public @BindView(R.id.btn_change_pass) Button changePass;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepass_activity);
        ButterKnife.bind(this);

        initInputFields();
    }

    @OnClick(R.id.btn_change_pass)
    public void onChangePassClick(View view) {
        // Matching is checked before length, so a mismatched pair gets only the confirm error even
        // if it is too short. For example, "abc"/"abd" marks the confirm input, while "abc"/"abc"
        // fails the length check, and 6 is passed into that message. The keyboard is hidden in
        // every case.
        if (!passwordsMatch()) {
            newPassConfirmInput.setError(getString(R.string.password_dont_match_msg));
        } else if (passwordShort()) {
            newPassInput.setError(getString(R.string.field_too_short, 6));
        } else {
            showProgressDialog();
            changePassRequest();
        }
        hideKeyboard();
    }

    private void initInputFields() {
        newPassConfirmInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Passes null as the view; onChangePassClick does not read its argument.
                onChangePassClick(null);
                return true;
            }
            // Returning false leaves other editor actions to their default handling.
            return false;
        });
    }

    private boolean passwordsMatch() {
        return newPassInput.getText().toString().equals(newPassConfirmInput.getText().toString());
    }

    private boolean passwordShort() {
        // Counts the raw text with no trimming, so spaces count toward the 6.
        return newPassInput.getText().toString().length() < 6;
    }

    private void changePassRequest() {
        ChangePasswordRequest request = new ChangePasswordRequest(onPasswordChangedListener(), onPasswordChangErrorListener());
        request.addParam("old_password", oldPassInput.getText().toString());
        request.addParam("new_password", newPassInput.getText().toString());
        getRequestQueue().add(request.init());
    }

    private Response.Listener<NoResponse> onPasswordChangedListener() {
        return response -> {
            showToast(R.string.change_pass_success);
            finish();
            hideProgressDialog();
        };
    }

    private ApiErrorListener onPasswordChangErrorListener() {
        return e -> {
            hideProgressDialog();
            showErrorMessage(e);
        };
    }
}
