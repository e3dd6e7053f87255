/*
 * Checked exception holding only an optional message, with no other state.
 */
package com.ixbenia.miguring.error;

public final class SimpleException extends Exception {
   public SimpleException() {
   }

   public SimpleException(String message) {
      super(message);
   }
}
