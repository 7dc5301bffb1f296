/*
 * Holds the step 1 choice between email and Facebook and, for Facebook, the token string. It is
 * valid for EMAIL, or for FACEBOOK once a token is set. The default NONE is never valid, so the
 * flow re-shows this step until a choice is made. setAccessToken keeps only the token text, and a
 * null AccessToken argument throws NullPointerException.
 */
package com.belbetia.belbetia_service.flow.flows.register.account.steps;

import com.facebook.AccessToken;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RegisterTypeStep extends BaseFlowStep {

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegType {}

    public static final int NONE = 0;
    public static final int EMAIL = 1;
    public static final int FACEBOOK = 2;

    private int regType = NONE;
    private String accessToken;

    public RegisterTypeStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return regType == EMAIL ||
                (regType == FACEBOOK && accessToken != null);
    }

    public int getRegType() {
        return regType;
    }

    public RegisterTypeStep setRegType(int regType) {
        this.regType = regType;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public RegisterTypeStep setAccessToken(AccessToken token) {
        accessToken = token.getToken();
        return this;
    }
}
