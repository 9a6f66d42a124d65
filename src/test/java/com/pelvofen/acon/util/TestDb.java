/*
 * Seeds a separate in-memory H2 database on each call of context and passes its driver, URL and
 * pool limit to the code under test through a mocked ServletContext, alongside a helper that turns
 * a list of GGSError into a comparable string.
 */
package com.pelvofen.acon.util;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.pelvofen.acon.model.GGSError;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.servlet.ServletContext;

/** A ServletContext whose jdbc* parameters name a new in-memory H2 database with a few rows. */
class TestDb {
  /**
   * Numbers the databases, so each context gets an empty database of its own.
   */
  private static int count = 0;

  /** The RecordIDs of a list of GGSError, in order. */
  static String ids(List errors) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < errors.size(); i++) {
      // Each ID is followed by a space, so two rows give "5 3 " and an empty list gives "".
      s.append(((GGSError) errors.get(i)).getSequenceNum()).append(" ");
    }
    return s.toString();
  }

  static ServletContext context(String maxPool) throws Exception {
    // DB_CLOSE_DELAY=-1 keeps the database alive after the seeding connection closes, so later
    // connections see the rows; INIT runs the acon.sql script from the classpath on connect.
    String url = "jdbc:h2:mem:acon" + (count++) + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:acon.sql'";
    ServletContext ctx = mock(ServletContext.class);
    when(ctx.getInitParameter("jdbcDriver")).thenReturn("org.h2.Driver");
    when(ctx.getInitParameter("jdbcURL")).thenReturn(url);
    when(ctx.getInitParameter("jdbcMaxPool")).thenReturn(maxPool);
    Connection con = DriverManager.getConnection(url);
    Statement st = con.createStatement();
    st.execute("INSERT INTO instncs (InstanceName, InstanceIP, MgrPort) VALUES ('east', 'localhost', 7809), "
        + "('west', 'localhost', 7810)");
    st.execute("INSERT INTO procs (InstanceName, ProcessName, Type, TaskType, TandemProcess) VALUES "
        + "('east', 'EXT1', 'EXTRACT', NULL, '\\EXT1'), ('east', 'REP1', 'REPLICAT', 'INITLOAD', NULL), "
        + "('west', 'REP2', 'REPLICAT', NULL, NULL)");
    // No RecordID is given; the tests expect these rows to get IDs 1 to 5 in this order.
    st.execute("INSERT INTO errors (InstanceName, ProcessName, ErrorLevel, SourceTimeStamp, AcknowledgedBy) VALUES "
        + "('east', 'EXT1', 'ERROR', '2026-01-01 10:01:00', NULL), ('east', 'REP1', 'WARNING', '2026-01-01 10:02:00', NULL), "
        + "('west', 'REP2', 'INFO', '2026-01-01 10:03:00', NULL), ('east', 'EXT1', 'ERROR', '2026-01-01 10:04:00', 'ann'), "
        + "('west', 'REP2', 'WARNING', '2026-01-01 10:05:00', NULL)");
    // Inserted by position, so the values follow procperf's column order.
    st.execute("INSERT INTO procperf VALUES ('east', 'EXT1', '2026-01-01 10:00:00', 5, '00:00:05'), "
        + "('east', 'EXT1', '2026-01-01 10:01:00', 40, '00:00:40'), ('east', 'EXT1', '2026-01-01 10:02:00', 12, '00:00:12')");
    // bob's password, secret, is the one the password test changes.
    st.execute("INSERT INTO users VALUES ('bob', 'secret')");
    con.close();
    return ctx;
  }
}
