package com.pelviren.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A database connection that runs SQL text. A query leaves its result set on
 * its first row; rows() is the row count of a query or the update count.
 */
public class XDb {
  private final Connection con;
  private final boolean isTran;
  private StringBuffer sql = new StringBuffer();
  private Statement stmt = null;
  private ResultSet rs = null;
  private int rows = 0;

  public XDb(String connUrl, boolean isTran) throws Exception {
    con = DriverManager.getConnection(connUrl);
    this.isTran = isTran;
    con.setAutoCommit(!isTran);
  }

  public void setSql(StringBuffer sql) {
    this.sql = sql;
  }

  public XDb addSql(String part) {
    sql.append(part);
    return this;
  }

  /** Runs the SQL set or added so far, and starts a new one. */
  public ResultSet exeSql() throws Exception {
    String text = sql.toString();
    sql = new StringBuffer();
    return exeSql(text);
  }

  public ResultSet exeSql(StringBuffer text) throws Exception {
    return exeSql(text.toString());
  }

  public ResultSet exeSql(String text) throws Exception {
    closeStatement();
    stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    if (stmt.execute(text)) {
      rs = stmt.getResultSet();
      rows = rs.last() ? rs.getRow() : 0;
      rs.first();
    } else {
      rows = stmt.getUpdateCount();
    }
    return rs;
  }

  public int rows() {
    return rows;
  }

  public ResultSet getRs() {
    return rs;
  }

  private void closeStatement() throws Exception {
    if (stmt != null) stmt.close();
    stmt = null;
    rs = null;
    rows = 0;
  }

  /** Commits a transaction and closes the connection. */
  public void close() throws Exception {
    try {
      closeStatement();
      if (isTran) con.commit();
    } finally {
      con.close();
    }
  }
}
