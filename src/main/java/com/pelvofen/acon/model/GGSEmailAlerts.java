/*
 * Untyped list of alerts; getEmailAlertsCollection creates it with capacity 10.
 */
package com.pelvofen.acon.model;

import java.util.ArrayList;

public class GGSEmailAlerts extends ArrayList {

  public GGSEmailAlerts(int capacity) {
    super(capacity);
  }
}
