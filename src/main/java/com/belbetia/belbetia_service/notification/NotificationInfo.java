/*
 * Describes one notification in a mutable object whose setters return this, so callers can chain
 * them. getNotification turns it into an Android Notification by one of two paths: the rich path
 * loads a big picture from the first URL, and the normal path can use a custom layout. Both paths
 * share getPendingIntent, which opens the activity that LinkingService maps to the link. On
 * Android O and later both also use one channel id taken from resources. A string map of extras is
 * kept alongside, keyed by plain strings or by a Link's enum name.
 */
package com.belbetia.belbetia_service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.image.ImageLoader;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.linking.LinkingService.Link;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationInfo {

    private String title;
    private String body;
    /**
     * Holds a color resource id, because getColor passes it to ContextCompat.getColor. Null falls
     * back to R.color.primary.
     */
    private Integer color;
    /**
     * Drawable resource id used only by the custom view. Null falls back to the launcher icon.
     */
    private Integer customIcon;
    /**
     * titleColor and bodyColor are passed straight to RemoteViews.setTextColor, so unlike color
     * they hold color values, not resource ids.
     */
    private Integer titleColor;
    private Integer bodyColor;
    private boolean customView;
    private String scheduleId;
    private String extraId;
    private String extraContent;
    private String action;
    private String uri;
    private int state;
    private Link link;
    private Integer notificationId;
    /**
     * Used as the PendingIntent request code. Android matches PendingIntents by request code and
     * intent, not by extras, so with FLAG_UPDATE_CURRENT two infos with the same id, target and
     * URI overwrite each other's extras.
     */
    private Integer pendingIntentId = 0;
    private boolean isRichNotification;
    /**
     * Only the first URL is ever loaded.
     */
    private List<String> picUrls;
    private boolean isSticky;
    /**
     * Sound and vibration default to on, which yields DEFAULT_ALL and default channel importance.
     */
    private boolean sound = true;
    private boolean vibrate = true;

    /**
     * setExtra(link, v) and setExtra(link.name(), v) write the same entry, since Link keys are
     * stored by enum name.
     */
    private Map<String, String> extras = new HashMap<>();

    public NotificationInfo() {
        picUrls = new ArrayList<>();
    }

    public NotificationInfo(Integer notificationId, Link link) {
        this();
        this.notificationId = notificationId;
        this.link = link;
    }

    public NotificationInfo(String scheduleId,
                            Integer notificationId,
                            Link link) {
        this(notificationId, link);
        this.scheduleId = scheduleId;
    }

    public NotificationInfo(OffstreetBooking offstreetBooking,
                            Integer notificationId,
                            Link link) {
        // The schedule id is derived by NotificationService from the booking and the notification
        // id.
        this(NotificationService.getNotificationScheduleId(offstreetBooking, notificationId),
                notificationId, link);
    }

    public PendingIntent getPendingIntent() {
        // link must be non-null here, because link.name() is called below.
        Class clazz = ((LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING))
                .getActivityClassByLink(this.link);

        // SINGLE_TOP reuses the activity if it is already on top. LINK_ID carries the link's enum
        // name.
        Intent resultIntent = new Intent(getContext(), clazz)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("LINK_ID", link.name());

        // The extra is added only when both its key and its value are set.
        if (extraId != null && extraContent != null) {
            resultIntent.putExtra(extraId, extraContent);
        }

        if (uri != null) {
            // The URI is set as the intent data, which takes part in PendingIntent matching, and
            // is also copied into the LINK_URI extra as a string.
            resultIntent.setData(Uri.parse(uri));
            resultIntent.putExtra("LINK_URI", Uri.parse(uri).toString());
        }

        // Adding the target's declared parent stack means back navigation from the opened activity
        // goes through its parents.
        return TaskStackBuilder.create(getContext())
                .addParentStack(clazz)
                .addNextIntentWithParentStack(resultIntent)
                .getPendingIntent(pendingIntentId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Notification getNotification(NotificationManager notificationManager) {
        return isRichNotification ?
                getRichNotification(notificationManager)
                : getNormalNotification(notificationManager);
    }

    public String getStoreId() {
        // For example, scheduleId "abc" and pendingIntentId 3 give "abc-3", and a null scheduleId
        // gives "null-3". pendingIntentId must not be null, since it is unboxed.
        return String.format("%s-%s", scheduleId, Integer.toString(pendingIntentId));
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getExtraId() {
        return extraId;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public String getAction() {
        return action;
    }

    public int getState() {
        return state;
    }

    public Link getLink() {
        return link;
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getUri() {
        return uri;
    }

    public Integer getPendingIntentId() {
        return pendingIntentId;
    }

    public boolean isRichNotification() {
        return isRichNotification;
    }

    public List<String> getPicUrls() {
        return picUrls;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public NotificationInfo setSticky(boolean sticky) {
        isSticky = sticky;
        return this;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationInfo setBody(String body) {
        this.body = body;
        return this;
    }

    public NotificationInfo setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
        return this;
    }

    public NotificationInfo setExtraId(String extraId) {
        this.extraId = extraId;
        return this;
    }

    public NotificationInfo setExtraContent(String extraContent) {
        this.extraContent = extraContent;
        return this;
    }

    public NotificationInfo setAction(String action) {
        this.action = action;
        return this;
    }

    public NotificationInfo setState(int state) {
        this.state = state;
        return this;
    }

    public NotificationInfo setLink(Link link) {
        this.link = link;
        return this;
    }

    public NotificationInfo setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public NotificationInfo setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public NotificationInfo setPendingIntentId(Integer pendingIntentId) {
        this.pendingIntentId = pendingIntentId;
        return this;
    }

    public NotificationInfo setRichNotification(boolean richNotification) {
        isRichNotification = richNotification;
        return this;
    }

    public NotificationInfo setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
        return this;
    }

    public int getColor() {
        // Resolves the stored resource id to an actual color value each time it is called.
        return ContextCompat.getColor(getContext(), color != null ? color : R.color.primary);
    }

    public NotificationInfo setColor(int color) {
        this.color = color;
        return this;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    public NotificationInfo setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public Integer getBodyColor() {
        return bodyColor;
    }

    public NotificationInfo setBodyColor(int bodyColor) {
        this.bodyColor = bodyColor;
        return this;
    }

    public boolean useCustomView() {
        return customView;
    }

    public NotificationInfo setUseCustomView(boolean customView) {
        this.customView = customView;
        return this;
    }

    public int getCustomIcon() {
        return customIcon != null ? customIcon : getDefaultIcon();
    }

    public NotificationInfo setCustomIcon(int customIcon) {
        this.customIcon = customIcon;
        return this;
    }

    public boolean useSound() {
        return sound;
    }

    public NotificationInfo setUseSound(boolean sound) {
        this.sound = sound;
        return this;
    }

    public boolean useVibrate() {
        return vibrate;
    }

    public NotificationInfo setUseVibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public boolean hasExtra(String key) {return extras.containsKey(key);}

    public boolean hasExtra(Link link) {return hasExtra(link.name());}

    public boolean hasExtraByLink() { return hasExtra(this.link); }

    /**
     * Returns null both when the key is missing and when null was stored under it.
     */
    public String getExtra(String key) {return hasExtra(key) ? extras.get(key) : null;}

    public String getExtra(Link link) {return getExtra(link.name());}

    public String getExtraByLink() {return getExtra(this.link);}

    public NotificationInfo setExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public NotificationInfo setExtra(Link link, String value) {
        return setExtra(link.name(), value);
    }

    /**
     * Both flags apply at once: setOngoing(isSticky()) keeps a sticky notification from being
     * swiped away, and setAutoCancel removes it when it is tapped.
     */
    private Notification getNormalNotification(NotificationManager notificationManager) {
        String channelId = getContext().getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(getContext(), channelId)
                .setContentIntent(getPendingIntent())
                .setSmallIcon(getDefaultIcon())
                .setColor(getColor())
                .setContentTitle(getTitle())
                .setContentText(getBody())
                .setDefaults(getDefaults())
                .setOngoing(isSticky())
                .setAutoCancel(true);

        if(useCustomView()) {
            setupCustomView(notificationBuilder);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance is used only when both sound and vibration are on. Turning either
            // one off drops the channel to IMPORTANCE_LOW.
            int importance = useSound() && useVibrate() ?
                    NotificationManager.IMPORTANCE_DEFAULT
                    :
                    NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(channelId, getTitle(), importance);
            channel.setDescription(getBody());

            // With sound off, the channel is also created silent and without a badge.
            if(!useSound()) {
                channel.setSound(null, null);
                channel.setShowBadge(false);
            }

            channel.enableVibration(useVibrate());

            notificationBuilder.setChannelId(channelId);

            // Every info shares this one channel id, and Android fixes a channel's sound,
            // vibration and importance once it is created. The first notification to create the
            // channel therefore sets these for all later ones. A failure to create it is logged,
            // and the notification is still built.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                try {
                    notificationManager.createNotificationChannel(channel);
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        }

        return notificationBuilder.build();
    }

    private void setupCustomView(NotificationCompat.Builder notActionBuilder) {
        // Title and body views are hidden when their text is null, and the text colors change only
        // when they are set.
        RemoteViews notificationView = new RemoteViews(
                getContext().getPackageName(), R.layout.simple_notification_layout);

        notificationView.setTextViewText(R.id.notification_title, getTitle());
        notificationView.setViewVisibility(R.id.notification_title, getVisibiilty(getTitle()));

        notificationView.setTextViewText(R.id.notification_body, getBody());
        notificationView.setViewVisibility(R.id.notification_body, getVisibiilty(getBody()));

        if(getTitleColor() != null) {
            notificationView.setTextColor(R.id.notification_title, getTitleColor());
        }

        if(getBodyColor() != null) {
            notificationView.setTextColor(R.id.notification_body, getBodyColor());
        }

        notificationView.setImageViewResource(R.id.notification_image, getCustomIcon());

        notActionBuilder.setContent(notificationView);
    }

    private Notification getRichNotification(NotificationManager notificationManager) {
        // Falls back to a normal notification in four cases: there is no URL, loading fails with
        // an IOException (also reported to Crashlytics), any other exception is thrown, or the
        // bitmap comes back null.
        if(picUrls.size() == 0) {
            return getNormalNotification(notificationManager);
        }

        Bitmap bitmap = null;

        String url0 = picUrls.get(0);

        Log.d(NotificationInfo.class, url0);

        try {
            bitmap = new ImageLoader(getContext(), new URL(url0)).getBitmap();

        } catch (IOException e) {
            Log.e(NotificationInfo.class, e);
            CrashlyticsHelper.logException(e);
            return getNormalNotification(notificationManager);

        } catch (Exception e) {
            Log.e(NotificationInfo.class, e);
            return getNormalNotification(notificationManager);
        }

        if(bitmap == null) {
            return getNormalNotification(notificationManager);
        }

        Log.d(NotificationInfo.class, "Creating rich notification");

        String channelId = getContext().getString(R.string.default_notification_channel_id);

        // Unlike the normal path, this one uses high priority and the big-picture style. It never
        // applies the custom view.
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(getContext(), channelId)
                .setContentIntent(getPendingIntent())
                .setSmallIcon(getDefaultIcon())
                .setColor(getColor())
                .setContentTitle(getTitle())
                .setContentText(getBody())
                .setDefaults(getDefaults())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setOngoing(isSticky())
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Here the channel is always requested at default importance, whatever the sound and
        // vibration flags are. Those flags affect only getDefaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId, getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getBody());

            notificationBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }

        return notificationBuilder.build();
    }

    /**
     * Traced: sound on with vibration off gives DEFAULT_LIGHTS | DEFAULT_SOUND. Both off give
     * DEFAULT_LIGHTS only. Both on give DEFAULT_ALL.
     */
    private int getDefaults() {
        if(useSound() && useVibrate()) {
            return Notification.DEFAULT_ALL;
        }

        int defaults = Notification.DEFAULT_LIGHTS;

        if(useSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        return useVibrate() ? defaults | Notification.DEFAULT_VIBRATE : defaults;
    }

    private int getDefaultIcon() {
        // API level 21 and above uses the ic_launcher_m drawable.
        return Build.VERSION.SDK_INT >= 21 ?
                R.drawable.ic_launcher_m : R.drawable.ic_launcher;
    }

    private int getVisibiilty(Object object) {
        // Only null hides a view; an empty string still leaves it visible.
        return object == null ? View.GONE : View.VISIBLE;
    }

    private Context getContext() {return BelbetiaApplication.getContext();}
}
