package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.mobsandgeeks.saripaar.QuickRule;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogDismissListener;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveFinishedCallback;
import com.belbetia.belbetia_app.ui.common.interfaces.OnAddDialogSaveListener;
import com.belbetia.belbetia_app.ui.flow.Interfaces.OnFlowStepSave;
import com.belbetia.belbetia_app.utils.ProgressDialogUtil;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

import java.util.List;

/**
 * Dialog like for Activities in order to implement Fragment like Windows
 */
public abstract class BaseAddDialog<T extends BaseFlowStep> extends BaseDialogFrameLayout implements TextView.OnEditorActionListener, Validator.ValidationListener, OnAddDialogSaveFinishedCallback, OnFlowStepSave<T> {

    /**
     * These fields are bound in prepare() and are null before it, so the setters that touch these
     * views must run after prepare() or show().
     */
    @BindView(R.id.content)
    public FrameLayout content;

    @BindView(R.id.forward_text)
    public TextView forwardText;

    @BindView(R.id.action_title)
    public TextView actionTitle;

    @BindView(R.id.skip)
    public View skip;

    @BindView(R.id.back_action)
    public View cancelButton;

    @BindView(R.id.bottom_bar)
    public RelativeLayout bottomBar;

    private T flowStep;
    private Validator validator;
    /**
     * Set only by the validation callbacks. It keeps its last value until the next validate().
     */
    private boolean isValid;
    private OnAddDialogDismissListener dismissListener;
    private OnAddDialogSaveListener saveListener;
    private InternalSave internalSave;
    /**
     * show() resets this to false. It becomes true only after a successful validation or a skip,
     * so any other dismiss reports the backward direction.
     */
    private boolean directionForward;
    // for which eventConnectionId this view is created
    private String eventConnectionId;
    private boolean initialized;
    private View baseView;
    /**
     * A color resource id, not a color value. Null keeps the background from the layout.
     */
    private Integer backgroundColor;
    private boolean externalSaveHandlerUsage;
    private Object data;
    /**
     * Null selects base_single_dialog_container. This is read only on the first prepare().
     */
    private Integer containerLayout;
    private Integer backIcon;

    public BaseAddDialog(@NonNull Context context) {
        super(context);
    }

    public BaseAddDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAddDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAddDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates and binds only once; later calls return at once, so container and layout changes
     * made after the first call are ignored.
     */
    public BaseAddDialog prepare() {
        if (initialized) return this;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The subclass layout is placed inside this container's R.id.content, so every container
        // layout needs that id and the ids bound below.
        baseView = inflater.inflate(getContainerLayout(), null, false);
        inflater.inflate(
                this.getLayout(),
                (ViewGroup) baseView.findViewById(R.id.content),
                true);
        log("inflating dialog view: %s", getLayout());
        // Binding must come after both inflations, and before updateBackIcon, which needs
        // cancelButton.
        ButterKnife.bind(this, baseView);
        internalSave = new InternalSave();
        validator = new Validator(this);
        validator.setValidationListener(this);
        // This rule on the skip view always passes, so its message is never shown. Validation then
        // fails only through rules that subclasses add via getValidator().
        validator.put(skip, new QuickRule<View>() {
            @Override
            public String getMessage(Context context) {
                return "Should not fire";
            }

            @Override
            public boolean isValid(View value) {
                return true;
            }
        });
        // Applies a color set before prepare(). setDialogBackgroundColor covers calls made
        // afterwards.
        if (backgroundColor != null) {
            baseView.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        }
        // Applies an icon given to setCancelIcon before the views were bound.
        updateBackIcon();
        setupPopupWindow(baseView);
        // Set last, so a failure during setup leaves the dialog uninitialized.
        initialized = true;
        return this;
    }

    @Override
    public BaseAddDialog show() {
        // Calling prepare() here means show() works without an explicit prepare().
        prepare();
        directionForward = false;
        super.show();
        return this;
    }

