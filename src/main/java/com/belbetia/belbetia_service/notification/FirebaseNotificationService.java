/*
 * Receives Firebase messages and accepts only those sent from the topic that NotificationService
 * reports. For an accepted message, a non-empty data payload is converted through JSON into a
 * TopicNotification and posted as an event. A notification payload is only logged. onCreate
 * obtains the service tasks of four other services before any message is handled.
 */
package com.belbetia.belbetia_service.notification;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.belbetia.belbetia_app.model.notifications.TopicNotification;
import com.belbetia.belbetia_service.BaseFirebaseService;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.schedule.WakeupService;
import com.belbetia.belbetia_service.user.UserService;

public class FirebaseNotificationService extends BaseFirebaseService {

    private final Gson gson;

    public FirebaseNotificationService() {
        log("Constructor");
        gson = new Gson();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The returned tasks are discarded, so these calls matter only for what obtaining each
        // task does.
        UserService.getServiceTask();
        NotificationService.getServiceTask();
        BookingService.getServiceTask();
        WakeupService.getServiceTask()
        ;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // For example, a topic "news" becomes "/topics/news". The sender must equal this string
        // exactly, or the message is only logged and dropped.
        String topic = String.format("/topics/%s", NotificationService.getInstance().getFirebaseTopic());

        if(!topic.equals(remoteMessage.getFrom())) {
            log("Illegal remote topic. %s does not match to %s",
                    topic, remoteMessage.getFrom());
        } else {
            log("From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                log("Message data payload: " + remoteMessage.getData());

                // The data map is serialized to JSON and parsed into a TopicNotification, which is
                // posted as an event.
                postEvent((TopicNotification) gson.fromJson(gson.toJson(remoteMessage.getData()),
                        TopicNotification.class));
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                // Only logged; nothing from the notification payload is posted.
                log("Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }

}
