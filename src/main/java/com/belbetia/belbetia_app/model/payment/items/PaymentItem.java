/*
 * Holds the state shared by the payment entries: id, display name, description, icon resource,
 * three flags and an item type. It moves that state through Android Parcels. Subclasses choose a
 * constructor and then set methodType. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order. The icon font id and the attached Intent exist only in memory and
 * are never written to the parcel.
 */
package com.belbetia.belbetia_app.model.payment.items;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.belbetia.belbetia_app.interfaces.ThirdPartyPaymentItem;
import com.belbetia.belbetia_app.utils.PaymentHelper;

public abstract class PaymentItem implements ThirdPartyPaymentItem, Parcelable {
    private String id;
    protected String name;
    protected String description;
    protected int image;
    /**
     * Key that getImageChar passes to PaymentHelper.getPaymentFontImage; it is 0 until
     * setImageFontId is called.
     */
    protected int imageFontId;
    protected ItemType methodType;
    /**
     * Within this class only the Parcel constructor assigns these three flags, so they are false
     * unless restored from a parcel.
     */
    private boolean primary;
    private boolean post_payment;
    private boolean validated;

    /**
     * Optional Intent carried with the item, set through setAttachedIntent; it is not parcelled,
     * so a restored copy has null here.
     */
    protected Intent attachedIntent;

    /**
     * Constants travel as their names, written with toString() and read with valueOf, so renaming
     * one breaks restoring parcels written with the old name.
     */
    public static enum ItemType {
        CREDIT_CARD, PAYPAL, PAYPAL_ONE_TIME, IDEAL
    }

    public PaymentItem() {
    }

    /**
     * Reads in the order writeToParcel writes: id, name, description, image, three boolean bytes,
     * then the type name.
     */
    public PaymentItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.image = in.readInt();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        this.primary = (in.readByte() != 0);
        this.post_payment = (in.readByte() != 0);
        this.validated = (in.readByte() != 0);

        String methodType = in.readString();
        // A null or empty string leaves methodType null, and an unrecognised name makes valueOf
        // throw IllegalArgumentException.
        if (methodType != null && !methodType.isEmpty())
            this.methodType = ItemType.valueOf(methodType);
    }

    /**
     * The resource comes before the name, so callers pass the id, icon, name and description in
     * that order.
     */
    public PaymentItem(String id, int resource, String name, String description) {
        this.id = id;
        this.image = resource;
        this.name = name;
        this.description = description;
    }

    public PaymentItem(String id, int resource, String name) {
        // Delegates with a null description.
        this(id, resource, name, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getId());
        parcel.writeString(getName());
        parcel.writeString(getDescription());
        parcel.writeInt(getImage());
        parcel.writeByte((byte) (primary ? 1 : 0));
        parcel.writeByte((byte) (post_payment ? 1 : 0));
        parcel.writeByte((byte) (validated ? 1 : 0));
        // A missing type is written as a null string, which the Parcel constructor reads back as
        // no type.
        parcel.writeString(this.methodType != null ? this.methodType.toString() : null);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getImage() {
        return image;
    }

    public int getImageFontId() {
        return imageFontId;
    }

    public void setImageFontId(int id) {
        this.imageFontId = id;
    }

    public String getImageChar() {
        return PaymentHelper.getPaymentFontImage(this.imageFontId);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public ItemType getItemType() {
        return methodType;
    }

    public boolean isPostPayment() {
        return post_payment;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public boolean isValidated() {
        return this.validated;
    }

    public Intent getAttachedIntent() {
        return this.attachedIntent;
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public PaymentItem setAttachedIntent(Intent intent) {
        this.attachedIntent = intent;
        return this;
    }

    private String objectToString(Object jsonResponse) {
        return new Gson().toJson(jsonResponse);
    }

    private <T> T stringToObject(String jsonhResonse, Class<T> modelClass) {
        return new Gson().fromJson(jsonhResonse, modelClass);
    }
}
