package com.pelvofen.gdsc.server.acon.ejb;

import com.pelvofen.acon.util.GGSObjectFactory;
import com.pelvofen.gdsc.server.util.GDSCServerFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Creates the web application's one AconManager when it starts and registers it with
 * GDSCServerFactory; cleans up a session's GGSObjectFactory (the start page's "factory") when the
 * session ends.
 */
public class AconManagerListener implements ServletContextListener, HttpSessionListener {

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

  public void sessionCreated(HttpSessionEvent event) {
  }

  public void sessionDestroyed(HttpSessionEvent event) {
    GGSObjectFactory factory = (GGSObjectFactory) event.getSession().getAttribute("factory");
    if (factory != null) {
      factory.cleanup();
    }
  }
}
