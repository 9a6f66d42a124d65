/*
 * Exercises GGSDbAccess against a fresh H2 database for each test, built by TestDb.context with a
 * pool limit of 2, so every test starts from the same instance, process, error, performance and
 * user rows. The tests cover connection pooling, filling collections and single objects by key,
 * event-log paging and filtering, acknowledgement, and persisting watch lists and instances. Each
 * expected value is traced from the rows TestDb inserts. Keys take one shape per type: an instance
 * by name, a process as instance:process, and a watch list by its numeric ID as text.
 */
package com.pelvofen.acon.util;

import static com.pelvofen.acon.util.TestDb.ids;
import static org.junit.Assert.*;

import com.pelvofen.acon.ex.GGSNotFoundException;
import com.pelvofen.acon.model.GGSError;
import com.pelvofen.acon.model.GGSErrors;
import com.pelvofen.acon.model.GGSEventLog;
import com.pelvofen.acon.model.GGSFilter;
import com.pelvofen.acon.model.GGSInstance;
import com.pelvofen.acon.model.GGSInstances;
import com.pelvofen.acon.model.GGSObject;
import com.pelvofen.acon.model.GGSPerformanceMeter;
import com.pelvofen.acon.model.GGSProcess;
import com.pelvofen.acon.model.GGSProcesses;
import com.pelvofen.acon.model.GGSWatchList;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class GGSDbAccessTest {
  /**
   * Recreated before every test, so no pooled connection or other state carries from one test to
   * the next.
   */
  private GGSDbAccess db;

  @Before
  public void setUp() throws Exception {
    db = new GGSDbAccess(TestDb.context("2"));
  }

  /**
   * Passes only when fillGGSObject throws GGSNotFoundException for key; a fill that returns
   * normally fails the test with the key as its message.
   */
  private void assertNotFound(GGSObject obj, String key) throws Exception {
    try {
      db.fillGGSObject(obj, key);
      fail(key);
    } catch (GGSNotFoundException expected) {
    }
  }

  @Test
  public void poolReusesOnlyTestedConnectionsAndKeepsAtMostMaxPool() throws Exception {
    Connection a = db.getConnection();
    Connection b = db.getConnection();
    Connection c = db.getConnection();
    db.freeConnection(a);
    db.freeConnection(b);
    db.freeConnection(c);
    // With a pool limit of 2, the third freed connection is closed rather than kept.
    assertTrue(c.isClosed());
    // a was freed first and is handed back, leaving b as the only pooled connection.
    assertSame(a, db.getConnection());
    b.close();
    // Because b was closed while pooled, getConnection must hand out a different connection rather
    // than return it.
    assertNotSame(b, db.getConnection());
  }

  @Test
  public void instancesProcessesAndTandemLookup() throws Exception {
    GGSInstances instances = new GGSInstances();
    db.fillInstancesCollection(instances);
    assertEquals(2, instances.size());
    assertEquals(7810, instances.get("west").getMgrPort());

    GGSProcesses all = new GGSProcesses();
    // A null filter returns every process of east, EXT1 and REP1; a Vector of names keeps only the
    // named ones.
    db.fillProcessesCollection(all, "east", null);
    assertEquals(2, all.size());
    Vector filter = new Vector();
    filter.add("REP1");
    GGSProcesses some = new GGSProcesses();
    db.fillProcessesCollection(some, "east", filter);
    assertEquals(1, some.size());
    // REP1 is the only row with a TaskType, INITLOAD, and it comes back as a task.
    assertTrue(((GGSProcess) some.get(0)).getIsTask());

    GGSInstance in = new GGSInstance();
    db.fillGGSObject(in, "west");
    assertEquals(7810, in.getMgrPort());
    GGSProcess p = new GGSProcess();
    db.fillGGSObject(p, "east:REP1");
    assertEquals("REPLICAT", p.getProcessType());
    assertEquals("INITLOAD", p.getTaskType());
    // north is not an instance, REP2 belongs to west rather than east, and no watch list has ID
    // 99.
    assertNotFound(new GGSInstance(), "north");
    assertNotFound(new GGSProcess(), "east:REP2");
    assertNotFound(new GGSWatchList(), "99");

    // Keys are instance:process; EXT1 has a TandemProcess value and maps to a name built from it,
    // while REP1 has NULL and maps to its own process name.
    HashMap tandem = db.tandemProcessLookup();
    assertEquals("\\\\EXT1", tandem.get("east:EXT1"));
    assertEquals("REP1", tandem.get("east:REP1"));
  }

  @Test
  public void errorsEventLogAndAcknowledge() throws Exception {
    GGSErrors errors = new GGSErrors();
    // Errors come back newest first: west owns RecordIDs 3 and 5, and an empty instance name
    // returns all five.
    db.fillErrorsCollection(errors, "west");
    assertEquals("5 3 ", ids(errors));
    errors.clear();
    db.fillErrorsCollection(errors, "");
    assertEquals("5 4 3 2 1 ", ids(errors));
    assertEquals(Timestamp.valueOf("2026-01-01 10:05:00"), ((GGSError) errors.get(0)).getSourceTime());

    GGSEventLog log = new GGSEventLog();
    log.setShowError(true);
    log.setShowWarning(true);
    log.setShowNoAcknowledged(true);
    log.setEventsPerPage(1);
    // range starts with values no row can have, so the later assertion proves fillEventLog wrote
    // to it.
    int[] range = new int[] {-9, -9};
    // With errors and warnings shown and only unacknowledged rows kept, east's rows 1, 2 and 4
    // shrink to 2 and 1, because ann acknowledged 4; one event per page keeps just the newest, 2.
    db.fillEventLog(log, "InstanceName = 'east'", "RecordID <= 5", range, new Vector());
    assertEquals("2 ", ids(log));
    log.clear();
    log.setEventsPerPage(10);
    db.fillEventLog(log, "InstanceName = 'east'", "RecordID <= 5", range, new Vector());
    assertEquals("2 1 ", ids(log));
    // range receives the lowest and highest RecordID of the rows shown, 1 and 2.
    assertArrayEquals(new int[] {1, 2}, range);
    log.clear();
    log.setShowNoAcknowledged(false);
    log.setShowWarning(false);
    // Only errors, acknowledged or not, with no instance condition: rows 1 and 4 are errors, and
    // RecordID > 1 drops row 1.
    db.fillEventLog(log, "", "RecordID > 1", range, new Vector());
    assertEquals("4 ", ids(log));
    // These bound the whole errors table, IDs 1 to 5.
    assertEquals(1, db.minEventIndex());
    assertEquals(5, db.maxEventIndex());

    // Once row 2 is acknowledged, the same unacknowledged east query as before returns only row 1.
    db.acknowledgeEvent(2, "bob", new Date());
    log.clear();
    log.setShowNoAcknowledged(true);
    log.setShowWarning(true);
    db.fillEventLog(log, "InstanceName = 'east'", "RecordID <= 5", range, new Vector());
    assertEquals("1 ", ids(log));
  }

  @Test
  public void watchListsInsertReadUpdateDeleteAndList() throws Exception {
    GGSWatchList mine = new GGSWatchList();
    mine.setName("mine");
    mine.setUserID("bob");
    GGSFilter f = new GGSFilter("east");
    f.getProcessNames().add("REP1");
    f.setUseProcessNames(true);
    mine.addFilter(f);
    mine.setShowInfoEvents(false);
    mine.setEventsPerPage(25);
    db.persistWatchList(mine);
    // Both lists belong to ann; theirs is shared and private is not.
    String[] others = {"theirs", "private"};
    for (int i = 0; i < others.length; i++) {
      GGSWatchList w = new GGSWatchList();
      w.setName(others[i]);
      w.setUserID("ann");
      w.setShared(i == 0);
      db.persistWatchList(w);
    }
    // bob sees his own list plus ann's shared one, as ID|name strings with his own first; ann's
    // private list is left out.
    Vector lists = db.listWatchLists("bob");
    assertEquals(2, lists.size());
    assertEquals(mine.getListID() + "|mine", lists.get(0));
    assertTrue(((String) lists.get(1)).endsWith("|theirs"));

    GGSWatchList read = new GGSWatchList();
    db.fillGGSObject(read, String.valueOf(mine.getListID()));
    assertEquals("bob", read.getUserID());
    // The XML forms match, so what persistWatchList stored reads back the same, including the REP1
    // process filter checked next.
    assertEquals(mine.toXMLString(), read.toXMLString());
    assertEquals("REP1", ((GGSFilter) read.getFilters().get(0)).getProcessNames().get(0));

    read.setName("renamed");
    // With status flag 104, the persist writes the new name under the same ID, as the read-back
    // shows.
    read.setStatusFlag(104);
    db.persistWatchList(read);
    GGSWatchList renamed = new GGSWatchList();
    db.fillGGSObject(renamed, String.valueOf(mine.getListID()));
    assertEquals("renamed", renamed.getName());
    // Flag 103 makes persistWatchList delete the list, so the fill that follows fails.
    renamed.setStatusFlag(103);
    db.persistWatchList(renamed);
    assertNotFound(new GGSWatchList(), String.valueOf(mine.getListID()));
  }

  @Test
  public void instanceInsertUpdateAndDeleteWithItsRows() throws Exception {
    GGSInstance north = new GGSInstance();
    north.setName("north");
    north.setMgrPort(7811);
    // The first persist adds north; the second, with flag 104, stores the new port under the same
    // name.
    db.persistInstance(north);
    north.setMgrPort(7812);
    north.setStatusFlag(104);
    db.persistInstance(north);
    GGSInstance read = new GGSInstance();
    db.fillGGSObject(read, "north");
    assertEquals(7812, read.getMgrPort());

    GGSInstance east = new GGSInstance();
    east.setName("east");
    // Deleting east with flag 103 also removes its process, error and performance rows, as the
    // three empty fills below show.
    east.setStatusFlag(103);
    db.persistInstance(east);
    assertNotFound(new GGSInstance(), "east");
    GGSProcesses procs = new GGSProcesses();
    db.fillProcessesCollection(procs, "east", null);
    assertEquals(0, procs.size());
    GGSErrors errors = new GGSErrors();
    db.fillErrorsCollection(errors, "east");
    assertEquals(0, errors.size());
    GGSPerformanceMeter meter = new GGSPerformanceMeter();
    db.fillPerfMeter(meter, "east", "EXT1");
    assertEquals(0, meter.timeData.size());
  }

  @Test
  public void perfMeterLabelsPointsAndTimeData() throws Exception {
    GGSPerformanceMeter meter = new GGSPerformanceMeter();
    db.fillPerfMeter(meter, "east", "EXT1");
    // Samples come in time order as 5, 40 and 12, each followed by a comma; the highest, 40,
    // becomes maxData, and the high Y label reads 00:00:40 for it.
    assertEquals("5,40,12,", meter.getDataPoints());
    assertEquals(40, meter.getMaxData());
    assertEquals("00:00:40", meter.getHighYLabel());
    // The X labels are the first and last sample times, cut just after the minute field.
    assertEquals("2026-01-01 10:00:", meter.getLowXLabel());
    assertEquals("2026-01-01 10:02:", meter.getHighXLabel());
    // Each timeData entry is a String[] holding a time text that starts with hour and minute, then
    // the sample value.
    String[] last = (String[]) meter.timeData.get(2);
    assertEquals("12", last[1]);
    assertTrue(last[0].startsWith("10:02 "));
  }
}
