/*
 * Renders one extra booking field as a single input chosen by its type string: plain text, number,
 * phone, email, an on/off switch, or a text box that opens date and time pickers when tapped. The
 * constructors inflate the shared layout and cache every input. Then setup must be called once
 * with the model; it maps the type to an INPUT_TYPE constant and shows the matching input with the
 * field's label. After that, getValue, validate and getCorrespondingModel all switch on that same
 * inputType. Date-type inputs keep their real value in one Calendar, the text box only shows it,
 * and getValue formats the Calendar again.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AdditionalFieldView extends FrameLayout {

    /**
     * Limits ints marked with this annotation to the eight constants below; with SOURCE retention
     * it serves lint checks only and is not kept in the class files.
     */
    @IntDef({INPUT_TYPE_TEXT, INPUT_TYPE_NUMBER, INPUT_TYPE_DATETIME, INPUT_TYPE_BOOLEAN, INPUT_TYPE_DATE, INPUT_TYPE_TIME, INPUT_TYPE_PHONE, INPUT_TYPE_EMAIL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {
    }

    /**
     * These are the values setupInputType stores in inputType, and getInputField,
     * getInputFieldLayout, getValue and getDateTimeString all switch on them.
     */
    public static final int INPUT_TYPE_TEXT = 0;
    public static final int INPUT_TYPE_NUMBER = 1;
    public static final int INPUT_TYPE_DATETIME = 2;
    public static final int INPUT_TYPE_BOOLEAN = 3;
    public static final int INPUT_TYPE_DATE = 4;
    public static final int INPUT_TYPE_TIME = 5;
    public static final int INPUT_TYPE_PHONE = 6;
    public static final int INPUT_TYPE_EMAIL = 7;

    private Context context;
    private BaseActivity baseActivity;
    private View layout;
    private LayoutInflater layoutInflater;
    private EditText textInput;
    private EditText numberInput;
    private EditText phoneInput;
    private EditText emailInput;
    private EditText dateTimeInput;
    private Switch booleanInput;
    private LinearLayout booleanInputLayout;
    private TextView booleanText;
    private TextInputLayout textInputLayout;
    private TextInputLayout numberInputLayout;
    private TextInputLayout phoneInputLayout;
    private TextInputLayout emailInputLayout;
    private TextInputLayout dateTimeInputLayout;

    /**
     * Single Calendar behind every date, time and date-time input: the pickers and
     * setValue(DateTime) write into it and getValue formats it, so for these types the Calendar,
     * not the text, is the value returned.
     */
    private Calendar dateTimeInputValue;
    /**
     * Display formats for the text box only; getValue uses the separate patterns in
     * getDateTimeString.
     */
    private DateTimeFormatter uiDateFormatter;
    private DateTimeFormatter uiTimeFormatter;
    private DateTimeFormatter uiDateTimeFormatter;
    /**
     * Model passed to setup; its label feeds hints and error messages, and getCorrespondingModel
     * writes the current value back into this same object.
     */
    private AdditionalField field;
    /**
     * Stays TEXT until setup runs, so a view that was never set up reads the plain text input.
     */
    private int inputType = INPUT_TYPE_TEXT;


    /**
     * Each constructor needs the context to be a BaseActivity, because the cast throws
     * ClassCastException otherwise. Each runs init, so every input and the Calendar exist before
     * setup.
     */
    public AdditionalFieldView(Context context) {
        super(context);
        uiDateFormatter = DateTimeFormat.forPattern("dd.MM.YYYY");
        uiTimeFormatter = DateTimeFormat.forPattern("HH:mm");
        uiDateTimeFormatter = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");
        this.context = context;
        baseActivity = (BaseActivity) context;
        init();
    }

    public AdditionalFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiDateFormatter = DateTimeFormat.forPattern("dd.MM.YYYY");
        uiTimeFormatter = DateTimeFormat.forPattern("HH:mm");
        uiDateTimeFormatter = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");
        this.context = context;
        baseActivity = (BaseActivity) context;
        init();
    }

    public AdditionalFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiDateFormatter = DateTimeFormat.forPattern("dd.MM.YYYY");
        uiTimeFormatter = DateTimeFormat.forPattern("HH:mm");
        uiDateTimeFormatter = DateTimeFormat.forPattern("dd.MM.YYYY HH:mm");
        this.context = context;
        baseActivity = (BaseActivity) context;
        init();
    }


    /**
     * Must run before the value is read or validated. It sets field, which hints and error
     * messages need, then calls setupInputType before setupInput, because setupInput switches on
     * the type that setupInputType chose.
     */
    public void setup(AdditionalField field) {
        this.field = field;

        setupInputType(field);
        setupInput(inputType);
    }

    public View getLayout() {
        return layout;
    }

    /**
     * Returns Object because the boolean type gives a Switch and every other type gives an
     * EditText. Date, time and date-time share one EditText, so callers cast according to
     * inputType.
     */
    public Object getInputField() {
        Object o;
        switch (inputType) {
            case INPUT_TYPE_NUMBER:
                o = numberInput;
                break;
            case INPUT_TYPE_DATETIME:
            case INPUT_TYPE_DATE:
            case INPUT_TYPE_TIME:
                o = dateTimeInput;
                break;
            case INPUT_TYPE_BOOLEAN:
                o = booleanInput;
                break;
            case INPUT_TYPE_PHONE:
                o = phoneInput;
                break;
            case INPUT_TYPE_EMAIL:
                o = emailInput;
                break;
            case INPUT_TYPE_TEXT:
            default:
                o = textInput;
                break;
        }

        return o;
    }

    /**
     * The boolean type has no case here and falls through to textInputLayout. A boolean value is
     * always "1" or "0" and never empty, so validate only ever clears the error on that layout.
     */
    public TextInputLayout getInputFieldLayout() {
        TextInputLayout o;
        switch (inputType) {
            case INPUT_TYPE_NUMBER:
                o = numberInputLayout;
                break;
            case INPUT_TYPE_DATETIME:
            case INPUT_TYPE_DATE:
            case INPUT_TYPE_TIME:
                o = dateTimeInputLayout;
                break;
            case INPUT_TYPE_PHONE:
                o = phoneInputLayout;
                break;
            case INPUT_TYPE_EMAIL:
                o = emailInputLayout;
                break;
            case INPUT_TYPE_TEXT:
            default:
                o = textInputLayout;
        }

        return o;
    }

    /**
     * Loads the Calendar from the Joda value, then shows it in this field's display format, so a
     * later getValue returns the same instant in the returned format; for a time field, hour 9 and
     * minute 5 show as 09:05.
     */
    public void setValue(DateTime dateTime) {
        dateTimeInputValue.setTime(dateTime.toDate());
        setValue(getDateTimeString(true));
    }

    /**
     * For the switch, only "1" (in any case) checks it; anything else, null included, unchecks it,
     * which matches getValue's "1"/"0". For a date-type field this changes only the text, so
     * getValue still formats the Calendar unless the text is empty. Setting text on the four typed
     * inputs fires their watchers and so validates at once.
     */
    public void setValue(String value) {
        if (inputType == INPUT_TYPE_BOOLEAN) {
            ((Switch) getInputField()).setChecked("1".equalsIgnoreCase(value));
        }
        else {
            ((EditText) getInputField()).setText(value);
        }
    }

    /**
     * Date types return "" when the text box is empty, which is how validate notices that no date
     * was picked. Otherwise the Calendar is formatted again, so a date-time shown as dd.MM.YYYY
     * HH:mm is returned as yyyy-MM-dd'T'HH:mm.
     */
    public String getValue() {
        String value;
        switch (inputType) {
            case INPUT_TYPE_DATETIME:
            case INPUT_TYPE_DATE:
            case INPUT_TYPE_TIME:
                if (!dateTimeInput.getText().toString().isEmpty()) {
                    value = getDateTimeString(false);
                }
                else {
                    value = "";
                }
                break;
            case INPUT_TYPE_BOOLEAN:
                value = booleanInput.isChecked() ? "1" : "0";
                break;
            default:
                value = ((EditText) getInputField()).getText().toString();
        }

        return value;
    }

    /**
     * Mutates and returns the same model given to setup rather than a new object, so setup must
     * have been called first.
     */
    public AdditionalField getCorrespondingModel() {
        field.setValue(getValue());
        return field;
    }


    /**
     * A value counts as valid only when it is non-empty; no format check is made for number, phone
     * or email. The error is switched on the layout that getInputFieldLayout picks, using the
     * common not-valid message formatted with the field's label.
     */
    public boolean validate() {

        boolean isValid = !getValue().isEmpty();
        TextInputLayout inputLayout = getInputFieldLayout();
        inputLayout.setErrorEnabled(!isValid);
        String errorMessage = isValid ? null :
                String.format(context.getString(R.string.common_error_not_valid), field.getLabel());
        inputLayout.setError(errorMessage);

        return isValid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * inflate with attachToRoot true returns the root it attached to, so layout is this view
     * itself. The lookups cache all six inputs whichever one setup later shows.
     */
    private void init() {
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = layoutInflater.inflate(R.layout.additional_field, this, true);
        textInput = (EditText) layout.findViewById(R.id.additional_field_input_text);
        numberInput = (EditText) layout.findViewById(R.id.additional_field_input_number);
        phoneInput = (EditText) layout.findViewById(R.id.additional_field_input_phone);
        emailInput = (EditText) layout.findViewById(R.id.additional_field_input_email);
        dateTimeInput = (EditText) layout.findViewById(R.id.additional_field_input_datetime);
        booleanInput = (Switch) layout.findViewById(R.id.additional_field_input_boolean);
        textInputLayout = (TextInputLayout) layout.findViewById(R.id.additional_field_input_text_layout);
        numberInputLayout = (TextInputLayout) layout.findViewById(R.id.additional_field_input_number_layout);
        phoneInputLayout = (TextInputLayout) layout.findViewById(R.id.additional_field_input_phone_layout);
        emailInputLayout = (TextInputLayout) layout.findViewById(R.id.additional_field_input_email_layout);
        dateTimeInputLayout = (TextInputLayout) layout.findViewById(R.id.additional_field_input_datetime_layout);
        booleanInputLayout = (LinearLayout) layout.findViewById(R.id.additional_field_input_boolean_layout);
        booleanText = (TextView) layout.findViewById(R.id.additional_field_input_boolean_text);

        initViews();
        setTypeface();
    }

    /**
     * Watchers go on the four typed EditTexts only, so the date-time box is validated on focus
     * loss alone. The Calendar starts at the current moment, which is where the pickers open until
     * a value is set.
     */
    private void initViews() {
        textInputLayout.setError(null);
        numberInputLayout.setError(null);
        phoneInputLayout.setError(null);
        emailInputLayout.setError(null);
        dateTimeInputLayout.setError(null);

        textInput.addTextChangedListener(new MyTextWatcher(textInput));
        numberInput.addTextChangedListener(new MyTextWatcher(numberInput));
        phoneInput.addTextChangedListener(new MyTextWatcher(phoneInput));
        emailInput.addTextChangedListener(new MyTextWatcher(emailInput));

        dateTimeInputValue = Calendar.getInstance();
    }

    /**
     * Matches the model's type string without regard to case; "tel" selects the phone input, and
     * any string not listed falls back to plain text.
     */
    private void setupInputType(AdditionalField item) {

        if (item.getType().equalsIgnoreCase("number")) {
            inputType = INPUT_TYPE_NUMBER;
        }
        else if (item.getType().equalsIgnoreCase("datetime")) {
            inputType = INPUT_TYPE_DATETIME;
        }
        else if (item.getType().equalsIgnoreCase("tel")) {
            inputType = INPUT_TYPE_PHONE;
        }
        else if (item.getType().equalsIgnoreCase("boolean")) {
            inputType = INPUT_TYPE_BOOLEAN;
        }
        else if (item.getType().equalsIgnoreCase("date")) {
            inputType = INPUT_TYPE_DATE;
        }
        else if (item.getType().equalsIgnoreCase("time")) {
            inputType = INPUT_TYPE_TIME;
        }
        else if (item.getType().equalsIgnoreCase("email")) {
            inputType = INPUT_TYPE_EMAIL;
        }
        else {
            inputType = INPUT_TYPE_TEXT;
        }
    }

    /**
     * The parameter mirrors the inputType field, which setupInputType has already set. Each case
     * shows one input and its wrapper, raises the wrapper above its siblings with bringToFront and
     * puts the label in its hint. The switch instead uses a separate row that shows the label as
     * text.
     */
    private void setupInput(int inputType) {
        View inputField;

        switch (inputType) {
            case INPUT_TYPE_NUMBER:
                numberInput.setVisibility(View.VISIBLE);
                numberInputLayout.setVisibility(View.VISIBLE);
                numberInputLayout.bringToFront();
                numberInputLayout.setHint(field.getLabel());
                inputField = numberInput;
                break;
            // Tapping a date-time field opens the date picker, whose listener then opens the time
            // picker, so both parts are chosen in one flow.
            case INPUT_TYPE_DATETIME:
                dateTimeInput.setVisibility(View.VISIBLE);
                dateTimeInputLayout.setVisibility(View.VISIBLE);
                dateTimeInputLayout.bringToFront();
                dateTimeInputLayout.setHint(field.getLabel());
                dateTimeInput.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker(true);
                    }
                });
                inputField = dateTimeInput;
                break;
            case INPUT_TYPE_DATE:
                dateTimeInput.setVisibility(View.VISIBLE);
                dateTimeInputLayout.setVisibility(View.VISIBLE);
                dateTimeInputLayout.bringToFront();
                dateTimeInputLayout.setHint(field.getLabel());
                dateTimeInput.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker(false);
                    }
                });
                inputField = dateTimeInput;
                break;
            case INPUT_TYPE_TIME:
                dateTimeInput.setVisibility(View.VISIBLE);
                dateTimeInputLayout.setVisibility(View.VISIBLE);
                dateTimeInputLayout.bringToFront();
                dateTimeInputLayout.setHint(field.getLabel());
                dateTimeInput.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTimePicker();
                    }
                });
                inputField = dateTimeInput;
                break;
            case INPUT_TYPE_BOOLEAN:
                booleanInput.setVisibility(View.VISIBLE);
                booleanInputLayout.setVisibility(View.VISIBLE);
                booleanText.setText(field.getLabel());
                inputField = booleanInput;
                break;
            case INPUT_TYPE_PHONE:
                phoneInput.setVisibility(View.VISIBLE);
                phoneInputLayout.setVisibility(View.VISIBLE);
                phoneInputLayout.bringToFront();
                phoneInputLayout.setHint(field.getLabel());
                inputField = phoneInput;
                break;
            case INPUT_TYPE_EMAIL:
                emailInput.setVisibility(View.VISIBLE);
                emailInputLayout.setVisibility(View.VISIBLE);
                emailInputLayout.bringToFront();
                emailInputLayout.setHint(field.getLabel());
                inputField = emailInput;
                break;
            case INPUT_TYPE_TEXT:
            default:
                textInput.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.VISIBLE);
                textInputLayout.bringToFront();
                textInputLayout.setHint(field.getLabel());
                inputField = textInput;
        }

        // Only the shown input gets this listener, which validates when focus leaves it; for the
        // date types this is their only validation trigger.
        inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate();
                }
            }
        });

    }

    /**
     * Only the five EditTexts get the regular font; the switch keeps its own typeface.
     */
    private void setTypeface() {
        textInput.setTypeface(TextHelper.getRegularFont());
        numberInput.setTypeface(TextHelper.getRegularFont());
        emailInput.setTypeface(TextHelper.getRegularFont());
        phoneInput.setTypeface(TextHelper.getRegularFont());
        dateTimeInput.setTypeface(TextHelper.getRegularFont());
    }

    /**
     * Picker months and Calendar.MONTH are both zero-based, so values pass between them unchanged;
     * the dialog opens on the Calendar's current date.
     */
    private void showDatePicker(final boolean showTimePicker) {
        DatePickerDialog dialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        dateTimeInputValue.set(year, month, dayOfMonth);
                        // The text is written as soon as the date is chosen, so it always matches
                        // the Calendar; choosing a time afterwards writes it again.
                        dateTimeInput.setText(getDateTimeString(true));
                        if (showTimePicker) {
                            showTimePicker();
                        }
                    }
                },
                dateTimeInputValue.get(Calendar.YEAR),
                dateTimeInputValue.get(Calendar.MONTH),
                dateTimeInputValue.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Opens in 24-hour mode at the Calendar's hour and minute; the chosen time replaces only hour,
     * minute and second.
     */
    private void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Seconds are zeroed to match the minute precision of every format used.
                        // For a time-only field, the Calendar's date part stays as it was.
                        dateTimeInputValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        dateTimeInputValue.set(Calendar.MINUTE, minute);
                        dateTimeInputValue.set(Calendar.SECOND, 0);
                        dateTimeInput.setText(getDateTimeString(true));
                    }
                },
                dateTimeInputValue.get(Calendar.HOUR_OF_DAY),
                dateTimeInputValue.get(Calendar.MINUTE),
                true);
        dialog.show();
    }

    /**
     * ui true gives the display text through the Joda formatters; false gives the text getValue
     * returns, through SimpleDateFormat. Both read the shared Calendar, and date-time plus any
     * type not listed take the combined date-and-time patterns.
     */
    private String getDateTimeString(boolean ui) {
        String dateTime;
        switch (inputType) {
            case INPUT_TYPE_DATE:
                if (ui) {
                    long dateTimeInMillis = dateTimeInputValue.getTimeInMillis();
                    dateTime = uiDateFormatter.print(dateTimeInMillis);
                }
                else {
                    dateTime = getDateTimeByFormat("yyyy-MM-dd");
                }
                break;
            case INPUT_TYPE_TIME:
                if (ui) {
                    long dateTimeInMillis = dateTimeInputValue.getTimeInMillis();
                    dateTime = uiTimeFormatter.print(dateTimeInMillis);
                }
                else {
                    dateTime = getDateTimeByFormat("HH:mm");
                }
                break;
            case INPUT_TYPE_DATETIME:
            default:
                if (ui) {
                    long dateTimeInMillis = dateTimeInputValue.getTimeInMillis();
                    dateTime = uiDateTimeFormatter.print(dateTimeInMillis);
                }
                else {
                    dateTime = getDateTimeByFormat("yyyy-MM-dd'T'HH:mm");
                }
        }

        return dateTime;
    }

    /**
     * Locale.US keeps digits and separators fixed whatever the device language, since this text is
     * what getValue returns.
     */
    private String getDateTimeByFormat(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(dateTimeInputValue.getTime());
    }

    /**
     * Validates after each edit so the error appears or clears while the user types; initViews
     * creates one instance per typed EditText.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            validate();
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    }


}
