package com.belbetia.belbetia_app.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of an email address: local part, "@", domain with a dot and a top-level domain
 * of at least two letters. Empty or null input fails.
 */
public class EmailValidator {

    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

    private final Pattern pattern;

    public EmailValidator() {
        pattern = Pattern.compile(EMAIL_PATTERN);
    }

    public boolean validate(final String email) {
        return email != null && pattern.matcher(email.trim()).matches();
    }
}
