/*
 * Common base of the model beans: a name, a status flag, and who last changed the object and when.
 */
package com.pelvofen.acon.model;

import java.util.Date;

/**
 * Base of the model beans. statusFlag: 101 new, 102 clean, 103 delete, 104 changed.
 */
public class GGSObject {
  /**
   * Empty rather than null, so name comparisons such as GGSInstances.get work on an unnamed
   * object.
   */
  private String name = "";
  /**
   * Each new object starts at 101, the new state in the codes above.
   */
  private int statusFlag = 101;
  /**
   * Set to the construction time, so an unsaved object already has a time.
   */
  private Date lastUpdateTime = new Date();
  private String lastUpdateBy = "";

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public int getStatusFlag() { return statusFlag; }
  public void setStatusFlag(int statusFlag) { this.statusFlag = statusFlag; }
  public Date getLastUpdateTime() { return lastUpdateTime; }
  public void setLastUpdateTime(Date lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
  public String getLastUpdateBy() { return lastUpdateBy; }
  public void setLastUpdateBy(String lastUpdateBy) { this.lastUpdateBy = lastUpdateBy; }
}
