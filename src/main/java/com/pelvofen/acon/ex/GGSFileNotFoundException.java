/*
 * Checked exception raised when the manager replies NOTFOUND for a file.
 */
package com.pelvofen.acon.ex;

public class GGSFileNotFoundException extends Exception {

  public GGSFileNotFoundException(String message) {
    super(message);
  }
}
