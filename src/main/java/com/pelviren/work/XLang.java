package com.pelviren.work;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * Texts of the user interface in the current language. The words of locale n
 * come from the resource lang/n.properties; a word not found stands for itself.
 */
public class XLang {

  private static byte locale = 0;
  private static final HashMap<Byte, Properties> words = new HashMap<Byte, Properties>();

  private final String classId;

  /** The texts of one class (type: the kind of class): its own words are looked up as classId + word first. */
  public XLang(byte type, String classId) {
    this.classId = XLet.getString(classId);
  }

  public String wk(String word) {
    String text = words(locale).getProperty(classId + word);
    return text != null ? text : str(word);
  }

  /** A common word of the classes. */
  public static String cls(String word) {
    return str(word);
  }

  public static String str(String word) {
    return str(word, locale);
  }

  public static String str(String word, byte lang) {
    return words(lang).getProperty(XLet.getString(word), word);
  }

  public static byte getLocale() {
    return locale;
  }

  public static void setLocale(int lang) {
    locale = (byte) lang;
  }

  public static void setLocale(String lang) {
    setLocale(XLet.getInt(lang, 0));
  }

  /** Reads the language files again. */
  public static synchronized void loadLangFile() {
    words.clear();
  }

  private static synchronized Properties words(byte lang) {
    Properties p = words.get(lang);
    if (p == null) {
      p = new Properties();
      try (InputStream in = XLang.class.getResourceAsStream("/lang/" + lang + ".properties")) {
        if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      } catch (Exception ex) {
        XLet.debugEvent(ex);
      }
      words.put(lang, p);
    }
    return p;
  }
}
