/*
 * Implements AconManager on top of GGSDbAccess and serves as its own home, so create returns the
 * one shared instance. Data reads follow one pattern: build an empty bean or list, let an
 * inherited fill method load it, then return it. getEventLog turns a page request into a RecordID
 * bound plus an optional instance and process filter, and trims pages read from below. Commands
 * and files go through request, which sends counted UTF fields to the manager at host:port and
 * reads back a two-string status and text reply.
 */
package com.pelvofen.gdsc.server.acon.ejb;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.acon.ex.GGSFileExistsException;
import com.pelvofen.acon.ex.GGSFileNotFoundException;
import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.model.GGSEmailAlert;
import com.pelvofen.acon.model.GGSEmailAlerts;
import com.pelvofen.acon.model.GGSError;
import com.pelvofen.acon.model.GGSEventLog;
import com.pelvofen.acon.model.GGSFilter;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSPerformanceMeter;
import com.pelvofen.acon.model.GGSProcess;
import com.pelvofen.acon.model.GGSProcesses;
import com.pelvofen.acon.model.GGSWatchList;
import com.pelvofen.acon.util.GGSDbAccess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * The web application's one AconManager, and its own home: data calls go through GGSDbAccess,
 * commands and files to the GoldenGate manager at host:port over TCP.
 */
public class AconManagerBean extends GGSDbAccess implements AconManager, AconManagerHome {

  /**
   * Passes the servlet context to GGSDbAccess; a failure there aborts construction with
   * GGSDbAccessException.
   */
  public AconManagerBean(ServletContext ctx) throws GGSDbAccessException {
    super(ctx);
  }

  /**
   * Returns this rather than a new object, so every caller shares one bean and whatever state
   * GGSDbAccess holds.
   */
  public AconManager create() {
    return this;
  }

  /**
   * The list starts empty, so an empty result means the fill added nothing.
   */
  public GGSInstances getInstancesCollection() throws GGSDbAccessException {
    GGSInstances instances = new GGSInstances();
    fillInstancesCollection(instances);
    return instances;
  }

  /**
   * fillGGSObject looks the object up by the given name or key and throws GGSNotFoundException on
   * a miss; getProcess and getWatchList use it the same way.
   */
  public GGSInstance getInstance(String instanceName) throws GGSNotFoundException, GGSDbAccessException {
    GGSInstance instance = new GGSInstance();
    fillGGSObject(instance, instanceName);
    return instance;
  }

  public GGSProcesses getProcessesCollection(String instanceName, Vector processNames) throws GGSDbAccessException {
    GGSProcesses processes = new GGSProcesses();
    fillProcessesCollection(processes, instanceName, processNames);
    return processes;
  }

  public GGSProcess getProcess(String processKey) throws GGSNotFoundException, GGSDbAccessException {
    GGSProcess process = new GGSProcess();
    fillGGSObject(process, processKey);
    return process;
  }

  public GGSWatchList getWatchList(String listID) throws GGSNotFoundException, GGSDbAccessException {
    GGSWatchList watch = new GGSWatchList();
    fillGGSObject(watch, listID);
    return watch;
  }

  public GGSEmailAlerts getEmailAlertsCollection(String userName) throws GGSDbAccessException {
    // Capacity 10 is only the initial size; the list grows if more alerts load.
    GGSEmailAlerts alerts = new GGSEmailAlerts(10);
    fillEmailAlertsCollection(alerts, userName);
    return alerts;
  }

  public void saveEmailAlert(GGSEmailAlert alert, String userName) throws GGSDbAccessException {
    persistEmailAlert(alert, userName);
  }

  public void saveWatchList(GGSWatchList watch) throws GGSDbAccessException {
    persistWatchList(watch);
  }

  /**
   * Calls the inherited method explicitly, because this method overrides it with the same
   * signature.
   */
  public Vector listWatchLists(String userName) throws GGSDbAccessException {
    return super.listWatchLists(userName);
  }

  /**
   * Stamps the acknowledgement with this server's current clock time.
   */
  public void acknowledgeEvent(int eventKey, String userName) throws GGSDbAccessException {
    acknowledgeEvent(eventKey, userName, new Date());
  }

