/*
 * Generic base fragment that ties an edit-entry view and a selection popup to items of one type,
 * keeping the item list and the selected item in step through EventBus events. The popup is built
 * by reflection on its first setup and gets the current options and flags on every init, which
 * runs in onActivityCreated and again in each onResume. Popup actions pass through
 * InternalListener, which posts an ItemActionEvent, updates the selection and forwards to
 * registered listeners. Add-dialog saves pass through InternalSaveListener, which parks the
 * dialog's callback in createCallback until a refresh or created event completes it.
 */
package com.belbetia.belbetia_app.ui.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.common.ItemActionEvent;
import com.belbetia.belbetia_app.event.common.ItemCreateEvent;
import com.belbetia.belbetia_app.event.common.ItemCreatedEvent;
import com.belbetia.belbetia_app.event.common.ItemsRefreshEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.ui.common.interfaces.ItemEditViewInterface;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveFinishedCallback;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.BaseEditEntryView;
import com.belbetia.belbetia_app.ui.common.views.BaseSelectionPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseEditFragment<T>
		extends BaseFragment
		implements ItemEditViewInterface<T>, View.OnClickListener {

	private BaseEditEntryView<T> rootView;
	private BaseSelectionPopup<T> popup;
	private T selected;
	/**
	 * Runtime token for T, needed because generics are erased: events are filtered by
	 * assignability to it, and add-dialog data is checked with isInstance and cast through it.
	 */
	private Class<T> typeClass;
	private List<T> items;
	private List<OnItemActionListener<T>> itemActionListeners = new ArrayList<>();
	/**
	 * At most one pending add-dialog callback; a second onItemCreate overwrites the first.
	 * Whichever of updateItems or onItemCreatedEventCreate arrives first reports the result and
	 * nulls it, so the callback fires once.
	 */
	protected OnAddDialogSaveFinishedCallback createCallback;
	/**
	 * Both listeners are created lazily in setupPopup and then reused, so the popup is only ever
	 * wired to one instance of each.
	 */
	private InternalListener internalListener;
	private InternalSaveListener internalSaveListener;

	/**
	 * Only updateRowVisibility reads this, so a view attached later keeps its own visibility until
	 * setShown is called again.
	 */
	private boolean shown;
	private boolean initiallyShown;
	private boolean quickAddMode;
	private boolean deletionEnabled;
	private boolean selectionEnabled;
	private boolean addEnabled;

	public BaseEditFragment(Class<T> typeClass) {
		super(true);
		this.typeClass = typeClass;
	}

	public Class<T> getTypeClass() {
		return typeClass;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	@Override
	public void onClick(View view) {
		log(view);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateItems(ItemsRefreshEvent<T> event) {
		if (isEventForMe(event) && event.isAssignableFrom(typeClass)) {
			hideProgressDialog();
			log();
			// A copy: the service changes its lists in place (removeCar), and the popup's adapter,
			// which counts its items once, must only see a change through this refresh.
			items = new ArrayList<>(event.getItems());
			setSelected(event.getItem());
			if (createCallback != null) {
				createCallback.onSaveFinished(true, event.getItem());
				createCallback = null;
			}
			if (popup != null) {
				popup.updateOptions(getItems());
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onItemCreatedEventCreate(ItemCreatedEvent<T> event) {
		if (event.isFromService() && event.isAssignableFrom(typeClass)) {
			log();
			hideProgressDialog();
			if (createCallback != null) {
				createCallback.onSaveFinished(!event.hasError(), event.getItem());
				createCallback = null;
			}
		}
	}

	public boolean hasVisibleEntry() {
		return rootView != null;
	}

	public <E extends BaseEditEntryView<T>> E getVisibleEntry(Class<E> typeClass) {
		// Class.cast returns null when no entry is attached and throws ClassCastException when the
		// entry is not an instance of the requested class.
		return typeClass.cast(rootView);
	}

	public BaseEditEntryView getVisibleEntry() {
		return rootView;
	}

	/**
	 * Until this is called, hasVisibleEntry is false and selection changes are kept only in this
	 * fragment.
	 */
	public BaseEditFragment setupVisibleEntry(BaseEditEntryView<T> rootView) {
		super.setRootView(rootView);
		this.rootView = rootView;
		this.rootView.setOnClickListener(this::onClick);
		return this;
	}


	//region Visibility

	public BaseEditFragment<T> setShown(boolean shown) {
		this.shown = shown;
		updateRowVisibility(rootView);
		return this;
	}

	private void updateRowVisibility(BaseEditEntryView<T> view) {
		if (view != null) {
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	public BaseEditFragment setupVisibility(boolean inEdit) {
		// Needs an attached entry. The click listener removed here is restored by init on the next
		// resume.
		int visibility = inEdit ? View.VISIBLE : View.GONE;
		rootView.setVisibility(visibility);
		rootView.setOnClickListener(null);
		return this;
	}

	//endregion

	//region Popup

	public BaseEditFragment showPopup() {
		// setupPopup creates the popup if needed and refreshes its options, so the popup shown
		// here reflects the current items and flags.
		setupPopup();
		if (!popup.isShowing()) {
			popup.show();
		}
		return this;
	}

	public BaseEditFragment hidePopup() {
		if (popup != null && popup.isShowing()) {
			popup.hide();
		}
		return this;
	}

	public BaseSelectionPopup getPopup() {
		return popup;
	}

	//endregion

	//region Getters and Setters

	public List<T> getItems() {
		// Lazily creating the list means callers and the popup never receive null.
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	public boolean isInitiallyShown() {
		return initiallyShown;
	}

	public BaseEditFragment setInitiallyShown(boolean initiallyShown) {
		this.initiallyShown = initiallyShown;
		return this;
	}

	public BaseEditFragment reset() {
		log();
		return this;
	}

	public boolean isQuickAddMode() {
		return quickAddMode;
	}

	public BaseEditFragment setQuickAddMode(boolean quickAddMode) {
		this.quickAddMode = quickAddMode;
		return this;
	}

	public boolean isDeletionEnabled() {
		return deletionEnabled;
	}

	public BaseEditFragment setDeletionEnabled(boolean deletionEnabled) {
		this.deletionEnabled = deletionEnabled;
		if (popup != null) {
			popup.setDeletionEnabled(deletionEnabled);
		}
		return this;
	}

	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	public BaseEditFragment setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
		if (popup != null) {
			popup.setSelectionEnabled(selectionEnabled);
		}
		return this;
	}

	public boolean isAddEnabled() {
		return addEnabled;
	}

	public BaseEditFragment setAddEnabled(boolean addEnabled) {
		this.addEnabled = addEnabled;
		if (popup != null) {
			popup.setAddEnabled(addEnabled);
		}
		return this;
	}

	public BaseEditFragment addOnItemActionListener(OnItemActionListener<T> listener) {
		// Duplicates are detected with equals, so re-registering the same listener does not notify
		// it twice.
		if (!itemActionListeners.contains(listener)) {
			itemActionListeners.add(listener);
		}
		return this;
	}

	public BaseEditFragment removeOnItemActionListener(OnItemActionListener<PaymentMethod> listener) {
		if (itemActionListeners.contains(listener)) {
			itemActionListeners.remove(listener);
		}
		return this;
	}

	public BaseEditFragment clearOnItemActionListener() {
		itemActionListeners.clear();
		return this;
	}

	//endregion

	//region Public Methods

	@Override
	public T getSelected() {
		return selected;
	}

	@Override
	public void setSelected(T selected) {
		log(selected);
		this.selected = selected;
		if (hasVisibleEntry()) {
			getVisibleEntry().setSelected(selected);
		}
	}

	@Override
	public boolean hasSelected() {
		return selected != null;
	}

	@Override
	public void updateSelection(List<T> items) {
		// Stores the caller's list itself, not a copy as updateItems does, so later changes to
		// that list reach this fragment without a refresh.
		this.items = items;
		if (hasVisibleEntry()) {
			getVisibleEntry().updateSelection(items);
		}
		if (getPopup() != null) {
			getPopup().updateOptions(items);
		}
	}

	//endregion

	//region Protected Functions

	protected void init() {
		log();
		setupPopup();
		if (hasVisibleEntry()) {
			getRootView().setOnClickListener(this::onClick);
		}

	}

	// to be overriden by subclasses if required.
	protected void setupPopup() {
		Log.functionCall(getClass());
		if (internalListener == null) {
			internalListener = new InternalListener();
		}
		if (internalSaveListener == null) {
			internalSaveListener = new InternalSaveListener();
		}
		// The popup class must declare a (Context, Fragment) constructor; the parent fragment, not
		// this one, is passed as its host.
		if (popup == null) {
			try {
				popup = (BaseSelectionPopup<T>) getPopupClass()
						.getDeclaredConstructor(Context.class, Fragment.class)
						.newInstance(getContext(), getParentFragment());
			} catch (Exception e) {
				Log.e(e);
			}
			popup.setOnAddDialogSaveListener(internalSaveListener)
					.addMethodChangedListener(internalListener);
		}
		// All four flags are pushed on every call, so values set before the popup existed take
		// effect here.
		popup.updateOptions(getItems())
				.setQuickAddMode(quickAddMode)
				.setSelectionEnabled(selectionEnabled)
				.setAddEnabled(addEnabled)
				.setDeletionEnabled(deletionEnabled);

	}

	@Override
	protected int getFragmentLayout() {
		return -1;
	}

	//endregion

	//region Helper Classes

	protected abstract Class<? extends BaseSelectionPopup<T>> getPopupClass();

	protected class InternalSaveListener implements OnAddDialogSaveListener {
		@Override
		public void onItemCreate(Object data, OnAddDialogSaveFinishedCallback callback) {

			log("data: %s", data);
			createCallback = callback;
			if (typeClass.isInstance(data)) {
				postEvent(new ItemCreateEvent<>(BaseEditFragment.this, typeClass)
						.setData(typeClass.cast(data)));
			} else {
				createCallback.onSaveFinished(false, data);
				createCallback = null;
			}
		}
	}

	protected class InternalListener implements OnItemActionListener<T> {

		@Override
		public void onAdd(T object) {
			// The event is typed by the item's runtime class, not typeClass. The popup is hidden
			// after an add only when selection is enabled.
			log(object);
			// action 1: add
			postEvent(new ItemActionEvent<>(BaseEditFragment.this, 1, object.getClass())
					.setItem(object));
			setSelected(object);
			if (!itemActionListeners.isEmpty()) {
				for (OnItemActionListener<T> listener : itemActionListeners) {
					listener.onAdd(object);
				}
			}
			if (isSelectionEnabled()) {
				log("hiding popup");
				hidePopup();
			}

		}

		@Override
		public void onSelect(T object) {
			// Same sequence as onAdd, with action code 2 and onSelect forwarded to the listeners.
			log(object);
			// action 2: select
			postEvent(new ItemActionEvent<>(BaseEditFragment.this, 2, object.getClass())
					.setItem(object));
			setSelected(object);
			if (!itemActionListeners.isEmpty()) {
				for (OnItemActionListener<T> listener : itemActionListeners) {
					listener.onSelect(object);
				}
			}
			if (isSelectionEnabled()) {
				log("hiding popup");
				hidePopup();
			}

		}

		@Override
		public void onDelete(T object) {
			// Unlike add and select, delete does not change the selection or hide the popup; the
			// item list changes only when a later refresh event arrives.
			log(object);
			// action 3: delete
			postEvent(new ItemActionEvent<>(BaseEditFragment.this, 3, object.getClass())
					.setItem(object));
			if (!itemActionListeners.isEmpty()) {
				for (OnItemActionListener<T> listener : itemActionListeners) {
					listener.onDelete(object);
				}
			}

		}

	}

	//endregion

}
