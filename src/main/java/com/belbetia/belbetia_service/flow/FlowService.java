/*
 * Keeps a registry of running flows keyed by flow class name. start creates each flow by
 * reflection, subscribes to its finish stream, and runs it, and finishFlow removes it again. One
 * FlowFragment is added to the current activity when the first flow starts and removed once the
 * registry is empty, so running flows share that host. When a flow finishes, its carrier is kept
 * in storedCarriers and handed to the next start of the same class, so flow data lasts between
 * runs.
 */
package com.belbetia.belbetia_service.flow;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belbetia.belbetia_app.ui.flow.FlowFragment;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.ServiceTask;
import com.belbetia.belbetia_service.flow.common.BaseFlow;
import com.belbetia.belbetia_service.flow.common.FlowCarrier;
import com.belbetia.belbetia_service.navigation.NavigationService;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class FlowService extends Base {
    /*
        Flows can finish on their own (and dispose themselves) but should be
        triggered to start from here so that we know which flows are actively running
     */
    private Map<String, BaseFlow> activeFlows = new HashMap<>();
    /**
     * Carriers from finished flows, keyed like activeFlows by fully qualified class name; each
     * later finish of that class overwrites the entry, and nothing in this class removes entries.
     */
    private Map<String, FlowCarrier> storedCarriers = new HashMap<>();
    /**
     * Holds one finish subscription per active flow name; dispose releases it and removes the
     * entry.
     */
    private Map<String, Disposable> disposableMap = new HashMap<>();

    /**
     * Set by setupFlowFragment and cleared by destroyFlowFragment; every running flow reaches it
     * through getFlowFragment.
     */
    private FlowFragment flowFragment;

    private FlowService() {

    }

    /**
     * The JVM initialises this holder class only on first access, so the ServiceTask is created
     * lazily on the first getInstance or getServiceTask call.
     */
    private static final class CREATOR {
        private static final ServiceTask INSTANCE = new ServiceTask(FlowService.class);
    }

    public static FlowService getInstance() {
        return (FlowService) CREATOR.INSTANCE.get();
    }

    public static ServiceTask getServiceTask() {
        return CREATOR.INSTANCE;
    }

    public boolean hasActiveFlows() {
        return !activeFlows.isEmpty();
    }

    public boolean isFlowActive(Class<? extends BaseFlow> flowClass) {
        return activeFlows.containsKey(getFlowName(flowClass));
    }

    public static Looper getLooper() {
        return getServiceTask().getLooper();
    }

    public FlowFragment getFlowFragment() {
        return flowFragment;
    }

    /**
     * Returns true when the flow is running, including when it was already active, and false when
     * reflection could not create it. Example: starting FlowA while FlowB runs skips fragment
     * setup, because hasActiveFlows is already true.
     */
    public boolean start(final Class<? extends BaseFlow> flowClass) {
        // Prevent starting flows that are already active
        if(isFlowActive(flowClass)) {
            return true;
        }

        log();

        if(!hasActiveFlows()) {
            setupFlowFragment();
        }

        final String flowName = getFlowName(flowClass);
        try {
            // newInstance needs an accessible no-argument constructor; otherwise one of the two
            // exceptions below is logged and the method falls through to return false.
            BaseFlow flow = flowClass.newInstance();

            // Keep track of active flows
            activeFlows.put(flowName, flow);

            // Listen to this flow's finish
            final FlowService service = this;
            // Subscribing before flow.start means a finish emitted during start still reaches
            // finishFlow, which finds the entry because activeFlows was filled first; trampoline
            // runs the callback on the emitting thread.
            disposableMap.put(flowName, flow.getFinishedObservable()
                    .observeOn(Schedulers.trampoline())
                    .subscribe(flowFinishedCarrier -> {
                        service.log("Flow finished");

                        service.finishFlow(flowFinishedCarrier);
                    }));

            // Passes the carrier left by this class's previous finish, or null on the first run;
            // BaseFlow.start copies only its data.
            flow.start(getStoredFlowCarrier(flowClass));

            return true;
        } catch (InstantiationException e) {
            this.log(e);
        } catch (IllegalAccessException e) {
            this.log(e);
        }

        // Undoes the fragment setup above when this failed start would otherwise leave a fragment
        // with no flows.
        if (!hasActiveFlows()) {
            destroyFlowFragment();
        }

        return false;
    }

    /**
     * Uses the fully qualified name, so flow classes with the same simple name in different
     * packages stay apart; finishFlow must derive the same key from the carrier's creator class.
     */
    public String getFlowName(Class<? extends BaseFlow> flowClass) {
        return flowClass.getName();
    }

    private FlowService dispose(String flowName) {
        if (disposableMap.containsKey(flowName)) {
            Disposable d = disposableMap.get(flowName);
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }

            disposableMap.remove(flowName);
        }

        return this;
    }

    /**
     * Receives the carrier a flow emits on finish. Storing, disposing and unregistering all key on
     * the creator class name, which BaseFlow's constructor sets to the concrete flow class, so it
     * matches the key start used.
     */
    private FlowService finishFlow(FlowCarrier carrier) {
        if (carrier == null) {
            log("Carrier null... should not happen !!!");

            return this;
        }
        log(carrier.getCreatorFlowClass().getSimpleName());

        String flowName = carrier.getCreatorFlowClass().getName();

        // Keep the carrier for future use
        storeFlowCarrier(flowName, carrier);

        // Get rid of the reference to unsubscribe to the flow's finish event
        dispose(flowName);

        if (activeFlows.containsKey(flowName)) {
            activeFlows.remove(flowName);

            log("Flow removed from active list: %s", flowName);
        }

        // The host fragment is removed only after the last registered flow has gone.
        if (!hasActiveFlows()) {
            destroyFlowFragment();
        }

        return this;
    }

    private boolean hasStoredFlowCarrier(Class<? extends BaseFlow> flowClass) {
        return storedCarriers.containsKey(flowClass.getName());
    }

    private boolean hasStoredFlowCarrier(String flowName) {
        return storedCarriers.containsKey(flowName);
    }

    private FlowCarrier getStoredFlowCarrier(Class<? extends BaseFlow> flowClass) {
        return getStoredFlowCarrier(flowClass.getName());
    }

    private FlowCarrier getStoredFlowCarrier(String flowName) {
        return hasStoredFlowCarrier(flowName) ? storedCarriers.get(flowName) : null;
    }

    private FlowService storeFlowCarrier(Class<? extends BaseFlow> flowClass, FlowCarrier carrier) {
        return storeFlowCarrier(flowClass.getName(), carrier);
    }

    private FlowService storeFlowCarrier(String flowName, FlowCarrier carrier) {
        storedCarriers.put(flowName, carrier);

        return this;
    }

    private NavigationService getNavigationService() {
        return NavigationService.getInstance();
    }

    /**
     * Adds the fragment to the current activity's content container, tagged with this service's
     * simple class name; the cast requires that activity to be a FragmentActivity. commit
     * schedules the transaction, so the fragment's views may not exist right after this returns.
     */
    private void setupFlowFragment() {
        if(flowFragment == null) {
            log();
            flowFragment = new FlowFragment();

            FragmentTransaction fragmentTransaction = ((FragmentActivity) getNavigationService().getCurrentLocalActivity())
                    .getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(android.R.id.content, flowFragment, getClass().getSimpleName());
            fragmentTransaction.commit();
        }
    }

    /**
     * Clearing the field right after commit lets the next start create a fresh fragment even
     * though the removal is applied later.
     */
    private void destroyFlowFragment() {
        if(flowFragment != null) {
            log();
            FragmentTransaction fragmentTransaction = ((FragmentActivity) getNavigationService().getCurrentLocalActivity())
                    .getSupportFragmentManager().beginTransaction();

            fragmentTransaction.remove(flowFragment);
            fragmentTransaction.commit();

            flowFragment = null;
        }
    }
}
