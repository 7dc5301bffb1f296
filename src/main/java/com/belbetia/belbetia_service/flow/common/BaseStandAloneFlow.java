/*
 * A flow tied to a UI context that moves each step through two event streams delivered on the
 * Android main thread. applyCurrentStep posts to the background stream, subclass handlers react
 * there, and applyUiStep shows a step's dialog whose dismissal posts the step back to that stream.
 * A valid stored step inside the action range is then re-emitted on the finished-step observable.
 * UI pieces come from FlowService's shared FlowFragment when one exists; otherwise an overlay is
 * inflated into the activity content view. finish disposes both subscriptions, so an instance
 * handles no stream events after it has finished.
 */
package com.belbetia.belbetia_service.flow.common;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.flow.FlowFragment;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_service.event.EventService;
import com.belbetia.belbetia_service.event.RxModel;
import com.belbetia.belbetia_service.flow.FlowService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.SystemService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/*
    A standalone flow should run independantly of other flows and
    is most often started in a activity context. Moreover, it will usually
    need to know its running context in order to somehow interact with the UI
    (show dialogs & stuff)
 */
public abstract class BaseStandAloneFlow extends BaseFlow {
    /**
     * Events on these streams reach onUiFlowStandAloneEvent and onBackgroundFlowStandAloneEvent
     * through the constructor's subscriptions; background events then also go to
     * notifyFinishedStep.
     */
    private RxModel<FlowStandAloneEvent> toUiEvent = new RxModel<>(),
            toBackgroundEvent = new RxModel<>();
    /**
     * Emits the stored steps that notifyFinishedStep accepted.
     */
    private RxModel<BaseFlowStep> finishedStepEvent = new RxModel<>();
    /**
     * Layout resource id given to each dialog as its container; it defaults to the base flow
     * dialog container layout.
     */
    private int dialogContainer;
    /**
     * When null, getContext falls back to the current activity from SystemService.
     */
    private Context context;


    /**
     * Overlay inflated by this flow; it is used only when no FlowFragment exists.
     */
    private View overlay;
    // region Constructors
    public BaseStandAloneFlow() {
        super();

        this.dialogContainer = R.layout.base_flow_dialog_container;

        // Both streams are observed on the main thread, so handlers can touch views even when
        // notify is called from another thread.
        uiDisposable = toUiEvent.getObservable()
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UiConsumer());

