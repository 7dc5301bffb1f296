/*
 * Builds a terms-and-conditions block whose contents depend on the given group. For a group with a
 * provider, it lists the provider's texts that need consent above a switch, plus its texts that
 * are only shown. Otherwise it shows one general-terms sentence and hides the switch. Each text
 * carries a coloured link that opens a URL through NavigationService. setup must run after
 * construction, which binds the views, and hasAccepted reads the switch only when the last setup
 * required consent.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingProvider;
import com.belbetia.belbetia_app.model.offstreet.ProviderLegal;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.user.UserService;

import java.util.ArrayList;
import java.util.List;

public class TermsAndConditionsView extends FrameLayout {

    /**
     * Marker inside a provider's legal text; each occurrence is a split point, and the link is
     * inserted after the first text segment only.
     */
    private static final String TERMS_LINK_PLACEHOLDER = "%TERMS_LINK%";

    @BindView(R.id.terms_accept_container) public LinearLayout termsAcceptContainer;
    @BindView(R.id.terms_accept_texts) public LinearLayout termsAcceptTexts;
    @BindView(R.id.terms_accept_switch) public Switch termsAcceptSwitch;
    @BindView(R.id.terms_show_container) public LinearLayout termsShowContainer;

    /**
     * Id of the group the views were last built for, compared case-insensitively so that setup can
     * skip rebuilding for the same group.
     */
    private String groupId;
    private Context context;
    /**
     * Written by both init paths; it stays false until setup first runs, so hasAccepted returns
     * true before then.
     */
    private boolean hasToAccept;

    public TermsAndConditionsView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TermsAndConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TermsAndConditionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public TermsAndConditionsView setup(Group group) {

        // On the first call groupId is null, so the check is skipped; a repeat call for the same
        // id keeps the existing views and switch state untouched.
        if (this.groupId != null && this.groupId.equalsIgnoreCase(group.getId())) {
            return this;
        }
        this.groupId = group.getId();
        // Both containers are emptied so a new group's texts don't pile onto the old ones; the
        // switch's checked state is not changed here.
        termsAcceptTexts.removeAllViews();
        termsShowContainer.removeAllViews();

        if(group.hasProvider()) {
            initProviderTerms(group.getProvider());
        } else {
            initBelbetiaTerms();
        }

        return this;
    }

    /**
     * When consent is needed the result is the switch state; when it isn't, the result is true
     * without reading the switch.
     */
    public boolean hasAccepted() {

        if(hasToAccept) {
            return termsAcceptSwitch.isChecked();
        } else {
            return true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // ********************************************* PRIVATE *********************************************

    private void init() {

        // attachToRoot is true, so the layout's views become children of this FrameLayout and
        // ButterKnife can find them by id on this view.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.terms_and_conditions, this, true);

        ButterKnife.bind(this, view);
    }

    private void initBelbetiaTerms() {

        hasToAccept = false;
        termsAcceptContainer.setVisibility(View.GONE);

        TextView tv = new TextView(context);

        final CharSequence belbetiaTerms = getBelbetiaTermsText();

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not open.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setTypeface(TextHelper.getRegularFont());
        tv.setText(belbetiaTerms);
        termsShowContainer.addView(tv);

        termsShowContainer.setVisibility(View.VISIBLE);
    }

    private void initProviderTerms(final ParkingProvider provider) {

        // Each entry of either list becomes its own TextView, all built the same way but placed in
        // different containers.
        List<ProviderLegal> termsToAccept = provider.getLegalAccept();
        List<ProviderLegal> termsToShow = provider.getLegalShow();

        // hasToAccept is set from the provider's texts to accept; the general-terms path sets it
        // to false.
        if(!termsToAccept.isEmpty()) {
            for (final ProviderLegal legal : provider.getLegalAccept()) {

                TextView tv = new TextView(context);

                final CharSequence providerTerms = getProviderTermsText(legal);

                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setTypeface(TextHelper.getRegularFont());
                tv.setText(providerTerms);

                termsAcceptTexts.addView(tv);
            }

            // The switch container is shown only when at least one text needs consent; with an
            // empty list hasAccepted returns true.
            hasToAccept = true;
            termsAcceptContainer.setVisibility(View.VISIBLE);
        } else {
            hasToAccept = false;
            termsAcceptContainer.setVisibility(View.GONE);
        }

        // An empty show-list hides the container instead of leaving an empty gap.
        if(!termsToShow.isEmpty()) {
            for (final ProviderLegal legal : provider.getLegalShow()) {

                TextView tv = new TextView(context);

                final CharSequence providerTerms = getProviderTermsText(legal);

                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setTypeface(TextHelper.getRegularFont());
                tv.setText(providerTerms);

                termsShowContainer.addView(tv);
            }

            termsShowContainer.setVisibility(View.VISIBLE);
        } else {
            termsShowContainer.setVisibility(View.GONE);
        }
    }

    private CharSequence getBelbetiaTermsText() {

        SpannableString byClicking = new SpannableString(context.getText(R.string.by_clicking_now));
        SpannableString terms = new SpannableString(context.getText(R.string.general_terms_and_conditions));
        // The link target comes from the user's endpoints rather than from the group, so every
        // group without a provider links to the same URL.
        final String url = UserService.getInstance().getUserManager().getEndpoints().getTermsUrl();
        Log.d(TermsAndConditionsView.class, url);

        // create clickable link
        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                NavigationService.getInstance().openUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so only the colour is set and the default link underline is
                // not applied.
                ds.setColor(getResources().getColor(R.color.primary));
            }
        };
        // The span covers the whole terms label, so the whole phrase is tappable.
        terms.setSpan(clickable, 0, terms.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString ofBelbetia = new SpannableString(context.getText(R.string.of_belbetia_ag));
        // The result reads: "by clicking" text, a space, the linked terms label, a space, then the
        // company text.
        return TextUtils.concat(byClicking, " ", terms, " ", ofBelbetia);
    }

    /**
     * The text is split at the placeholder, and the single link is appended after the first
     * segment only. "Read %TERMS_LINK% now" gives ["Read ", " now"], which becomes "Read " + link
     * + " now". Text with no placeholder gives one segment, so the link lands at the end. With two
     * placeholders, only the first gets the link and the second is simply removed.
     */
    private CharSequence getProviderTermsText(final ProviderLegal legal) {

        List<SpannableString> links = new ArrayList<>();
        SpannableStringBuilder finalResult = new SpannableStringBuilder();
        // The visible link label is the general-terms string for every legal entry; only the URL
        // comes from the entry.
        SpannableString terms = new SpannableString(context.getText(R.string.general_terms_and_conditions));
        final String url = legal.getUrl();
        Log.d(TermsAndConditionsView.class, url);

        // create clickable link
        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                NavigationService.getInstance().openUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.primary));
            }
        };
        terms.setSpan(clickable, 0, terms.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        links.add(terms);

        // split string by link placeholder
        String[] split = TextUtils.split(legal.getText(), TERMS_LINK_PLACEHOLDER);
        int index = 0;

        for(final String s : split) {
            finalResult.append(new SpannableString(s));

            if (links.size() > index) {
                finalResult.append(links.get(index));
            }

            index++;
        }

        return finalResult;
    }

}
