/*
 * Covers XSqlBase's static helpers: joining WHERE conditions, rewriting script lines for another
 * database, and closing JDBC resources, with an in-memory HSQLDB as the real driver. A dynamic
 * proxy plays a driver whose rollback throws, to show that close still closes the connection.
 */
package com.pelviren.work.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviren.work.err.XServerServicePauseException;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class XSqlBaseTest {

  @Test
  public void blankConstantsLoadBlank() {
    assertEquals("", XSqlBase.MYSQL);
    assertEquals("", new XServerServicePauseException().getMessage());
  }

  @Test
  public void addsWhereParts() throws Exception {
    // addWhere joins the two parts with the operator between spaces and adds the optional keyword,
    // trimmed, when the left part is blank; an empty right part leaves the left part unchanged.
    assertEquals("a=1 AND b=2", XSqlBase.addWhere("a=1", "AND", "b=2"));
    assertEquals("WHERE b=2", XSqlBase.addWhere(" ", "AND", "b=2", " WHERE "));
    assertEquals("a=1", XSqlBase.addWhere("a=1", "AND", ""));
    assertEquals("a=1 OR b=2", XSqlBase.addWhere("a=1", "OR", "b=2", true));
  }

  @Test
  public void convertsScriptLines() throws Exception {
    String[] script = { "create table t (d DATETIME)", "insert into t values (NULL)" };
    // DATETIME becomes TIMESTAMP, and a line without it passes through unchanged.
    assertArrayEquals(new String[] { "create table t (d TIMESTAMP)", "insert into t values (NULL)" },
        XSqlBase.getConvertSQLFile(script, false, null));
  }

  @Test
  public void closesConnection() throws Exception {
    Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:close");
    Statement st = con.createStatement();
    ResultSet rs = st.executeQuery("VALUES (1)");
    // close takes the result set, statement and connection in that order, and the next call shows
    // it accepts null for each of them.
    XSqlBase.close(rs, st, con);
    assertTrue(con.isClosed() && st.isClosed() && rs.isClosed());
    XSqlBase.close(null, null, null);

    // drivers that refuse a rollback in auto-commit mode
    Connection autoCommit = DriverManager.getConnection("jdbc:hsqldb:mem:close");
    // The proxy forwards every call to the real connection except rollback, which throws, so the
    // assert checks that close still reaches the underlying connection's close.
    XSqlBase.close(null, null, (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { Connection.class }, (proxy, method, args) -> {
          if (method.getName().equals("rollback")) throw new SQLException("auto-commit");
          return method.invoke(autoCommit, args);
        }));
    assertTrue(autoCommit.isClosed());
  }
}
