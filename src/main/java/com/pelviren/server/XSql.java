package com.pelviren.server;

/** Connection strings. */
public class XSql {

  /** The connection string of database dbName on the server that url names (url ends where the name goes). */
  public static String getConnString(String url, String dbName) {
    return url + (dbName == null ? "" : dbName.trim());
  }
}
