/*
 * Contract for the server operations the console uses: reading instances, processes, events, watch
 * lists, email alerts, lag meters and properties from storage, saving some of them, and sending
 * commands and files to a manager at host:port. AconManagerBean is the implementation shown and
 * hands itself out through AconManagerHome.create. Data and connection failures come back as
 * GGSDbAccessException, with narrower checked exceptions where a lookup or file call can miss.
 */
package com.pelvofen.gdsc.server.acon.ejb;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.acon.ex.GGSFileExistsException;
import com.pelvofen.acon.ex.GGSFileNotFoundException;
import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.ex.GGSSecurityException;
import com.pelvofen.acon.model.GGSEmailAlert;
import com.pelvofen.acon.model.GGSEmailAlerts;
import com.pelvofen.acon.model.GGSEventLog;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSPerformanceMeter;
import com.pelvofen.acon.model.GGSProcess;
import com.pelvofen.acon.model.GGSProcesses;
import com.pelvofen.acon.model.GGSWatchList;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The server side of GGSObjectFactory: data from the database and commands and files of the
 * GoldenGate manager at host:port.
 */
public interface AconManager {
  /**
   * The only method here that declares GGSSecurityException besides the data error.
   */
  void changeUserPassword(String userName, String oldPwd, String newPwd) throws GGSSecurityException, GGSDbAccessException;

  GGSInstances getInstancesCollection() throws GGSDbAccessException;

  /**
   * Declares GGSNotFoundException for a name with no match, as getProcess, getWatchList and
   * getProperty do.
   */
  GGSInstance getInstance(String instanceName) throws GGSNotFoundException, GGSDbAccessException;

  GGSProcesses getProcessesCollection(String instanceName, Vector processNames) throws GGSDbAccessException;

  GGSProcess getProcess(String processKey) throws GGSNotFoundException, GGSDbAccessException;

  /**
   * Returns an untyped list; AconManagerBean creates it with room for 10 alerts.
   */
  GGSEmailAlerts getEmailAlertsCollection(String userName) throws GGSDbAccessException;

  void saveEmailAlert(GGSEmailAlert alert, String userName) throws GGSDbAccessException;

  /** filters are GGSFilter; showAcknowledged false leaves out the acknowledged events. */
  GGSEventLog getEventLog(int pageIndicator, ArrayList filters, boolean showError, boolean showWarning,
      boolean showInfo, boolean showAcknowledged, int eventsPerPage, int[] eventIndex) throws GGSDbAccessException;

  void acknowledgeEvent(int eventKey, String userName) throws GGSDbAccessException;

  /**
   * Returns a raw Vector, so callers must cast its elements.
   */
  Vector listWatchLists(String userName) throws GGSDbAccessException;

  /**
   * Takes the list id as a String, though GGSWatchList keeps it as an int.
   */
  GGSWatchList getWatchList(String listID) throws GGSNotFoundException, GGSDbAccessException;

  void saveWatchList(GGSWatchList watch) throws GGSDbAccessException;

  GGSPerformanceMeter getPerfMeter(String instanceName, String processName) throws GGSDbAccessException;

  /**
   * In AconManagerBean each command or file call opens one TCP connection to host:port and returns
   * the reply text; a manager ERROR reply becomes GGSDbAccessException.
   */
  String sendGGCmd(String host, int port, String cmd) throws GGSDbAccessException;

  String sendGGDBCmd(String host, int port, String cmd, String dataSource, String userID, String password)
      throws GGSDbAccessException;

  /**
   * The whole batch goes as one field and comes back as one reply string.
   */
  String sendGGCmdBatch(String host, int port, String batch) throws GGSDbAccessException;

  /**
   * Separate exceptions mark a file that already exists and one not found, matching the EXISTS and
   * NOTFOUND replies in AconManagerBean.
   */
  void putGGFile(String host, int port, String fileSpec, String buffer, boolean overwrite)
      throws GGSFileNotFoundException, GGSFileExistsException, GGSDbAccessException;

  String getGGFile(String host, int port, String fileSpec) throws GGSFileNotFoundException, GGSDbAccessException;

  void setProperty(String name, String value) throws GGSDbAccessException;

  /**
   * Declares GGSNotFoundException, which setProperty and listPropertyNames do not.
   */
  String getProperty(String name) throws GGSNotFoundException, GGSDbAccessException;

  List listPropertyNames() throws GGSDbAccessException;
}
