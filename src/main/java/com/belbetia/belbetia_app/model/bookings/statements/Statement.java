package com.belbetia.belbetia_app.model.bookings.statements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One entry of GET /statements (and GET /statements/{id}, which also carries its transactions).
 * Parcelable so the list can hand it to the details screen; the parcel layout is the base
 * statement's, without the transactions.
 */
public class Statement extends BaseStatement implements Parcelable {
  private List<Transaction> transactions;

  protected Statement(Parcel in) {
    super(in);
  }

  public List<Transaction> getTransactions() {
    return transactions;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Statement> CREATOR = new Creator<Statement>() {
    @Override
    public Statement createFromParcel(Parcel in) {
      return new Statement(in);
    }

    @Override
    public Statement[] newArray(int size) {
      return new Statement[size];
    }
  };
}
