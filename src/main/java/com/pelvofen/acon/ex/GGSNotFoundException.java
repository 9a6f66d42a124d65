/*
 * Checked exception for a lookup that finds nothing, as in GGSInstances.get.
 */
package com.pelvofen.acon.ex;

public class GGSNotFoundException extends Exception {

  public GGSNotFoundException(String message) {
    super(message);
  }
}
