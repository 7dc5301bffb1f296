/*
 * Abstract popup over a list of items of type T, which a subclass supplies through setupAdapter,
 * getListView and getAdapter, with flags for selecting, adding and deleting rows. Adapter
 * callbacks go to a private InternalListener. On add it opens the add dialog, on select it fans
 * the item out to every registered listener, and on delete it fans the item out either at once or
 * after a yes/no confirmation. Saves from the add dialog go through InternalSaveListener, which
 * forwards them to an optional external save listener. The flags are kept in fields and copied
 * onto each new adapter in updateOptions, and show() opens the add dialog instead of the list when
 * the current adapter is empty.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.ui.common.adapters.BaseSelectionAdapter;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogDismissListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveFinishedCallback;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectionPopup<T> extends BaseDialogFrameLayout {
    /**
     * Selection starts enabled while add and delete start disabled; these stored values are what
     * updateOptions applies to every new adapter.
     */
    private boolean selectionEnabled = true;
    private boolean addEnabled;
    private boolean deletionEnabled;

    private boolean quickAddMode;

    /**
     * Set only by the constructor that takes a fragment; it stays null for every other
     * constructor.
     */
    private Object postSender;

    private BaseSelectionPopup<T>.InternalListener internalListener;
    private BaseSelectionPopup<T>.InternalSaveListener internalSaveListener;

    /**
     * Listeners notified on select and delete. Each listener is held at most once, because
     * addMethodChangedListener checks contains before adding.
     */
    private List<OnItemActionListener<T>> methodChangedListeners = new ArrayList<>();

    private OnAddDialogSaveListener saveListener;
    private String eventConnectionId;

    //region INITIALIZATION
    public BaseSelectionPopup(Context context) {
        super(context);
        // Every constructor calls init after the super constructor, so the internal listeners
        // exist before any adapter callback or fire method can use them.
        init();
    }

    public BaseSelectionPopup(Context context, Fragment fragment) {
        super(context);
        this.postSender = fragment;
        init();
    }

    public BaseSelectionPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseSelectionPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseSelectionPopup(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    //endregion

    //region GETTERS & SETTERS
    @Override
    public BaseSelectionPopup show() {
        // An adapter that exists but has no items sends the user straight to the add dialog.
        // Before updateOptions has created an adapter, the popup itself is shown instead.
        if(shouldShowAddDialog()) {
            openAddDialog();
        } else {
            super.show();
        }
        return this;
    }

    public boolean isQuickAddMode() {
        return quickAddMode;
    }

    public BaseSelectionPopup setQuickAddMode(boolean quickAddMode) {
        this.quickAddMode = quickAddMode;
        return this;
    }

    public BaseSelectionPopup updateOptions(List<T> options) {
        // When options is null the log shows null rather than a count, and the null list is still
        // handed to setupAdapter.
        log("items: %s", options == null ? null : options.size());
        // setupAdapter must leave the new adapter available through getAdapter(), which is then
        // attached to the list. The stored deletion, selection and add flags are applied to it
        // here, because their setters only reach an adapter that already exists.
        setupAdapter(options, internalListener);
        getAdapter().setDeletionEnabled(deletionEnabled);
        getAdapter().setSelectionEnabled(selectionEnabled);
        getAdapter().setAddEnabled(addEnabled);
        getListView().setAdapter(getAdapter());
        getListView().invalidate();
        return this;
    }

    public boolean isDeletionEnabled() {
        return deletionEnabled;
    }

    public BaseSelectionPopup setDeletionEnabled(boolean deletionEnabled) {
        this.deletionEnabled = deletionEnabled;
        if(getAdapter() != null) {
            getAdapter().setDeletionEnabled(deletionEnabled);
        }
        return this;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public BaseSelectionPopup setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        if(getAdapter() != null) {
            getAdapter().setSelectionEnabled(selectionEnabled);
        }
        return this;
    }

    public boolean isAddEnabled() {
        return addEnabled;
    }

    public BaseSelectionPopup setAddEnabled(boolean addEnabled) {
        this.addEnabled = addEnabled;
        if(getAdapter() != null) {
            getAdapter().setAddEnabled(addEnabled);
        }
        return this;
    }

    public boolean isShowing() {
        return isDialogVisible();
    }

    public BaseSelectionPopup addMethodChangedListener(OnItemActionListener<T> methodChangedListener) {
        if(!methodChangedListeners.contains(methodChangedListener)) {
            methodChangedListeners.add(methodChangedListener);
        }
        return this;
    }

    public BaseSelectionPopup removeMethodChangedListener(OnItemActionListener<T> methodChangedListener) {
        if(methodChangedListeners.contains(methodChangedListener)) {
            methodChangedListeners.remove(methodChangedListener);
        }
        return this;
    }

    public BaseSelectionPopup clearMethodChangedListener() {
        methodChangedListeners.clear();
        return this;
    }

    public BaseSelectionPopup notifyChanges(PaymentMethod method) {
        getListView().invalidate();
        return this;
    }

    public BaseSelectionPopup setOnAddDialogSaveListener(OnAddDialogSaveListener saveListener) {
        this.saveListener = saveListener;
        return this;
    }

    public OnAddDialogSaveListener getOnAddDialogSaveListener() {
        return saveListener;
    }

    public boolean hasOnAddDialogSaveListener() {
        return this.saveListener != null;
    }

    public BaseSelectionPopup setEventConnectionId(String connectionId) {
        this.eventConnectionId = connectionId;
        return this;
    }

    public String getEventConnectionId() {
        // With no id set, the fully qualified class name is used, so two popups of the same class
        // share an id unless one of them is given its own.
        return eventConnectionId == null ? getClass().getName() : eventConnectionId;
    }
    //endregion

    //region CHECKERS
    protected boolean shouldShowAddDialog() {
        return getAdapter() != null && !getAdapter().hasItems();
    }
    //endregion

    //region OTHERS
    protected boolean isEventForMe(BaseEvent event) {
        // Accepts only events that carry this popup's connection id and are not directed to the
        // presenter. The event's connection id must be non-null, because equals is called on it.
        return event.getConnectionId().equals(getEventConnectionId()) && !event.isDirectionToPresenter();
    }

    protected BaseSelectionPopup init() {
        this.internalListener = new InternalListener();
        this.internalSaveListener = new InternalSaveListener();
        setKeyboarHiddenAlways(true);
        return this;
    }

    /**
     * These fire methods let subclasses push add, select and delete through the same
     * InternalListener path the adapter uses, so listeners and the delete confirmation behave the
     * same either way.
     */
    protected BaseSelectionPopup<T> fireOnAdd(T item) {
        this.internalListener.onAdd(item);
        return this;
    }

    protected BaseSelectionPopup<T> fireOnSelected(T item) {
        this.internalListener.onSelect(item);
        return this;
    }

    protected BaseSelectionPopup<T> fireOnDeleted(T item) {
        this.internalListener.onDelete(item);
        return this;
    }

    //endregion



    //region PROTECTED METHODS
    abstract protected void setupAdapter(List<T> items, OnItemActionListener<T> listener);

    abstract protected ListView getListView();

    abstract protected BaseSelectionAdapter<T> getAdapter();

    abstract protected String getDeleteDialogMessage();

    abstract protected boolean useDeleteDialog();

    /**
     * Asked again on every openAddDialog, which chains setters on the returned dialog and then
     * shows it.
     */
    abstract protected BaseAddDialog getAddDialog();

    abstract protected OnAddDialogDismissListener getDismissListener();
    //endregion

    //region UI METHODS
    protected void openAddDialog() {
        // The internal save listener is attached rather than the external one, so a save still
        // completes through its callback when no external listener is set.
        getAddDialog()
                .setSaveListener(internalSaveListener)
                .setDismissListener(getDismissListener())
                .show();
    }

    private void resetList() {
        getListView().setAdapter(null);
    }

    //endregion

    //region CLASSES
    private class InternalSaveListener implements OnAddDialogSaveListener {
        @Override
        public void onItemCreate(Object object, OnAddDialogSaveFinishedCallback callback) {
            log("listener: %s, data: %s", hasOnAddDialogSaveListener(), object);
            if(hasOnAddDialogSaveListener()) {
                getOnAddDialogSaveListener().onItemCreate(object, callback);
            } else {
                // With no external listener, the save is reported finished at once with true and a
                // null second argument, so the add dialog completes without anything being stored
                // here.
                callback.onSaveFinished(true, null);
            }
        }
    }

    private class InternalListener implements OnItemActionListener<T> {
        @Override
        public void onAdd(T item) {
            log("Add item selected");

            // The item argument is not used; adding always goes through the add dialog.
            openAddDialog();
        }

        @Override
        public void onSelect(T item) {
            log("%s selected", item);

            if (!methodChangedListeners.isEmpty()) {
                for (OnItemActionListener<T> listener : methodChangedListeners) {
                    listener.onSelect(item);
                }
            }
        }

        @Override
        public void onDelete(final T item) {
            log("%s deleted", item);

            // Without a confirmation dialog every listener is told at once. Otherwise the
            // listeners run only from the positive button, and the negative button cancels the
            // dialog without notifying anyone.
            if(!useDeleteDialog()) {
                for (OnItemActionListener<T> listener : methodChangedListeners) {
                    listener.onDelete(item);
                }
            } else {
                new AlertDialog.Builder(getContext())
                        .setMessage(getDeleteDialogMessage())
                        .setPositiveButton(android.R.string.yes, (DialogInterface.OnClickListener) (dialog, which) -> {
                            for (OnItemActionListener<T> listener : methodChangedListeners) {
                                listener.onDelete(item);
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel()).create().show();
            }
        }
    }
    //endregion
}
