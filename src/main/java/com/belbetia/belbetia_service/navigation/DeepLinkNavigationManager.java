/*
 * Launches a DeepLink as a back stack with HomeActivity underneath. runDeepLink takes a
 * TaskStackBuilder from NavigationService and dispatches on the link. The chosen helper adds
 * Home's parent stack, appends intents and starts them, putting the deep link's URI on the top
 * intent through LinkingService.setDeepLink so the started activity can read it back.
 */
package com.belbetia.belbetia_service.navigation;

import android.app.TaskStackBuilder;
import android.content.Intent;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.linking.LinkingService;

public class DeepLinkNavigationManager {

    private NavigationService navigationService;
    private LinkingService linkingService;
    /**
     * Set by runDeepLink before either helper runs; the helpers assume it is non-null.
     */
    private TaskStackBuilder taskBuilder;

    public DeepLinkNavigationManager(NavigationService navigationService, LinkingService linkingService) {
        this.navigationService = navigationService;
        this.linkingService = linkingService;
    }

    public void runDeepLink(DeepLink deepLink) {
        Log.d("%s", deepLink.getLink().toString());
        // Each run starts from a fresh builder.
        taskBuilder = navigationService.getTaskBuilder();
        // Only SEARCH and the three LOCATION links launch anything; other links are only logged.
        switch (deepLink.getLink()) {
            case SEARCH:
                runSearch(deepLink);
                break;
            case LOCATION:
            case LOCATION_VER2:
            case LOCATION_VER3:
                runOpenLocationDetails(deepLink);
                break;
        }
    }

    /**
     * Search opens a new Home carrying the deep link, so Home itself handles the search.
     */
    private void runSearch(DeepLink deepLink) {
        taskBuilder.addParentStack(HomeActivity.class);
        Intent intent = navigationService.createNewHomeIntent();
        linkingService.setDeepLink(intent, deepLink);

        taskBuilder.addNextIntent(intent);
        taskBuilder.startActivities();
    }

    private void runOpenLocationDetails(DeepLink deepLink) {
        taskBuilder.addParentStack(HomeActivity.class);

        Intent prevIntent = navigationService.createNewHomeIntent();
        Intent intent = new Intent(navigationService.getNavigationSource(), linkingService.getActivityClassByLink(deepLink.getLink()));
        linkingService.setDeepLink(intent, deepLink);

        // Intents added first sit lower in the stack, so Back from the location screen returns to
        // Home.
        taskBuilder.addNextIntent(prevIntent);
        taskBuilder.addNextIntent(intent);
        taskBuilder.startActivities();
    }

}
