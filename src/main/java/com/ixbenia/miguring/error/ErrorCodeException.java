/*
 * Checked exception that carries an integer error code with its message and optional cause; only
 * the constructors set the code, and getErrorCode reads it.
 */
package com.ixbenia.miguring.error;

public class ErrorCodeException extends Exception {
   private int errorCode;

   public ErrorCodeException(int errorCode, String message) {
      super(message);
      this.errorCode = errorCode;
   }

   public ErrorCodeException(int errorCode, String message, Throwable cause) {
      super(message, cause);
      this.errorCode = errorCode;
   }

   public final int getErrorCode() {
      return this.errorCode;
   }
}
