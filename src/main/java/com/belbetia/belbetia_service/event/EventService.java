package com.belbetia.belbetia_service.event;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands out the app's event bus, and a second bus whose posts are delivered on the main thread.
 */
public class EventService {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static EventService instance = new EventService();

    private final EventBus mainThreadBus = new MainThreadBus();

    public static EventService getInstance() {
        return instance;
    }

    /**
     * The same bus as com.belbetia.sdl_sync.service.EventService, so both services reach the
     * same subscribers.
     */
    public EventBus getEventBus() {
        return com.belbetia.sdl_sync.service.EventService.getInstance().getEventBus();
    }

    /**
     * A bus of its own (a subscriber may register on it and on getEventBus at once). Posts from
     * other threads are handed to the main looper, so subscribers run on the main thread.
     */
    public EventBus getMainThreadBus() {
        return mainThreadBus;
    }

    private static class MainThreadBus extends EventBus {
        @Override
        public void post(final Object event) {
            Looper mainLooper = Looper.getMainLooper();
            if (Looper.myLooper() == mainLooper) {
                super.post(event);
            } else {
                new Handler(mainLooper).post(() -> super.post(event));
            }
        }
    }
}
