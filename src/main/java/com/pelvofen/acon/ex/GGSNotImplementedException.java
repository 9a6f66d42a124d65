/*
 * Checked exception that carries only a message text.
 */
package com.pelvofen.acon.ex;

public class GGSNotImplementedException extends Exception {

  public GGSNotImplementedException(String message) {
    super(message);
  }
}
