package com.pelviren.client.system;

/** The system's data state: 0 while the program's own data is in use. */
public class XSystemData {
  public static int z = 0;
}
