/*
 * Models a booking statement with an id, date, code and price, and carries it across Android
 * Parcels. writeToParcel writes the three strings followed by the price as Gson JSON, and the
 * Parcel constructor reads them back in that same order. Price-derived getters return null when no
 * price is present. getLocalDateTime parses date lazily on its first call and also fills
 * belbetiaDateTime, so getBelbetiaDateTime returns null until getLocalDateTime or setDateTime has
 * run.
 */
package com.belbetia.belbetia_app.model.bookings.statements;

import android.os.Parcel;

import com.google.gson.Gson;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.model.offstreet.BasePrice;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class BaseStatement extends BaseModel {
  protected String id;
  protected String date;
  protected String code;
  protected StatementPrice price;
  private DateTime localDateTime;
  private DateTime belbetiaDateTime;

  protected BaseStatement(Parcel in) {
    id = in.readString();
    date = in.readString();
    code = in.readString();
    // The price is the fourth string, and an empty string marks that there is no price.
    String json = in.readString();
    if (json != null && !json.isEmpty()) {
      try {
        // Malformed JSON is swallowed and leaves price null.
        price = new Gson().fromJson(json, StatementPrice.class);
      } catch (Exception e) { }
    }
  }

  public void writeToParcel(Parcel out, int flags) {
    out.writeString(getId());
    out.writeString(getDate());
    out.writeString(getCode());
    // Writes an empty string for a missing price so that the reader's read order stays aligned.
    String encodedPrice = price == null ? "" : new Gson().toJson(price);
    out.writeString(encodedPrice);
  }

  public String getId() {
    return id;
  }

  public String getDate() {
    return date;
  }

  public String getCode() {
    return code;
  }

  public String getTotalTransactionsWithCurrency() {
    BigDecimal total = getTotalTransactions();
    if (total == null) {
      return null;
    }
    // Formats the total, passed as a double, in the price's currency.
    return PriceFormatter.print(total.doubleValue(), getCurrency());
  }

  public BigDecimal getTotalTransactions() {
    return (hasPrice() ? price.getTotalDecimal() : null);
  }

  public StatementPrice getPrice() {
    return price;
  }

  public String getCurrency() {
    return (hasPrice() ? price.getCurrency() : null);
  }

  public boolean hasPrice() {
    return price != null;
  }

  public DateTime getBelbetiaDateTime() {
    return belbetiaDateTime;
  }

  public DateTime getLocalDateTime() {
    setupTimes();
    return localDateTime;
  }


  protected void setupTimes() {
    // Parses only once; later calls reuse the cached value.
    if (localDateTime == null) {
      setDateTime(date);
    }
  }

  protected void setDateTime(String timestamp) {
    localDateTime = new DateTime(timestamp);
    // Same instant as localDateTime, expressed in the zone that TimeUtils derives from the
    // timestamp text.
    belbetiaDateTime = localDateTime.withZone(DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromIsoString(timestamp)));
  }

  public class StatementPrice extends BasePrice {
    private Integer payment_provider_fee;

    public Integer getPaymentProvideFee() {
      return payment_provider_fee;
    }

    public BigDecimal getPaymentProviderFeeDecimal() {
      return getDecimalValue(payment_provider_fee);
    }
  }
}
