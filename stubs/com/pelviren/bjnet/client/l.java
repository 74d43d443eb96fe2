package com.pelviren.bjnet.client;

/**
 * STAND-IN for the client's licence reader. It holds no licence: an empty sign,
 * no licensed values, every number 0.
 */
public class l {

  /** The licence's sign. */
  public static String a_4() {
    return "";
  }

  public static String b() {
    return null;
  }

  /** A licensed value as text. */
  public static String d(String value) {
    return value == null ? "" : value;
  }

  public static int a_5() {
    return 0;
  }

  public static int b_3() {
    return 0;
  }

  public static int a_6(String name) {
    return 0;
  }
}
