package com.belbetia.belbetia_app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone form (job 11) accepts only what PhoneValidator passes. */
public class PhoneValidatorTest {

    @Test
    public void acceptsFormattedNumbersAndRefusesOthers() {
        assertTrue(PhoneValidator.validate("+41 (79) 123-45-67"));
        assertTrue(PhoneValidator.validate("0791234"));
        assertFalse(PhoneValidator.validate("079123"));        // too short
        assertFalse(PhoneValidator.validate("41791234567"));   // no leading 0 or +
        assertFalse(PhoneValidator.validate("079.123.45.67")); // dots are not stripped
    }
}
