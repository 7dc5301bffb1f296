/*
 * Gives subclasses logging helpers: exceptions go to the error log, and other messages go to the
 * debug log prefixed with the subclass's simple name.
 */
package com.belbetia.google_api;

import com.belbetia.logger.Log;

public abstract class Base {
   protected void log(Exception e) {
      Log.e(e);
   }

   protected void log(Object format) {
      log(format, "");
   }

   protected void log(Object format, Object... params) {
      Log.d(String.format("%s: %s", logTag(), format), params);
   }

   //<editor-fold desc="Help functions">
   protected String logTag() {
      return this.getClass().getSimpleName();
   }
   //</editor-fold>
}
