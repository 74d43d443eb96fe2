package com.pelviren.bjnet.client;

/** User ids: parts separated by '-'. */
public class UserId {
  public static String[] split(String userId) {
    return userId.split("-");
  }
}
