/*
 * Full-screen location search dialog: typing starts Places autocomplete queries and adds at most
 * five predictions per result, while an empty field falls back to the user's saved searches or a
 * my-location row. Text edits flow through DelayedTextWatcher, which clears the list, shows a
 * progress row and hands the asynchronous results to afterTextChangedDelayed. Picking a row, by
 * tap or by the keyboard search action, fills a SearchLocation and passes it to the attached
 * SearchInterface before the field is cleared. Voice results and permission replies arrive as
 * EventBus events, so the view registers in init and unregisters when detached from the window.
 */
package com.belbetia.belbetia_app.ui.home.views.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.google_api.MapsApi;
import com.belbetia.google_api.interfaces.OnPlacesAutoCompleteResult;
import com.belbetia.google_api.model.Prediction;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.RequestLatestSearchesEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.ui.common.views.BaseDialogFrameLayout;
import com.belbetia.belbetia_app.ui.home.adapters.AddressAdapter;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_service.event.VoiceRecognitionEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.voice.VoiceService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchLocationView extends BaseDialogFrameLayout {

    /**
     * The two list flows chosen by getSearchFlow: HISTORY shows saved searches, RESULT shows place
     * predictions for the typed text.
     */
    public static final int HISTORY = 0;
    public static final int RESULT = 1;

    /**
     * Source-only marker limiting int values to HISTORY or RESULT.
     */
    @IntDef(flag = true, value = {
            HISTORY,
            RESULT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchState {
    }

    /**
     * Passed to the text watcher and forwarded as the delay argument of each autocomplete request;
     * the refresh in showSearchResult passes null there instead.
     */
    private static final int PLACES_SEARCH_DELAY = 0;
    /**
     * Upper bound on prediction rows added per result, so eight predictions give five rows and
     * three predictions give three.
     */
    private static final int MAX_PLACES_SHOWN = 5;

    /**
     * Sender attached to posted events: the fragment from the two-argument constructor, otherwise
     * the context, set in init.
     */
    private Object postSender;

    @BindView(R.id.search_container)
    public RelativeLayout searchContainer;

    @BindView(R.id.back_button)
    public ImageButton backButton;

    @BindView(R.id.search_edit)
    public EditText search;

    @BindView(R.id.search_cancel)
    public ImageButton searchCancel;

    @BindView(R.id.search_by_voice)
    public ImageButton searchByVoice;

    @BindView(R.id.search_result_layout)
    public RelativeLayout searchResultLayout;

    @BindView(R.id.address_list)
    public ListView listView;

    @BindView(R.id.my_location_item)
    public RelativeLayout myLocationItem;

    /**
     * Read from configuration and used to build the MapsApi client.
     */
    private String googleApiKey;
    private AddressAdapter adapter;
    private MapsApi gApi;

    /**
     * Both addresses are set only while a selection is being reported and are reset to null by
     * clearSearch right after.
     */
    private String searchedAddress;
    private String selectedAddress;
    private SearchInterface searchInterface;
    /**
     * notifyNoResultsFound runs only while this is zero.
     */
    private int foundContacts = 0;
    /**
     * Copy of the latest saved searches, replaced by updateLatestSearches and shown by
     * showSavedResults in the HISTORY flow.
     */
    private List<SearchLocation> userSearchRecords = new ArrayList<>();
    /**
     * Set when a voice tap lacks the record-audio permission, so a later grant starts recognition
     * only if the user asked for it.
     */
    private boolean waitingForAudioRecordPermissions;

    /**
     * Voice events whose request id does not match this value are ignored.
     */
    private Integer audioRequestId;


    public SearchLocationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Keeps the fragment as event sender; init leaves it in place because postSender is already
     * non-null.
     */
    public SearchLocationView(Context context, Fragment fragment) {
        super(context);
        postSender = fragment;
        init(context);
    }

    public SearchLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchLocationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Sticky, so the last posted permission reply is delivered again on registration; the waiting
     * flag keeps such an old reply from starting recognition unprompted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPermissionResponseEvent(PermissionResponseEvent event) {
        if (event.getEvent() == 3 && event.isGranted()) {
            if (waitingForAudioRecordPermissions) {
                VoiceService.getInstance().startRecognition();
                waitingForAudioRecordPermissions = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRecognitionEvent(VoiceRecognitionEvent event) {
        if (!event.isEqualRequestId(audioRequestId)) {
            return;
        }
        // States 0 to 2 are only logged; state 3 carries either an error or the recognized
        // phrases.
        switch (event.getState()) {
            case 0:
                log("READY_FOR_SPEECH");
                break;
            case 1:
                log("BEGINNING_OF_SPEECH");
                break;
            case 2:
                log("END_OF_SPEECH");
                break;
            case 3:
                if (event.hasError()) {
                    log(event.getError());
                } else {
                    if (!event.getResults().isEmpty()) {
                        // Only the first phrase is used, and setting it runs the text watcher,
                        // which starts a places search for it.
                        search.setText(event.getResults().get(0));
                    }
                }
                break;

        }
    }

    /**
     * Search actions
     */

    @OnClick(R.id.search_cancel)
    public void onCancelClick() {
        // clearSearch drops focus, so requesting it back fires the focus listener again, which
        // schedules the synthetic tap from fireTouchEvent.
        clearSearch();
        search.requestFocus();
    }

    @OnClick(R.id.back_button)
    public void onBackClick() {
        hideSearchView();
    }

    @OnClick(R.id.my_location_item)
    public void onMyLocationClick() {
        // Hides first, then posts a LocalEvent carrying postSender and the code 0.
        hideSearchView();
        postEvent(new LocalEvent(postSender, 0));
    }

    public SearchLocationView showSearchDialog() {
        return showSearchDialog(null);
    }

    /**
     * Requests the latest searches and shows the dialog only when it is hidden, so repeat calls
     * just set the term and focus. A non-null term is written into the field, which runs the text
     * watcher and starts a search. Returns this for chaining.
     */
    public SearchLocationView showSearchDialog(String term) {
        if (!isDialogVisible()) {
            postEvent(new RequestLatestSearchesEvent(postSender));
            show();
        }
        if (term != null) {
            setSearchTerm(term);
        }
        search.requestFocus();
        return this;
    }

    public SearchLocationView hideSearchView() {
        // Clearing before hiding means the next showSearchDialog starts with an empty field and
        // the saved searches.
        clearSearch();
        hide();
        return this;
    }

    public boolean isShowing() {
        return isDialogVisible();
    }

    /**
     * Replaces the cached records with the list's contents, then refreshes the list for the
     * current flow; the list must not be null, since its size is read for the log.
     */
    public SearchLocationView updateLatestSearches(List<SearchLocation> searchLocations) {
        log("updateLatestSearches :: %s", searchLocations.size());
        userSearchRecords.clear();
        userSearchRecords.addAll(searchLocations);
        showSearchResultList();
        return this;
    }

    /*-----------------
          INIT
-----------------*/

    private void init(Context context) {
        // Keeps a fragment sender already set by the constructor; otherwise events are sent from
        // the context.
        if (postSender == null) {
            postSender = context;
        }
        googleApiKey = SystemService.getInstance().getConfigString(R.string.google_service_api_key);
        gApi = new MapsApi(googleApiKey);
        // Made focusable in touch mode so it can hold focus and get the back key through the
        // listener from onKeyDown.
        searchContainer.setFocusableInTouchMode(true);
        searchContainer.setOnKeyListener(onKeyDown());
        search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AppHelper.hideImplicitKeyboard();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips clicks at or past the adapter's current row count, and on the "No results" and
                // progress rows, which are not places.
                if (adapter != null && adapter.getCount() > position
                        && !hasNoResults((SearchLocation) adapter.getItem(position))) {
                    onSearchLocationSelected(search, position);
                }
            }
        });
        // Registers for events before initSearch builds the adapter and the field's listeners.
        setup();
        initSearch();
    }

    /**
     * When the dialog is visible, hides it and returns true, telling the caller to stop handling
     * the back press; otherwise does nothing and returns false.
     */
    public boolean onBackPressed() {
        boolean isShowing = isDialogVisible();
        log("onBackPressed :: stop propagation: %s", isShowing);
        if (isShowing) {
            hideSearchView();
        }
        return isShowing;
    }


    /**
     * Runs once from init and is undone in onDetachedFromWindow; after a detach, events arrive
     * again only if setup is called again, and calling it while still registered makes EventBus
     * throw.
     */
    public void setup() {
        getEventBus().register(this);
    }

    public void attachSearchInterface(SearchInterface searchInterface) {
        this.searchInterface = searchInterface;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getEventBus().unregister(this);
    }

    /**
     * RESULT needs both non-empty text and at least one list row; text with an empty list, as
     * right after an edit cleared it, still gives HISTORY.
     */
    private int getSearchFlow() {
        if (searchFieldNotEmpty() && adapter != null && adapter.getCount() > 0) {
            return RESULT;
        } else {
            return HISTORY;
        }
    }

    private void setupCursorPosition() {
        // History puts the caret at the start; results put it after the last character.
        switch (getSearchFlow()) {
            case HISTORY:
                search.setSelection(0);
                break;
            case RESULT:
                search.setSelection(search.getText().length());
                break;
        }
    }

    private View.OnKeyListener onKeyDown() {
        return new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key is consumed; it hides the list and drops focus but keeps the
                // typed text.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearAndCloseSearch();
                    return true;
                }
                return false;
            }
        };
    }

    private boolean searchFieldNotEmpty() {
        return search.getText() != null && !search.getText().toString().isEmpty();
    }

    private void initSearch() {
        // The adapter exists only after this runs, which is why the click handlers check it for
        // null.
        adapter = new AddressAdapter(getContext());
        listView.setAdapter(adapter);
        search.setTypeface(TextHelper.getRegularFont());
        // Every edit goes through this watcher; results are dropped if the field was emptied while
        // the query ran, and a null list is ignored.
        search.addTextChangedListener(new DelayedTextWatcher(PLACES_SEARCH_DELAY) {
            @Override
            public void afterTextChangedDelayed(List<Prediction> predictions) {
                if (searchFieldNotEmpty() && predictions != null) {
                    // Empties the list, removing the progress row and any earlier rows, so only
                    // the new predictions are shown.
                    showSearchInProgress(false);
                    int count = predictions.size();
                    if (count > 0) {
                        showPlacesResults(predictions, count);
                    } else {
                        if (foundContacts == 0) {
                            notifyNoResultsFound();
                        }
                    }
                }
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v != null) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Row 0 is picked only if the text is non-empty and the list has at least
                        // one place row. The action is consumed either way.
                        if (adapter != null && v.getText().toString().length() > 0 && adapter.getCount() > 0
                                && !hasNoResults((SearchLocation) adapter.getItem(0))) {
                            //Select the first element of the list
                            onSearchLocationSelected(v, 0);
                        }
                    }
                }
                return true;
            }
        });

        // Acts on the finger lift only and consumes every touch on the voice button.
        searchByVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    log("Search by voice :: Listening voice search");
                    if (PermissionChecker.hasRecordAudioPermission(getContext())) {
                        VoiceService.getInstance().startRecognition();
                        search.setAnimation(getBlinkAnimation());
                    } else {
                        // The reply comes back as a PermissionResponseEvent; the cast requires the
                        // view's context to be an Activity.
                        waitingForAudioRecordPermissions = true;
                        PermissionChecker.requestRecordAudioPermission((Activity) getContext(), 7);
                    }
                }
                return true;
            }

            private Animation getBlinkAnimation() {
                // Fades from opaque to transparent over 300 ms and back once in reverse, about 600
                // ms in total.
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(300);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                return anim;
            }
        });

        // Returning true keeps the EditText's own touch handling from running, so focus, caret and
        // keyboard are set by onSearchFocus on each finger lift instead.
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log("onTouch :: %s", event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    log("onTouch");
                    onSearchFocus();
                }
                return true;
            }
        });
        // Any gain of focus, from a tap or from requestFocus, schedules the synthetic lift in
        // fireTouchEvent, so the same path as a tap runs.
        search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    log("onFocusChange :: %s", hasFocus);
                    fireTouchEvent();
                }
            }
        });
        log();
    }

    private void fireTouchEvent() {
        // Posts on the current thread's looper and fires 200 ms later with a lift at (0, 0); the
        // field's touch listener turns it into onSearchFocus, and while the field still has focus,
        // requestFocus there does not fire the focus listener again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));
            }
        }, 200);
    }

    /**
     * Shows the cancel button only when text is present, tells the host about the focus, refreshes
     * the list for the current flow and opens the keyboard.
     */
    private void onSearchFocus() {
        search.requestFocus();
        setupCursorPosition();
        showSearchCancel(!search.getText().toString().isEmpty());
        if (searchInterface != null) {
            searchInterface.searchFocus();
        }
        showSearchResultList();
        AppHelper.showKeyboard(search);
    }

    /**
     * Query and selected address both get the row's complete address, while the searched address
     * is the typed text, so typing 'main st' and picking a row reports 'main st' as searched.
     * clearSearch at the end nulls the fields again, so they hold values only during the host
     * callback.
     */
    private void onSearchLocationSelected(TextView searchView, int position) {
        SearchLocation searchLocation = (SearchLocation) adapter.getItem(position);
        String selectedAddress = searchLocation.getCompleteAddress();
        searchedAddress = searchView.getText().toString();
        this.selectedAddress = selectedAddress;
        searchLocation.setQuery(this.selectedAddress)
                .setSelectedAddress(this.selectedAddress)
                .setSearchedAddress(this.searchedAddress);
        if (searchInterface != null) {
            searchInterface.onSearchLocation(searchLocation, searchedAddress, this.selectedAddress);
        }
        clearSearch();
    }

    /**
     * RESULT runs the places query again for the current text; HISTORY fills in saved searches
     * only when the list is empty and leaves existing rows untouched.
     */
    private void showSearchResultList() {
        switch (getSearchFlow()) {
            case RESULT:
                showSearchResult();
                break;
            case HISTORY:
                if (adapter.getCount() <= 0) {
                    showSavedResults();
                }
                break;
        }
    }

    /**
     * With saved searches, the list is replaced by them and the my-location row hidden; with none,
     * the list is left as it is and only the my-location row shows.
     */
    private void showSavedResults() {
        if (!userSearchRecords.isEmpty()) {
            adapter.clear()
                    .setLayoutMode(1)
                    .addAll(userSearchRecords);
            showSearchResultLayout(true);
            showMyLocationItem(false);
        } else {
            showMyLocationItem(true);
        }
    }

    private void showSearchResult() {
        // Asynchronous; a null prediction list leaves the list unchanged.
        gApi.getPlacesAutoComplete(String.valueOf(search.getText()), null,
                GeolocationService.getInstance().getCurrentLatLng(),
                500000, false,
                new OnPlacesAutoCompleteResult() {
                    @Override
                    public void onResult(String q, List<Prediction> predictions) {
                        if (predictions == null) {
                            return;
                        }
                        int count = predictions.size();
                        showPlacesResults(predictions, count);
                    }
                });
    }

    /**
     * Does not clear the adapter itself; in the typing path showSearchInProgress(false) has just
     * done that.
     */
    private void showPlacesResults(List<Prediction> predictions, int count) {
        List<SearchLocation> searchLocations = new ArrayList<>();
        int maxResultsToShow = Math.min(count, MAX_PLACES_SHOWN);
        for (int i = 0; i < maxResultsToShow; i++) {
            searchLocations.add(new SearchLocation(predictions.get(i)));
        }
        adapter.setLayoutMode(0)
                .addAll(searchLocations);
        showSearchResultLayout(true);
    }

    /**
     * Adds one placeholder row built from the typo and no-results texts, and hides the my-location
     * row.
     */
    private void notifyNoResultsFound() {
        List<SearchLocation> searchLocations = new ArrayList<>();
        SearchLocation searchLocation = new SearchLocation(getContext().getString(R.string.typo),
                getContext().getString(R.string.no_results),
                null,
                null);
        searchLocations.add(searchLocation);
        adapter.addAll(searchLocations);
        showMyLocationItem(false);
        showSearchResultLayout(true);
    }

    private void showMyLocationItem(boolean shouldShow) {
        myLocationItem.setVisibility(shouldShow ? VISIBLE : GONE);
    }

    /**
     * The cancel and voice buttons share one spot, and exactly one of them is visible at a time.
     */
    private void showSearchCancel(boolean show) {
        if (show) {
            searchByVoice.setVisibility(GONE);
            searchCancel.setVisibility(VISIBLE);
        } else {
            searchByVoice.setVisibility(VISIBLE);
            searchCancel.setVisibility(GONE);
        }
    }

    /**
     * Unlike clearSearch, keeps the text and list contents and only hides them, then tells the
     * host that focus was dropped.
     */
    private void clearAndCloseSearch() {
        search.clearFocus();
        showSearchResultLayout(false);
        AppHelper.hideImplicitKeyboard();
        if (searchInterface != null) {
            searchInterface.clearSearchFocus();
        }
    }

    private void clearAddresses() {
        searchedAddress = null;
        selectedAddress = null;
    }

    /**
     * Emptying the text also runs the text watcher, which clears the list before showSavedResults
     * refills it.
     */
    private void clearSearch() {
        clearAddresses();
        search.setText("");
        if (search.hasFocus()) {
            search.clearFocus();
        }
        showSearchCancel(false);
        AppHelper.hideImplicitKeyboard();
        showSavedResults();
    }

    private boolean hasNoResults(SearchLocation searchLocation) {
        // A null location or a null first line gives false; a match on either placeholder text,
        // ignoring case, gives true.
        return (searchLocation != null && searchLocation.getAddressLine1() != null) && (searchLocation.getAddressLine1().equalsIgnoreCase(getContext().getString(R.string.no_results)) || (searchLocation.getAddressLine1().equalsIgnoreCase(getContext().getString(R.string.this_might_take_time))));
    }

    private void showSearchResultLayout(boolean status) {
        if (status) {
            searchResultLayout.setVisibility(VISIBLE);
        } else {
            searchResultLayout.setVisibility(GONE);
        }
    }

    private void setSearchTerm(String term) {
        search.setText(term);
    }

    /*-----------------
       INNER CLASSES
-----------------*/

    private abstract class DelayedTextWatcher implements TextWatcher {
        /**
         * Passed unchanged to every autocomplete request.
         */
        private long delayTime;

        private DelayedTextWatcher(long delayTime) {
            this.delayTime = delayTime;
            gApi = new MapsApi(googleApiKey);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Clears the list on every change, then either starts a query for the new text or, for
         * empty text, shows the voice button and the saved searches.
         */
        @Override
        public void afterTextChanged(Editable s) {
            adapter.clear();
            adapter.notifyDataSetChanged();

            String searchString = search.getText().toString();
            if (!searchString.isEmpty()) {
                showSearchCancel(true);
                searchLocations(searchString);
            } else {
                showSearchCancel(false);
                showSavedResults();
            }
        }

        /**
         * true shows a single progress row in layout mode 2 and reveals the list; false empties
         * the list; both notify the adapter.
         */
        protected void showSearchInProgress(boolean show) {
            List<SearchLocation> searchLocations = new ArrayList<>();
            if (show) {
                searchLocations.add(
                        new SearchLocation(getContext().getString(R.string.searching),
                                getContext().getString(R.string.this_might_take_time),
                                null,
                                null)
                );
                adapter.setLayoutMode(2)
                        .addAll(searchLocations);
                showSearchResultLayout(true);
            } else {
                adapter.clear();
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Shows the progress row and hides the my-location row before the asynchronous request,
         * whose result is routed to afterTextChangedDelayed.
         */
        private void searchLocations(String q) {

            showSearchInProgress(true);
            showMyLocationItem(false);

            gApi.getPlacesAutoComplete(q,
                    delayTime,
                    GeolocationService.getInstance().getCurrentLatLng(),
                    500000,
                    false,
                    new OnPlacesAutoCompleteResult() {
                        @Override
                        public void onResult(String q, List<Prediction> predictions) {
                            afterTextChangedDelayed(predictions);
                        }
                    });
        }

        public abstract void afterTextChangedDelayed(List<Prediction> predictions);
    }

    /**
     * Host callbacks: a selected location with its typed and chosen addresses, the field gaining
     * focus, and focus cleared by the back key.
     */
    public interface SearchInterface {
        void onSearchLocation(SearchLocation searchLocation, String searchedAddress, String selectedAddress);

        void searchFocus();

        void clearSearchFocus();
    }

    @Override
    public int getLayout() {
        return R.layout.search_location_layout;
    }

}
