/*
 * Gives one user a client-side gateway to a remote manager bean and to a JMS topic of status
 * updates. Most public methods call connect() to obtain the bean home once, create a manager,
 * delegate to it, and wrap failures in this package's exceptions. The active watch list and
 * session attributes set by the setActiveWatch and clearActiveWatch methods decide which instances
 * and events later reads return, while eventIndex and eventAtTop carry event paging from one
 * getEventLog call to the next. sendCmd keeps per host:port command history, a capped transcript
 * and cached DBLOGIN credentials, and onMessage turns topic updates into timestamps.
 */
package com.pelvofen.acon.util;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.acon.ex.GGSFileExistsException;
import com.pelvofen.acon.ex.GGSFileNotFoundException;
import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.ex.GGSNotImplementedException;
import com.pelvofen.acon.ex.GGSSecurityException;
import com.pelvofen.acon.model.GGSEmailAlert;
import com.pelvofen.acon.model.GGSEmailAlerts;
import com.pelvofen.acon.model.GGSEventLog;
import com.pelvofen.acon.model.GGSFilter;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSObject;
import com.pelvofen.acon.model.GGSPerformanceMeter;
import com.pelvofen.acon.model.GGSSession;
import com.pelvofen.acon.model.GGSWatchList;
import com.pelvofen.gdsc.common.util.Versions;
import com.pelvofen.gdsc.server.acon.ejb.AconManager;
import com.pelvofen.gdsc.server.acon.ejb.AconManagerHome;
import com.pelvofen.gdsc.server.util.GDSCServerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class GGSObjectFactory implements MessageListener {
  static Logger log = Logger.getLogger(GGSObjectFactory.class);

  /**
   * Holds the user name passed to the manager and the string attributes (showError, showInfo,
   * showWarning, showNoAck, eventsPerPage) that getEventLog reads on every call.
   */
  private GGSSession sessionState = null;
  private GDSCServerFactory factory = null;
  /**
   * Null until the first successful connect(); after that it is reused for every manager call.
   */
  private AconManagerHome aconHome = null;
  /**
   * An empty filter list means no filtering: getInstances and getEventLog then fall back to every
   * instance.
   */
  private GGSWatchList activeWatch = new GGSWatchList();
  /**
   * Passed to the manager on each event log read and replaced with the range it returns, so paging
   * continues from the previous page; the initial pair is only used on the first read.
   */
  private int[] eventIndex = new int[] {-9, -9};
  /**
   * Updated by getEventLog from the page code it was called with; a request with code 104 while
   * this is true is turned into code 100.
   */
  private boolean eventAtTop = true;
  private int DEFAULT_EVENTS_PER_PAGE = 100;
  /**
   * The topic connection and session are set by setupPubSub and closed by cleanup; they stay null
   * if the setup fails.
   */
  TopicConnection conn = null;
  TopicSession session = null;
  Topic topic = null;
  /**
   * The three stamps hold Date.toString() text and stay empty until onMessage has set them.
   */
  private String lastErr = "";
  private String lastProc = "";
  private String lastNet = "";
  /**
   * Both maps key on the message's commonName and hold the last count as a decimal String, parsed
   * back before each comparison.
   */
  private HashMap lastCount = new HashMap();
  private HashMap lastRunning = new HashMap();

  // command history
  private HashMap histories = new HashMap();
  /**
   * Keyed like histories (lower-cased host, colon, port), each value a StringBuffer transcript of
   * prompts, commands and replies.
   */
  private HashMap buffers = new HashMap();
  /**
   * Character limit applied to each transcript after an append.
   */
  private int maxBufferSize = 15000;
  
  // Scripts
  private static final String SCRIPT_PREFIX = "acon.script_";
  /**
   * listScripts strips this many characters to get the bare name.
   */
  private static final int SCRIPT_PREFIX_LEN = SCRIPT_PREFIX.length();
  
  // cache dblogins
  private HashMap dblogins = new HashMap();

  public GGSObjectFactory() {
    // Delegates with a fixed placeholder user name.
    this("MISC GUID THAT ISN'T TURNED ON");
  }

  /**
   ** Create a factory for object access.
   ** @param username any user identifier string
   **/
  public GGSObjectFactory(String username) {
    // Every instance gets this same literal as its session identifier.
    String guid = "A BIG LONG TEST NUMBER";
    sessionState = new GGSSession(guid,username,"","Standard","");
    // Seeds the page size so getEventLog has a value before any watch list is loaded.
    sessionState.setAttribute("eventsPerPage", String.valueOf(DEFAULT_EVENTS_PER_PAGE));

    // Create a connection for incoming updates and queries from session beans
    try {
      // A JMS failure is only logged, so the factory still serves manager calls but the timestamp
      // getters keep returning empty strings.
      setupPubSub();
    } catch (Exception all) {
      log.error("Error setting up JMS messaging: ", all);
    }
  }
  
  public static String getVersion() {
    return Versions.getVersion();
  }
  
  public static String getVersionForUsers() {
    return Versions.getStringForUsers();
  }

  /**
   * Cleanup any resources here.
   * 
   */
  public void cleanup() {
    // Session and connection are closed in separate try blocks so a failure on one still lets the
    // other close; if setup had failed, the null fields throw and the exception is only logged at
    // debug level.
    try {
      session.close();
    } catch (Exception e) {
      log.debug("Didn't close session.", e);
    }

    try {
      conn.close();
    } catch (Exception e) {
      log.debug("Didn't close connection.", e);
    }
  }

  /**
   * Updates the stamps in three tiers: a change in process count, or else in running count, sets
   * lastNet and returns early; otherwise lastProc is set, and lastErr too when events were
   * reported. For example, with 5 stored and a message saying 6, only lastCount and lastNet
   * change; a later message with 6 and the same running count reaches lastProc.
   */
  public void onMessage(Message msg) {
    int processCount = 0;
    int runningCount = 0;
    int eventCount = 0;
    String timestamp = "none";
    String commonName = "";

    try {
      commonName = msg.getStringProperty("commonName");
      processCount = msg.getIntProperty("processCount");
      runningCount = msg.getIntProperty("runningCount");
      eventCount = msg.getIntProperty("eventCount");
      timestamp = msg.getStringProperty("timestamp");

      if (log.isDebugEnabled()) {
        log.debug("Acon Client Session received update: " + timestamp + "\n Processes: " + processCount
            + "\n Events: " + eventCount);
      }

      // compare the last running count and pcount
      if (lastCount.containsKey(commonName)) {
        String tmp = (String) lastCount.get(commonName);
        int count = Integer.parseInt(tmp);
        if (count != processCount) {
          lastCount.put(commonName, String.valueOf(processCount));
          lastNet = (new Date()).toString();
          // Returning here also skips the running-count check, so lastRunning is not refreshed by
          // this message.
          return;
        }
      } else {
        // The first message for a name only seeds the map, so it falls through and can set
        // lastProc.
        lastCount.put(commonName, String.valueOf(processCount));
      }

      if (lastRunning.containsKey(commonName)) {
        String tmp = (String) lastRunning.get(commonName);
        int count = Integer.parseInt(tmp);
        if (count != runningCount) {
          lastRunning.put(commonName, String.valueOf(runningCount));
          lastNet = (new Date()).toString();
          return;
        }
      } else {
        lastRunning.put(commonName, String.valueOf(runningCount));
      }

      if (eventCount == 0) {
        lastProc = (new Date()).toString();
      } else {
        lastProc = (new Date()).toString();
        lastErr = lastProc;
      }
    } catch (Exception all) {
      // Any failure reading the properties or parsing stored counts is logged and the message is
      // otherwise dropped.
      log.error("Error receiving message: ", all);
    }
  }

  public String getErrorStamp() {
    return lastErr;
  }

  public String getProcStamp() {
    return lastProc;
  }

  public String getNetStamp() {
    return lastNet;
  }

  private void setupPubSub() throws JMSException, NamingException {
    InitialContext iniCtx = new InitialContext();
    // Reads four environment entries; the factory and topic entries are names that are then looked
    // up again in the same context.
    String connectionFactory = (String) iniCtx.lookup("java:comp/env/JMSFactory");
    String topicName = (String) iniCtx.lookup("java:comp/env/JMSTopic");
    String userid = (String) iniCtx.lookup("java:comp/env/JMSUserid");
    String password = (String) iniCtx.lookup("java:comp/env/JMSPassword");
    if (log.isDebugEnabled()) {
      log.debug("Session object logging in to message topic: " + connectionFactory + "; " + topicName + "; " + userid);
    }

    TopicConnectionFactory tcf = (TopicConnectionFactory) iniCtx.lookup(connectionFactory);
    conn = tcf.createTopicConnection(userid, password);
    topic = (Topic) iniCtx.lookup(topicName);
    session = conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    // The connection is started before the subscriber exists, and the subscriber then gets every
    // message on the topic with automatic acknowledgement.
    conn.start();

    TopicSubscriber recv = session.createSubscriber(topic);
    // TODO We could use a message selector here!
    recv.setMessageListener(this);
  }

  /**
   * Changes the password of the session's user; any failure, including the old password being
   * rejected, surfaces as GGSDbAccessException carrying only the message.
   */
  public void setUserPwd(String oldPwd, String newPwd) throws GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      mgr.changeUserPassword(sessionState.getUserName(), oldPwd, newPwd);
    } catch (Exception all) {
      throw new GGSDbAccessException(all.getMessage());
    }
    return;
  }

  public GGSInstances getInstances(boolean includeErrors, boolean applyWatch) throws GGSSecurityException,
      GGSDbAccessException {
    GGSInstances instances = null;

    try {
      connect();
      AconManager mgr = aconHome.create();

      // With an active watch, each filter's instance is loaded on its own, with processes limited
      // to the filter's names when it asks for that.
      if (applyWatch && !activeWatch.getFilters().isEmpty()) {
        instances = new GGSInstances(10);

        Iterator filters = activeWatch.getFilters().iterator();
        while (filters.hasNext()) {
          GGSFilter f = (GGSFilter) filters.next();
          // lookup each filter instance
          GGSInstance in = null;
          try {
            in = mgr.getInstance(f.getInstanceName());

            if (f.useProcessNames()) {
              in.setProcesses(mgr.getProcessesCollection(in.getName(), f.getProcessNames()));
            } else {
              in.setProcesses(mgr.getProcessesCollection(in.getName(), null));
            }

            instances.add(in);
          } catch (Exception ignored) {
            // skip instances that can't be loaded
          }
        }

      } else {
        // TODO Should we filter processes here?
        instances = mgr.getInstancesCollection();

        Iterator i = instances.iterator();
        while (i.hasNext()) {
          GGSInstance inst = (GGSInstance) i.next();
          inst.setProcesses(mgr.getProcessesCollection(inst.getName(), null));
        }
      }
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
    return instances;
  }

  public GGSEmailAlerts getEmailAlerts() throws GGSSecurityException, GGSDbAccessException {
    GGSEmailAlerts alerts = new GGSEmailAlerts(10);

    try {
      connect();
      AconManager mgr = aconHome.create();

      alerts = mgr.getEmailAlertsCollection(sessionState.getUserName());
    } catch (Exception x) {
      throw new GGSDbAccessException(x.toString());
    }

    return alerts;
  }

  public GGSEmailAlert newEmailAlert() {
    GGSEmailAlert a = new GGSEmailAlert();
    a.setStatusFlag(101);
    return a;
  }

  // Not implemented; does nothing.
  public void updateInstances(GGSInstances instances) throws GGSSecurityException, GGSDbAccessException {
    return;
  }

  // Not implemented; does nothing.
  public void refreshInstances(GGSInstances instances) throws GGSSecurityException, GGSDbAccessException {
    return;
  }

  public GGSEventLog getEventLog(boolean applyWatchList, int pageIndicator) throws GGSSecurityException,
      GGSDbAccessException {
    GGSEventLog events = null;

    try {
      connect();
      AconManager mgr = aconHome.create();

      // Codes 100 to 104 are passed through to the manager; only 104 is rewritten here, and only
      // while the log is already at the top.
      if (pageIndicator == 104 && eventAtTop) {
        // we are already at top so show us the first page
        pageIndicator = 100;
      }

      // pick up the latest settings from the session when reading events
      boolean showError = sessionState.getAttribute("showError").equalsIgnoreCase("true");
      boolean showInfo = sessionState.getAttribute("showInfo").equalsIgnoreCase("true");
      boolean showWarn = sessionState.getAttribute("showWarning").equalsIgnoreCase("true");
      int pageSize = 0;
      try {
        pageSize = Integer.parseInt(sessionState.getAttribute("eventsPerPage"));
      } catch (Exception e) {
        sessionState.setAttribute("eventsPerPage", String.valueOf(DEFAULT_EVENTS_PER_PAGE));
        pageSize = DEFAULT_EVENTS_PER_PAGE;
      }

      boolean showNoAck = sessionState.getAttribute("showNoAck").equalsIgnoreCase("true");

      // create a list of filters that the user has access to (defaulted to
      // all)
      GGSInstances instances = mgr.getInstancesCollection();

      if (applyWatchList && !activeWatch.getFilters().isEmpty()) {
        log.debug("Applying watch list filters to the log query");
        // walk the list of filters
        Iterator i = activeWatch.getFilters().iterator();
        ArrayList ggsFilters = new ArrayList();
        while (i.hasNext()) {
          GGSFilter f = (GGSFilter) i.next();
          // look up the instance to verify that the user can see this data
          instances.get(f.getInstanceName());
          ggsFilters.add(f);
        }
        // showNoAck is negated before it is passed to the manager.
        events = mgr.getEventLog(pageIndicator, ggsFilters, showError, showWarn, showInfo, !showNoAck, pageSize,
            eventIndex);

      } else {
        log.debug("No watch lists for the log query. Will return all events "
            + "limited to managers the user has access to.");

        ArrayList filters = new ArrayList();
        Iterator iter = instances.iterator();
        while (iter.hasNext()) {
          GGSInstance i = (GGSInstance) iter.next();
          // These filters carry only an instance name.
          filters.add(new GGSFilter(i.getName()));
        }
        events = mgr.getEventLog(pageIndicator, filters, showError, showWarn, showInfo, !showNoAck, pageSize,
            eventIndex);
      }

      // Must run before the switch: the next read depends on this range whatever page code was
      // used.
      eventIndex = events.eventRange;

      // Codes 101 and 102 mark the log as no longer at the top, 103 takes the manager's answer,
      // and any other code, including 104, leaves eventAtTop unchanged.
      switch (pageIndicator) {
        case 100:
          eventAtTop = true;
          break;
        case 101:
          eventAtTop = false;
          break;
        case 102:
          eventAtTop = false;
          break;
        case 103:
          eventAtTop = events.eventAtTop;
          break;
      }

    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }

    return events;
  }

  public boolean eventLogAtTop() {
    return eventAtTop;
  }

  /**
   * Records the session's user as the one acknowledging; unlike most methods here, the caught
   * exception itself is wrapped, not its text.
   */
  public void acknowledgeEvent(int eventKey) throws GGSSecurityException, GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      mgr.acknowledgeEvent(eventKey, sessionState.getUserName());
    } catch (Exception all) {
      throw new GGSDbAccessException(all);
    }

    return;
  }

  public GGSObject getSingleObject(String className, String uniqueKey) throws GGSNotFoundException,
      GGSSecurityException, GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      // Class names match without regard to case; an unknown name falls through and the method
      // returns null.
      if (className.equalsIgnoreCase("GGSInstance")) {
        return mgr.getInstance(uniqueKey);
      } else if (className.equalsIgnoreCase("GGSProcess")) {
        return mgr.getProcess(uniqueKey);
      } else if (className.equalsIgnoreCase("GGSWatchList")) {
        // Make sure that we don't do a lookup for ID #0
        if (uniqueKey.equals("0")) {
          return new GGSWatchList();
        }
        return mgr.getWatchList(uniqueKey);
      }
    } catch (Exception any) {
      // Every failure here, a connection failure included, is reported as not found.
      throw new GGSNotFoundException(any.toString());
    }
    return null;
  }

  public void updateSingleObject(GGSObject object) throws GGSNotFoundException, GGSSecurityException,
      GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      // Only watch lists and email alerts are saved, each stamped with the current time and user
      // first; any other object is silently left alone.
      if (object instanceof GGSWatchList) {
        // add the last update stamp
        object.setLastUpdateTime(new Date());
        object.setLastUpdateBy(sessionState.getUserName());
        mgr.saveWatchList((GGSWatchList) object);
      } else if (object instanceof GGSEmailAlert) {
        object.setLastUpdateTime(new Date());
        object.setLastUpdateBy(sessionState.getUserName());
        mgr.saveEmailAlert((GGSEmailAlert) object, sessionState.getUserName());
      }

    } catch (Exception any) {
      throw new GGSNotFoundException(any.toString());
    }
  }

  public void refreshSingleObject(GGSObject object) throws GGSNotFoundException, GGSSecurityException,
      GGSDbAccessException {
    return;
  }

  public GGSSession getSessionInfo() {
    return sessionState;
  }

  public GGSFilter newFilter() {
    return new GGSFilter();
  }

  public GGSWatchList newWatchList() {
    return new GGSWatchList();
  }

  public void setActiveWatch(int listID) throws GGSNotFoundException, GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      // The session flags and page size are copied from the loaded list before it becomes active,
      // so getEventLog uses them; if loading fails, neither the session nor the active watch
      // changes.
      GGSWatchList w = mgr.getWatchList(String.valueOf(listID));
      sessionState.setAttribute("showError", String.valueOf(w.showErrorEvents()));
      sessionState.setAttribute("showInfo", String.valueOf(w.showInfoEvents()));
      sessionState.setAttribute("showWarning", String.valueOf(w.showWarningEvents()));
      sessionState.setAttribute("eventsPerPage", String.valueOf(w.getEventsPerPage()));

      activeWatch = w;

    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  /**
   * Builds an unsaved watch on one instance whose flags come from the session rather than the
   * reverse; the page size is left as it is.
   */
  public void setActiveWatch(String instanceName) {
    GGSWatchList w = new GGSWatchList();
    w.addFilter(new GGSFilter(instanceName));

    w.setName(instanceName);

    w.setShowInfoEvents(sessionState.getAttribute("showInfo").equalsIgnoreCase("true"));
    w.setShowErrorEvents(sessionState.getAttribute("showError").equalsIgnoreCase("true"));
    w.setShowWarningEvents(sessionState.getAttribute("showWarning").equalsIgnoreCase("true"));

    activeWatch = w;
  }

  /**
   * Same as the single-instance form, but the filter is limited to one process and the watch is
   * named instance/process.
   */
  public void setActiveWatch(String instanceName, String processName) {
    GGSWatchList w = new GGSWatchList();
    GGSFilter f = new GGSFilter(instanceName);
    f.getProcessNames().add(processName);
    f.setUseProcessNames(true);
    w.addFilter(f);

    w.setName(instanceName + "/" + processName);

    w.setShowInfoEvents(sessionState.getAttribute("showInfo").equalsIgnoreCase("true"));
    w.setShowErrorEvents(sessionState.getAttribute("showError").equalsIgnoreCase("true"));
    w.setShowWarningEvents(sessionState.getAttribute("showWarning").equalsIgnoreCase("true"));

    activeWatch = w;
  }

  public GGSWatchList getActiveWatch() {
    return activeWatch;
  }

  public void clearActiveWatch() {
    // Clears the current watch object in place, so any reference previously returned by
    // getActiveWatch sees the empty filter list too.
    activeWatch.getFilters().clear();
    activeWatch.setName("");
    // All three flags go back to true and the page size to 100; showNoAck is not touched.
    sessionState.setAttribute("showError", "true");
    sessionState.setAttribute("showInfo", "true");
    sessionState.setAttribute("showWarning", "true");
    sessionState.setAttribute("eventsPerPage", String.valueOf(DEFAULT_EVENTS_PER_PAGE));
  }

  public Vector listAvailableWatches() throws GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      // Lists only the watch lists belonging to the session's user.
      return mgr.listWatchLists(sessionState.getUserName());
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  // meterType is currently ignored
  public GGSPerformanceMeter getPerformanceMeter(int meterType, String instanceName, String processName)
      throws GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      return mgr.getPerfMeter(instanceName, processName);
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  public String sendCmdBatch(String host, int port, String batch, String cmd) throws GGSDbAccessException,
      GGSNotImplementedException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      // The raw batch goes to the manager but history and transcript record cmd, and DBLOGIN
      // credentials are never parsed on this path.
      String reply = mgr.sendGGCmdBatch(host, port, batch);
      updateBufferAndHistory(host, port, cmd, reply);
      return reply;
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }

  }

  public String sendCmd(String host, int port, String cmd) throws GGSDbAccessException, GGSNotImplementedException {
    // return the reply, also, if it's a dblogin, log that it was.
    return sendCmd(host, port, cmd, true);
  }

  /**
   * Sends one command to the host and port given, routing database commands through cached DBLOGIN
   * credentials, and records the command unless updateBuffers is false.
   */
  public String sendCmd(String host, int port, String cmd, boolean updateBuffers) throws GGSDbAccessException,
      GGSNotImplementedException {
    String test = cmd.toLowerCase();
    String key = host+":"+String.valueOf(port);

    // check these, as GDSC won't handle them.
    if (test.startsWith("edit") || test.startsWith("tedit"))
      throw new GGSNotImplementedException("The command entered has not been implemented in this version.");

    try {
      connect();
      String reply = "";
      AconManager mgr = aconHome.create();

      // check for db-specific commands.... we need the dblogin info.
      if (test.startsWith("capture tabledef") || test.startsWith("list tables") || test.indexOf("trandata") > -1) {

        // see if we have dblogin credentials....
        if (!dblogins.containsKey(key)) {
          // Thrown inside the try, so the catch below rewraps it and the caller's message also
          // contains this exception's class name.
          throw new GGSDbAccessException("You must first login using DBLOGIN to process this" + " command.");
        }

        // do the connection and cmd execution
        String[] creds = (String[]) dblogins.get(key);
        // Credentials are unpacked as data source, user id, password, the order updateDbLogins
        // stores them in; other lengths leave the reply empty.
        if (creds.length == 3) {
          reply = mgr.sendGGDBCmd(host, port, cmd, creds[0], creds[1], creds[2]);
        }

      } else {
        reply = mgr.sendGGCmd(host, port, cmd);

      }

      if (updateBuffers) {
        // update the dblogin info and history/buffer if need be
        if (test.startsWith("dblogin")) {
          // strip it out and save the info
          updateDbLogins(key, cmd);
        }

        updateBufferAndHistory(host, port, cmd, reply);
      }

      return reply;
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  /**
   * Parses the comma-separated keyword and value pairs after the command word, seven characters
   * long, and keeps the value after each keyword's first space. For example, "DBLOGIN SOURCEDB
   * db1, USERID u1" caches db1, u1 and an empty password. A matching token with no space makes
   * substring throw, which sendCmd reports as GGSDbAccessException and which skips its history
   * update.
   */
  private void updateDbLogins(String key, String cmd) {
    String userid = "";
    String datasrc = "";
    String password = "";
    String info = cmd.substring(7).trim();
    // get the userid, password and datasource and store it.
    StringTokenizer tokens = new StringTokenizer(info, ",");
    while (tokens.hasMoreTokens()) {
      String tok = tokens.nextToken().trim();
      if (tok.toLowerCase().startsWith("sourcedb")) {
        datasrc = tok.substring(tok.indexOf(" ")).trim();
      } else if (tok.toLowerCase().startsWith("userid")) {
        userid = tok.substring(tok.indexOf(" ")).trim();
      } else if (tok.toLowerCase().startsWith("password")) {
        password = tok.substring(tok.indexOf(" ")).trim();
      }
    }
    String[] creds = { datasrc, userid, password };
    // Replaces any earlier credentials for the same key.
    dblogins.put(key, creds);
    if (log.isDebugEnabled()) {
      log.debug("Successfully cached dblogin for db user " + userid + " on data src " + datasrc);
    }
  }

  private void updateBufferAndHistory(String host, int port, String cmd, String reply) {
    String key = host.toLowerCase() + ":" + String.valueOf(port);
    // add it to the history and append to the buffer.
    // TODO need switches for history vs full buffered history
    String histEntry = "";
    // DBLOGIN commands are recorded as the bare word, so their arguments never enter the history
    // or the transcript.
    if (cmd.toLowerCase().startsWith("dblogin")) {
      histEntry = "DBLOGIN";
    } else {
      histEntry = cmd;
    }

    if (histories.containsKey(key)) {
      ArrayList history = (ArrayList) histories.get(key);
      history.add(histEntry);
      int size = history.size();
      // Once the 101st entry is added the oldest is dropped, keeping at most 100 entries per
      // host:port.
      if (size > 100) {
        history.remove(0);
      }
    } else {
      ArrayList history = new ArrayList();
      history.add(histEntry);
      histories.put(key, history);
    }

    // add it to the buffer, trimming out the beginning chars if need be to prevent us from running out of memory.
    if (buffers.containsKey(key)) {
      StringBuffer buffer = (StringBuffer) buffers.get(key);
      buffer.append("\n\nGGSCI>>");
      buffer.append(histEntry);
      buffer.append("\n\n");
      buffer.append(reply);
      int len = buffer.length();
      // Keeps only the last maxBufferSize characters; a 15200-character buffer loses its first
      // 200.
      if (len > maxBufferSize)
        buffer.delete(0, len - maxBufferSize);
    } else {
      // A new buffer is not trimmed, so a first reply longer than the limit stays whole until the
      // next append.
      StringBuffer buffer = new StringBuffer();
      buffer.append("\n\nGGSCI>>");
      buffer.append(histEntry);
      buffer.append("\n\n");
      buffer.append(reply);
      buffers.put(key, buffer);
    }
  }

  public List getCmdHistory(String host, int port) {
    String key = host.toLowerCase() + ":" + String.valueOf(port);

    if (histories.containsKey(key)) {
      // Returns the stored list itself, so changes a caller makes alter the kept history; an
      // unknown key gets a new empty list that is not stored.
      return (List) histories.get(key);
    }

    return new ArrayList();
  }

  public String getCmdBuffer(String host, int port) {
    String key = host.toLowerCase() + ":" + String.valueOf(port);
    String retval = "";
    if (buffers.containsKey(key)) {
      StringBuffer hist = (StringBuffer) buffers.get(key);
      // Returns a snapshot of the transcript, or an empty string when the host:port has none.
      retval = hist.toString();
    }

    return retval;
  }

  public void putFile(String host, int port, String fileSpec, String buffer, boolean overwrite)
      throws GGSFileNotFoundException, GGSFileExistsException, GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      mgr.putGGFile(host, port, fileSpec, buffer, overwrite);
    } catch (GGSFileNotFoundException fe) {
      // File-specific exceptions pass through unchanged; everything else becomes
      // GGSDbAccessException.
      throw fe;
    } catch (GGSFileExistsException ee) {
      throw ee;
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  public void putFile(String host, int port, String fileSpec, String buffer) throws GGSFileNotFoundException,
      GGSFileExistsException, GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      // This overload always overwrites an existing file.
      mgr.putGGFile(host, port, fileSpec, buffer, true);
    } catch (GGSFileNotFoundException fe) {
      throw fe;
    } catch (GGSFileExistsException ee) {
      throw ee;
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  public String getFile(String host, int port, String fileSpec) throws GGSFileNotFoundException, GGSDbAccessException {
    try {
      connect();
      AconManager mgr = aconHome.create();

      return mgr.getGGFile(host, port, fileSpec);
    } catch (GGSFileNotFoundException fe) {
      throw fe;
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  /**
   ** Save a script.
   ** @param scriptName  name to associate with this script.
   ** @param scriptText  contents of the script.
   **/
  public void saveScript(String scriptName, String scriptText) throws GGSDbAccessException {
    // Scripts are stored as manager properties under the prefix plus the trimmed name, so leading
    // or trailing spaces do not make distinct scripts.
    String key = SCRIPT_PREFIX+scriptName.trim();

    try {
      connect();
      log.debug("Saving script: "+ scriptName +": \n"+ scriptText);
      AconManager mgr = aconHome.create();
      mgr.setProperty(key,scriptText);
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  /**
   ** Delete a script.
   ** @param scriptName  name of the script.
   **/
  public void deleteScript(String scriptName) throws GGSDbAccessException {
    String key = SCRIPT_PREFIX+scriptName.trim();

    try {
      connect();
      AconManager mgr = aconHome.create();
      // Deletion is expressed as setting the property to null.
      mgr.setProperty(key, null);
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

  /**
   ** List the names of all scripts.
   ** @return  a list of script names.
   **/
  public List listScripts() throws GGSDbAccessException {
    ArrayList out = new ArrayList();
    try {
      connect();
      AconManager mgr = aconHome.create();
      List names = mgr.listPropertyNames();

      Iterator i = names.iterator();
      String name = null;
      while (i.hasNext()) {
        name = (String)i.next();
        // Only prefixed property names count as scripts; for example, "acon.script_backup" is
        // listed as "backup".
        if (name.startsWith(SCRIPT_PREFIX))
          out.add(name.substring(SCRIPT_PREFIX_LEN));
      }
      // Names are sorted in natural String order, which is case-sensitive.
      Collections.sort(out);
    } catch (Exception any) {
      throw new GGSDbAccessException(any.toString());
    }
    return out;
  }

  /**
   ** Get the contents of a script.
   ** @param scriptName  name of the script.
   ** @return  the script text.
   **/
  public String getScript(String scriptName) throws GGSNotFoundException, GGSDbAccessException {
    String key = SCRIPT_PREFIX+scriptName.trim();

    try {
      connect();
      AconManager mgr = aconHome.create();
      return mgr.getProperty(key);
    } catch (GGSNotFoundException fe) {
      // A not-found exception from the manager passes through so callers can tell a missing script
      // from a connection failure.
      throw fe;
    } catch (Exception all) {
      throw new GGSDbAccessException(all.toString());
    }
  }

 
  /** Connection to manager. **/

  private void connect() throws GGSDbAccessException {
    // The factory and home are created lazily and kept; a failed home lookup leaves aconHome null,
    // so the next call tries again, while each caller still creates a new manager from the home.
    if (factory == null) {
      factory = new GDSCServerFactory();
    }

    if (aconHome == null) {
      try {
        aconHome = factory.getAconManagerHome();
      } catch (Exception e) {
        log.error("Couldn't connect to to the AconManagerHome: " + e.getMessage(), e);
        throw new GGSDbAccessException("Couldn't connect to the AconManagerHome!: " + e.getMessage());
      }
    }
  }
}
