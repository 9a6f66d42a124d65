package com.pelvofen.acon.model;

import java.util.Vector;

/**
 * Limits a watch list to one instance and, when useProcessNames is set, to the named processes.
 */
public class GGSFilter {
  private String instanceName = "";
  private Vector processNames = new Vector();
  private boolean useProcessNames;

  public GGSFilter() {
  }

  public GGSFilter(String instanceName) {
    this.instanceName = instanceName;
  }

  public String getInstanceName() { return instanceName; }
  public void setInstanceName(String instanceName) { this.instanceName = instanceName; }
  public Vector getProcessNames() { return processNames; }
  public void setProcessNames(Vector processNames) { this.processNames = processNames; }
  public boolean useProcessNames() { return useProcessNames; }
  public void setUseProcessNames(boolean useProcessNames) { this.useProcessNames = useProcessNames; }
}
