/*
 * Connects BookingTimerView's two TextView fields to the views with the matching ids, and clears
 * them on unbind. The one-argument constructor searches the target view itself.
 * findRequiredViewAsType throws if an id is missing or names a view that is not a TextView.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class BookingTimerView_ViewBinding implements Unbinder
{
	private BookingTimerView target;

	@UiThread
	public BookingTimerView_ViewBinding(BookingTimerView target)
	{
		this(target, target);
	}

	@UiThread
	public BookingTimerView_ViewBinding(BookingTimerView target, View source)
	{
		this.target = target;

		target.parkingStartsOrEndsTextView = Utils.findRequiredViewAsType(source, R.id.parking_starts_or_ends_text_view, "field 'parkingStartsOrEndsTextView'", TextView.class);
		target.timerTextView = Utils.findRequiredViewAsType(source, R.id.timer_text_view, "field 'timerTextView'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		BookingTimerView target = this.target;
		// Because target is nulled on the first call, a second unbind throws instead of clearing
		// fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.parkingStartsOrEndsTextView = null;
		target.timerTextView = null;
	}
}
