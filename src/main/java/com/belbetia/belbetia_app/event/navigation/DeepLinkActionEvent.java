/*
 * Wraps a DeepLink together with the sender kept by BaseEvent; the link is set once in the
 * constructor and only read afterwards.
 */
package com.belbetia.belbetia_app.event.navigation;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.DeepLink;

public class DeepLinkActionEvent extends BaseEvent {
    private DeepLink deepLink;

    public DeepLinkActionEvent(Object sender, DeepLink deepLink) {
        super(sender);
        this.deepLink = deepLink;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
