/*
 * Shows a live countdown for an on-street booking, refreshing a timer label and the zone name once
 * a second. Setting a booking starts a java.util.Timer whose background task posts each tick to a
 * Handler, so the label updates happen on the thread that built the view. Starting a new timer
 * always cancels the previous one first. When the booking stops running or its time runs out, the
 * timer is cancelled and the label turns red; onPause also cancels the timer and hides the view.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentOnstreetBookingView extends BaseFrameLayout {
    @BindView(R.id.counter_text)
    public TextView timerText;
    @BindView(R.id.zone_info)
    public TextView zoneInfo;

    private Handler handler;
    private Timer timer;
    private OnstreetBooking currentOnstreetBooking;


    public CurrentOnstreetBookingView(Context context) {
        super(context);
        init();
    }

    public CurrentOnstreetBookingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrentOnstreetBookingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Created in the constructor, so it posts to the looper of the thread that constructs the
        // view.
        handler = new Handler();
    }

    public void setCurrentOnstreetBooking(OnstreetBooking onstreetBooking) {
        currentOnstreetBooking = onstreetBooking;
        // The booking is stored before the timer starts, so the first tick, which runs at once,
        // already sees it.
        startTimer();
    }

    public void onPause() {
        cancelTimer();
        showView(false);
    }

    public void showView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        // With a delay of 0 and a period of 1000 ms, the first tick runs at once and then one runs
        // each second until the timer is cancelled.
        timer.schedule(new CurrentBookingTimerTask(), 0, 1000);
        showView(true);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class CurrentBookingTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When the booking is no longer running, the label keeps whatever text the
                    // last tick showed; only its color changes to red.
                    if (currentOnstreetBooking.isRunning()) {
                        showActiveBooking();
                    } else {
                        cancelTimer();
                        timerText.setTextColor(ContextCompat.getColor(getContext(), R.color.accent_red));

                    }
                }
            });
        }
    }

    private void showActiveBooking() {
        long remainingTime = currentOnstreetBooking.getRemainingTime();

        zoneInfo.setText(currentOnstreetBooking.getZone().getName());

        // With 30 minutes left, the else branch shows the booking's own remaining-time string in
        // black. At 0 or below, the label shows a zero duration in red and ticking stops.
        if (currentOnstreetBooking.hasDuration() && remainingTime <= 0) {
            timerText.setText(TimeUtils.formatDurationWithOnlyHoursAndMinutes(getContext(), 0L));
            timerText.setTextColor(ContextCompat.getColor(getContext(), R.color.accent_red));
            cancelTimer();
        } else if (remainingTime <= 0) {
            timerText.setText(TimeUtils.formatDurationWithOnlyHoursAndMinutes(getContext(), 0L));
            timerText.setTextColor(ContextCompat.getColor(getContext(), R.color.accent_red));
            cancelTimer();
        } else {
            timerText.setText(currentOnstreetBooking.getRemainingOnstreetTimeString(getContext()));
            timerText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
    }

    @Override
    public int getLayout() {
        return R.layout.onstreet_counter_view;
    }
}
