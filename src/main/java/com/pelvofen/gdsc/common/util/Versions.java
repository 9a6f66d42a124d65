/*
 * Loads version.properties from the classpath root once, when the class is first used, and serves
 * its version and name.
 */
package com.pelvofen.gdsc.common.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * The version the build wrote into version.properties.
 */
public class Versions {
  private static Properties props = new Properties();

  static {
    try {
      // A missing resource gives null, so load throws and the catch sets version to unknown.
      InputStream in = Versions.class.getResourceAsStream("/version.properties");
      props.load(in);
      in.close();
    } catch (Exception e) {
      props.setProperty("version", "unknown");
    }
  }

  public static String getVersion() {
    return props.getProperty("version");
  }

  public static String getStringForUsers() {
    // With no name property the result starts with a space, for example " unknown".
    return props.getProperty("name", "") + " " + getVersion();
  }
}
