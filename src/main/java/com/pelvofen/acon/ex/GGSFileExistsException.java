/*
 * Checked exception that putGGFile throws when the manager replies EXISTS.
 */
package com.pelvofen.acon.ex;

public class GGSFileExistsException extends Exception {

  public GGSFileExistsException(String message) {
    super(message);
  }
}
