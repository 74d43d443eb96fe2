package com.pelviren.work;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/** Dates as text: "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss". */
public class XDate {

  /** Whether the day of date lies from start to end; a blank bound is open. */
  public static boolean isRangeDate(String date, String start, String end) {
    String day = formatDate(date);
    return (XLet.getString(start).trim().length() < 1 || day.compareTo(formatDate(start)) >= 0)
        && (XLet.getString(end).trim().length() < 1 || day.compareTo(formatDate(end)) <= 0);
  }

  /** Whether the time of day of date lies from start to end (each "HH:mm[:ss]"); a blank bound is open. */
  public static boolean isRangeTime(String date, String start, String end) {
    String time = formatDateTime(date).substring(11);
    return (XLet.getString(start).trim().length() < 1 || time.compareTo(toTime(start)) >= 0)
        && (XLet.getString(end).trim().length() < 1 || time.compareTo(toTime(end)) <= 0);
  }

  private static String toTime(String time) {
    String t = time.trim();
    if (t.length() > 8) t = formatDateTime(t).substring(11);
    return (t + ":00:00").substring(0, 8);
  }

  public static String formatDate(String date) {
    return formatDateTime(date).substring(0, 10);
  }

  /** The date with the digits of its parts, "2024-1-5 9:03" giving "2024-01-05 09:03:00". */
  public static String formatDateTime(String date) {
    String[] parts = XLet.getString(date).trim().split("[^0-9]+");
    int[] v = { 0, 1, 1, 0, 0, 0 };
    for (int i = 0; i < v.length && i < parts.length; i++) v[i] = XLet.getInt(parts[i], v[i]);
    return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
  }

  public static String getDate() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  /** Days from date1 to date2. */
  public static int getDateDiff(String date1, String date2) {
    return (int) ChronoUnit.DAYS.between(LocalDate.parse(formatDate(date1)), LocalDate.parse(formatDate(date2)));
  }
}
