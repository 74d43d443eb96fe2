package com.pelviren.work.tool;

/** Console state: true while the server writes its own screen lines. */
public class XSystemOut {
  public static boolean isScrTemp = false;
}
