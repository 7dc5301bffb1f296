/*
 * Base class for multi-step flows that talk to the driver through the SmartDeviceLink service
 * reached via the FlowManager. A shared FlowCarrier holds the previous, current and next step plus
 * the data each step gathers, such as bookings, parking locations, voice matches and map bounds.
 * The navigation methods work out neighbouring steps with getNextStep and getPreviousStep, which
 * pass over steps the carrier marks as skippable. The inner callback classes send SDL events on to
 * onCommandEvent, onButtonPress and onShowResponse. finish tells this flow's observers first, then
 * detaches the callbacks, resets the carrier and moves to step -1; a flow started through
 * startFlow reports back through the shared FinishedListener.
 */
package com.belbetia.sdl_sync.flow;

import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.sdl_sync.interfaces.FlowInterface;
import com.belbetia.sdl_sync.model.Command;
import com.belbetia.sdl_sync.model.FlowCarrier;
import com.belbetia.sdl_sync.service.SdlBaseService;
import com.belbetia.sdl_sync.service.SdlService;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.ShowResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseFlow extends Base implements FlowInterface
{
    /**
     * Upper limit on how many parking locations onParkingSpacesReceived keeps after sorting and
     * filtering.
     */
    private static final int MAX_SEARCH_RESULTS = 20;
    /**
     * A current step equal to this value means the flow is inactive; isFlowActive compares against
     * it and finish returns to it with goToStep(-1).
     */
    protected static final int STEP_NOT_STARTED = -1;
    protected static final int STEP_STARTED = 0;
    public static final int YES_INDEX = 0;
    public static final int NO_INDEX = 1;

    public enum Flow { MAIN, BOOKINGS, BOOKING }

    private boolean waitingForParkingSpaces;
    private boolean waitingForParkingSpace;
    private boolean waitingForBookings;
    private boolean waitingForBooking;
    private boolean waitingForVoiceRecognition;
    private boolean waitingForAnotherFlow;
    private boolean waitingForVehicleData;
    private boolean waitingForYesNoConfirmation;
    /**
     * Id of the yes/no interaction most recently opened by showYesNoSelection; nothing else in
     * this class assigns it.
     */
    private Integer waitingForConfirmation;
    /**
     * A single instance is registered with the FlowManager for every flow started through
     * startFlow. finishedListeners, by contrast, holds the observers of this flow, and finish
     * notifies them.
     */
    private FinishedListener finishedListener = new FinishedListener();
    private List<FlowFinishedListener> finishedListeners = new ArrayList<>();

    protected Flow flow;
    protected ButtonPressCallback buttonPressCallback;
    protected CommandEventCallBack commandEventCallBack;
    protected ShowResponseCallBack showResponseCallBack;

    /**
     * The carrier is created with STEP_NOT_STARTED, so a new flow counts as inactive until a step
     * is entered.
     */
    private FlowCarrier flowCarrier = new FlowCarrier(STEP_NOT_STARTED);
    protected FlowManager flowManager;

    public BaseFlow(FlowManager flowManager)
    {
        // goToNextStep works out the new step from the carrier's current step and does not read
        // this stored next step.
        this.flowCarrier.setNextStep(STEP_STARTED);
        this.flowManager = flowManager;
        this.buttonPressCallback = new ButtonPressCallback();
        this.commandEventCallBack = new CommandEventCallBack();
        this.showResponseCallBack = new ShowResponseCallBack();
    }

    @Override
    public FlowCarrier getCarrier()
    {
        return flowCarrier;
    }

    public BaseFlow attachFlowFinishedListener(FlowFinishedListener finishedListener)
    {
        // Duplicates are ignored, so finish calls each observer once. The method returns this so
        // calls can be chained.
        if (!this.finishedListeners.contains(finishedListener)) {
            this.finishedListeners.add(finishedListener);
        }
        return this;
    }

    public BaseFlow removeFlowFinishedListener(FlowFinishedListener finishedListener)
    {
        // Because attach never adds duplicates, removing the first occurrence removes the listener
        // entirely.
        if (this.finishedListeners.contains(finishedListener)) {
            this.finishedListeners.remove(finishedListener);
        }
        return this;
    }

    @Override
    public void start(FlowCarrier flowCarrier)
    {
        // Only the command listener is attached here; clearFlow later removes it along with the
        // button-press and show-response callbacks.
        getSdlService().attachOnCommandEventListener(this.commandEventCallBack);
    }

    @Override
    public void goToNextStep()
    {
        // Shifts the window forward: the old current step becomes previous, and the new current
        // and next come from getNextStep. Example with finished step 5 and no skippable steps: 2
        // <- 3 -> 4 becomes 3 <- 4 -> 5. At step 5 it stays 5 <- 5 -> 5.
        int previousStep = getCarrier().getCurrentStep();
        int currentStep = getNextStep(previousStep);
        int nextStep = getNextStep(currentStep);
        getCarrier().setCurrentStep(currentStep).setNextStep(nextStep).setPreviousStep(previousStep);

        log("%s <- %s -> %s", getCarrier().getPreviousStep(), getCarrier().getCurrentStep(), getCarrier().getNextStep());
    }

    @Override
    public void goToPreviousStep()
    {
        // Reuses the stored previous step instead of recomputing it, and the old current step
        // becomes next. Example: 2 <- 3 -> 4 becomes 1 <- 2 -> 3 when step 1 is not skippable.
        int currentStep = getCarrier().getCurrentStep();
        int previousStep = getCarrier().getPreviousStep();
        int preprevStep = getPreviousStep(previousStep);
        getCarrier().setPreviousStep(preprevStep).setCurrentStep(previousStep).setNextStep(currentStep);

        log("%s <- %s -> %s", getCarrier().getPreviousStep(), getCarrier().getCurrentStep(), getCarrier().getNextStep());
    }

    @Override
    public void goToStep(int step)
    {
        // Both neighbours are recomputed from the target step, so the skip rules apply to them as
        // well.
        int nextStep = getNextStep(step);
        int prevStep = getPreviousStep(step);
        getCarrier().setPreviousStep(prevStep).setCurrentStep(step).setNextStep(nextStep);

        log("%s <- %s -> %s", getCarrier().getPreviousStep(), getCarrier().getCurrentStep(), getCarrier().getNextStep());
    }

    @Override
    public boolean isFlowActive()
    {
        return getCarrier().getCurrentStep() != STEP_NOT_STARTED;
    }

    public int setupYesNoInteraction(String initialText, String  noVrHelp, boolean speak, SdlBaseService.InteractionCallback callback)
    {
        // Any pending interaction for the same callback is cancelled first. The returned value is
        // the id the service assigns to the new interaction.
        cancelInteraction(callback);

        return getSdlService().setupYesNoInteraction(initialText, noVrHelp, speak, callback);
    }

    public int setupInteraction(String initialText, String  noVrHelp, List<?> choices, boolean speak, SdlBaseService.InteractionCallback callback)
    {
        cancelInteraction(callback);

        return getSdlService().setupInteraction(initialText, noVrHelp, choices, speak, callback);
    }

    public int setupInteraction(String initialText, String  noVrHelp, List<?> choices, List<?> visualChoices, boolean speak, SdlBaseService.InteractionCallback callback)
    {
        cancelInteraction(callback);

        return getSdlService().setupInteraction(initialText, noVrHelp, choices, visualChoices, speak, callback);
    }

    public boolean cancelInteraction(SdlBaseService.InteractionCallback callback)
    {
        return getSdlService().cancelInteraction(callback);
    }

    public boolean cancelInteraction(Integer interactionId)
    {
        // interactionId is unboxed, so passing null throws a NullPointerException.
        return getSdlService().cancelInteraction(interactionId.intValue());
    }

    public int performAudioPassThru(String initialPrompt, String timeoutPrompt, String noVrHelp,
                                    VoiceRecognitionCallback callback)
    {
        cancelPerformAudioPassThru(callback);

        return getSdlService().performAudioPassThru(initialPrompt, timeoutPrompt, noVrHelp, callback);
    }

    public int performAudioPassThru(String initialText, String [] choices, VoiceRecognitionCallback callback)
    {
        cancelPerformAudioPassThru(callback);

        return getSdlService().performAudioPassThru(initialText, choices, callback);
    }

    public int performAudioPassThru(String initialPrompt, String timeoutPrompt, String noVrHelp,
                                    SdlBaseService.VoiceRecognitionCallback callback)
    {
        cancelPerformAudioPassThru(callback);

        return getSdlService().performAudioPassThru(initialPrompt, timeoutPrompt, noVrHelp, callback);
    }

    public int performAudioPassThru(String initialText, String [] choices, SdlBaseService.VoiceRecognitionCallback callback)
    {
        cancelPerformAudioPassThru(callback);

        return getSdlService().performAudioPassThru(initialText, choices, callback);
    }

    /**
     * Each string resource is looked up through the FlowManager before delegating. The string
     * overload then cancels any pass-thru still pending for this callback.
     */
    public int performAudioPassThru(@StringRes Integer initialPrompt, @StringRes Integer timeoutPrompt, @StringRes Integer noVrHelp,
                                    VoiceRecognitionCallback callback)
    {
        return performAudioPassThru(getString(initialPrompt), getString(timeoutPrompt), getString(noVrHelp), callback);
    }

    public int performAudioPassThru(@StringRes Integer initialText, @StringRes Integer choices, VoiceRecognitionCallback callback)
    {
        // The choices resource is one string that FlowManager.splitToStringArray turns into the
        // list of voice choices.
        return performAudioPassThru(getString(initialText), splitToStringArray(choices), callback);
    }

    public int performAudioPassThru(@StringRes Integer choices, VoiceRecognitionCallback callback)
    {
        // The same resource serves twice: once as the prompt text, and once, split, as the list of
        // choices.
        return performAudioPassThru(getString(choices), splitToStringArray(choices), callback);
    }

    public boolean cancelPerformAudioPassThru(SdlBaseService.VoiceRecognitionCallback callback)
    {
        return getSdlService().cancelPerformAudioPassThru(callback);
    }

    public boolean cancelPerformAudioPassThru(Integer id)
    {
        // id is unboxed, so passing null throws a NullPointerException.
        return getSdlService().cancelPerformAudioPassThru(id.intValue());
    }

    public boolean isWaitingForParkingSpaces()
    {
        return waitingForParkingSpaces;
    }

    public void setWaitingForParkingSpaces(boolean waitingForParkingSpaces)
    {
        this.waitingForParkingSpaces = waitingForParkingSpaces;
    }

    public boolean isWaitingForParkingSpace()
    {
        return waitingForParkingSpace;
    }

    public void setWaitingForParkingSpace(boolean waitingForParkingSpace)
    {
        this.waitingForParkingSpace = waitingForParkingSpace;
    }

    public boolean isWaitingForBookings()
    {
        return waitingForBookings;
    }

    public void setWaitingForBookings(boolean waitingForBookings)
    {
        this.waitingForBookings = waitingForBookings;
    }

    public boolean isWaitingForBooking()
    {
        return waitingForBooking;
    }

    public void setWaitingForBooking(boolean waitingForBooking)
    {
        this.waitingForBooking = waitingForBooking;
    }

    public boolean isWaitingForVoiceRecognition()
    {
        return waitingForVoiceRecognition;
    }

    public void setWaitingForVoiceRecognition(boolean waitingForVoiceRecognition)
    {
        this.waitingForVoiceRecognition = waitingForVoiceRecognition;
    }

    public boolean isWaitingForAnotherFlow()
    {
        return waitingForAnotherFlow;
    }

    public void setWaitingForAnotherFlow(boolean waitingForAnotherFlow)
    {
        this.waitingForAnotherFlow = waitingForAnotherFlow;
    }

    public void setWaitingForVehicleData(boolean waitingForVehicleData)
    {
        this.waitingForVehicleData = waitingForVehicleData;
    }

    public boolean isWaitingForVehicleData()
    {
        return waitingForVehicleData;
    }

    public void setWaitingForYesNoConfirmation(boolean waitingForYesNoConfirmation)
    {
        this.waitingForYesNoConfirmation = waitingForYesNoConfirmation;
    }

    public boolean isWaitingForYesNoConfirmation()
    {
        return waitingForYesNoConfirmation;
    }

    @Override
    public void onFlowFinished(Flow flow)
    {
        // Only logs when waiting for another flow; no state changes either way.
        if (this.isWaitingForAnotherFlow()) {
            log("FlowOption finished: %s", flow.name());
        }
    }

    public void reset()
    {
        // Requires the subclass to have set flow, since name() is called on it.
        log("%s", this.flow.name());
        this.getCarrier().reset();
    }

    public String getString(@StringRes Integer id)
    {
        return this.getFlowManager().getString(id);
    }

    public String [] splitToStringArray(@StringRes Integer id)
    {
        return this.getFlowManager().splitToStringArray(id);
    }

    public String[] getStringArray(@ArrayRes Integer id)
    {
        return this.getFlowManager().getStringArray(id);
    }

    public void onBookingEvent(OffstreetBookingEvent event)
    {
        log("onBookingEvent");
    }

    protected void bookingsReceived(List<OffstreetBooking> bookings)
    {
        getCarrier().setOffstreetBookings(bookings);
    }

    protected void bookingReceived(OffstreetBooking booking)
    {
        getCarrier().setOffstreetBooking(booking);
    }

    protected void parkingSpaceLocationsReceived(List<ParkingLocation> parkingLocations)
    {
        getCarrier().setParkingLocations(parkingLocations);
    }

    protected void parkingSpaceReceived(ParkingLocation parkingLocation)
    {
        getCarrier().setParkingLocation(parkingLocation);
    }

    protected void speak(String text) {
        getSdlService().speak(text);
    }

    protected void speak(@StringRes Integer resId) {
        getSdlService().speak(getString(resId));
    }

    protected void speak(@StringRes Integer resId, boolean queued) {
        getSdlService().speak(getString(resId), queued);
    }

    protected boolean voiceRecognitionReceived(boolean cancelled, List<String> voiceSearchTerm)
    {
        log("cancelled :%s :: flow :%s", cancelled, flow.name());

        // Matches are stored only when recognition was not cancelled. The method returns true for
        // a non-null list even if that list is empty.
        if (!cancelled) getCarrier().setVoiceMatches(voiceSearchTerm);

        return !cancelled && voiceSearchTerm != null;
    }

    protected boolean onGetVehicleDataResponse(LatLngBounds bounds)
    {
        // With null bounds the carrier is left untouched and false tells the caller that no
        // vehicle data arrived.
        if (bounds == null) return false;

        getCarrier().setBounds(bounds);

        log("bounds :: %s", bounds);

        return true;
    }

    protected boolean onParkingSpacesReceived(List<ParkingLocation> parkingLocations)
    {
        // parkingLocations must not be null, because size() is called before any check.
        log("spaces: %s :: flow :%s", parkingLocations.size(), flow.name());

        if (parkingLocations.isEmpty()) {
            // An empty result clears the carrier's existing list in place rather than replacing
            // it, and false reports that nothing was found.
            getCarrier().getParkingLocations().clear();
            return false;
        }

        // The list is sorted in ascending order by sort option 0 through the
        // OffstreetParkingService singleton before filtering.
        List<ParkingLocation> sortedLocations = OffstreetParkingService.getInstance().
                sortParkingSpacesBySelectedOption(parkingLocations, 0, OffstreetParkingService.SortDirection.ASCENDING);

        List<ParkingLocation> mappedLocations = new ArrayList<>();

        // Filtering and capping happen in one pass, and rejected locations do not count toward the
        // cap. Example: with 30 sorted entries and the first 5 rejected, entries 6 to 25 are kept.
        for (ParkingLocation sortedLocation : sortedLocations) {
            if (mappedLocations.size() >= MAX_SEARCH_RESULTS) {
                break;
            }
            if (canAddParkingSpace(sortedLocation)) {
                mappedLocations.add(sortedLocation);
            }
        }

        getCarrier().setParkingLocations(mappedLocations);

        log("%s", mappedLocations.size());

        // Returns true even if filtering left no locations at all.
        return true;
    }

    protected boolean canAddParkingSpace(ParkingLocation parkingLocation)
    {
        // Non-bookable locations are always accepted. A bookable one is accepted only if its first
        // group is the default provider and it is available. getFirstGroup is evaluated first,
        // even for non-bookable locations.
        return (parkingLocation.getFirstGroup().isDefaultProvider() && parkingLocation.isAvailable())
                ||
                !parkingLocation.isBookable();
    }

    protected int getNextStep(int currentStep)
    {
        // Advances by one unless already at getFinishedStep, then skips forward over skippable
        // steps without going past the finished step. Example with finished step 5: from 1 with
        // steps 2 and 3 skippable, the result is 4. From 3 with 4 and 5 skippable, it stops at 5.
        int nextStep = currentStep < getFinishedStep() ? currentStep+1 : currentStep;

        // skip steps
        if (getCarrier().canSkipStep(nextStep)) {
            while(getCarrier().canSkipStep(nextStep) && nextStep < getFinishedStep()) nextStep++;
        }

        return nextStep;
    }

    protected int getPreviousStep(int currentStep)
    {
        // Steps back by one unless currentStep is -1 or lower. The backward skip loop has no lower
        // bound, so it ends only when canSkipStep returns false.
        int prevStep = currentStep > -1 ? currentStep-1 : currentStep;

        // skip steps
        if (getCarrier().canSkipStep(prevStep)) {
            while(getCarrier().canSkipStep(prevStep)) prevStep--;
        }

        return prevStep;
    }

    protected int getCurrentStep() { return getCarrier().getCurrentStep(); }
    protected Locale getCurrentLocale() { return this.flowManager.getSdlService().getCurrentLocale(); }
    protected FlowManager getFlowManager() { return this.flowManager; }
    protected SdlService getSdlService() { return this.flowManager.getSdlService(); }
    protected int getCurrentCommand() { return getCarrier().getCurrentCommand(); }

    protected int showYesNoSelection(String initialText, String noVrHelp, boolean speak, SdlBaseService.InteractionCallback callback)
    {
        int id = setupYesNoInteraction(initialText, noVrHelp, speak, callback);
        // Marks the flow as waiting and records the interaction id so the pending confirmation can
        // be identified later.
        setWaitingForYesNoConfirmation(true);
        waitingForConfirmation = id;

        return id;
    }

    protected void finish(boolean cancelled)
    {
        log("finished :: %s : %s", flow.name(), cancelled);

        // Observers are notified before clearFlow resets the carrier, so they still see the data
        // this flow collected.
        for (FlowFinishedListener listener : finishedListeners) listener.onFinished(flow, cancelled, flowCarrier);

        clearFlow();
        // Setting the current step to STEP_NOT_STARTED makes isFlowActive return false afterward.
        goToStep(-1);
    }

    protected void clearFlow()
    {
        log("clearFlow");

        // All three SDL callbacks are detached so a finished flow stops reacting to device events.
        getSdlService().removeButtonPressListener(this.buttonPressCallback);
        getSdlService().removeOnCommandEventListener(this.commandEventCallBack);
        getSdlService().removeShowResponseListener(this.showResponseCallBack);

        reset();
    }

    protected void onFlowFinished(Flow flow, boolean cancelled, FlowCarrier flowCarrier)
    {
        log("onFlowFinished :: %s, %s", flow, cancelled);
    }

    protected void startFlow(Flow flow)
    {
        // The child flow runs on this flow's own carrier, so data it collects is visible here. The
        // shared FinishedListener is then registered for that flow type.
        flowManager.startFlow(flow, getCarrier());
        attachFlowFinishedListener(flow);
    }

    protected void attachFlowFinishedListener(Flow flow)
    {
        flowManager.attachFlowFinishedListener(flow, finishedListener);
    }

    protected void removeFlowFinishedListener(Flow flow)
    {
        flowManager.removeFlowFinishedListener(flow, finishedListener);
    }

    protected class VoiceRecognitionCallback implements SdlBaseService.VoiceRecognitionCallback
    {
        @Override
        public boolean handle(boolean cancelled, List<String> voiceMatches)
        {
            // If the first recognised phrase matches the localised cancel text, ignoring case, the
            // result is treated as a cancellation.
            if (!cancelled && voiceMatches != null && !voiceMatches.isEmpty() && getString(R.string.txt_cancel).equalsIgnoreCase(voiceMatches.get(0))) {
                cancelled = true;
            }

            if (cancelled) log("VoiceRecognitionCallback :: Cancelled");

            return voiceRecognitionReceived(cancelled, voiceMatches);
        }
    }

    protected class ShowResponseCallBack implements SdlBaseService.ShowResponseCallBack
    {
        @Override
        public boolean handle(ShowResponse response)
        {
            log("showResponse : resultCode :: %s", response.getResultCode());
            return onShowResponse(response);
        }
    }

    protected class CommandEventCallBack implements SdlBaseService.CommandEventCallBack
    {
        @Override
        public boolean handle(OnCommand onCommand)
        {
            Integer id = onCommand.getCmdID();

            Map<Integer, Command> cmds = getSdlService().getCurrentMenu();

            // When the command id belongs to the current menu and has response speech, that speech
            // is spoken first. onCommandEvent is called for every command, including ids not in
            // the menu.
            if (id != null && cmds.containsKey(id)) {
                Command cmd = cmds.get(id);
                log("onOnCommand::%s", cmd.getName());
                if (cmd.getResponseSpeak() != null) {
                    log("onOnCommand::speaking:%s", cmd.getResponseSpeak());
                    getSdlService().speak(cmd.getResponseSpeak());
                }
            }

            return onCommandEvent(onCommand);
        }
    }

    protected class ButtonPressCallback implements SdlBaseService.ButtonPressCallback
    {
        @Override
        public boolean handle(OnButtonPress onButtonPress)
        {
            return onButtonPress(onButtonPress);
        }
    }

    protected class SpacesListener implements SdlBaseService.ParkingSpacesListCallback
    {
        @Override
        public boolean handle(Integer correlationId, List<ParkingLocation> parkingLocations)
        {
            // correlationId is not used; only the list goes on to onParkingSpacesReceived.
            return onParkingSpacesReceived(parkingLocations);
        }
    }

    protected class FinishedListener implements FlowFinishedListener
    {
        @Override
        public void onFinished(Flow flow, boolean cancelled, FlowCarrier flowCarrier)
        {
            // Reports for this flow's own Flow type are ignored, so only other flows' completions
            // reach onFlowFinished.
            if (BaseFlow.this.flow != flow) {
                BaseFlow.this.onFlowFinished(flow, cancelled, flowCarrier);
            }
        }
    }

    /**
     * Observers registered with attachFlowFinishedListener get the flow type, whether it was
     * cancelled, and its carrier.
     */
    public interface FlowFinishedListener
    {
        void onFinished(Flow flow, boolean cancelled, FlowCarrier flowCarrier);
    }
}
