/*
 * Groups image file names and integer button ids in static final fields, so callers share one
 * value per name. The ids run 1011 and then 1014 through 1024, each different, so one id
 * identifies one button.
 */
package com.belbetia.sdl_sync.common;

public class Constant {

    // IMAGE NAME
    public static final String WELCOME_SCREEN             = "sdl_welcome_screen.png";
    public static final String APP_ICON                   = "ic_ford_app.png";
    public static final String PS_PLACEHOLDER             = "ic_ford_placeholder.png";
    public static final String TRANSPARENT_IMAGE          = "ic_transparent.png";
    public static final String SPEAKING_ICON              = "ic_ford_speaking.png";
    public static final String LOADING_IMAGE              = "sdl_loading.png";

    // BUTTON IDs
    public static final int BOOKINGS_BTN_ID             = 1011;

    /**
     * NEXT_BTN has no _ID suffix but belongs to the same sequence; no constant here takes 1012 or
     * 1013.
     */
    public static final int NEXT_BTN                    = 1014;
    public static final int PREVIOUS_BTN_ID             = 1015;
    public static final int DESCRIPTION_BTN_ID          = 1016;
    public static final int LIST_BTN_ID                 = 1017;
    public static final int BOOK_BTN_ID                 = 1018;
    public static final int NAVIGATION_BTN_ID           = 1019;
    public static final int SCAN_QR_CODE_BTN_ID         = 1020;
    public static final int RETRY_BTN_ID                = 1021;
    public static final int CONFIRM_BTN_ID              = 1022;
    public static final int READ_BTN_ID                 = 1023;
    public static final int CANCEL_BTN_ID               = 1024;

}
