/*
 * Untyped list of GGSInstance beans with a lookup by name.
 */
package com.pelvofen.acon.model;

import com.pelvofen.acon.ex.GGSNotFoundException;

import java.util.ArrayList;
import java.util.Iterator;

public class GGSInstances extends ArrayList {

  public GGSInstances() {
  }

  public GGSInstances(int capacity) {
    super(capacity);
  }

  /**
   * Scans in list order and returns the first instance whose name equals name exactly; a null or
   * unknown name matches nothing and throws rather than returning null.
   */
  public GGSInstance get(String name) throws GGSNotFoundException {
    for (Iterator i = iterator(); i.hasNext();) {
      GGSInstance in = (GGSInstance) i.next();
      if (in.getName().equals(name)) {
        return in;
      }
    }
    throw new GGSNotFoundException("No instance named " + name);
  }
}
