/*
 * An empty marker class with no fields and no BaseEvent parent, so only its type carries meaning.
 */
package com.belbetia.belbetia_app.event.home.common;

public class CloseSearchEvent {
}
