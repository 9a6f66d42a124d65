/*
 * Drives GGSObjectFactory for user bob the way the console would, on top of the same seeded H2
 * database, which setUp passes in through AconManagerListener.contextInitialized. Session
 * attributes, set as strings, steer the event-log queries, and page() reduces a requested page to
 * its RecordIDs, newest first. Later tests reach beyond the database: JMS status messages stamping
 * the session, a mocked JNDI lookup of the topic connection factory, and a GGSManagerStandIn
 * server on a free loopback port for commands, batches and file transfer.
 */
package com.pelvofen.acon.util;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.acon.ex.GGSFileExistsException;
import com.pelvofen.acon.ex.GGSFileNotFoundException;
import com.pelvofen.acon.ex.GGSNotImplementedException;
import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.model.GGSEmailAlert;
import com.pelvofen.acon.model.GGSFilter;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSProcess;
import com.pelvofen.acon.model.GGSSession;
import com.pelvofen.acon.model.GGSWatchList;
import com.pelvofen.gdsc.server.acon.ejb.AconManagerListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;

import org.apache.activemq.command.ActiveMQMessage;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedConstruction;

import standin.GGSManagerStandIn;

public class GGSObjectFactoryTest {
  private GGSObjectFactory factory;
  private GGSSession session;

  @Before
  public void setUp() throws Exception {
    // Runs the listener with the test context first, so the factory built next works against the
    // seeded rows.
    new AconManagerListener().contextInitialized(new ServletContextEvent(TestDb.context("2")));
    factory = new GGSObjectFactory("bob");
    session = factory.getSessionInfo();
  }

  /**
   * Asks for the event log with the given page indicator and returns its RecordIDs joined by
   * spaces, empty when no row qualifies.
   */
  private String page(int pageIndicator) throws Exception {
    return TestDb.ids(factory.getEventLog(true, pageIndicator));
  }

  @Test
  public void instancesWithAllProcessesAndWithTheActiveWatch() throws Exception {
    GGSInstances all = factory.getInstances(false, true);
    assertEquals(2, all.size());
    // With no active watch, both instances come back and east carries EXT1 and REP1.
    assertEquals(2, all.get("east").getProcesses().size());
    // The active watch on east's REP1 narrows the next call to one instance holding one process.
    factory.setActiveWatch("east", "REP1");
    GGSInstances watched = factory.getInstances(false, true);
    assertEquals(1, watched.size());
    assertEquals(1, watched.get("east").getProcesses().size());
    assertEquals("REP1", ((GGSProcess) watched.get("east").getProcesses().get(0)).getName());
  }

  @Test
  public void eventLogPagingFlagsAndAcknowledge() throws Exception {
    // Two per page, unacknowledged only: rows 5, 3, 2 and 1 qualify, since row 4 is acknowledged.
    session.setAttribute("eventsPerPage", "2");
    session.setAttribute("showNoAck", "true");
    // The expected pages trace the indicators: 100 and 103 give the newest pair, 5 3, with
    // eventLogAtTop true, while 101, 102 and 104 give the older pair, 2 1, with it false.
    assertEquals("5 3 ", page(100));
    assertTrue(factory.eventLogAtTop());
    assertEquals("2 1 ", page(101));
    assertFalse(factory.eventLogAtTop());
    assertEquals("5 3 ", page(103));
    assertTrue(factory.eventLogAtTop());
    assertEquals("2 1 ", page(102));
    assertFalse(factory.eventLogAtTop());
    assertEquals("2 1 ", page(104));
    // Adding showError leaves only row 1, the one unacknowledged error; acknowledging it empties
    // the page.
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
    // Only bob's new list is available, listed as ID|name.
    assertEquals(Arrays.asList(new String[] {w.getListID() + "|east only"}), factory.listAvailableWatches());
    assertEquals("east only", factory.getSingleObject("GGSWatchList", String.valueOf(w.getListID())).getName());
    // ID 0 yields an empty watch list with ID 0 rather than GGSNotFoundException, unlike the
    // unknown instance below.
    assertEquals(0, ((GGSWatchList) factory.getSingleObject("GGSWatchList", "0")).getListID());
    assertEquals(7810, ((GGSInstance) factory.getSingleObject("GGSInstance", "west")).getMgrPort());
    assertEquals("EXTRACT", ((GGSProcess) factory.getSingleObject("GGSProcess", "east:EXT1")).getProcessType());
    try {
      factory.getSingleObject("GGSInstance", "north");
      fail();
    } catch (GGSNotFoundException expected) {
    }

    // Activating the list sets showInfo to false in the session, and the page holds only row 4,
    // the newest of east's rows 1, 2 and 4.
    factory.setActiveWatch(w.getListID());
    assertEquals("false", session.getAttribute("showInfo"));
    assertEquals("4 ", page(100));
    // Each later watch replaces the one before: west gives only row 5, and east's REP1 gives only
    // row 2.
    factory.setActiveWatch("west");
    assertEquals("5 ", page(100));
    factory.setActiveWatch("east", "REP1");
    assertEquals("2 ", page(100));
    // Clearing the watch brings back all five rows, info row 3 included.
    factory.clearActiveWatch();
    assertEquals("5 4 3 2 1 ", page(100));
  }

