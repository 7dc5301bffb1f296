/*
 * A row that pairs an icon-font glyph with a description text, set up through chainable setters or
 * through XML attributes read after inflation. inflateView lets the base class inflate and bind
 * icon and description, then applies glyph, colour and size attributes from the
 * ParkingSpacePropertyEntry styleable. The setters taking Integer ignore null, so setup can pass
 * only an icon or only a text and leave the other as it was.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;

public class IconTextRowEntryView extends BaseFrameLayout {

    @BindView(R.id.font_icon)
    public BelbetiaIconFontView icon;
    @BindView(R.id.description)
    public TextView description;

    public IconTextRowEntryView(Context context) {
        super(context);
    }

    public IconTextRowEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextRowEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.icon_text_row_entry;
    }

    public IconTextRowEntryView setup(Integer iconId, Integer text) {
        return this
                .setFontIconId(iconId)
                .setDescriptionText(text);
    }

    /**
     * iconId is a string resource holding the glyph, shown as the icon's text.
     */
    public IconTextRowEntryView setFontIconId(Integer iconId) {
        if (iconId != null) {
            this.icon.setText(iconId);
        }
        return this;
    }

    /**
     * The resource dimension is converted to pixels here and applied with COMPLEX_UNIT_PX, so
     * setTextSize does not scale dp or sp a second time.
     */
    public IconTextRowEntryView setFontIconSize(@DimenRes Integer sizeId) {
        if (sizeId != null) {
            int pixel = getResources().getDimensionPixelSize(sizeId);
            this.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        }
        return this;
    }

    /**
     * colorId is a colour resource id resolved through ContextCompat, not a colour value.
     */
    public IconTextRowEntryView setFontIconColor(int colorId) {
        this.icon.setTextColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public IconTextRowEntryView setDescriptionColor(int colorId) {
        this.description.setTextColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public IconTextRowEntryView setDescriptionText(Integer text) {
        if (text != null) {
            this.description.setText(text);
        }
        return this;
    }

    public IconTextRowEntryView setDescriptionTextSize(@DimenRes Integer sizeId) {
        if (sizeId != null) {
            int pixel = getResources().getDimensionPixelSize(sizeId);
            this.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixel);
        }
        return this;
    }

    /**
     * Replaces all four margins, leaving only the left one non-zero; the cast throws
     * ClassCastException if the parent's params aren't margin params, and requestLayout is needed
     * because editing the params in place triggers no layout.
     */
    public IconTextRowEntryView setDescriptionLeftMargin(int leftMarginPixels) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this.description.getLayoutParams();
        mlp.setMargins(leftMarginPixels, 0, 0, 0);
        this.description.requestLayout();
        return this;
    }

    @Override
    protected void inflateView(@NonNull Context context, @Nullable AttributeSet attribute, @AttrRes Integer defStyle) {
        // icon and description are used right below, so they must be bound by the time
        // super.inflateView returns.
        super.inflateView(context, attribute, defStyle);
        // Only attributes the layout actually sets show up in getIndex, so the others keep the
        // inflated defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attribute, R.styleable.ParkingSpacePropertyEntry);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            // attribute index within R.styleable.ParkingSpacePropertyEntry
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    this.icon.setText(typedArray.getString(attr));
                    break;
                case 1:
                    this.icon.setTextColor(typedArray.getColor(attr,
                            ContextCompat.getColor(context, R.color.grey)));
                    break;
                case 2:
                    // Sizes fall back to the normal icon-font size or the secondary font size, and
                    // colours to grey, when the attribute has no value.
                    this.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr,
                            context.getResources().getDimensionPixelSize(R.dimen.belbetia_iconfont_size_normal)));
                    break;
                case 4:
                    this.description.setText(typedArray.getString(attr));
                    break;
                case 5:
                    this.description.setTextColor(typedArray.getColor(attr,
                            ContextCompat.getColor(context, R.color.grey)));
                    break;
                case 6:
                    this.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(attr,
                            context.getResources().getDimensionPixelSize(R.dimen.font_size_secondary)));
                    break;
            }
        }

        // Returns the TypedArray to the framework pool once every index has been read.
        typedArray.recycle();
    }
}
