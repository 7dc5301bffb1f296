/*
 * Lets a signed-in user pick a country from a fixed list and saves that choice to the user
 * service. Nothing is shown until an endpoints request succeeds; its result is stored in the
 * static endpoints field and then one row per country is built. Each row holds a flag, a name, a
 * radio button tagged with the country code, and a terms text whose links open the terms and
 * privacy URLs with that code added. Checking a radio unchecks the others, shows only that row's
 * terms, records the code and enables the choose button. The result comes back as a UserEvent,
 * which goes home on success or re-enables the button on error.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.belbetia.belbetia_api.EndpointsRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseCountryActivity extends BaseActivity {

    @BindView(R.id.choose_button)
    public Button chooseButton;

    @BindView(R.id.countries)
    public LinearLayout countryWrapper;

    /**
     * Filled by initCountry and used by createCustomRadioGroup to keep at most one country
     * checked, since the radios sit in separate rows rather than in one RadioGroup.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * Country code from the checked radio's tag, such as "DE"; null until a radio is checked,
     * which is why the choose button starts out disabled.
     */
    private String chosenCountry;
    /**
     * Set only by the endpoints response, before any row exists, so the terms and privacy links
     * always have it when clicked.
     */
    public static Endpoints endpoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_country_activity);
        ButterKnife.bind(this);
        // Stays disabled until a country is checked, so setUserCountry is never sent with a null
        // code.
        chooseButton.setEnabled(false);
        endpointsRequest();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Skips user events started by other requesters, so results meant for another screen don't
        // close this one.
        if (!event.wasRequestedByClass(this)) {
            return;
        }

        if (!event.hasError()) {
            hideProgressDialog();
            finish();
            NavigationService.getInstance().goHome();
        } else {
            hideProgressDialog();
            // Re-enabled after a failure so the user can send the choice again.
            chooseButton.setEnabled(true);
            showErrorMessage(event.getError());
        }
    }

    public void onChooseCountryClick(View v) {
        // Disabled while the request is in flight so a second tap can't send it twice; onUserEvent
        // enables it again on error.
        chooseButton.setEnabled(false);
        showProgressDialog();
        getUserService().setUserCountry(chosenCountry, this);
    }

    private void endpointsRequest() {
        EndpointsRequest endpointsRequest = new EndpointsRequest(
                endpointsReceived(),
                defaultErrorListener(false));

        // The request's error listener comes from the base class; on failure initCountries never
        // runs and the list stays empty.
        getRequestQueue().add(endpointsRequest.init());
    }

    private Response.Listener<Endpoints> endpointsReceived() {
        return endpoints -> {
            // Stores the response in the static field before building rows, since the link spans
            // made there read it on click.
            this.endpoints = endpoints;
            initCountries();
        };
    }

    private void initCountries() {
        List<Country> countries = new ArrayList<>();
        // Codes are two-letter country codes; each goes into the radio tag and the link URLs, and
        // the chosen one is sent to the user service.
        countries.add(new Country("DE", R.drawable.flag_de, getText(R.string.country_de).toString()));
        countries.add(new Country("CH", R.drawable.flag_ch, getText(R.string.country_ch).toString()));
        countries.add(new Country("NL", R.drawable.flag_nl, getText(R.string.country_nl).toString()));
        countries.add(new Country("AT", R.drawable.flag_at, getText(R.string.country_at).toString()));
        initCountry(countryWrapper, countries);
    }

    /**
     * Inflates one row per country in list order and appends it to wrapper, then wires the
     * single-choice behaviour across all radios collected here.
     */
    private void initCountry(LinearLayout wrapper, List<Country> countries) {
        LayoutInflater layoutInflater = getLayoutInflater();

        for (Country country : countries) {
            View view = layoutInflater.inflate(R.layout.country_view, null);

            ImageView flag = view.findViewById(R.id.flag);
            flag.setImageResource(country.getFlag());

            TextView name = view.findViewById(R.id.country_name);
            name.setTypeface(TextHelper.getRegularFont());
            name.setText(country.getName());

            RadioButton rButton = view.findViewById(R.id.country_radio);
            rButton.setTypeface(TextHelper.getRegularFont());
            // The tag carries the country code that the check listener reads back into
            // chosenCountry.
            rButton.setTag(country.getCode());
            radioButtons.add(rButton);

            TextView termsShow = view.findViewById(R.id.terms_show);
            termsShow.setTypeface(TextHelper.getRegularFont());
            // Without LinkMovementMethod the ClickableSpans in the terms text would not receive
            // taps.
            termsShow.setMovementMethod(LinkMovementMethod.getInstance());

            termsShow.setText(generateTermsAndPrivacy(country.getCode()));
            wrapper.addView(view);
        }

        createCustomRadioGroup();
    }

    /**
     * Joins five localized pieces with single spaces: intro text, a bold terms link, linking text,
     * a bold privacy link and a closing text. Both links open their URL with countryCode added by
     * Endpoints.urlWithCountryParam.
     */
    private CharSequence generateTermsAndPrivacy(String countryCode) {

        SpannableString tos = new SpannableString(getText(R.string.country_privacy_title));
        SpannableString termsAndConditions = new SpannableString(getText(R.string.privacy_agb));
        termsAndConditions.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                NavigationService dispatcher = NavigationService.getInstance();
                dispatcher.openUrl(Endpoints.urlWithCountryParam(endpoints.getTermsUrl(), countryCode));
            }

            // Overriding without calling super leaves out ClickableSpan's default link colour and
            // underline; the link is only drawn bold.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
            }
        }, 0, termsAndConditions.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        SpannableString haveRead = new SpannableString(getText(R.string.privacy_and_have_read));

        SpannableString privacyPolicy = new SpannableString(getText(R.string.privacy_policy));
        privacyPolicy.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                NavigationService dispatcher = NavigationService.getInstance();
                dispatcher.openUrl(Endpoints.urlWithCountryParam(endpoints.getPrivacyUrl(), countryCode));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString end = new SpannableString(getText(R.string.privacy_cookie_usage));

        return TextUtils.concat(tos, " ", termsAndConditions, " ", haveRead, " ", privacyPolicy, " ", end);
    }

    /**
     * Emulates a radio group: on check, every radio is unchecked and every terms view hidden, then
     * the tapped radio is rechecked and only its row's terms are shown. Unchecks trigger the
     * listener with isChecked false, which does nothing.
     */
    private void createCustomRadioGroup() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    for (RadioButton rButton : radioButtons) {
                        rButton.setChecked(false);
                        hideTerms();
                    }
                    // The loop above also unchecked this button, so it must be checked again here.
                    compoundButton.setChecked(true);
                    chosenCountry = compoundButton.getTag().toString();
                    showTerms((RadioButton) compoundButton);
                    chooseButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Requires every child of countryWrapper to be a RelativeLayout, or the cast fails; only
     * direct children tagged "terms" are hidden.
     */
    private void hideTerms() {
        int childCount = countryWrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout row = (RelativeLayout) countryWrapper.getChildAt(i);
            int childSize = row.getChildCount();
            for (int j = 0; j < childSize; j++) {
                View element = row.getChildAt(j);
                if (element.getTag() != null && element.getTag().toString().equals("terms")) {
                    element.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showTerms(RadioButton button) {
        // The radio must be a direct child of the row's RelativeLayout for this cast and the terms
        // lookup to work.
        RelativeLayout row = (RelativeLayout) button.getParent();
        int childCount = row.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View element = row.getChildAt(j);
            if (element.getTag() != null && element.getTag().toString().equals("terms")) {
                element.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * super is not called, so menu items are never consumed here and the parent class's handling
     * is skipped.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Holds one list entry: the code sent to the server, a drawable resource id for the flag, and
     * the localized display name.
     */
    private class Country {
        String code;
        int flag;
        String name;

        Country(String code, int flag, String name) {
            this.code = code;
            this.flag = flag;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public int getFlag() {
            return flag;
        }

        public String getName() {
            return name;
        }
    }
}