  public GGSPerformanceMeter getPerfMeter(String instanceName, String processName) throws GGSDbAccessException {
    GGSPerformanceMeter meter = new GGSPerformanceMeter();
    fillPerfMeter(meter, instanceName, processName);
    return meter;
  }

  /**
   * eventIndex is the {lowest, highest} RecordID of the page last shown. 100 first page, 101 the
   * older page below it, 102 the oldest page, 103 the newer page above it, 104 the same page.
   */
  public GGSEventLog getEventLog(int pageIndicator, ArrayList filters, boolean showError, boolean showWarning,
      boolean showInfo, boolean showAcknowledged, int eventsPerPage, int[] eventIndex) throws GGSDbAccessException {
    GGSEventLog events = new GGSEventLog();
    events.setShowError(showError);
    events.setShowWarning(showWarning);
    events.setShowInfo(showInfo);
    events.setShowNoAcknowledged(!showAcknowledged);
    // Read once up front, both as the default bound and to decide eventAtTop at the end.
    int max = maxEventIndex();
    // Holds the bound first, then one value per placeholder in the filter in the order they
    // appear, so the bound's ? comes before the filter's in values.
    Vector values = new Vector();
    // Kept for 104 and the default; with eventIndex {201, 300} and max 450, 104 gives RecordID <=
    // 300 and the default RecordID <= 450.
    String sequence = "RecordID <= ?";
    switch (pageIndicator) {
      // With eventIndex {201, 300} this reads RecordID < 201, the events just below the page
      // shown.
      case 101:
        sequence = "RecordID < ?";
        values.add(new Integer(eventIndex[0]));
        break;
      // Starts from the smallest RecordID, say 1, giving RecordID >= 1; the trim further down
      // keeps only the oldest page.
      case 102:
        sequence = "RecordID >= ?";
        values.add(new Integer(minEventIndex()));
        break;
      // With eventIndex {201, 300} this reads RecordID > 300; the trim further down keeps the page
      // just above.
      case 103:
        sequence = "RecordID > ?";
        values.add(new Integer(eventIndex[1]));
        break;
      case 104:
        values.add(new Integer(eventIndex[1]));
        break;
      default:
        values.add(new Integer(max));
    }
    StringBuffer filter = new StringBuffer();
    // Two filters, east with processes A and B and west without, give ((InstanceName = ? AND
    // ProcessName IN (?, ?)) OR (InstanceName = ?)) with values [bound, east, A, B, west]; an
    // empty filters list leaves the string empty.
    for (Iterator i = filters.iterator(); i.hasNext();) {
      GGSFilter f = (GGSFilter) i.next();
      // The first filter opens both the outer and its own parenthesis; later ones join with OR.
      filter.append(filter.length() == 0 ? "((" : " OR (").append("InstanceName = ?");
      values.add(f.getInstanceName());
      if (f.useProcessNames()) {
        filter.append(" AND ProcessName IN (");
        for (Iterator p = f.getProcessNames().iterator(); p.hasNext();) {
          values.add(p.next());
          // A comma follows every name but the last.
          filter.append(p.hasNext() ? "?, " : "?");
        }
        filter.append(")");
      }
      filter.append(")");
    }
    // Closes the outer parenthesis opened by the first filter, only when there was one.
    if (filter.length() > 0) {
      filter.append(")");
    }
    // 102 and 103 read every event above their bound and keep the oldest page of them.
    boolean fromBelow = pageIndicator == 102 || pageIndicator == 103;
    // Passes 0 as the page size for 102 and 103 so fillEventLog reads past one page.
    events.setEventsPerPage(fromBelow ? 0 : eventsPerPage);
    // A copy of eventIndex, so fillEventLog can write bounds into it without changing the caller's
    // array.
    int[] range = new int[] {eventIndex[0], eventIndex[1]};
    fillEventLog(events, filter.toString(), sequence, range, values);
    // Restores the requested page size, so the returned page reports it whatever was passed to
    // fillEventLog.
    events.setEventsPerPage(eventsPerPage);
    if (fromBelow) {
      // Drops events from the front, where the newest are, so the oldest page remains; with page
      // size 3 and events 56 down to 51 read above 50, 56, 55 and 54 go and 53, 52, 51 stay.
      while (events.size() > eventsPerPage) {
        events.remove(0);
      }
      if (!events.isEmpty()) {
        // The first kept event is the newest, so its sequence number becomes the page's top; in
        // that example range[1] becomes 53.
        range[1] = ((GGSError) events.get(0)).getSequenceNum();
      }
    }
    events.eventRange = range;
    // True when the page reaches the newest RecordID read at the start; with max 450, a top of 450
    // gives true and 449 gives false.
    events.eventAtTop = range[1] >= max;
    return events;
  }

