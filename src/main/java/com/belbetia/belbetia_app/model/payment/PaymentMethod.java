package com.belbetia.belbetia_app.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.payment.items.PayPalItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.model.payment.provider.BaseProvider;
import com.belbetia.belbetia_app.model.payment.provider.Braintree;
import com.belbetia.belbetia_app.model.payment.provider.Stripe;
import com.belbetia.belbetia_app.model.payment.provider.instrument.CreditCard;
import com.belbetia.belbetia_app.model.payment.provider.instrument.PayPal;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.joda.time.DateTime;

public class PaymentMethod extends BaseModel implements Parcelable {

    public static final String PROVIDER_TYPE_STRIPE = "stripe";
    public static final String PROVIDER_TYPE_BRAINTREE = "paypal_via_braintree";

    private static final String STATUS_SUCCESS = "successful";
    private static final String STATUS_FAILED = "failed";
    private static final String STATUS_PENDING = "pending";

    @IntDef({PAYPAL, CREDIT_CARD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentInstrument {
    }

    @IntDef({SUCCESS, FAILED, PENDING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidationStatus {
    }

    public static final int PAYPAL = 0;
    public static final int CREDIT_CARD = 1;
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int PENDING = 2;

    private String id;
    private boolean primary;
    private boolean post_payment;
    private DateTime createdAt;
    private String validated;
    private String provider_type;
    private Object provider;
    private Fee fee;

    private CreditCardMethod creditCardMethod;
    private PayPalMethod payPalMethod;

    public PaymentMethod() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout, and the Parcel constructor must read in exactly
        // this sequence. The cached creditCardMethod and payPalMethod are not written; they are
        // rebuilt lazily after unparceling.
        dest.writeString(getId());
        dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
        dest.writeByte(this.post_payment ? (byte) 1 : (byte) 0);
        dest.writeString(this.validated);
        dest.writeString(this.provider_type);
        dest.writeString(AppHelper.objectToString(this.provider));
        // A missing date is written as an empty string. Parsing that on read throws, the exception
        // is swallowed, and createdAt stays null.
        dest.writeString(createdAt != null ? createdAt.toString() : "");
        dest.writeParcelable(this.fee, 1);
    }

    public PaymentMethod(Parcel in) {
        this.id = in.readString();
        this.primary = in.readByte() != 0;
        this.post_payment = in.readByte() != 0;
        this.validated = in.readString();
        this.provider_type = in.readString();
        // provider_type must already be read here, because readProvider picks the provider class
        // from it.
        readProvider(in);
        String createdAt = in.readString();
        if (createdAt != null) {
            try {
                this.createdAt = DateTime.parse(createdAt);
            } catch (Exception e) {
                //ignore
            }
        }
        this.fee = in.readParcelable(Fee.class.getClassLoader());
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel source) {
            return new PaymentMethod(source);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        if (isCreditCard()) {
            return getCreditCardMethod().toString();
        } else if (isPayPal()) {
            return getPayPalMethod().toString();
        } else {
            // This branch casts the provider to BaseProvider, so it needs a non-null provider of
            // that type.
            return ((BaseProvider) getProvider()).getInstrumentType();
        }
    }

    /**
     * @return the payment method id
     */
    public String getId() {
        return id;
    }

    /**
     * @return true if it's paypal
     */
    public boolean isPayPal() {
        if (getProvider() instanceof Braintree) {
            return ((Braintree) getProvider()).isPayPal();
        }
        return false;
    }

    public boolean isPayPalOneTime() {
        return false;
    }

    public boolean isIdeal() {
        return false;
    }

    /**
     * @return the paypal method
     */
    public PayPalMethod getPayPalMethod() {
        // Built once and cached. It stays null while the provider is not a PayPal Braintree.
        if (payPalMethod == null && isPayPal()) {
            payPalMethod = new PayPalMethod();
        }
        return payPalMethod;
    }

    /**
     * @return true if it's a credit card
     */
    public boolean isCreditCard() {
        if (getProvider() instanceof Stripe) {
            return ((Stripe) getProvider()).isCreditCard();
        }
        return false;
    }

    /**
     * @return the credit card as a card method
     */
    public CreditCardMethod getCreditCardMethod() {
        // Built once and cached. It stays null unless the provider is a Stripe credit card.
        if (creditCardMethod == null && isCreditCard()) {
            creditCardMethod = new CreditCardMethod();
        }
        return creditCardMethod;
    }

    /**
     * @return the fee that must be paid if this payment method is used
     */
    public Fee getFee() {
        return fee;
    }

    /**
     * @return the creation date
     */
    public DateTime getCreatedAt() {
        return createdAt;
    }

    /**
     * @return true if this is a post-payment method
     */
    public boolean isPostPayment() {
        return post_payment;
    }

    /**
     * @return if true is marked as the primary payment instrument
     */
    public boolean isPrimary() {
        return primary;
    }

    /**
     * @return if this payment method has been validated successfully
     */
    public boolean isValidated() {
        return getValidationStatus() == SUCCESS;
    }

    /**
     * @return the status of the validation of the payment method
     */
    public int getValidationStatus() {
        // Matching ignores case. A null or unrecognised value counts as PENDING.
        if (STATUS_SUCCESS.equalsIgnoreCase(validated)) {
            return SUCCESS;
        } else if (STATUS_FAILED.equalsIgnoreCase(validated)) {
            return FAILED;
        } else {
            return PENDING;
        }
    }

    /**
     * @return true if the provider is stripe
     */
    public boolean isProviderStripe() {
        return getProvider() instanceof Stripe;
    }

    /**
     * @return true if the provider is braintree
     */
    public boolean isProviderBraintree() {
        return getProvider() instanceof Braintree;
    }


    /**
     * @return the provider instrument according to the payment method
     */
    public Object getProviderInstrument() {
        if (isProviderStripe()) {
            return ((Stripe) getProvider()).getInstrument();
        } else if (isProviderBraintree()) {
            return ((Braintree) getProvider()).getInstrument();
        }
        // Never returns null. A bare Object stands for an unknown provider, and casting it to
        // PayPal or CreditCard fails. The inner method classes rely on the isPayPal and
        // isCreditCard checks made before they are created.
        return new Object();
    }

    /**
     * @return the provider: Braintree, Stripe, etc...
     */
    public Object getProvider() {
        // When Gson fills this model, the Object field holds a generic JSON map. On first access
        // that map is round-tripped through JSON into Stripe or Braintree, chosen by
        // provider_type, and the result replaces the field, so later calls skip the conversion. An
        // unrecognised provider_type leaves the value as it is.
        if (provider != null) {
            Gson gson = new Gson();
            if (!(provider instanceof Stripe) && PROVIDER_TYPE_STRIPE.equalsIgnoreCase(provider_type)) {
                provider = gson.fromJson(gson.toJson(provider), Stripe.class);
            } else if (!(provider instanceof Braintree) && PROVIDER_TYPE_BRAINTREE.equalsIgnoreCase(provider_type)) {
                provider = gson.fromJson(gson.toJson(provider), Braintree.class);
            }
        }
        return provider;
    }

    /**
     * @return the type of provider as a string
     */
    public String getProviderTypeString() {
        return provider_type;
    }

    /**
     * Set the id
     *
     * @param id string
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Set the creation date
     *
     * @param createdAt datetime
     */
    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public void setPostPayment(boolean post_payment) {
        this.post_payment = post_payment;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setValidatedStatus(@ValidationStatus int status) {
        if (status == SUCCESS) {
            this.validated = STATUS_SUCCESS;
        } else if (status == FAILED) {
            this.validated = STATUS_FAILED;
        } else {
            // Any status other than SUCCESS or FAILED is stored as pending.
            this.validated = STATUS_PENDING;
        }
    }

    public void setProviderType(String provider_type) {
        this.provider_type = provider_type;
    }

    public void setProvider(Object provider) {
        this.provider = provider;
    }

    public void setFee(Fee fee) {
        this.fee = fee;
    }

    /**
     * @return a payment item
     */
    @CallSuper
    public <T extends PaymentItem> T getAsItem() {
        // Returns null when the method is neither card nor PayPal. The cast is unchecked, so the
        // caller's T must match the concrete item, or the assignment throws ClassCastException.
        if (isCreditCard()) {
            return (T) new CreditCardItem(this);
        } else if (isPayPal()) {
            return (T) new PayPalItem(this);
        } else {
            return null;
        }
    }

    /**
     * @return the provider type
     */
    private Class<?> getProviderType() {
        if (PROVIDER_TYPE_STRIPE.equalsIgnoreCase(provider_type)) {
            return Stripe.class;
        } else if (PROVIDER_TYPE_BRAINTREE.equalsIgnoreCase(provider_type)) {
            return Braintree.class;
        } else {
            return BaseProvider.class;
        }
    }

    /**
     * Read the provider from parcelable
     *
     * @param in   parcel
     */
    private void readProvider(Parcel in) {
        // The provider string is always written, so it must always be read
        String providerJson = in.readString();
        // Any other provider_type leaves provider null, even though its JSON string has already
        // been consumed.
        if (PROVIDER_TYPE_STRIPE.equalsIgnoreCase(provider_type)) {
            provider = AppHelper.stringToObject(providerJson, Stripe.class);
        } else if (PROVIDER_TYPE_BRAINTREE.equalsIgnoreCase(provider_type)) {
            provider = AppHelper.stringToObject(providerJson, Braintree.class);
        }
    }

    /**
     * A non-static inner view: every getter reads the enclosing method's current provider, so
     * values follow later setProvider calls. Its casts hold only while the provider is a PayPal
     * Braintree.
     */
    public class PayPalMethod {

        private PayPalMethod() {
        }

        @Override
        public String toString() {
            return getEmail();
        }

        /**
         * @return customer payment method id
         */
        public String getCustomerId() {
            return getBraintree().getCustomerId();
        }

        /**
         * @return payment method source id
         */
        public String getSourceId() {
            return getBraintree().getSourceId();
        }

        /**
         * @return the email of the paypal method the user has
         */
        public String getEmail() {
            return getPayPal().getEmail();
        }

        /**
         * @return the provider
         */
        private Braintree getBraintree() {
            return (Braintree) getProvider();
        }

        /**
         * @return the instrument type PayPal
         */
        private PayPal getPayPal() {
            return (PayPal) getProviderInstrument();
        }
    }

    /**
     * A non-static inner view over the enclosing provider. Its casts hold only while the provider
     * is a Stripe credit card.
     */
    public class CreditCardMethod {

        private CreditCardMethod() {
        }

        @NonNull
        @Override
        public String toString() {
            return getAsText();
        }

        /**
         * @return the credit card number masked with the hidden numbers
         */
        public String getAsText() {
            // For example, last digits "4242" give "**** **** **** 4242".
            return String.format("**** **** **** %s", getNumber());
        }

        /**
         * @return the customer id of the provider
         */
        public String getCustomerId() {
            return getStripe().getCustomerId();
        }

        /**
         * @return the source id of the payment method
         */
        public String getSourceId() {
            return getStripe().getSourceId();
        }

        /**
         * @return the last 4 digits of the credit card number
         */
        public String getNumber() {
            return getCreditCard().getNumber();
        }

        /**
         * @return the credit card type (master card, visa, etc...)
         */
        public String getType() {
            return getCreditCard().getType();
        }

        /**
         * @return the expiration month
         */
        public Integer getExpireMonth() {
            return getCreditCard().getExpireMonth();
        }

        /**
         * @return the expiration year
         */
        public Integer getExpireYear() {
            return getCreditCard().getExpireYear();
        }

        /**
         * @return the country of the credit card
         */
        public String getCountry() {
            return getCreditCard().getCountry();
        }

        /**
         * @return cvc check
         */
        public String getCvcCheck() {
            return getCreditCard().getCvcCheck();
        }

        /**
         * @return the provider
         */
        private Stripe getStripe() {
            return (Stripe) getProvider();
        }

        /**
         * @return the instrument type credit card
         */
        private CreditCard getCreditCard() {
            return (CreditCard) getProviderInstrument();
        }
    }
}
