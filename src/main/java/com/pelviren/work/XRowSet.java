/*
 * Keeps column definitions by name, a later column replacing an earlier one of the same name, and
 * rows as name-to-value maps, with a current-row index that findRow moves and get reads.
 */
package com.pelviren.work;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows in memory with a current row, read by column name. */
public class XRowSet {
  private final HashMap<String, XField> fields = new HashMap<String, XField>();
  private final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
  /**
   * Starts at the first row, so get on an empty set throws IndexOutOfBoundsException.
   */
  private int row = 0;

  public XRowSet(XField[] columns) {
    for (XField f : columns) fields.put(f.getName(), f);
  }

  public void addRow(HashMap<String, Object> values) {
    rows.add(values);
  }

  public boolean isEmpty() {
    return rows.isEmpty();
  }

  public XField getField(String column) {
    return fields.get(column);
  }

  public Object get(String column) throws Exception {
    // Only declared columns may be read; a declared column absent from the row's map gives null.
    if (!fields.containsKey(column)) throw new Exception(column);
    return rows.get(row).get(column);
  }

  public double getDouble(String column) throws Exception {
    return XLet.getDouble(get(column));
  }

  public String getString(String column) throws Exception {
    return XLet.getString(get(column));
  }

  /** Makes the first row whose column holds value the current one. */
  public boolean findRow(String column, String value) throws Exception {
    for (int i = 0; i < rows.size(); i++) {
      // Values are compared as strings with null as empty, so a row lacking the column matches "";
      // with no match the current row stays as it was.
      if (XLet.getString(rows.get(i).get(column)).equals(value)) {
        row = i;
        return true;
      }
    }
    return false;
  }
}