  @Test
  public void emailAlertsPerfMeterAndScripts() throws Exception {
    GGSEmailAlert alert = factory.newEmailAlert();
    alert.setName("lag");
    // Saving stamps the alert with the factory's user, bob; saving again with flag 103 removes it.
    factory.updateSingleObject(alert);
    assertEquals("bob", ((GGSEmailAlert) factory.getEmailAlerts().get(0)).getLastUpdateBy());
    alert.setStatusFlag(103);
    factory.updateSingleObject(alert);
    assertEquals(0, factory.getEmailAlerts().size());

    // The same samples GGSDbAccessTest reads directly, here reached through the factory.
    assertEquals("5,40,12,", factory.getPerformanceMeter(0, "east", "EXT1").getDataPoints());

    // The name is trimmed, so it is later found as nightly, and the list comes back sorted by name
    // rather than in save order.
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
    // A change succeeds only with the current password: after the first change, secret is refused
    // with GGSDbAccessException and new is accepted.
    factory.setUserPwd("secret", "new");
    try {
      factory.setUserPwd("secret", "other");
      fail();
    } catch (GGSDbAccessException expected) {
    }
    factory.setUserPwd("new", "other");
    // The version starts with dotted digits, and the form shown to users ends with it.
    assertTrue(GGSObjectFactory.getVersion().matches("\\d+(\\.\\d+)+.*"));
    assertTrue(GGSObjectFactory.getVersionForUsers().endsWith(GGSObjectFactory.getVersion()));
  }

  /**
   * Builds a status message for east; only processCount and eventCount vary between the calls
   * below.
   */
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
    // The first message sets the process stamp but leaves the net stamp empty; a processCount
    // change from 3 to 4 sets the net stamp, and a nonzero eventCount sets the error stamp to the
    // same value as the process stamp.
    factory.onMessage(status(3, 0));
    assertTrue(factory.getProcStamp().length() > 0);
    assertEquals("", factory.getNetStamp());
    factory.onMessage(status(4, 0));
    assertTrue(factory.getNetStamp().length() > 0);
    assertEquals("", factory.getErrorStamp());
    factory.onMessage(status(4, 7));
    assertEquals(factory.getProcStamp(), factory.getErrorStamp());

    // Deep stubs let the factory's chained calls on the connection return mocks instead of null.
    TopicConnectionFactory tcf = mock(TopicConnectionFactory.class, RETURNS_DEEP_STUBS);
    // Every InitialContext built inside this block is a mock: the configured factory name resolves
    // to tcf, and the JMS user and password come from the same lookups.
    try (MockedConstruction<InitialContext> jndi = mockConstruction(InitialContext.class, (ctx, c) -> {
      when(ctx.lookup("java:comp/env/JMSFactory")).thenReturn("jms/TopicConnectionFactory");
      when(ctx.lookup("java:comp/env/JMSUserid")).thenReturn("acon");
      when(ctx.lookup("java:comp/env/JMSPassword")).thenReturn("secret");
      when(ctx.lookup("jms/TopicConnectionFactory")).thenReturn(tcf);
    })) {
      new GGSObjectFactory("bob");
    }
    // The constructor opened its topic connection with the user and password read from JNDI.
    verify(tcf).createTopicConnection("acon", "secret");
  }

  @Test
  public void commandsBatchesAndFilesThroughTheManagerStandIn() throws Exception {
    File home = Files.createTempDirectory("gghome").toFile();
    new File(home, "dirprm").mkdir();
    // Port 0 lets the system pick a free port, read back through getPort.
    GGSManagerStandIn manager = new GGSManagerStandIn(0, home);
    manager.start();
    String host = "localhost";
    int port = manager.getPort();
    try {
      assertEquals("GGSCI> info all\nINFO done.", factory.sendCmd(host, port, "info all"));
      try {
        // The factory refuses edit commands with GGSNotImplementedException.
        factory.sendCmd(host, port, "edit params ext1");
        fail();
      } catch (GGSNotImplementedException expected) {
      }
      try {
        // Without a prior dblogin, a database command fails with GGSDbAccessException.
        factory.sendCmd(host, port, "list tables *");
        fail();
      } catch (GGSDbAccessException expected) {
      }
      factory.sendCmd(host, port, "dblogin userid u1, password p1, sourcedb ds1");
      assertTrue(factory.sendCmd(host, port, "list tables *").startsWith("Logged in to ds1 as u1.\nGGSCI> list tables *"));
      // The history records the login as DBLOGIN, and the buffer shows neither the full login text
      // nor the password p1.
      assertEquals(Arrays.asList(new String[] {"info all", "DBLOGIN", "list tables *"}), factory.getCmdHistory(host, port));
      assertTrue(factory.getCmdBuffer(host, port).indexOf("GGSCI>>DBLOGIN") > 0);
      assertEquals(-1, factory.getCmdBuffer(host, port).indexOf("p1"));
      // A batch is answered with one echo per nonblank line, each ending with a newline.
      assertEquals("GGSCI> start ext1\nSTART done.\nGGSCI> stop rep1\nSTOP done.\n",
          factory.sendCmdBatch(host, port, "start ext1\nstop rep1", "batch"));

      // Without an overwrite flag a new file is written; with false an existing file raises
      // GGSFileExistsException, and a missing folder or missing file raises
      // GGSFileNotFoundException.
      factory.putFile(host, port, "dirprm/ext1.prm", "EXTRACT ext1\n");
      assertEquals("EXTRACT ext1\n", factory.getFile(host, port, "dirprm/ext1.prm"));
      try {
        factory.putFile(host, port, "dirprm/ext1.prm", "EXTRACT other\n", false);
        fail();
      } catch (GGSFileExistsException expected) {
      }
      try {
        factory.putFile(host, port, "dirdat/ext1.prm", "EXTRACT ext1\n", true);
        fail();
      } catch (GGSFileNotFoundException expected) {
      }
      try {
        factory.getFile(host, port, "dirprm/none.prm");
        fail();
      } catch (GGSFileNotFoundException expected) {
      }
    } finally {
      manager.close();
    }
  }
}
