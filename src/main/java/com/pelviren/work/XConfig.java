package com.pelviren.work;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Properties;

/** Key/value settings, loaded from properties streams. */
public class XConfig {

  private final Properties values = new Properties();

  public XConfig() {
  }

  /** Adds the settings of the stream; a blank encoding means the platform's own. */
  public void load(InputStream in, String encoding) throws Exception {
    try {
      String cs = XLet.getString(encoding).trim();
      values.load(new InputStreamReader(in, cs.length() < 1 ? Charset.defaultCharset() : Charset.forName(cs)));
    } finally {
      in.close();
    }
  }

  public String getString(String key, String defVal) {
    return values.getProperty(key, defVal);
  }

  public Object get(String key) {
    return values.get(key);
  }

  public boolean isKey(String key) {
    return values.containsKey(key);
  }

  public void put(String key, String value) {
    values.setProperty(key, value);
  }

  /** Sets a value that the program gives, not a file; the note says where it came from. */
  public void put(String key, String value, String note) {
    put(key, value);
  }
}
