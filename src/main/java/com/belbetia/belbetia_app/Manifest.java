/*
 * Holds the fully qualified names of the app's custom permissions, as string constants grouped
 * under the nested permission class.
 */
package com.belbetia.belbetia_app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.belbetia.belbetia_app.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.belbetia.belbetia_app.permission.MAPS_RECEIVE";
  }
}
