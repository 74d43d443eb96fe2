/*
 * Rewrites type names in SQL script lines for the XSqlBase.PGSQL or XSqlBase.MSSQL dialect and
 * returns a new array. Lines for other types are returned unchanged.
 */
package com.pelviren.server;

import com.pelviren.work.db.XSqlBase;

/** Converts the lines of an SQL script to a database's dialect. */
public class XConvert {

  public static String[] conv_file_array(String[] lines, String dbType) {
    if (lines == null) return null;
    String[] result = new String[lines.length];
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];
      if (dbType.equals(XSqlBase.PGSQL)) {
        // Word boundaries leave longer identifiers intact; matching ignores case, but the
        // replacement is always upper case.
        line = line.replaceAll("(?i)\\bDATETIME\\b", "TIMESTAMP").replaceAll("(?i)\\bIMAGE\\b", "BYTEA");
      } else if (dbType.equals(XSqlBase.MSSQL)) {
        line = line.replaceAll("(?i)\\bTIMESTAMP\\b", "DATETIME").replaceAll("(?i)\\bBYTEA\\b", "IMAGE");
      }
      result[i] = line;
    }
    return result;
  }
}
