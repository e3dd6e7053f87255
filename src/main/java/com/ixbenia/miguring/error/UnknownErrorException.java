package com.ixbenia.miguring.error;

public final class UnknownErrorException extends ErrorCodeException {
   // Always uses error code -20001, ignoring the given code.
   public UnknownErrorException(int errorCode, String message) {
      super(-20001, message);
   }

   /**
    * Unlike the two-argument form, this keeps the given error code.
    */
   public UnknownErrorException(int errorCode, String message, Throwable cause) {
      super(errorCode, message, cause);
   }
}
