/*
 * Gives the web application its database access: a small JDBC connection pool configured from
 * servlet context parameters, and methods that load or save instances, processes, error events,
 * watch lists, performance data, e-mail alerts, properties and passwords. Each data method borrows
 * a connection with getConnection, runs its SQL and hands the connection back through
 * freeConnection in a finally block, so the pool fields are the only state shared between calls.
 * initConPool has to run, through the constructor, before any connection is requested. Loaded
 * model objects get status flag 102, and the persist methods read 101, 104 or 103 from the object
 * to choose insert, update or delete. SQL failures are rethrown as GGSDbAccessException carrying
 * the driver's message, except in tandemProcessLookup, which swallows them.
 */
package com.pelvofen.acon.util;

import com.pelvofen.acon.ex.GGSDbAccessException;
import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.ex.GGSSecurityException;
import com.pelvofen.acon.model.GGSEmailAlert;
import com.pelvofen.acon.model.GGSEmailAlerts;
import com.pelvofen.acon.model.GGSError;
import com.pelvofen.acon.model.GGSErrors;
import com.pelvofen.acon.model.GGSEventLog;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSObject;
import com.pelvofen.acon.model.GGSPerformanceMeter;
import com.pelvofen.acon.model.GGSProcess;
import com.pelvofen.acon.model.GGSProcesses;
import com.pelvofen.acon.model.GGSWatchList;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * Each data method is self-contained: it takes its own connection and gives it back, so callers do
 * no connection handling of their own.
 */
public class GGSDbAccess {
  /**
   * Connection settings read by initConPool; user and pwd become empty strings when their context
   * parameters are absent, so DriverManager gets non-null credentials.
   */
  private String url;
  private String user;
  private String pwd;
  /**
   * Upper bound on idle connections kept, taken from jdbcMaxPool; a value of zero or less makes
   * freeConnection close every returned connection.
   */
  private int maxPool;
  /**
   * Idle connections, taken from the front by getConnection and appended at the back by
   * freeConnection; both are synchronized on this object.
   */
  private LinkedList pool = new LinkedList();

  /**
   * Failure to read the settings or load the driver surfaces here, so an object is not built with
   * an unconfigured pool.
   */
  protected GGSDbAccess(ServletContext ctx) throws GGSDbAccessException {
    initConPool(ctx);
  }

  /** A pooled connection that passes testConnection, or a new one. */
  protected synchronized Connection getConnection() throws GGSDbAccessException {
    // Stale connections are discarded one by one until a working one turns up; with three pooled
    // connections where the first fails the test, it is closed, the second is returned and one
    // stays pooled.
    while (!pool.isEmpty()) {
      Connection con = (Connection) pool.removeFirst();
      if (testConnection(con)) {
        return con;
      }
      try {con.close();} catch (Exception e) {}
    }
    try {
      // Reached only when the pool has run empty; the new connection joins the pool only if it
      // later comes back through freeConnection.
      return DriverManager.getConnection(url, user, pwd);
    }
    catch (SQLException sqle) {
      throw new GGSDbAccessException(sqle.toString());
    }
  }

  /** Gives a connection back; beyond jdbcMaxPool kept connections it is closed. */
  protected synchronized void freeConnection(Connection con) {
    // With jdbcMaxPool 5 and five idle connections, a sixth returned connection is closed instead
    // of kept.
    if (pool.size() < maxPool) {
      pool.add(con);
    }
    else {
      try {con.close();} catch (Exception e) {}
    }
  }

  /**
   * Checks liveness by running a real query against the instncs table; any SQLException, such as a
   * dropped link or a missing table, yields false and getConnection then closes the connection.
   */
  protected boolean testConnection(Connection con) {
     Statement stmt = null;
     ResultSet rs = null;
     boolean retval = true;
     try {
        stmt = con.createStatement();
        rs = stmt.executeQuery("SELECT InstanceName FROM instncs");
        try {rs.close(); stmt.close();} catch (Exception e) {}
     }
     catch (SQLException sqle) {
        retval = false;
     }
     return retval;
   }

  protected void initConPool(ServletContext ctx) throws GGSDbAccessException{
    // Reads the pool settings and loads the JDBC driver; any failure is reported as fatal.
    try {
      String driver = ctx.getInitParameter("jdbcDriver");
      url = ctx.getInitParameter("jdbcURL");
      user = ctx.getInitParameter("jdbcUser");
      if (user == null) {
         user = "";
      }
      pwd = ctx.getInitParameter("jdbcPwd");
      if (pwd == null){
         pwd = "";
      }
      // parseInt throws on a missing or non-numeric value, so jdbcMaxPool is effectively required
      // while jdbcUser and jdbcPwd are optional.
      maxPool = Integer.parseInt(ctx.getInitParameter("jdbcMaxPool"));
      // Loading the driver class by name lets it register with DriverManager before the first
      // getConnection.
      Class.forName(driver);
    }
    catch (Exception exc) {
       throw new GGSDbAccessException("FATAL ERROR: Cannot access or initialize the JDBC Connection pool!");
    }
  }

