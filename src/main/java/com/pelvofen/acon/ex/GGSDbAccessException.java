/*
 * Checked exception carrying either a message or an underlying cause.
 */
package com.pelvofen.acon.ex;

public class GGSDbAccessException extends Exception {

  public GGSDbAccessException(String message) {
    super(message);
  }

  public GGSDbAccessException(Throwable cause) {
    super(cause);
  }
}
