/*
 * Text view for icon glyphs that applies the app's icon typeface from TextHelper at the end of
 * every constructor, so instances built in code and from XML use the same font.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.belbetia.belbetia_app.utils.TextHelper;
import com.shamanland.fonticon.FontIconTextView;

public class BelbetiaIconFontView extends FontIconTextView {
    public BelbetiaIconFontView(Context context) {
        super(context);
        init();
    }

    public BelbetiaIconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelbetiaIconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this after super has returned, so the typeface is set on a fully
     * constructed view.
     */
    private void init() {
        setTypeface(TextHelper.getBelbetiaIconFont());
    }
}