  /**
   * Fills a GGSInstance by InstanceName, a GGSProcess by "instance:process" and a GGSWatchList by
   * WatchListID.
   */
  protected void fillGGSObject(GGSObject obj,String objKey) throws GGSNotFoundException, GGSDbAccessException{
     // Instances and processes are looked up through the collection loaders and then copied into
     // obj, so obj keeps its identity while taking on the stored values.
     GGSObject found = null;
     if (obj instanceof GGSInstance) {
        GGSInstances instances = new GGSInstances();
        fillInstancesCollection(instances);
        found = instances.get(objKey);
     }
     else if (obj instanceof GGSProcess) {
        // The key splits at its first colon: "east:ext1" gives instance "east" and a filter
        // holding only "ext1".
        int sep = objKey.indexOf(":");
        GGSProcesses processes = new GGSProcesses();
        Vector names = new Vector();
        names.add(objKey.substring(sep + 1));
        fillProcessesCollection(processes, objKey.substring(0, sep), names);
        // An empty result, whether from an unknown instance or an unknown process, is reported as
        // not found rather than as a database error.
        if (processes.isEmpty()) {
           throw new GGSNotFoundException("No process " + objKey);
        }
        found = (GGSObject) processes.get(0);
     }
     else if (obj instanceof GGSWatchList) {
        // Watch lists are filled directly from their row, so they skip the property copy below.
        fillWatchList((GGSWatchList) obj, objKey);
        return;
     }
     try {
        // Copies every bean property that has both a getter and a setter from found to obj;
        // read-only or write-only properties are left alone, and any reflection failure becomes
        // GGSDbAccessException.
        PropertyDescriptor[] props = Introspector.getBeanInfo(found.getClass()).getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
           if (props[i].getReadMethod() != null && props[i].getWriteMethod() != null) {
              props[i].getWriteMethod().invoke(obj, new Object[] {props[i].getReadMethod().invoke(found, new Object[0])});
           }
        }
     }
     catch (Exception e) {
        throw new GGSDbAccessException(e);
     }
  }

  private void fillWatchList(GGSWatchList watch, String listID) throws GGSNotFoundException, GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
        pstmt = con.prepareStatement("SELECT * FROM watch WHERE WatchListID = ?");
        // A non-numeric listID throws NumberFormatException here, which the general catch reports
        // as a database access error.
        pstmt.setInt(1, Integer.parseInt(listID));
        ResultSet rs = pstmt.executeQuery();
        if (!rs.next()) {
           throw new GGSNotFoundException("No watch list " + listID);
        }
        watch.setListID(rs.getInt("WatchListID"));
        watch.setName(rs.getString("WatchListName"));
        watch.setUserID(rs.getString("UserID"));
        watch.setShared(rs.getBoolean("Shared"));
        // The spec is stored as bytes and decoded with the platform default charset, the same
        // charset getBytes() uses in persistWatchList.
        watch.readXMLString(new String(rs.getBytes("WatchListSpec")));
        watch.setStatusFlag(102);
     }
     catch (GGSNotFoundException nfe) {
        throw nfe;
     }
     catch (Exception e) {
        throw new GGSDbAccessException(e.toString());
     }
     finally {
        try {pstmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  protected void persistWatchList(GGSWatchList watch) throws GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     Statement stmt = null;
     try {
        // The flag picks the statement: 104 updates the row identified by WatchListID, 101 inserts
        // a new row, 103 deletes the row.
        switch (watch.getStatusFlag()){
        case 104:
            pstmt = con.prepareStatement("UPDATE watch SET WatchListName = ?, UserID = ?, Shared = ?, WatchListSpec = ? WHERE WatchListID = ?");
            pstmt.setString(1,watch.getName());
            pstmt.setString(2,watch.getUserID());
            pstmt.setBoolean(3,watch.isShared());
            pstmt.setBytes(4,watch.toXMLString().getBytes());
            pstmt.setInt(5,watch.getListID());
            break;
      	case 101:
            pstmt = con.prepareStatement("INSERT INTO watch (WatchListName, UserID, Shared, WatchListSpec) VALUES (?, ?, ?, ?)");
            pstmt.setString(1,watch.getName());
            pstmt.setString(2,watch.getUserID());
            pstmt.setBoolean(3,watch.isShared());
            pstmt.setBytes(4,watch.toXMLString().getBytes());
            break;
      	case 103:
            pstmt = con.prepareStatement("DELETE FROM watch WHERE WatchListID = ?");
            pstmt.setInt(1,watch.getListID());
            break;
      	}
        pstmt.executeUpdate();
        // The insert leaves the object's ID unset, so the highest WatchListID among rows with the
        // same name is taken as the new one; if lists 3 and 9 are named "Daily" and the new row
        // gets 10, MAX returns 10.
        if (watch.getStatusFlag()==101) {
           stmt = con.createStatement();
           // Quotes in the name are doubled before it is placed in the literal, so "Bob's" is sent
           // as 'Bob''s'.
           ResultSet rs = stmt.executeQuery("SELECT MAX(WatchListID) FROM watch WHERE WatchListName = '" + replace(watch.getName(),"'","''",true)  +"'");
           if (rs.next()) {
              watch.setListID(rs.getInt(1));
           }
           try {rs.close(); stmt.close();} catch (Exception e) {}
        }
        // Only reached when the statements succeeded; on SQLException the flag keeps its old
        // value.
        watch.setStatusFlag(102);
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        // pstmt and stmt may still be null here; the empty catches absorb that together with any
        // close failure.
        try {
           pstmt.close();
         }
         catch (Exception e) {}
        try {stmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  protected void fillInstancesCollection(GGSInstances instances) throws GGSDbAccessException {
         Connection con = getConnection();
         ResultSet rs = null;
         Statement stmt = null;
         try {
         	stmt = con.createStatement();
         	// Sorted by name, so the collection is filled in InstanceName order.
         	rs = stmt.executeQuery("SELECT * FROM instncs ORDER BY InstanceName");
         	while(rs.next()) {
               GGSInstance in = new GGSInstance();
               in.setName(rs.getString("InstanceName"));
               in.setInstanceIP(rs.getString("InstanceIP"));
               in.setMgrPort(rs.getInt("MgrPort"));
               in.setLastStatus(rs.getString("LastStatus"));
               in.setPlatformOS(rs.getString("PlatformOS"));
               in.setServerImage(rs.getString("ServerImage"));
               in.setLastUpdateTime(rs.getTimestamp("LastUpdateTime"));
               in.setLastUpdateBy(rs.getString("LastUpdateBy"));
               in.setStatusFlag(102);
               // BmcMonID is read in its own try so a database without that column still yields
               // the instance, just without a monitorable ID.
               try {
                  in.setMonitorableID(rs.getString("BmcMonID"));
               } catch (Exception bmcMonIgnore) {}
         	   instances.add(in);
         	}
         }
         catch (SQLException sqle) {
             throw new GGSDbAccessException(sqle.toString());
         }
         finally {
            try {
               stmt.close();
               rs.close();
             } catch (Exception e) {}
            freeConnection(con);
         }
   }

  protected void persistInstance(GGSInstance instance) throws GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
     	// Flag 104 updates every column except InstanceName, which is the key; 101 inserts a full
     	// row; 103 removes the instance together with its dependent rows.
     	switch (instance.getStatusFlag()){
      	case 104:
      	   pstmt = con.prepareStatement("UPDATE instncs SET InstanceIP = ?, MgrPort = ?, PlatformOS = ?, ServerImage = ?, LastUpdateTime = ?, LastUpdateBy = ?, BmcMonID = ? WHERE InstanceName = ?");
           pstmt.setString(1,instance.getInstanceIP());
           pstmt.setInt(2,instance.getMgrPort());
           pstmt.setString(3,instance.getPlatformOS());
           pstmt.setString(4,instance.getServerImage());
           // LastUpdateTime must be set on the object for insert and update; its millisecond value
           // is carried into a SQL Timestamp.
           pstmt.setTimestamp(5, new Timestamp(instance.getLastUpdateTime().getTime()));
           pstmt.setString(6,instance.getLastUpdateBy());
           pstmt.setString(7,instance.getMonitorableID());
           pstmt.setString(8,instance.getName());
           break;
      	case 101:
      	   pstmt = con.prepareStatement("INSERT INTO instncs (InstanceName, InstanceIP, MgrPort, PlatformOS, ServerImage, LastUpdateTime, LastUpdateBy, BmcMonID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
           pstmt.setString(1,instance.getName());
           pstmt.setString(2,instance.getInstanceIP());
           pstmt.setInt(3,instance.getMgrPort());
           pstmt.setString(4,instance.getPlatformOS());
           pstmt.setString(5,instance.getServerImage());
           pstmt.setTimestamp(6, new Timestamp(instance.getLastUpdateTime().getTime()));
           pstmt.setString(7,instance.getLastUpdateBy());
           pstmt.setString(8,instance.getMonitorableID());
      	   break;
      	case 103:
           // Dependent rows in procs, procperf and errors are deleted first, each statement closed
           // before the next is prepared, so the instncs row goes last.
           pstmt = con.prepareStatement("DELETE FROM procs WHERE InstanceName = ?");
           pstmt.setString(1, instance.getName());
           pstmt.executeUpdate();
           pstmt.close();
           pstmt = con.prepareStatement("DELETE FROM procperf WHERE InstanceName = ?");
           pstmt.setString(1, instance.getName());
           pstmt.executeUpdate();
           pstmt.close();
           pstmt = con.prepareStatement("DELETE FROM errors WHERE InstanceName = ?");
           pstmt.setString(1, instance.getName());
           pstmt.executeUpdate();
           pstmt.close();
           // Prepared here but executed by the shared executeUpdate after the switch.
           pstmt = con.prepareStatement("DELETE FROM instncs WHERE InstanceName = ?");
           pstmt.setString(1, instance.getName());
           instance = new GGSInstance();
           break;
      	}
        pstmt.executeUpdate();
        instance.setStatusFlag(102);
     }
     catch (SQLException sqle) {
     	throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {
           pstmt.close();
        }
        catch (Exception e) {}
        freeConnection(con);
     }
  }

  protected void fillErrorsCollection(GGSErrors errors, String instanceKey) throws GGSDbAccessException{
     Connection con = getConnection();
     ResultSet rs = null;
     Statement stmt = null;
     StringBuffer sql = new StringBuffer();
     try {
       sql.append("SELECT * FROM Errors ");
       // An empty instanceKey lists the errors of all instances; otherwise one placeholder is
       // added and later bound, so the SQL and the parameter count stay in step.
       if (!instanceKey.equals("")) {
       	   sql.append("WHERE InstanceName = ? ");
       }
       // Newest source time first.
       sql.append("ORDER BY SourceTimeStamp DESC");
       PreparedStatement pstmt = con.prepareStatement(sql.toString());
       // Kept as a Statement reference so the finally block can close it.
       stmt = pstmt;
       if (!instanceKey.equals("")) {
           pstmt.setString(1, instanceKey);
       }
       rs = pstmt.executeQuery();
       while (rs.next()) {
          GGSError err = new GGSError();
          err.setSequenceNum(rs.getInt("RecordID"));
          err.setInstanceName(rs.getString("InstanceName"));
          err.setProcessName(rs.getString("ProcessName"));
          err.setGroupName(rs.getString("GroupName"));
          err.setInsertTime(rs.getTimestamp("InsertTimeStamp"));
          err.setSourceTime(rs.getTimestamp("SourceTimeStamp"));
          err.setErrorLevel(rs.getString("ErrorLevel"));
          err.setErrorSource(rs.getString("ErrorSource"));
          err.setErrorNumber(rs.getString("ErrorNumber"));
          err.setErrorText(rs.getString("ErrorText"));
          err.setLastUpdateTime(rs.getTimestamp("AcknowledgedDate"));
          err.setLastUpdateBy(rs.getString("AcknowledgedBy"));
          err.setName("");
          err.setStatusFlag(102);

          errors.add(err);
       }
     }
     catch (SQLException sqle) {
     	throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {
        	 stmt.close();
           rs.close();
        }
        catch (Exception e) {}
        freeConnection(con);
     }
  }

  /**
   * values are bound, in order, to the ? of sequenceFilter and then of filterString.
   */
  protected void fillEventLog(GGSEventLog events,String filterString, String sequenceFilter, int[] indexVals, List values) throws GGSDbAccessException{
     Connection con = getConnection();
     ResultSet rs = null;
     Statement stmt = null;
     StringBuffer sql = new StringBuffer();
     try {
       sql.append("SELECT * FROM Errors WHERE ");
       // sequenceFilter is inserted as raw SQL right after WHERE and is never skipped, so it must
       // be a complete condition; filterString is optional and joined with AND.
       sql.append(sequenceFilter);
       sql.append(" ");
       if (!filterString.equals("")) {
       	   sql.append("AND ");
           sql.append(filterString);
           sql.append(" ");
       }
       if (events.getShowNoAcknowledged()) {
       	   sql.append("AND (AcknowledgedBy IS NULL OR AcknowledgedBy = '') ");
       }
       // Each chosen level adds a quoted value and a trailing comma; with ERROR and WARNING chosen
       // the list is "'ERROR', 'WARNING', " and cutting at the last comma leaves "'ERROR',
       // 'WARNING'". With none chosen no level condition is added, so all levels match.
       StringBuffer inList = new StringBuffer();
       if (events.getShowError()) {
          inList.append("'ERROR', ");
       }
       if (events.getShowInfo()) {
          inList.append("'INFO', ");
       }
       if (events.getShowWarning()) {
          inList.append("'WARNING', ");
       }
       if (!inList.toString().equals("")) {
       	   sql.append("AND ErrorLevel IN (");
       	   sql.append(inList.substring(0,inList.toString().lastIndexOf(",")));
       	   sql.append(") ");
       }
       // Highest RecordID first, so the page starts with the newest records.
       sql.append("ORDER BY RecordID DESC");
       PreparedStatement pstmt = con.prepareStatement(sql.toString());
       stmt = pstmt;
       // Binding is positional, so values needs one entry per placeholder across both filters, in
       // the order they appear.
       for (int i = 0; i < values.size(); i++) {
           pstmt.setObject(i + 1, values.get(i));
       }
       // Limits the page to getEventsPerPage rows; under JDBC a limit of zero means no limit.
       stmt.setMaxRows(events.getEventsPerPage());
       rs = pstmt.executeQuery();

       // indexVals receives the keys of the first and the last fetched records.
       int rownum = 0;

       while (rs.next()) {
          GGSError err = new GGSError();
          err.setSequenceNum(rs.getInt("RecordID"));
          err.setInstanceName(rs.getString("InstanceName"));
          err.setProcessName(rs.getString("ProcessName"));
          err.setGroupName(rs.getString("GroupName"));
          err.setInsertTime(rs.getTimestamp("InsertTimeStamp"));
          err.setSourceTime(rs.getTimestamp("SourceTimeStamp"));
          err.setErrorLevel(rs.getString("ErrorLevel"));
          err.setErrorSource(rs.getString("ErrorSource"));
          err.setErrorNumber(rs.getString("ErrorNumber"));
          err.setErrorText(rs.getString("ErrorText"));
          if (rownum == 0) {
              // Retrieves the key of the first record in our event list.
              indexVals[1] = err.getSequenceNum();
          }
          err.setLastUpdateTime(rs.getTimestamp("AcknowledgedDate"));
          err.setLastUpdateBy(rs.getString("AcknowledgedBy"));
          err.setName("");
          err.setStatusFlag(102);
          events.add(err);
          // Overwritten on every row, so it ends as the last and lowest RecordID; for a page of
          // records 50, 49 and 48, indexVals[1] is 50 and indexVals[0] is 48. With no rows both
          // entries keep their earlier values.
          indexVals[0] = err.getSequenceNum();
          rownum++;
       }
     }
     catch (SQLException sqle) {
     	// The generated SQL is added to the message to show how the filters were combined.
     	throw new GGSDbAccessException(sqle.toString()+"\nSQL: "+sql.toString());
     }
     finally {
        try {
        	 stmt.close();
           rs.close();
        }
        catch (Exception e) {}
        freeConnection(con);
     }
  }

  /**
   * Returns the highest RecordID in errors; on an empty table MAX yields SQL NULL, which getInt
   * reports as 0.
   */
  protected int maxEventIndex() throws GGSDbAccessException {
      int retval = 0;
      Connection con = getConnection();
      Statement stmt = null;
      ResultSet rs = null;

      try {
        try {
           stmt = con.createStatement();
           rs = stmt.executeQuery("SELECT MAX(RecordID) FROM errors");
           if (rs.next()) {
              retval = rs.getInt(1);
           }
        }
        catch (Exception e) {
           throw new GGSDbAccessException(e.toString());
        }
      }
      finally {
         try {
            stmt.close();
            rs.close();
         } catch (Exception e) {}
         freeConnection(con);
      }
      return retval;
   }

   /**
    * Same as maxEventIndex but with MIN, so an empty table also gives 0.
    */
   protected int minEventIndex() throws GGSDbAccessException {
       int retval = 0;
       Connection con = getConnection();
       Statement stmt = null;
       ResultSet rs = null;

       try {
         try {
            stmt = con.createStatement();
            rs = stmt.executeQuery("SELECT MIN(RecordID) FROM errors");
            if (rs.next()) {
               retval = rs.getInt(1);
            }
         }
         catch (Exception e) {
            throw new GGSDbAccessException(e.toString());
         }
       }
       finally {
          try {
             stmt.close();
             rs.close();
          } catch (Exception e) {}
          freeConnection(con);
       }
       return retval;
    }


  /**
   * Loads every process of one instance sorted by name; processFilter, when not null, keeps only
   * rows whose ProcessName it contains.
   */
  protected void fillProcessesCollection(GGSProcesses processes, String instanceKey,Vector processFilter) throws GGSDbAccessException{
     Connection con = getConnection();
     ResultSet rs = null;
     PreparedStatement stmt = null;
     try {
      	stmt = con.prepareStatement("SELECT * FROM procs WHERE instanceName = ? ORDER BY ProcessName");
      	stmt.setString(1, instanceKey);
      	rs = stmt.executeQuery();
      	while(rs.next()) {
           GGSProcess prc = new GGSProcess();
           prc.setName(rs.getString("ProcessName"));
           // The instance name comes from the argument rather than from the row.
           prc.setInstanceName(instanceKey);
           prc.setProcessType(rs.getString("Type"));
           // A null TaskType is normalized to an empty string, and only a non-empty value marks
           // the process as a task.
           String taskType = rs.getString("TaskType");
           if (taskType == null) {
             taskType = "";
           }
           if ("".equals(taskType)) {
             prc.setIsTask(false);
           }else{
             prc.setIsTask(true);
           }
           prc.setTaskType(taskType);
           prc.setTaskDesc(rs.getString("TaskDesc"));
           prc.setLastStatus(rs.getString("LastStatus"));
           prc.setStatusTime(rs.getTimestamp("StatusTimestamp"));
           prc.setAgentTime(rs.getTimestamp("AgentTimestamp"));
           prc.setLastRecordTime(rs.getTimestamp("LastRecordTime"));
           prc.setCheckpointLag(rs.getString("LastCheckpointLag"));
           prc.setDataSource(rs.getString("DataSource"));
           prc.setDataSourceType(rs.getString("DataSourceType"));
           prc.setParamFilePath(rs.getString("ParamFile"));
           prc.setTandemCPU(rs.getInt("TandemCPU"));
           prc.setTandemPriority(rs.getInt("TandemPriority"));
           prc.setTandemProcess(rs.getString("TandemProcess"));
           prc.setStatusFlag(102);
           if(processFilter == null) {
              processes.add(prc);
           }else{
              if (processFilter.contains(prc.getName()))
                processes.add(prc);
           }
      	}
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {stmt.close(); rs.close();} catch (Exception e) {}
      freeConnection(con);
   }
  }

  /**
   * Marks one event as acknowledged; an unknown errorKey updates no row and raises no error.
   */
  protected void acknowledgeEvent(int errorKey,String userName,Date date) throws GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
         pstmt = con.prepareStatement("UPDATE Errors SET AcknowledgedBy = ?, AcknowledgedDate = ? WHERE RecordID = ?");
         pstmt.setString(1, userName);
         pstmt.setTimestamp(2, new Timestamp(date.getTime()));
         pstmt.setInt(3, errorKey);
         pstmt.executeUpdate();
     }
     catch (SQLException sqle) {
     	throw new GGSDbAccessException(sqle.toString());
     }
     finally {
           try {
              pstmt.close();
           }
           catch (Exception e) {}
           freeConnection(con);
        }
    }

    /**
     * Returns the user's own lists plus every shared list, each as "ID|Name", for example
     * "7|Nightly", sorted by name.
     */
    protected Vector listWatchLists(String userID) throws GGSDbAccessException {
       Vector retval = new Vector();
       Connection con = getConnection();
       ResultSet rs = null;
       PreparedStatement pstmt = null;
       try {
           pstmt = con.prepareStatement("SELECT WatchListID, WatchListName FROM watch WHERE UserID = ? OR Shared = ? ORDER BY WatchListName");
           pstmt.setString(1,userID);
           pstmt.setBoolean(2, true);
           rs = pstmt.executeQuery();
           while (rs.next()) {
              retval.add(rs.getString("WatchListID")+"|"+rs.getString("WatchListName"));
           }
       }
       catch (SQLException sqle) {
          throw new GGSDbAccessException(sqle.toString());
       }
       finally {
           try {
              rs.close();
              pstmt.close();
           }
           catch (Exception ex) {}
          freeConnection(con);
       }
       return retval;
    }


  	protected void fillPerfMeter(GGSPerformanceMeter meter,String instanceName,String processName) throws GGSDbAccessException{
  	   Connection con = getConnection();
  	   ResultSet rs = null;
  	   PreparedStatement pstmt = null;
  	   Vector timeGraph = new Vector();

  	   SimpleDateFormat dfEuro = new SimpleDateFormat("HH:mm EEE dd/MM/yy");
  	   SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:");
  	   int maxData = 0;
  	   try {
  	     // The peak lag is read first so that the scan below can tell which row holds it.
  	     pstmt = con.prepareStatement("SELECT MAX(LagSeconds) FROM procperf WHERE InstanceName = ? AND processName = ?");
  	     pstmt.setString(1,instanceName);
  	     pstmt.setString(2,processName);
  	     rs = pstmt.executeQuery();
  	     if (rs.next()) {
  	        maxData = rs.getInt(1);
  	     }
  	     try {
  	        pstmt.close();
  	        rs.close();
  	     }
  	     catch (Exception e) {}

  		 // Rows come in agent-time order, so the first row is the earliest point.
  		 pstmt = con.prepareStatement("SELECT * FROM procperf WHERE InstanceName = ? AND processName = ? ORDER BY AgentTimestamp");
  	  	 pstmt.setString(1,instanceName);
  	  	 pstmt.setString(2,processName);
  	  	 rs = pstmt.executeQuery();

  	  	 int rowNum = 0;
  	  	 StringBuffer temp = new StringBuffer();
  	  	 while (rs.next()) {
	        Timestamp d = rs.getTimestamp("AgentTimestamp");
	        String display = rs.getString("DisplayLag");
	        int lag = rs.getInt("LagSeconds");
	        String graphForm = null;
	        // Meter type 0 labels each point with time, weekday and day/month/year; any other type
	        // uses Date.toString().
	        if (meter.getMeterType() == 0) {
	           graphForm = dfEuro.format(new Date(d.getTime()));
	        }
		    else {
		       graphForm = new Date(d.getTime()).toString();
		    }
	        String standardForm = df.format(new Date(d.getTime()));
		    // The first row sets the low X label and each later row overwrites the high one, which
		    // so ends with the last timestamp; with a single row only the low label is set.
		    if (rowNum == 0) {
	          meter.setLowXLabel(standardForm);
		    }
		    else {
		      meter.setHighXLabel(standardForm);
		    }
		    timeGraph.add(new String[] {graphForm, String.valueOf(lag)});
		    // Rows equal to the peak set the high Y label to their display text; if several rows
		    // share the peak, the last one wins.
		    if (lag == maxData) {
		       meter.setHighYLabel(display);
		    }
		    // Lags are joined with a trailing comma: lags 5, 12 and 3 give "5,12,3,".
		    temp.append(String.valueOf(lag));
		    temp.append(",");
		    rowNum++;
  	  	 }
  	  	 meter.setDataPoints(temp.toString());
  	  	 // The Y axis starts at zero and maxData sets its top, which is 0 when the process has no
  	  	 // rows.
  	  	 meter.setLowYLabel("00:00:00");
  	  	 meter.setMinData(0);
  	  	 meter.setMaxData(maxData);
  	  	 // Each timeData entry is a two-element array holding the point label and the lag as text.
  	  	 meter.timeData = timeGraph;
  	   }
  	   catch (SQLException sqle) {
  	     throw new GGSDbAccessException(sqle.toString());
  	   }
  	   finally {
  	     try {
           rs.close();
           pstmt.close();
         }
         catch (Exception ex) {}
  	      freeConnection(con);
  	   }
    }

    /**
     * Maps "instance:process" to the TandemProcess name, falling back to the process name when
     * that is null or empty; backslashes are doubled, so \A\B is stored as \\A\\B.
     */
    protected HashMap tandemProcessLookup() {
       String instance;
       String process;
       String tandem;

       HashMap retval = new HashMap();
       Connection con = null;
       ResultSet rs = null;
       PreparedStatement pstmt = null;
       // getConnection sits inside the try, so a pool failure also ends in a returned map instead
       // of an exception.
       try {
       	 con = getConnection();
       	 pstmt = con.prepareStatement("SELECT InstanceName, ProcessName, TandemProcess FROM procs");
       	 rs = pstmt.executeQuery();
       	 while (rs.next()) {
       	    instance = rs.getString("InstanceName");
       	    process = rs.getString("ProcessName");
       	    tandem = rs.getString("TandemProcess");
       	    if (tandem == null)
       	       tandem = process;
       	    if (tandem.equals(""))
       	       tandem = process;
       	    retval.put(instance+":"+process,replace(tandem,"\\","\\\\",true));
       	 }
       }
       catch (Exception sqle) {
       	 // Return whatever was collected so far
       }
       finally {
         try {
            rs.close();
            pstmt.close();
         }
         catch (Exception e) {}
          freeConnection(con);
       }
       return retval;
    }

  protected void fillEmailAlertsCollection(GGSEmailAlerts alerts, String userID) throws GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
        // Loads only the names and update stamps of one user's alerts, sorted by alert name.
        pstmt = con.prepareStatement("SELECT * FROM alerts WHERE UserID = ? ORDER BY AlertName");
        pstmt.setString(1, userID);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
           GGSEmailAlert alert = new GGSEmailAlert();
           alert.setName(rs.getString("AlertName"));
           alert.setLastUpdateTime(rs.getTimestamp("LastUpdateTime"));
           alert.setLastUpdateBy(rs.getString("LastUpdateBy"));
           alert.setStatusFlag(102);
           alerts.add(alert);
        }
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {pstmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  /** Inserts (101), updates (104) or deletes (103) a user's alert by its name. */
  protected void persistEmailAlert(GGSEmailAlert alert, String userID) throws GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     // Index of the UserID parameter: insert and update bind the timestamp and updater at 1 and 2
     // and put UserID at 3, while the delete has UserID at 1; AlertName follows at the next index
     // in every case.
     int userIDParam = 3;
     try {
        switch (alert.getStatusFlag()){
        case 104:
           pstmt = con.prepareStatement("UPDATE alerts SET LastUpdateTime = ?, LastUpdateBy = ? WHERE UserID = ? AND AlertName = ?");
           break;
        case 101:
           pstmt = con.prepareStatement("INSERT INTO alerts (LastUpdateTime, LastUpdateBy, UserID, AlertName) VALUES (?, ?, ?, ?)");
           break;
        case 103:
           pstmt = con.prepareStatement("DELETE FROM alerts WHERE UserID = ? AND AlertName = ?");
           userIDParam = 1;
           break;
        }
        if (userIDParam == 3) {
           pstmt.setTimestamp(1, new Timestamp(alert.getLastUpdateTime().getTime()));
           pstmt.setString(2, alert.getLastUpdateBy());
        }
        pstmt.setString(userIDParam, userID);
        pstmt.setString(userIDParam + 1, alert.getName());
        pstmt.executeUpdate();
        alert.setStatusFlag(102);
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {pstmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  /** Stores value under name; a null value deletes the property. */
  public void setProperty(String name, String value) throws GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
        // Deleting first removes any rows already stored under that name, so after a successful
        // insert getProperty sees only the new value; a null value stops after the delete.
        pstmt = con.prepareStatement("DELETE FROM props WHERE PropName = ?");
        pstmt.setString(1, name);
        pstmt.executeUpdate();
        if (value != null) {
           pstmt.close();
           pstmt = con.prepareStatement("INSERT INTO props (PropName, PropValue) VALUES (?, ?)");
           pstmt.setString(1, name);
           pstmt.setString(2, value);
           pstmt.executeUpdate();
        }
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {pstmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  public String getProperty(String name) throws GGSNotFoundException, GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
        pstmt = con.prepareStatement("SELECT PropValue FROM props WHERE PropName = ?");
        pstmt.setString(1, name);
        ResultSet rs = pstmt.executeQuery();
        // A missing name is reported as not found, while a stored null value is returned as null.
        if (!rs.next()) {
           throw new GGSNotFoundException("No property " + name);
        }
        return rs.getString(1);
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {pstmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  public List listPropertyNames() throws GGSDbAccessException {
     Vector retval = new Vector();
     Connection con = getConnection();
     Statement stmt = null;
     try {
        stmt = con.createStatement();
        // Names come back sorted.
        ResultSet rs = stmt.executeQuery("SELECT PropName FROM props ORDER BY PropName");
        while (rs.next()) {
           retval.add(rs.getString(1));
        }
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {stmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
     return retval;
  }

  /** Refuses with GGSSecurityException unless oldPwd is the user's password. */
  public void changeUserPassword(String userName, String oldPwd, String newPwd) throws GGSSecurityException, GGSDbAccessException {
     Connection con = getConnection();
     PreparedStatement pstmt = null;
     try {
        // The old password is part of the WHERE clause, so one statement both checks and changes
        // it; an unknown user also updates zero rows and gets the same security exception.
        pstmt = con.prepareStatement("UPDATE users SET Password = ? WHERE UserID = ? AND Password = ?");
        pstmt.setString(1, newPwd);
        pstmt.setString(2, userName);
        pstmt.setString(3, oldPwd);
        if (pstmt.executeUpdate() == 0) {
           throw new GGSSecurityException("The old password is wrong for " + userName);
        }
     }
     catch (SQLException sqle) {
        throw new GGSDbAccessException(sqle.toString());
     }
     finally {
        try {pstmt.close();} catch (Exception e) {}
        freeConnection(con);
     }
  }

  /**
   * Replaces o with n in str, every occurrence when all is true, otherwise only the first;
   * replace("O'Neil", "'", "''", true) gives "O''Neil".
   */
  private String replace(String str, String o, String n, boolean all) {
    if (str == null || o == null || o.length() == 0 || n == null) {
      throw new IllegalArgumentException("null or empty String");
    }
    StringBuffer result = null;
    int oldpos = 0;
    // The search resumes after each replaced match, so inserted text is never searched again and
    // replacing a quote with two quotes cannot loop.
    for (int pos; (pos = str.indexOf(o, oldpos)) >= 0;) {
      if (result == null) {
        result = new StringBuffer();
      }
      result.append(str.substring(oldpos, pos)).append(n);
      oldpos = (pos += o.length());
      if (!all) {
        break;
      }
    }
    // oldpos stays 0 only when nothing matched, since any match moves it past a non-empty o; the
    // input is then returned unchanged.
    if (oldpos == 0) {
      return str;
    }
    // Appends the rest of the string after the last match.
    result.append(str.substring(oldpos));
    return new String(result);
  }

}
