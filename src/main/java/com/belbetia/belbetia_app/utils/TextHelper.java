/*
 * Applies a font size and typeface to any TextView from an integer style code. Codes arrive either
 * from the textStyle XML attribute through setupTextStyledElement or from the named setup
 * shortcuts. Every path ends in setupView, which resolves a dimension resource through
 * getStyleFontSizeDimensionId and a typeface through getStyleFont. Typefaces are created on first
 * request and cached in static fields. The icon fonts load from assets using the context held by
 * SystemService, and getStyleFontSize(int) reads that same context.
 */
package com.belbetia.belbetia_app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.system.SystemService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextHelper {

    /**
     * Style codes, read as integers from the textStyle XML attribute and matched in
     * getStyleFontSizeDimensionId. Renumbering them changes every layout that sets the attribute.
     */
    public static final int STYLE_LABEL = 0;
    public static final int STYLE_LABEL_BOLD = 1;
    public static final int STYLE_BUTTON_LABEL = 2;
    public static final int STYLE_BODY = 3;
    public static final int STYLE_BODY_BOLD = 4;
    public static final int STYLE_BUTTON = 5;
    public static final int STYLE_TITLE = 6;
    public static final int STYLE_TITLE_TWO = 7;

    /**
     * Source-only marker for int parameters that take one of the STYLE_ codes. It carries no value
     * list, so it documents intent without restricting values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextStyle {
    }

    /**
     * Typeface cache; each getter below fills its own field on first call and returns the same
     * instance afterwards.
     */
    private static Typeface boldFont;
    private static Typeface regularFont;
    private static Typeface mediumFont;
    private static Typeface paymentIconFont;
    private static Typeface googleMaterialIconFont;
    private static Typeface belbetiaIconFont;

    /**
     * Applies the style named by the textStyle attribute. An absent attribute or a negative value
     * leaves the view as it is, and a null element or attrs returns at once. The loop visits only
     * attributes actually present in the XML.
     */
    public static <T extends TextView> T setupTextStyledElement(Context context, T element, AttributeSet attrs) {
        if (element == null || attrs == null) return element;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView);
        int attr;
        for (int i = 0; i < a.getIndexCount(); ++i) {
            attr = a.getIndex(i);
            if (attr == R.styleable.TextView_textStyle) {
                Integer textStyle = a.getInteger(attr, -1);
                if (textStyle > -1)
                    setupView(context, element, textStyle);
            }
        }
        // The TypedArray must be recycled after reading so the framework can reuse it.
        a.recycle();
        return element;
    }

    /**
     * Fixed-style shortcuts; each delegates to setupView with its code and returns the same view
     * for chaining.
     */
    public static <T extends TextView> T setupLabel(Context context, T element) {
        return setupView(context, element, STYLE_LABEL);
    }

    public static <T extends TextView> T setupLabelBold(Context context, T element) {
        return setupView(context, element, STYLE_LABEL_BOLD);
    }

    public static <T extends TextView> T setupButtonLabel(Context context, T element) {
        return setupView(context, element, STYLE_BUTTON_LABEL);
    }

    public static <T extends TextView> T setupBody(Context context, T element) {
        return setupView(context, element, STYLE_BODY);
    }

    public static <T extends TextView> T setupBodyBold(Context context, T element) {
        return setupView(context, element, STYLE_BODY_BOLD);
    }

    public static <T extends TextView> T setupButton(Context context, T element) {
        return setupView(context, element, STYLE_BUTTON);
    }

    public static <T extends TextView> T setupTitle(Context context, T element) {
        return setupView(context, element, STYLE_TITLE);
    }

    public static <T extends TextView> T setupTitleTwo(Context context, T element) {
        return setupView(context, element, STYLE_TITLE_TWO);
    }

    /**
     * getDimension already returns pixels scaled for density, so the size is applied as
     * COMPLEX_UNIT_PX; passing it as SP would scale it twice. element must not be null.
     */
    public static <T extends TextView> T setupView(Context context, T element, @TextStyle int style) {
        float textSize = getStyleFontSize(context.getResources(), style);
        Typeface typeface = getStyleFont(style);
        element.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        element.setTypeface(typeface);
        return element;
    }

    /**
     * Every style code resolves to the cached regular sans-serif typeface, so styles differ only
     * by size.
     */
    public static Typeface getStyleFont(@TextStyle int style) {
        return getRegularFont();
    }

    /**
     * Uses the context from SystemService, for callers that hold no Context of their own.
     */
    public static float getStyleFontSize(@TextStyle int style) {
        return getStyleFontSize(getContext(), style);
    }

    public static float getStyleFontSize(Context context, @TextStyle int style) {
        return getStyleFontSize(context.getResources(), style);
    }

    public static float getStyleFontSize(Resources resources, @TextStyle int style) {
        return resources.getDimension(getStyleFontSizeDimensionId(style));
    }

    /**
     * Creates the system sans-serif family in normal weight once and reuses it.
     */
    public static Typeface getRegularFont() {
        if (regularFont == null)
            regularFont = Typeface.create("sans-serif", Typeface.NORMAL);
        return regularFont;
    }

    /**
     * Loaded from the app's assets on first use; if the asset file is missing, createFromAsset
     * throws. The two icon-font getters below follow the same pattern.
     */
    public static Typeface getPaymentIconFont() {
        if (paymentIconFont == null)
            paymentIconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/paymentfont-webfont.ttf");
        return paymentIconFont;
    }

    public static Typeface getGoogleMaterialIconFont() {
        if (googleMaterialIconFont == null)
            googleMaterialIconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        return googleMaterialIconFont;
    }

    public static Typeface getBelbetiaIconFont() {
        if (belbetiaIconFont == null)
            belbetiaIconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/BelbeTia-Iconfont.ttf");
        return belbetiaIconFont;
    }

    private static Context getContext() {
        return SystemService.getInstance().getContext();
    }

    /**
     * Maps a style code to a dimension resource id. Labels use small and button labels secondary;
     * buttons, body styles and unknown codes use primary. Title uses large and title two uses
     * xlarge, so STYLE_TITLE (6) returns R.dimen.font_size_large.
     */
    public static int getStyleFontSizeDimensionId(@TextStyle int style) {
        int textSize;
        switch (style) {
            case STYLE_LABEL:
            case STYLE_LABEL_BOLD:
                textSize = R.dimen.font_size_small;
                break;
            case STYLE_BUTTON_LABEL:
                textSize = R.dimen.font_size_secondary;
                break;
            case STYLE_BUTTON:
                textSize = R.dimen.font_size_primary;
                break;
            case STYLE_TITLE:
                textSize = R.dimen.font_size_large;
                break;
            case STYLE_TITLE_TWO:
                textSize = R.dimen.font_size_xlarge;
                break;
            case STYLE_BODY:
            case STYLE_BODY_BOLD:
            // default shares the body branch, so an out-of-range code such as 42 still gets a
            // valid dimension instead of failing.
            default:
                textSize = R.dimen.font_size_primary;
        }
        return textSize;
    }
}