  public String sendGGCmd(String host, int port, String cmd) throws GGSDbAccessException {
    // Only the reply text is returned; any status other than ERROR is ignored.
    return request(host, port, new String[] {"CMD", cmd})[1];
  }

  public String sendGGDBCmd(String host, int port, String cmd, String dataSource, String userID, String password)
      throws GGSDbAccessException {
    // Sends five fields in this order, and the manager's reply text comes back as is.
    return request(host, port, new String[] {"DBCMD", cmd, dataSource, userID, password})[1];
  }

  /** batch holds one command a line; the reply holds their replies in the same order. */
  public String sendGGCmdBatch(String host, int port, String batch) throws GGSDbAccessException {
    // The batch travels as one field, so it falls under request's per-field size limit.
    return request(host, port, new String[] {"BATCH", batch})[1];
  }

  public void putGGFile(String host, int port, String fileSpec, String buffer, boolean overwrite)
      throws GGSFileNotFoundException, GGSFileExistsException, GGSDbAccessException {
    // overwrite travels as the text true or false.
    String[] reply = request(host, port, new String[] {"PUT", fileSpec, buffer, String.valueOf(overwrite)});
    // EXISTS is checked before NOTFOUND, and any other status counts as success.
    if ("EXISTS".equals(reply[0])) {
      throw new GGSFileExistsException(reply[1]);
    }
    checkFound(reply);
  }

  public String getGGFile(String host, int port, String fileSpec) throws GGSFileNotFoundException, GGSDbAccessException {
    return checkFound(request(host, port, new String[] {"GET", fileSpec}));
  }

  /**
   * Maps a NOTFOUND status to GGSFileNotFoundException carrying the manager's text; otherwise
   * returns that text.
   */
  private String checkFound(String[] reply) throws GGSFileNotFoundException {
    if ("NOTFOUND".equals(reply[0])) {
      throw new GGSFileNotFoundException(reply[1]);
    }
    return reply[1];
  }

  /**
   * Sends the request's fields to the manager at host:port; returns its {status, text} reply.
   * Status ERROR is thrown as GGSDbAccessException.
   */
  private String[] request(String host, int port, String[] fields) throws GGSDbAccessException {
    Socket socket = null;
    try {
      // Opens a new connection for each request; nothing is pooled or reused.
      socket = new Socket(host, port);
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      // Sends the field count first so the manager knows how many strings follow.
      out.writeInt(fields.length);
      for (int i = 0; i < fields.length; i++) {
        // writeUTF limits each field to 65535 encoded bytes; a longer one, such as a large file
        // buffer, throws UTFDataFormatException, which the catch below turns into
        // GGSDbAccessException.
        out.writeUTF(fields[i]);
      }
      out.flush();
      DataInputStream in = new DataInputStream(socket.getInputStream());
      // Reads exactly two strings, status then text; a connection that closes early throws
      // EOFException, handled below.
      String[] reply = new String[] {in.readUTF(), in.readUTF()};
      if ("ERROR".equals(reply[0])) {
        // Thrown inside the try, but GGSDbAccessException is not an IOException, so it passes the
        // catch unchanged.
        throw new GGSDbAccessException(reply[1]);
      }
      return reply;
    } catch (IOException e) {
      // Names host and port in the message so the failing manager can be told apart.
      throw new GGSDbAccessException("Manager at " + host + ":" + port + ": " + e);
    } finally {
      // If the Socket constructor failed, socket is still null and the resulting exception is
      // swallowed here along with any close failure.
      try {socket.close();} catch (Exception e) {}
    }
  }
}
