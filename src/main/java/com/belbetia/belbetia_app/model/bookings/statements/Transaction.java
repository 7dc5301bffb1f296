/*
 * Statement subclass adding a type string; its Parcel constructor reads only the BaseStatement
 * layout.
 */
package com.belbetia.belbetia_app.model.bookings.statements;

import android.os.Parcel;

public class Transaction extends BaseStatement {
  protected String type;

  protected Transaction (Parcel in) {
    super(in);
  }

  public String getType() {
    return type;
  }
}
