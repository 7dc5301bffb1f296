/*
 * Static string and collection helpers built on Spring's StringUtils. They cover null-aware prefix
 * and substring trimming, first-letter capitalising, lowercase hex MD5 digests, and turning a
 * SparseArray into a list. They also map country display names to ISO codes through a lazily built
 * static map, and parse "key|value" string-array resources into a SparseArray.
 */
package com.belbetia.belbetia_app.utils;

import android.content.Context;
import android.util.SparseArray;

import com.belbetia.logger.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtils extends org.springframework.util.StringUtils {

    /**
     * Filled on the first getCountryCode call and kept for the life of the process. Keys are
     * display names in the default locale, lowercased; values are ISO country codes from
     * Locale.getISOCountries.
     */
    private static Map<String, String> countryMap;

    public static final String EMPTY = "";
    public static final int INDEX_NOT_FOUND = -1;

    /**
     * Returns the values in SparseArray order, which is ascending key order. Keys are dropped, and
     * a null array gives null rather than an empty list.
     */
    public static <C> List<C> asList(SparseArray<C> sparseArray) {
        if (sparseArray == null) return null;
        List<C> arrayList = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
            arrayList.add(sparseArray.valueAt(i));
        return arrayList;
    }

    /**
     * countryName must not be null, and matching ignores case. An unknown name gives null. After
     * filling the map the method calls itself once, and that call takes the cached branch. If two
     * codes share a display name, the later code wins.
     */
    public static String getCountryCode(final String countryName) {
        if (countryMap != null) return countryMap.get(countryName.toLowerCase());

        String[] countries = Locale.getISOCountries();
        countryMap = new HashMap<>();
        Locale obj;
        for (String country : countries) {
            obj = new Locale("", country);
            countryMap.put(obj.getDisplayCountry().toLowerCase(), country);
        }
        return getCountryCode(countryName);
    }

    /**
     * Returns str unchanged if either argument is null or empty, or if the prefix does not match.
     * For example, ("+49151", "+") gives "49151".
     */
    public static String removeStart(String str, String remove) {
        if (!isEmpty(str) && !isEmpty(remove)) {
            if (str.startsWith(remove)) {
                return str.substring(remove.length());
            }
        }
        return str;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Cuts at the first occurrence: ("a.b.c", ".") gives "a". A missing separator returns str
     * whole, and an empty separator gives EMPTY.
     */
    public static String substringBefore(String str, String separator) {
        if (isEmpty(str) || separator == null) {
            return str;
        } else if (separator.length() == 0) {
            return EMPTY;
        } else {
            int pos = str.indexOf(separator);
            return pos == INDEX_NOT_FOUND ? str : str.substring(0, pos);
        }
    }

    /**
     * Null or empty input yields EMPTY, not null. Only the first char changes, so "hello" becomes
     * "Hello".
     */
    public static String capitalize(String str) {
        if (str == null || str.length() == 0)
            return EMPTY;
        char firstChar = str.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return str;
        } else {
            return Character.toUpperCase(firstChar) + str.substring(1);
        }
    }

    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes() uses the platform default charset, so for non-ASCII input the hash
            // depends on that encoding.
            md.update(input.getBytes());
            byte[] digest = md.digest();
            int digestLength = digest.length;
            // Each digest byte becomes two hex chars, so the 16-byte MD5 digest yields a 32-char
            // string.
            StringBuilder hexString = new StringBuilder(digestLength << 1);

            for (int i = 0; i < digestLength; i++) {
                // High nibble first, then low nibble. Character.forDigit emits lowercase letters,
                // so byte 0x3A becomes "3a".
                hexString.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit((digest[i] & 0x0f), 16));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(e.getMessage());
            return null;
        }
    }

    public static SparseArray<String> parseStringArray(Context context, int arrayId) {

        String[] stringArray = context.getResources().getStringArray(arrayId);
        SparseArray<String> result = new SparseArray<>(stringArray.length);

        // each entry has the form "<key>|<value>"
        for (String entry : stringArray) {
            // The limit of 2 splits only at the first bar, so "3|a|b" gives key 3 and value "a|b".
            // An entry with no bar or a non-numeric key throws. A repeated key keeps the later
            // value.
            String[] splitResult = entry.split("\\|", 2);
            result.put(Integer.valueOf(splitResult[0]), splitResult[1]);
        }
        return result;
    }
}
