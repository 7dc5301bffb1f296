/*
 * Holds a violation report's plate, comment and image URL, with getters returning the fields as
 * stored.
 */
package com.belbetia.belbetia_app.model;

public class ViolationReportResponse {
  String license_plate;
  String comment;
  String image_url;

  public String getLicense_plate() {
    return license_plate;
  }

  public String getComment() {
    return comment;
  }

  public String getImage_url() {
    return image_url;
  }
}
