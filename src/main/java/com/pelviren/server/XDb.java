package com.pelviren.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A database connection that runs SQL text. A query leaves its result set on
 * its first row; rows() is the row count of a query or the update count.
 * The values added with addParam fill the next statement's ? marks, in order.
 */
public class XDb {
  private final Connection con;
  private final boolean isTran;
  private StringBuffer sql = new StringBuffer();
  private final ArrayList<Object> params = new ArrayList<Object>();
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

  public XDb addParam(Object value) {
    params.add(value);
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
    Object[] values = params.toArray();
    params.clear();
    closeStatement();
    PreparedStatement ps = con.prepareStatement(text, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    stmt = ps;
    for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
    if (ps.execute()) {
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
