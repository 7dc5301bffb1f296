/*
 * Holds a support phone number nested two levels deep, reached as Sesam, then Support, then
 * Phone_number through getters; nothing here assigns the fields.
 */
package com.belbetia.belbetia_app.model;

public class Sesam {
  Support support;

  public Support getSupport() {
    return support;
  }

  public class Support {
    Phone_number phone_number;

    public Phone_number getPhoneNumber() {
      return phone_number;
    }

    public class Phone_number {
      String phone_number;

      public String getPhoneNumber() {
        return phone_number;
      }
    }
  }
}
