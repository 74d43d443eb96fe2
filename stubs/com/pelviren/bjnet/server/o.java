package com.pelviren.bjnet.server;

/**
 * STAND-IN for the server's licence reader. It holds no licence: an empty sign,
 * no licensed values, every number 0.
 */
public class o {

  /** The licence's sign. */
  public static String a_4() {
    return "";
  }

  public static String b() {
    return null;
  }

  public static String c() {
    return null;
  }

  public static String d() {
    return null;
  }

  public static String e() {
    return null;
  }

  public static String h() {
    return null;
  }

  public static String i() {
    return null;
  }

  /** A licensed value as text. */
  public static String c(String value) {
    return value == null ? "" : value;
  }

  public static int a_5() {
    return 0;
  }

  public static int b_4() {
    return 0;
  }

  public static int a_6(String name) {
    return 0;
  }
}
