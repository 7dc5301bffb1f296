/*
 * Drives the web screen: it reads a url and hash from the launching intent and, after creation,
 * either posts them as a sticky LoadUrlEvent or, for a deep link, loads the FAQ page or closes.
 * The FAQ address needs the user service's endpoints; when they are missing it requests them and
 * retries when a UserEvent from this class arrives. The presenter also subscribes to LoadUrlEvent
 * itself and hands tel: and mailto: URLs to dial or send intents through NavigationService.
 */
package com.belbetia.belbetia_app.presenter.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belbetia.belbetia_app.model.Endpoints;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.web.WebActivity;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.user.UserService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebActivityPresenter extends BaseActivityPresenter {

    private final static String FAQ_URI = "belbetia://f";

    private String url, hash;
    private LinkingService linkingService;

    // set while waiting for endpoints to load the FAQ url
    private boolean  isWaitingEndpoints = false;

    public WebActivityPresenter(Activity view) {
        super(view);
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        // linking service
        linkingService = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);

        // passed in url
        url = getIntent().getStringExtra("url");
        // Both extras may be absent; they are only used when the activity is not opened by a deep
        // link.
        hash = getIntent().getStringExtra("hash");
    }

    @Override
    public void onViewPostCreate(Bundle savedInstanceState) {
        super.onViewPostCreate(savedInstanceState);

        // is this FAQ deep link?
        if (linkingService.hasDeepLink(activity)) {

            // The comparison ignores case; any other deep link closes the screen without loading a
            // page.
            if (FAQ_URI.equalsIgnoreCase(linkingService.getUriFromIntent(getIntent()))) {
                loadFaqUrl();
            } else {
                finish(); // close web view
            }

        } else { // load url as normal

            // post load event for the fragment
            postStickyEvent(new WebActivity.LoadUrlEvent(this, url, hash));
        }
    }


    /*------------------------------------
    Event Listeners
    ------------------------------------*/
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        // Only a UserEvent whose caller class is this presenter's class, and only while waiting,
        // triggers a retry; the flag is cleared first, and set again if endpoints are still
        // missing.
        if (event.getCallerClass().equals(getClass()) && isWaitingEndpoints) {
            isWaitingEndpoints = false;
            loadFaqUrl();
        }
    }

    /**
     * Sticky subscription, so the event posted in onViewPostCreate is delivered even if this
     * presenter registers afterwards; prefix checks below are case-sensitive.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onLoadUrlRequest(WebActivity.LoadUrlEvent event) {
        if (!isEventForMe(event))
            return;

        // is this tel: link?
        if (event.getUrl().startsWith("tel:")) {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(event.getUrl()));

            NavigationService.getInstance().navigateTo(intent);

        } else if(event.getUrl().startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(event.getUrl()));

            NavigationService.getInstance().navigateTo(intent);
        }
    }


    /*------------------------------------
    Private Methods
    ------------------------------------*/
    private void loadFaqUrl() {
        UserService userService = (UserService) ServiceFactory.get(ServiceFactory.Service.USER);

        // make sure we got end points
        if (userService.getEndpoints() != null) {

            // Logged-in users get the FAQ url through getNotLoggedInUserUrl; others get it with
            // the stored country added by Endpoints.urlWithCountryParam.
            if (getUserService().isLoggedIn())
                postStickyEvent(new WebActivity.LoadUrlEvent(this, getNotLoggedInUserUrl(userService.getEndpoints().getFaqUrl()), null));
            else
                postStickyEvent(new WebActivity.LoadUrlEvent(this, Endpoints.urlWithCountryParam(userService.getEndpoints().getFaqUrl(), userService.getUserManager().getCountry()), null));

        } else {
            isWaitingEndpoints  = true;
            userService.requestEndpoints(null, this);
        }
    }
}