    @Override
    public BaseAddDialog hide() {
        // The check lets hide() run whether or not this view registered itself on the bus.
        if (getEventBus().isRegistered(this)) getEventBus().unregister(this);
        super.hide();
        return this;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // With the validator in its default synchronous mode, isValid holds the result of this
        // validate() call. Returning true when invalid consumes the Done action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validator.validate();
            return !isValid;
        }
        return false;
    }

    /**
     * Runs for every dismissal, including back and outside touches, with the direction and data
     * current at that moment.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        if (null != dismissListener) dismissListener.onDismiss(directionForward, data);
    }

    /**
     * The direction is set before onSave, so the dismiss that follows a finished save reports
     * forward.
     */
    @Override
    public void onValidationSucceeded() {
        isValid = true;
        directionForward = true;
        // call the saving procedure
        onSave(internalSave);
    }

    /**
     * success is only logged; the dialog closes either way. The data must be stored before hide(),
     * because hide() triggers onDismiss, which hands it to the listener.
     */
    @Override
    public void onSaveFinished(boolean success, Object data) {
        log("success: %s, data: %s", success, data);
        // first set the data
        setDismissData(data);
        // then write custom implemented onSaveFlowStep
        if (hasAttachedFlowStep()) onSaveFlowStep(getAttachedFlowStep());
        // finally close dialog and trigger dismiss listener
        hide();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        isValid = false;
    }

    /**
     * Going back never validates, never saves and never changes the dismiss data.
     */
    @OnClick(R.id.back_action)
    public void onBackActionClicked(View view) {
        moveBackward();
    }


    @OnClick(R.id.skip)
    public void onSkipActionClicked(View view) {
        moveForward(true);
    }

    @OnClick(R.id.forward_action)
    public void onForwardActionClicked(View view) {
        moveForward(false);
    }

    /**
     * hide this view and direction = back
     */
    public void moveBackward() {
        log();
        directionForward = false;
        hide();
    }

    /**
     * hide this view and notify parent view with direction = forward
     */
    public void moveForward() {
        moveForward(false);
    }

    /**
     * hide this view and notify parent view with direction = forward
     */
    public void moveForward(boolean skip) {
        log("skip: %s", skip);
        // Without skip, the dialog closes only after validation succeeds and the save finishes. A
        // skip bypasses both and marks the attached flow step as skipped.
        if (!skip) validator.validate();
        else {
            // skip is always true in this branch.
            if (hasAttachedFlowStep()) getAttachedFlowStep().setSkipped(skip);
            directionForward = true;
            hide();
        }
    }

    /**
     * attach a flow step that this dialog shipping information for
     *
     * @return this
     */
    public BaseAddDialog attachFlowStep(T t) {
        this.flowStep = t;
        return this;
    }

    /**
     * get validator - can be used to add custom rules
     *
     * @return validator
     */
    public Validator getValidator() {
        return validator;
    }

    /**
     * get attached flw
     *
     * @return
     */
    public T getAttachedFlowStep() {
        return flowStep;
    }

    /**
     * does this view has an attach flow step
     *
     * @return yes/no
     */
    public boolean hasAttachedFlowStep() {
        return flowStep != null;
    }

    /**
     * set dismiss listener
     *
     * @return this
     */
    public BaseAddDialog setDismissListener(OnAddDialogDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }


    /**
     * set a saveing listener
     *
     * @param listener
     * @return
     */
    public BaseAddDialog setSaveListener(OnAddDialogSaveListener listener) {
        this.saveListener = listener;
        return this;
    }

    /**
     * get the save listener
     *
     * @return saveListener
     */
    public OnAddDialogSaveListener getSaveListener() {
        return this.saveListener;
    }

    /**
     * check if user implemented any custom save listener
     *
     * @return true/false
     */
    public boolean hasSaveListener() {
        return this.saveListener != null;
    }

    /**
     * shows or hides the skip option
     *
     * @param show yes or no
     */
    public BaseAddDialog showSkipAction(boolean show) {
        this.skip.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * shows or hides the cancel option
     *
     * @param show yes or no
     * @return this
     */
    public BaseAddDialog showCancelAction(boolean show) {
        this.cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Sets the title of the skip (NextText) in this pager
     *
     * @param id
     * @return
     */
    public BaseAddDialog setSkip(@StringRes int id) {
        // Does nothing when the skip view is not a TextView.
        if (skip instanceof TextView) {
            ((TextView) skip).setText(id);
        }
        return this;
    }

    /**
     * sets the main title of this dialog
     *
     * @param id
     * @return
     */
    public BaseAddDialog setActionTitleString(@StringRes int id) {
        this.actionTitle.setText(id);
        return this;
    }


    /**
     * shows or hides the main title of this dialog
     *
     * @return this
     */
    public BaseAddDialog showActionTitle(boolean show) {

        this.actionTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * sets the string to the forward (NextText) in this pager
     *
     * @param id
     * @return
     */
    public BaseAddDialog setForwardActionString(@StringRes int id) {
        this.forwardText.setText(id);
        return this;
    }

    /**
     * Sets the forward action string
     *
     * @param text
     * @return
     */
    public BaseAddDialog setForwardActionString(String text) {
        this.forwardText.setText(text);
        return this;
    }

    /**
     * sets complete visibility of the forward action bar
     *
     * @param show yes/no
     * @return this
     */
    public BaseAddDialog showForwardAction(boolean show) {
        // This hides the whole bottom bar, not just the forward text.
        this.bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }


    /**
     * whether an external save handler is used
     *
     * @return handling enabled
     */
    public boolean hasExternalSaveHandler() {
        return externalSaveHandlerUsage;
    }

    /**
     * Set external usage
     *
     * @param flag handle external
     * @return this
     */
    public BaseAddDialog setExternalSaveHandlerUsage(boolean flag) {
        // Only stored here; this class never reads the flag itself.
        this.externalSaveHandlerUsage = flag;
        return this;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * on save event e..g the save button was clicked
     *
     * @param callback callback for triggering processing data
     */
    protected abstract void onSave(InternalSave callback);

    public View getBaseView() {
        return this.baseView;
    }

    /**
     * set the dialog background color
     *
     * @param backgroundColor
     */
    public BaseAddDialog setDialogBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Before prepare(), the color is only stored and later applied there. Null leaves the
        // current background unchanged.
        if (initialized && null != backgroundColor) {
            baseView.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        }
        return this;
    }

    /**
     * Sets the container resource (default =  base_single_dialog_container)
     *
     * @param id
     * @return
     */
    public BaseAddDialog setContainerLayout(@LayoutRes int id) {
        // Takes effect only when called before the first prepare().
        this.containerLayout = id;
        return this;
    }

    /**
     * the view is inflated in prepare()
     */
    @Override
    protected void inflateView() {
    }

    /**
     * Sets the icon of the cancel (back/up) imageButton
     *
     * @param resId
     * @return
     */
    public BaseAddDialog setCancelIcon(@DrawableRes int resId) {
        // Before prepare(), cancelButton is null, so the icon is applied later by prepare().
        this.backIcon = resId;
        updateBackIcon();
        return this;
    }

    /**
     * set event connection id
     *
     * @param eventConnectionId
     * @return this
     */
    public BaseAddDialog setEventConnectionId(String eventConnectionId) {
        this.eventConnectionId = eventConnectionId;
        return this;
    }

    /**
     * return event connection id
     *
     * @return
     */
    public String getEventConnectionId() {
        return eventConnectionId;
    }

    protected boolean isEventForMe(BaseEvent event) {
        // Without an id no event matches. A null connection id on the event throws.
        return null != eventConnectionId && event.getConnectionId().equals(eventConnectionId);
    }

    protected boolean isInitialized() {
        return initialized;
    }

    protected void showUiLoadingIndicator() {
        ProgressDialogUtil.show();
    }

    protected void hideUiLoadingIndicator() {
        ProgressDialogUtil.hide();
    }

    /**
     * get the container layout (dialog frame)
     *
     * @return
     */
    protected int getContainerLayout() {
        return this.containerLayout == null ? R.layout.base_single_dialog_container : this.containerLayout;
    }

    /**
     * scrolls the content to the bottom of the given view
     *
     * @param view that should be visible
     * @return this
     */
    protected BaseAddDialog scrollToView(View view) {
        // getBottom() is measured in the view's parent coordinates. For example, a bottom of 480
        // scrolls content by 480 px, so the view's lower edge reaches the top.
        int scrollValue = view.getBottom();
        content.scrollTo(0, scrollValue);
        return this;
    }

    /**
     * get current direction
     *
     * @return forward or backward
     */
    protected boolean isDirectionForward() {
        return directionForward;
    }

    protected void setDirectionForward(boolean isForward) {
        this.directionForward = isForward;
    }

    /**
     * show an error message to the user
     *
     * @param error
     */
    protected void showErrorMessage(VolleyError error) {
        // Falls back to the generic server error when no message can be derived.
        String msg = ApiErrorHelper.getMessage(error, getContext());
        if (null != msg) showToast(msg);
        else showToast(R.string.msg_server_error);
    }

    /**
     * sets the data that will be returned when dialog is hide
     *
     * @param data
     * @return this
     */
    protected BaseAddDialog setDismissData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * returns the internal data (if not yet set, returns null)
     *
     * @return object or null
     */
    protected Object getDismissData() {
        return data;
    }

    /**
     * internal class that triggers the save callback
     */
    public class InternalSave {

        /**
         * Subclasses receive an instance in onSave and call onSave(data) on it once the data is
         * prepared.
         */
        protected InternalSave() {
        }

        /**
         * @param data prepared data
         */
        public void onSave(Object data) {
            log("listener: %s, data: %s", hasSaveListener(), data);
            // With a listener, closing waits until it calls onSaveFinished. Without one, the save
            // counts as successful at once.
            if (hasSaveListener()) getSaveListener().onItemCreate(data, BaseAddDialog.this);
            else onSaveFinished(true, data);
        }
    }

    /**
     * sets the drawable of the back (cancel) view
     */
    private void updateBackIcon() {
        // ImageButton is an ImageView, so either branch sets the image. Views of any other type
        // keep their look.
        if (backIcon != null && cancelButton != null) {
            if (cancelButton instanceof ImageButton) {
                ((ImageButton) cancelButton).setImageResource(backIcon);
            } else if (cancelButton instanceof ImageView) {
                ((ImageView) cancelButton).setImageResource(backIcon);
            }
        }
    }
}
