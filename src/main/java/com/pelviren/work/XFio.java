/*
 * Static file helpers: backslashes to slashes, the current working folder with a trailing slash, a
 * CRC32 of a byte array, and a readable and writable directory check.
 */
package com.pelviren.work;

import java.io.File;
import java.util.zip.CRC32;

/** File helpers. */
public class XFio {

  public static String convertPath(String path) {
    return path == null ? null : path.replace('\\', '/');
  }

  /** The working folder, ending with '/'. */
  public static String getRealWorkPath() {
    // An empty path resolves to the working folder; C:\app becomes C:/app/.
    String path = convertPath(new File("").getAbsolutePath());
    return path.endsWith("/") ? path : path + "/";
  }

  public static long getChecksum(byte[] data) {
    CRC32 crc = new CRC32();
    crc.update(data);
    return crc.getValue();
  }

  public static boolean isReadWritePath(File path) {
    return path.isDirectory() && path.canRead() && path.canWrite();
  }
}
