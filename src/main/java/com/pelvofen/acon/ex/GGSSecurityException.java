/*
 * Checked exception declared by AconManager.changeUserPassword; carries only a message.
 */
package com.pelvofen.acon.ex;

public class GGSSecurityException extends Exception {

  public GGSSecurityException(String message) {
    super(message);
  }
}
