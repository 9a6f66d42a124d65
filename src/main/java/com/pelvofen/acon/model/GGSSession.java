package com.pelvofen.acon.model;

import java.util.HashMap;

/**
 * One user's session state: who the user is and the settings the console keeps by name.
 */
public class GGSSession {
  private String userName;
  private HashMap attributes = new HashMap();

  public GGSSession(String guid, String userName, String password, String role, String domain) {
    this.userName = userName;
  }

  public String getUserName() { return userName; }

  /** Returns "" for a name never set. */
  public String getAttribute(String name) {
    String value = (String) attributes.get(name);
    return value == null ? "" : value;
  }

  public void setAttribute(String name, String value) {
    attributes.put(name, value);
  }
}
