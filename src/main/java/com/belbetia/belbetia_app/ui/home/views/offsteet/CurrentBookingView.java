/*
 * Shows a live countdown for one off-street booking and switches its button between opening and
 * extending it. setCurrentOffstreetBooking stores the booking and starts a java.util.Timer that
 * fires every second on a background thread. Each tick posts onto a Handler, so the views are only
 * touched on the thread that built this view. A prospective booking shows the time until it starts
 * plus an Open button, an active one shows the remaining time plus Extend, and any other state
 * stops the timer and hides the button. onPause stops the ticks and hides the button until a
 * booking is set again.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ExtendBookingActivity;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_service.navigation.NavigationService;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentBookingView
        extends BaseFrameLayout
{
    @BindView(R.id.timer_text)
    public TextView timerText;
    @BindView(R.id.current_booking_btn)
    public View currentBookingButton;
    @BindView(R.id.small_button)
    public TextView smallButton;
    /**
     * Holds at most one running Timer; null when no countdown is active, which lets cancelTimer be
     * called any number of times.
     */
    private Timer timer;
    /**
     * Created by the no-argument constructor, so it posts to the Looper of the thread that
     * constructed the view, normally the main thread.
     */
    private Handler handler;
    private static final long CHANGE_COLOR_TIME = 10 * 60 * 1000;
    /**
     * Read on every tick and on every click, so replacing it changes the text and the navigation
     * target from the next tick on.
     */
    private OffstreetBooking currentOffstreetBooking;

    public CurrentBookingView(Context context)
    {
        super(context);
        init();
    }

    public CurrentBookingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CurrentBookingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The bound views timerText and smallButton must already be non-null when the constructors
     * call this.
     */
    private void init()
    {
        timerText.setTypeface(TextHelper.getRegularFont());
        smallButton.setTypeface(TextHelper.getRegularFont());
        handler = new Handler();
    }

    /**
     * Must be given a non-null booking, because every tick calls methods on it; calling again
     * replaces the booking and restarts the timer.
     */
    public void setCurrentOffstreetBooking(OffstreetBooking currentOffstreetBooking)
    {
        this.currentOffstreetBooking = currentOffstreetBooking;
        startTimer();
    }

    /**
     * Stops the countdown and hides the button; a later setCurrentOffstreetBooking call is needed
     * to show it again.
     */
    public void onPause()
    {
        cancelTimer();
        showView(false);
    }

    public void showView(boolean show)
    {
        int visibility = show ? View.VISIBLE : View.GONE;
        currentBookingButton.setVisibility(visibility);
    }

    @Override
    public int getLayout()
    {
        return R.layout.current_booking_view;
    }

    /**
     * Timer.cancel stops future runs; clearing the field keeps a second call from acting on a
     * cancelled Timer.
     */
    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer()
    {
        // Cancelling first keeps repeated calls from leaving two timers updating the same views.
        cancelTimer();
        timer = new Timer();
        // Delay 0 fills the text on the first tick instead of one second later, then it repeats
        // every 1000 ms.
        timer.schedule(new CurrentBookingTimerTask(), 0, 1000);
        showView(true);
    }

    /**
     * Before the booking starts, both the whole button and the small button open the booking
     * details.
     */
    private void showProspectiveBooking()
    {
        timerText.setText(currentOffstreetBooking.getTimeUntilBookingStartsString(getContext()));
        currentBookingButton.setOnClickListener(openListener);
        smallButton.setOnClickListener(openListener);
        smallButton.setText(R.string.open);
    }

    /**
     * While the booking runs, the whole button still opens details but the small button switches
     * to the extend screen.
     */
    private void showActiveBooking()
    {
        timerText.setText(currentOffstreetBooking.getRemainingTimeString(getContext()));
        currentBookingButton.setOnClickListener(openListener);
        smallButton.setOnClickListener(extendListener);
        smallButton.setText(R.string.extend);
    }

    /**
     * Passes the booking as it is at click time to NavigationService, so a booking set later is
     * used without re-registering the listener.
     */
    private OnClickListener openListener = new OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            NavigationService.getInstance().navigateTo(BookingDetailsActivity.class, currentOffstreetBooking);
        }
    };

    private OnClickListener extendListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            NavigationService.getInstance().navigateTo(ExtendBookingActivity.class, currentOffstreetBooking);
        }
    };

    /**
     * run executes on the Timer's own thread, where views must not be changed, so it only hands
     * the work to the handler.
     */
    private class CurrentBookingTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Prospective is checked before active, so a booking reporting both is shown
                    // as prospective.
                    if (currentOffstreetBooking.isProspective())
                    {
                        showProspectiveBooking();
                    }
                    else if (currentOffstreetBooking.isActive())
                    {
                        showActiveBooking();
                    }
                    else
                    {
                        // Neither prospective nor active: the countdown ends here on the handler's
                        // thread and the button is hidden until a new booking is set.
                        cancelTimer();
                        currentBookingButton.setVisibility(GONE);
                    }
                }
            });
        }
    }
}
