package com.pelvofen.gdsc.server.util;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.gdsc.server.acon.ejb.AconManagerHome;

/**
 * Hands out the AconManagerHome that the web application registered when it started.
 */
public class GDSCServerFactory {
  private static AconManagerHome home = null;

  public static void register(AconManagerHome aconHome) {
    home = aconHome;
  }

  public AconManagerHome getAconManagerHome() throws GGSDbAccessException {
    if (home == null) {
      throw new GGSDbAccessException("No AconManagerHome is registered");
    }
    return home;
  }
}
