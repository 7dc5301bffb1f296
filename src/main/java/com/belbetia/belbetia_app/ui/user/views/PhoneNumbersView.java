/*
 * Lists the user's phones as rows built in code inside the phones container and offers add and
 * delete actions for them. show clears the container and rebuilds one row per phone from
 * getUserManager().getPhones(), so it has to be called again to reflect changes. Each row pairs an
 * icon, the number text and a minus button; tapping the minus opens a yes/no confirmation that
 * hands the phone to getUserService().removePhone. Both adding and deleting first ask
 * getNetworkService() whether to go on and return without opening a dialog when the check gives
 * false.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.util.List;

public class PhoneNumbersView extends BaseFrameLayout {

    @BindView(R.id.phones)
    public LinearLayout phonesLayout;

    public PhoneNumbersView(Context context) {
        super(context);
    }

    public PhoneNumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneNumbersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * PhoneNumbersView_ViewBinding routes clicks on the add_phone view to this method.
     */
    @OnClick(R.id.add_phone)
    public void onAddPhoneClick(View view) {
        openAddNumberDialog();
    }

    private void openAddNumberDialog() {
        // No add dialog is opened when the offline check returns false.
        if (!getNetworkService().checkAndShowOfflineWarning()){ return; }

        AddPhoneNumberDialog addCarDialog = new AddPhoneNumberDialog(getContext());
        // prepare runs after the container layout is set and before the title and forward-action
        // labels are applied; show comes last.
        addCarDialog.setContainerLayout(R.layout.base_single_dialog_container)
                .prepare()
                .setActionTitleString(R.string.add_number_button_text)
                .setForwardActionString(R.string.done)
                .show();
    }

    public void show(){
        // Clearing first means repeated calls give one row per phone rather than duplicates.
        phonesLayout.removeAllViews();

        List<Phone> phones = getUserManager().getPhones();
        // A null list leaves the container empty instead of failing.
        if ( phones != null ) {
            int index = 0;
            for(Phone phone : phones){
                // Row numbers are one-based: the first phone gets 1, the second 2, and that number
                // becomes the row icon's view id.
                initPhoneField(phone, index + 1);
                index++;
            }
        }
    }

    /**
     * Builds one row: a RelativeLayout with icon, number text and delete button, wrapped in a
     * vertical LinearLayout with a divider beneath, then appended to phonesLayout.
     */
    private void initPhoneField(Phone phone, int phoneNumber){
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setPadding(10, 10, 10, 10);
        relativeLayout.setLayoutParams(relativeParam);
        // The number text is placed to the right of this icon by matching its id, which is
        // phoneNumber.
        ImageView imageView = (ImageView) createPhoneIcon(phoneNumber);
        relativeLayout.addView(imageView);
        TextView phoneField = createPhoneField(phone, phoneNumber);
        relativeLayout.addView(phoneField);

        ImageView removeButton = createDeleteButton(phone, phoneField);
        relativeLayout.addView(removeButton);

        LinearLayout layout = createPhoneLayout();
        layout.addView(relativeLayout);
        layout.addView(createHorizontalLine());
        phonesLayout.addView(layout);
    }

    @NonNull
    private LinearLayout createPhoneLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * The id is the one-based row index that createPhoneField uses as its RIGHT_OF anchor; since
     * each row has its own RelativeLayout parent, the same id in other rows does not clash.
     */
    private View createPhoneIcon(int phoneIndex) {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(phoneIndex);
        imageView.setImageResource(R.drawable.icon_phone);
        imageView.setPadding(0,0,30,0);
        return imageView;
    }

    private TextView createPhoneField(Phone phone, int phoneIndex) {
        TextView phoneField = new TextView(getContext());
        phoneField.setTypeface(TextHelper.getRegularFont());
        phoneField.setTextAppearance(getContext(), R.style.medium_text);
        phoneField.setText(phone.getPhoneNumber());
        // A null key listener keeps the text from being edited by keyboard input.
        phoneField.setKeyListener(null);
        RelativeLayout.LayoutParams locationTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        locationTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Puts the number just right of the icon whose id equals phoneIndex.
        locationTextParams.addRule(RelativeLayout.RIGHT_OF, phoneIndex);
        phoneField.setLayoutParams(locationTextParams);
        return phoneField;
    }

    private View createHorizontalLine() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This view supplies the layout params, but attachToRoot is false, so the caller adds the
        // divider to the row wrapper itself.
        return layoutInflater.inflate(R.layout.horizontal_line_view, this, false);
    }

    private ImageView createDeleteButton(Phone phone, TextView phoneField) {
        ImageView removeButton = new ImageView(getContext());
        removeButton.setClickable(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the minus button to the row's right edge and centres it vertically.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        removeButton.setLayoutParams(layoutParams);
        makeDeletePhoneButton(removeButton, phone);
        return removeButton;
    }

    private void makeDeletePhoneButton(ImageView button, Phone phone) {
        button.setImageResource(R.drawable.icon_minus);
        // The lambda captures this row's phone, so each minus button asks to delete its own entry.
        button.setOnClickListener((v) -> showDeletePhoneDialog(phone));
    }

    private void showDeletePhoneDialog(Phone phone) {
        // Without a go-ahead from the offline check no confirmation is shown.
        if (!getNetworkService().checkAndShowOfflineWarning()){ return; }

        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_phone_confirmation)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On yes the phone goes to removePhone together with this click listener;
                        // the rows are not rebuilt here.
                        getUserService().removePhone(phone, this);
                    }
                })
                .setNegativeButton(android.R.string.no, (v, b)-> v.cancel())
                .create().show();
    }

    @Override
    public int getLayout() {
        return R.layout.phone_numbers_view;
    }
}
