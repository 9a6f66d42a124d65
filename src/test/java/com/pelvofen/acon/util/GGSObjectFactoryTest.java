package com.pelvofen.acon.util;

import static org.junit.Assert.*;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.model.GGSEmailAlert;
import com.pelvofen.acon.model.GGSError;
import com.pelvofen.acon.model.GGSEventLog;
import com.pelvofen.acon.model.GGSFilter;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSProcess;
import com.pelvofen.acon.model.GGSSession;
import com.pelvofen.acon.model.GGSWatchList;
import com.pelvofen.gdsc.server.acon.ejb.AconManagerListener;

import java.util.Arrays;

import javax.servlet.ServletContextEvent;

import org.apache.activemq.command.ActiveMQMessage;
import org.junit.Before;
import org.junit.Test;

public class GGSObjectFactoryTest {
  private GGSObjectFactory factory;
  private GGSSession session;

  @Before
  public void setUp() throws Exception {
    new AconManagerListener().contextInitialized(new ServletContextEvent(TestDb.context("2")));
    factory = new GGSObjectFactory("bob");
    session = factory.getSessionInfo();
  }

  private String page(int pageIndicator) throws Exception {
    GGSEventLog log = factory.getEventLog(true, pageIndicator);
    StringBuffer ids = new StringBuffer();
    for (int i = 0; i < log.size(); i++) {
      ids.append(((GGSError) log.get(i)).getSequenceNum()).append(" ");
    }
    return ids.toString();
  }

  @Test
  public void instancesWithAllProcessesAndWithTheActiveWatch() throws Exception {
    GGSInstances all = factory.getInstances(false, true);
    assertEquals(2, all.size());
    assertEquals(2, all.get("east").getProcesses().size());
    factory.setActiveWatch("east", "REP1");
    GGSInstances watched = factory.getInstances(false, true);
    assertEquals(1, watched.size());
    assertEquals(1, watched.get("east").getProcesses().size());
    assertEquals("REP1", ((GGSProcess) watched.get("east").getProcesses().get(0)).getName());
  }

  @Test
  public void eventLogPagingFlagsAndAcknowledge() throws Exception {
    session.setAttribute("eventsPerPage", "2");
    session.setAttribute("showNoAck", "true");
    assertEquals("5 3 ", page(100));
    assertTrue(factory.eventLogAtTop());
    assertEquals("2 1 ", page(101));
    assertFalse(factory.eventLogAtTop());
    assertEquals("5 3 ", page(103));
    assertTrue(factory.eventLogAtTop());
    assertEquals("2 1 ", page(102));
    assertFalse(factory.eventLogAtTop());
    assertEquals("2 1 ", page(104));
    session.setAttribute("showError", "true");
    assertEquals("1 ", page(100));
    factory.acknowledgeEvent(1);
    assertEquals("", page(100));
  }

  @Test
  public void watchListsSingleObjectsAndActiveWatch() throws Exception {
    GGSWatchList w = factory.newWatchList();
    w.setName("east only");
    w.setUserID("bob");
    w.addFilter(new GGSFilter("east"));
    w.setShowInfoEvents(false);
    w.setEventsPerPage(1);
    factory.updateSingleObject(w);
    assertEquals(Arrays.asList(new String[] {w.getListID() + "|east only"}), factory.listAvailableWatches());
    assertEquals("east only", factory.getSingleObject("GGSWatchList", String.valueOf(w.getListID())).getName());
    assertEquals(0, ((GGSWatchList) factory.getSingleObject("GGSWatchList", "0")).getListID());
    assertEquals(7810, ((GGSInstance) factory.getSingleObject("GGSInstance", "west")).getMgrPort());
    assertEquals("EXTRACT", ((GGSProcess) factory.getSingleObject("GGSProcess", "east:EXT1")).getProcessType());
    try {
      factory.getSingleObject("GGSInstance", "north");
      fail();
    } catch (GGSNotFoundException expected) {
    }

    factory.setActiveWatch(w.getListID());
    assertEquals("false", session.getAttribute("showInfo"));
    assertEquals("4 ", page(100));
    factory.setActiveWatch("west");
    assertEquals("5 ", page(100));
    factory.setActiveWatch("east", "REP1");
    assertEquals("2 ", page(100));
    factory.clearActiveWatch();
    assertEquals("5 4 3 2 1 ", page(100));
  }

  @Test
  public void emailAlertsPerfMeterAndScripts() throws Exception {
    GGSEmailAlert alert = factory.newEmailAlert();
    alert.setName("lag");
    factory.updateSingleObject(alert);
    assertEquals("bob", ((GGSEmailAlert) factory.getEmailAlerts().get(0)).getLastUpdateBy());
    alert.setStatusFlag(103);
    factory.updateSingleObject(alert);
    assertEquals(0, factory.getEmailAlerts().size());

    assertEquals("5,40,12,", factory.getPerformanceMeter(0, "east", "EXT1").getDataPoints());

    factory.saveScript(" nightly ", "info all");
    factory.saveScript("daily", "stop *");
    assertEquals(Arrays.asList(new String[] {"daily", "nightly"}), factory.listScripts());
    assertEquals("info all", factory.getScript("nightly"));
    factory.deleteScript("nightly");
    assertEquals(Arrays.asList(new String[] {"daily"}), factory.listScripts());
    try {
      factory.getScript("nightly");
      fail();
    } catch (GGSNotFoundException expected) {
    }
  }

  @Test
  public void passwordChangeNeedsTheOldPassword() throws Exception {
    factory.setUserPwd("secret", "new");
    try {
      factory.setUserPwd("secret", "other");
      fail();
    } catch (GGSDbAccessException expected) {
    }
    factory.setUserPwd("new", "other");
    assertTrue(GGSObjectFactory.getVersion().matches("\\d+(\\.\\d+)+.*"));
    assertTrue(GGSObjectFactory.getVersionForUsers().endsWith(GGSObjectFactory.getVersion()));
  }

  private ActiveMQMessage status(int processCount, int eventCount) throws Exception {
    ActiveMQMessage msg = new ActiveMQMessage();
    msg.setStringProperty("commonName", "east");
    msg.setIntProperty("processCount", processCount);
    msg.setIntProperty("runningCount", 2);
    msg.setIntProperty("eventCount", eventCount);
    msg.setStringProperty("timestamp", "now");
    return msg;
  }

  @Test
  public void statusMessagesStampTheSession() throws Exception {
    factory.onMessage(status(3, 0));
    assertTrue(factory.getProcStamp().length() > 0);
    assertEquals("", factory.getNetStamp());
    factory.onMessage(status(4, 0));
    assertTrue(factory.getNetStamp().length() > 0);
    assertEquals("", factory.getErrorStamp());
    factory.onMessage(status(4, 7));
    assertEquals(factory.getProcStamp(), factory.getErrorStamp());
  }
}
