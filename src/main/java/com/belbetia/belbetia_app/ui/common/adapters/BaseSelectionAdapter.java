/*
 * Generic ArrayAdapter base that shows selectable items, optionally followed by one extra "add"
 * row. It tracks a selected position and reports select, add and delete actions to an
 * OnItemActionListener. Subclasses supply the view for an item and for the add row, and setupView
 * attaches the click and swipe-delete handlers to each produced view. itemCount is a cached size
 * that the constructor and updateItems keep in step; getCount adds one row for the add entry. The
 * setters notify on every call and return this so calls can be chained.
 */
package com.belbetia.belbetia_app.ui.common.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.DragSwipeView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectionAdapter<T> extends ArrayAdapter<T> {

    /**
     * selectedPosition starts at 0, deletedPosition is written by the swipe action, and itemCount
     * is the cached number of real items.
     */
    private int selectedPosition = 0;
    private int deletedPosition = 0;
    private int itemCount = 0;
    private boolean deletionEnabled = false;
    private boolean selectionEnabled = true;
    private boolean addEnabled = true;

    private List<T> items = new ArrayList<>();
    private Context context;
    private OnItemActionListener<T> selectListener;

    public BaseSelectionAdapter(final Context context,
                                final int resource,
                                final List<T> items,
                                final OnItemActionListener<T> selectListener) {
        super(context, resource, items);
        // The list given to super is also kept here, so updateItems changes what ArrayAdapter
        // returns from getItem as well.
        this.items = items;
        this.itemCount = this.items.size();
        Log.d("items: %s", this.itemCount);
        this.context = context;
        this.selectListener = selectListener;
        synchronized (this) {
            notifyDataSetChanged();
            Log.d("notifying");
        }
    }

    public BaseSelectionAdapter updateItems(final List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        // itemCount is taken from the argument list, which has just been copied into items.
        this.itemCount = items.size();
        Log.d("items: %s", this.itemCount);
        synchronized (this) {
            notifyDataSetChanged();
            Log.d("notifying");
            return this;
        }
    }

    public BaseSelectionAdapter setSelected(final int position) {
        // Positions up to and including itemCount are accepted, so the add row can be selected:
        // with 3 items, positions 0 to 3 are stored. A larger value is ignored, but listeners are
        // still notified.
        if (position <= this.itemCount) {
            this.selectedPosition = position;
            log(position);
        }
        synchronized (this) {
            notifyDataSetChanged();
            Log.d("notifying");
            return this;
        }
    }

    public boolean hasItems() {
        return !this.items.isEmpty();
    }

    public boolean isDeletionEnabled() {
        return deletionEnabled;
    }

    public BaseSelectionAdapter setDeletionEnabled(final boolean deletionEnabled) {
        this.deletionEnabled = deletionEnabled;
        log(deletionEnabled);
        synchronized (this) {
            notifyDataSetChanged();
            log("notifying");
            return this;
        }
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public BaseSelectionAdapter setSelectionEnabled(final boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        log(selectionEnabled);
        synchronized (this) {
            notifyDataSetChanged();
            log("notifying");
            return this;
        }
    }

    public boolean isAddEnabled() {
        return addEnabled;
    }

    public BaseSelectionAdapter setAddEnabled(final boolean addEnabled) {
        this.addEnabled = addEnabled;
        log(addEnabled);
        synchronized (this) {
            notifyDataSetChanged();
            log("notifying");
            return this;
        }
    }

    @Override
    public int getCount() {
        // With 3 items and add enabled there are 4 rows, and row 3 is the add row.
        return this.itemCount + (isAddEnabled() ? 1 : 0);
    }

    @Override
    public T getItem(final int position) {
        // Positions at or past itemCount return null, and getItemView reads that null as the add
        // row.
        return position < this.itemCount ? super.getItem(position) : null;
    }

    @Override
    @NonNull
    public View getView(final int position,
                        final View convertView,
                        @NonNull final ViewGroup parent) {
        // convertView is not reused; every call builds a fresh view and then attaches listeners to
        // it.
        return setupView(position, getItemView(position));
    }

    @Nullable
    protected View getItemView(final int position) {
        final T item = getItem(position);
        // A non-null item that passes isSelectionItem gets the subclass item view. Otherwise the
        // add view is used when enabled, or null when it is not.
        return item != null && isSelectionItem(item) ?
                getSelectionItem(item) :
                isAddEnabled() ? getAddItem() : null;
    }

    protected abstract View getSelectionItem(T item);

    protected abstract View getAddItem();

    protected int getSelectedPosition() {
        return selectedPosition;
    }

    protected View setupView(final int i, final View view) {
        if (view != null) {

            if (view instanceof DragSwipeView) {
                final DragSwipeView swipeView = (DragSwipeView) view;
                final BaseSelectionAdapter instance = this;
                final int position = i;
                // The swipe action stores its row's position, notifies, and then reports the item
                // at that position through onDelete.
                swipeView.setOnRightActionClickListener(v -> {
                    Log.d("Deletion %s clicked", position);
                    instance.deletedPosition = position;
                    instance.notifyDataSetChanged();
                    if (instance.selectListener != null) {
                        instance.selectListener.onDelete(getItem(instance.deletedPosition));
                    }
                });
            }

            final BaseSelectionAdapter instance = this;
            final int position = i;
            view.setOnClickListener(v -> {
                Log.d("%s clicked", position);
                // The row becomes selected before the listener is called, for item rows and the
                // add row alike.
                instance.setSelected(position);

                if (instance.selectListener != null) {
                    // The result is false only when position equals itemCount. With 3 items,
                    // position 3 calls onAdd and positions 0 to 2 call onSelect.
                    boolean clickedOnSelectItem = !(position >= instance.itemCount
                            && position <= instance.itemCount);
                    if (clickedOnSelectItem) {
                        if (instance.isSelectionEnabled()) {
                            instance.selectListener.onSelect(getItem(position));
                        }
                    } else if (instance.isAddEnabled()) {
                        instance.selectListener.onAdd(null);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public View getDropDownView(final int position,
                                final View convertView,
                                @NonNull final ViewGroup parent) {
        T item = getItem(position);
        // When isSelectionItem rejects the item, as with the null at the add position, the row is
        // drawn through showFirstPayment and so through getView.
        if (isSelectionItem(item)) {
            return getSelectionItem(item);
        } else {
            return showFirstPayment(position, convertView, parent);
        }
    }

    @Override
    public Context getContext() {
        // Returns the context kept from the constructor rather than reading it back from the base
        // class.
        return this.context;
    }

    protected void log() {
        Log.functionCall(this.getClass());
    }

    protected void log(final Object message) {
        // An empty string is passed as the single formatting parameter.
        log(message, "");
    }

    protected void log(final Object message, final Object... params) {
        Log.d(this.getClass(), message, params);
    }

    protected void log(final Exception e) {
        Log.e(this.getClass(), e);
    }

    protected boolean isSelectionItem(final Object item) {
        // Every object is an Object, so any non-null item counts as selectable here.
        return item != null && new Object().getClass().isInstance(item);
    }

    protected View showFirstPayment(int position, View view, ViewGroup parent) {
        return getView(position, view, parent);
    }

    protected View showFirstPayment(View view, ViewGroup parent) {
        // Always renders row 1, regardless of any other state.
        return showFirstPayment(1, view, parent);
    }

}