        backgroundDisposable = toBackgroundEvent.getObservable()
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BackgroundConsumer());
    }

    // endregion

    public abstract BaseAddDialog getDialog(BaseFlowStep step);

    /*
        This will return the current instance (dependency stuff...)
     */
    @Override
    public BaseStandAloneFlow start(FlowCarrier carrier) {
        // super.start has already applied STEP_STARTED, so a background event for that step has
        // been posted before the context is logged.
        super.start(carrier);

        log("Flow context: %s", getContext().getClass().getSimpleName());

        // By this time the notification observables should be available

        return this;
    }

    @Override
    public BaseFlow applyCurrentStep() {
        log(getCurrentStep());

        // Posts the current step to the background stream with 0 as the first argument;
        // BackgroundConsumer handles it on the main thread.
        toBackgroundEvent.notify(new FlowStandAloneEvent(0, getCurrentStep()));

        return this;
    }

    //region observables & subscribers stuff

    private Disposable uiDisposable , backgroundDisposable ;


    /**
     * Uses the context set through setContext, otherwise looks up SystemService's current activity
     * on each call.
     */
    public Context getContext() {
        return context == null
                ? SystemService.getInstance().getCurrentLocalActivity()
                : context;
    }

    public BaseStandAloneFlow setContext(Context context) {
        this.context = context;

        return this;
    }

    /**
     * Prefers the shared fragment's root view, then the activity's content container, and uses the
     * system service's root view when the context is not an Activity.
     */
    public View getContentView() {
        FlowFragment fragment = getFlowFragment();

        if (fragment != null) {
            return fragment.getRootView();
        }

        return getContext() instanceof Activity
                ? ((Activity) getContext()).findViewById(android.R.id.content)
                : getSystemService().getRootView();
    }

    public BaseStandAloneFlow showOverlay(boolean show) {
        log(show);

        // INVISIBLE hides the overlay but keeps its place in the layout; without a fragment,
        // getOverlay first creates the overlay if none exists.
        getOverlay().setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        return this;
    }

    /**
     * With a fragment the resource id is passed on unresolved; otherwise it is resolved to a
     * colour int against this flow's context.
     */
    public BaseStandAloneFlow setOverlayColor(@ColorRes int colorId) {
        if(hasFlowFragment()) {
            getFlowFragment().setOverlayColor(colorId);
        } else {
            int color = getColor(colorId);
            log(color);

            getOverlay().setBackgroundColor(color);
        }

        return this;
    }

    public View getOverlay() {
        if(hasFlowFragment()) {
            return getFlowFragment().getViewOverlay();
        }
        if (overlay == null) {
            createOverlay();
        }

        return overlay;
    }

    /**
     * Casts the content view to ViewGroup. Inflating with attachToRoot false takes layout params
     * from the parent; addView then attaches the overlay and bringToFront draws it above the
     * existing views.
     */
    public BaseStandAloneFlow createOverlay() {
        ViewGroup parent = (ViewGroup) getContentView();
        overlay = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.flow_overlay_layout, parent, false);
        parent.addView(overlay);

        overlay.bringToFront();

        log("inflating overlay");

        return this;
    }

    /**
     * Removes only the overlay this flow inflated; a fragment's overlay is left to the fragment.
     * The null check sits inside the callback, so overlay is read when the callback runs rather
     * than when it is queued.
     */
    public BaseStandAloneFlow removeOverlay() {
        if(!hasFlowFragment()) {
            final BaseStandAloneFlow flow = this;
            runOnUiThread(() -> {
                if (flow.overlay != null) {
                    flow.log("Removing overlay");
                    ((ViewManager) flow.overlay.getParent()).removeView(flow.overlay);

                    flow.overlay = null;
                }
            });
        }

        return this;
    }

    @ColorInt
    public int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    public Observable<BaseFlowStep> getFinishedStepObservable() {
        return finishedStepEvent.getObservable().subscribeOn(Schedulers.trampoline());
    }

    // Direction 1 is the UI side, anything else the background side
    public Observable<FlowStandAloneEvent> getObservable(int direction) {
        // Unlike getFinishedObservable and getFinishedStepObservable, the returned stream has no
        // subscribeOn applied.
        return (direction == 1
                ? toUiEvent
                : toBackgroundEvent).getObservable();
    }

    //endregion

    //region event notification stuff
    public BaseStandAloneFlow notifyUi(FlowStandAloneEvent event) {
        log(event.getStepNumber());

        toUiEvent.notify(event);

        return this;
    }

    public BaseStandAloneFlow notifyBackground(FlowStandAloneEvent event) {
        log(event.getStepNumber());

        toBackgroundEvent.notify(event);

        return this;
    }

    public BaseStandAloneFlow applyUiStep(BaseFlowStep step) {
        return applyUiStep(step, false);
    }

    /**
     * Shows nothing when getDialog returns null. On dismissal, an event built with 2 as its first
     * argument and carrying the step goes to the background stream, marked cancelled when success
     * is false; allowSkip only controls the dialog's skip action.
     */
    public BaseStandAloneFlow applyUiStep(BaseFlowStep step, boolean allowSkip) {
        log();

        BaseAddDialog dialog = getDialog(step);
        if(dialog != null) {
            final BaseStandAloneFlow self = this;
            dialog.setContainerLayout(getDialogContainer())
                    .setDismissListener((success, data) -> {
                        self.log(success);

                        FlowStandAloneEvent event = new FlowStandAloneEvent(2, step);

                        if (!success) {
                            event.setCancelled(true);
                        }

                        self.notifyBackground(event);

                        return success;
                    }).attachFlowStep(step)
                    .prepare()
                    .showSkipAction(allowSkip)
                    .show();
        }

        return this;
    }

    public BaseStandAloneFlow setDialogContainer(int dialogContainer) {
        this.dialogContainer = dialogContainer;

        return this;
    }


    /**
     * super.finish runs first, so the dependency and finish listeners are told and the carrier is
     * reset while both subscriptions are still live; the final STEP_NOT_STARTED event is posted to
     * the background stream before it is disposed.
     */
    @Override
    protected BaseStandAloneFlow finish(boolean success) {
        super.finish(success);

        if (backgroundDisposable != null && !backgroundDisposable.isDisposed()) {
            log("disposing background listener");
            backgroundDisposable.dispose();
        }
        if (uiDisposable != null && !uiDisposable.isDisposed()) {
            log("disposing ui listener");
            uiDisposable.dispose();
        }

        return this;
    }

    /*
        Observables and subscribers stuff
     */
    protected BaseStandAloneFlow onUiFlowStandAloneEvent (FlowStandAloneEvent event) {
        // The default handler only logs; subclasses override it to react to UI events.
        log(event.getStepNumber());

        return this;
    }

    /**
     * The default only logs; subclasses override it to act on each applied step and each dialog
     * dismissal.
     */
    protected BaseStandAloneFlow onBackgroundFlowStandAloneEvent (FlowStandAloneEvent event) {
        log("step: %s, dir: %s", event.getStepNumber(), event.getFlowEventDirection());

        return this;
    }

    /**
     * Example: with getFirstActionStep() returning 1 and getFinishedStep() returning 5, a
     * dismissal event for stored step 3 whose step object is valid emits the stored step, while
     * steps 0 or 5 emit nothing. Validity is checked on the event's step object, but the emitted
     * object comes from the carrier.
     */
    protected BaseStandAloneFlow notifyFinishedStep(FlowStandAloneEvent event) {
        if (event.getFlowEventDirection() == 2) {
            if (event.getStepNumber() >= getFirstActionStep()
                    && event.getStepNumber() < getFinishedStep()
                    && hasStoredFlowStep(event.getStepNumber())
                    && event.getStep().isValid()) {
                finishedStepEvent.notify(getStoredFlowStep(event.getStepNumber()));
            }
        }

        return this;
    }

    protected int getDialogContainer() {
        return dialogContainer;
    }

    protected void showUiLoadingIndicator() {
        ProgressDialogUtil.show();
    }

    protected void hideUiLoadingIndicator() {
        ProgressDialogUtil.hide();
    }
    //endregion

    @Override
    protected EventBus getEventBus() {
        return getEventService().getEventBus();
    }

    //region Services
    protected EventService getEventService() {
        return EventService.getInstance();
    }

    protected NavigationService getNavigationService() {
        return NavigationService.getInstance();
    }

    /**
     * Example: a non-BaseActivity context of class a.b.MainActivity on thread 1 gives
     * "a.b.MainActivity-1", so the same context yields different ids on different threads.
     */
    protected String getPresenterConnectionId() {
        return BaseActivity.class.isInstance(getContext())
                ? ((BaseActivity) getContext()).getConnectionId()
                : getContext().getClass().getName() + "-" + Thread.currentThread().getId();
    }

    protected boolean hasFlowFragment() {
        return getFlowFragment() != null;
    }

    /**
     * Reads the fragment from FlowService on each call, so it reflects any setup and removal done
     * there.
     */
    protected FlowFragment getFlowFragment () {
        return getFlowService().getFlowFragment();
    }

    protected FlowService getFlowService() {
        return FlowService.getInstance();
    }
    //endregion

    private class UiConsumer<T extends FlowStandAloneEvent> implements Consumer<T> {

        @Override
        public void accept(T event) throws Exception {
            onUiFlowStandAloneEvent(event);
        }

    }

    /**
     * The subclass handler runs before notifyFinishedStep, so a handler that stores the step
     * before returning makes it eligible for the finished-step emission.
     */
    private class BackgroundConsumer<T extends FlowStandAloneEvent> implements Consumer<T> {

        @Override
        public void accept(T event) throws Exception {
            onBackgroundFlowStandAloneEvent(event);

            notifyFinishedStep(event);
        }

    }

    /**
     * Subclasses map each step number to the BaseFlowStep subclass used for it.
     */
    public abstract Class<? extends BaseFlowStep> getStepClass(int step);
}
