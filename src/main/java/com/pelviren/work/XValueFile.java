/*
 * Loads a properties file if it exists and rewrites the whole file, with the serial as its header
 * comment, after each set.
 */
package com.pelviren.work;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Values kept in a properties file, saved on each change; the serial heads the file. */
public class XValueFile {
  private final File file;
  private final String serial;
  private final Properties values = new Properties();

  public XValueFile(String fileName, String serial) throws Exception {
    this.file = new File(fileName);
    this.serial = serial;
    // A missing file starts empty and is first written on the first set.
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        values.load(in);
      }
    }
  }

  public int getInt(String key, int defVal) {
    return XLet.getInt(values.getProperty(key), defVal);
  }

  public String getString(String key, String defVal) {
    return values.getProperty(key, defVal);
  }

  public void setInt(String key, int value) throws Exception {
    setString(key, String.valueOf(value));
  }

  public void setString(String key, String value) throws Exception {
    // Null is stored as an empty string; the value changes in memory before the write, so it stays
    // changed even if writing fails.
    values.setProperty(key, XLet.getString(value));
    try (OutputStream out = new FileOutputStream(file)) {
      values.store(out, serial);
    }
  }
}
