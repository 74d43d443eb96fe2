package com.pelviren.bjnet.client;

/** User ids: parts separated by '-'. */
public class D {
  public static String[] a(String userId) {
    return userId.split("-");
  }
}
