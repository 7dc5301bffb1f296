/*
 * Defines string names for display layouts, each held as a public constant whose value is the
 * exact text a caller passes on, which does not always match the constant's own spelling
 * (SOFT_BUTTONS becomes SOFTBUTTONS, and NON_MEDIA becomes NON-MEDIA). Instances wrap one of these
 * strings, and toString hands it back unchanged.
 */
package com.belbetia.sdl_sync.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayLayoutMode {
    /**
     * The value has spaces rather than underscores, so it cannot be built from the constant name.
     */
    public static final String ALERT_WITH_NO_SOFT_BUTTONS = "ALERT WITH NO SOFTBUTTONS";
    public static final String DOUBLE_GRAPHIC_SOFT_BUTTONS = "DOUBLE_GRAPHIC_SOFTBUTTONS";
    public static final String GRAPHIC_WITH_TEXT = "GRAPHIC_WITH_TEXT";
    public static final String GRAPHIC_WITH_TEXT_AND_SOFT_BUTTONS = "GRAPHIC_WITH_TEXT_AND_SOFTBUTTONS";
    public static final String GRAPHIC_WITH_TEXT_BUTTONS = "GRAPHIC_WITH_TEXTBUTTONS";
    public static final String GRAPHIC_WITH_TILES = "GRAPHIC_WITH_TILES";
    public static final String LARGE_GRAPHIC_ONLY = "LARGE_GRAPHIC_ONLY";
    public static final String LARGE_GRAPHIC_WITH_SOFT_BUTTONS = "LARGE_GRAPHIC_WITH_SOFTBUTTONS";
    public static final String NON_MEDIA = "NON-MEDIA";
    public static final String TEXT_AND_SOFT_BUTTONS_WITH_GRAPHIC = "TEXT_AND_SOFTBUTTONS_WITH_GRAPHIC";
    public static final String TEXT_BUTTONS_ONLY = "TEXTBUTTONS_ONLY";
    public static final String TEXT_BUTTONS_WITH_GRAPHIC = "TEXTBUTTONS_WITH_GRAPHIC";
    public static final String TEXT_WITH_GRAPHIC = "TEXT_WITH_GRAPHIC";
    public static final String TILES_ONLY = "TILES_ONLY";
    public static final String TILES_WITH_GRAPHIC = "TILES_WITH_GRAPHIC";

    /**
     * SOURCE retention means the compiler drops this marker, so it is absent from class files and
     * cannot be read by reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutMode {
    }

    private final String mode;

    /**
     * Package-private, so only classes in this package can create instances, and the string is
     * stored without any check against the constants above.
     */
    DisplayLayoutMode(String mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // Returns the stored string as given, so a null mode yields null here.
        return mode;
    }
}
