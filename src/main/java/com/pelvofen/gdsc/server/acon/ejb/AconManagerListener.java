package com.pelvofen.gdsc.server.acon.ejb;

import com.pelvofen.gdsc.server.util.GDSCServerFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Creates the web application's one AconManager when it starts and registers it with
 * GDSCServerFactory.
 */
public class AconManagerListener implements ServletContextListener {

  public void contextInitialized(ServletContextEvent event) {
    try {
      GDSCServerFactory.register(new AconManagerBean(event.getServletContext()));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public void contextDestroyed(ServletContextEvent event) {
    GDSCServerFactory.register(null);
  }
}
