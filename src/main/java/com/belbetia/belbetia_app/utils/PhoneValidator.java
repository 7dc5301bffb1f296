/*
 * Checks a phone number by dropping dashes, spaces and parentheses, then requiring a leading 0 or
 * + followed by 6 to 24 digits.
 */
package com.belbetia.belbetia_app.utils;

public class PhoneValidator {

    private static int MIN_LENGTH = 7;
    private static int MAX_LENGTH = 25;
    /**
     * Example: "+41 (79) 123-45-67" strips to "+41791234567", a plus and 11 digits, so it matches.
     */
    private static String pattern = "^(0|\\+)[0-9]{"+(MIN_LENGTH-1)+","+ (MAX_LENGTH-1)+"}$";


    public static boolean validate(String phone){
        return stripPhone(phone).matches(pattern);
    }

    private static String stripPhone(String phone){
        phone = phone.replace("-", "");
        phone = phone.replace(" ", "");
        phone = phone.replace("(", "");

        return phone.replace(")", "");
    }
}
