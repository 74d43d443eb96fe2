package com.pelviren.client.gui;

/**
 * Filters of the filter dialog. A filter pack is "(item;item...)", an item
 * "name:field op value" (name may be blank), op one of LOG_ARRAY's.
 */
public class XDlgFilter {

  /** Names of the comparisons, each with its operator in brackets, then the operator. */
  public static final String[] LOG_ARRAY = {
      "equal (=)", "=", "not equal (<>)", "<>", "at least (>=)", ">=", "at most (<=)", "<=",
      "greater (>)", ">", "less (<)", "<", "like (LIKE)", "LIKE" };

  /** The filter without its pack's brackets. */
  public static String getFilterDelPack(String filter) {
    String f = filter.trim();
    return f.startsWith("(") && f.endsWith(")") ? f.substring(1, f.length() - 1) : f;
  }

  /** {field, operator, value} of "field op value"; {value} without an operator; null for a blank one. */
  public static String[] parseFilterValue(String value) {
    if (value == null || value.trim().length() < 1) return null;
    String v = value.trim();
    for (int i = 1; i < LOG_ARRAY.length; i += 2) {
      int pos = v.indexOf(" " + LOG_ARRAY[i] + " ");
      if (pos > 0) {
        return new String[] { v.substring(0, pos).trim(), LOG_ARRAY[i], v.substring(pos + LOG_ARRAY[i].length() + 2).trim() };
      }
    }
    return new String[] { v };
  }
}
