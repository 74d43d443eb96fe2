/*
 * Static helpers shared by the program: null-tolerant conversions, literal replace and split,
 * padding, array growth, reflective method calls, exception text, memory figures and key strings.
 * Each key-string operation parses the whole string into an insertion-ordered map with kMap,
 * changes it and writes it back with kString, so item order survives and a repeated key keeps its
 * first position with its last value.
 */
package com.pelviren.work;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Timer;

/**
 * Common helpers: strings, arrays, key strings, reflection and the runtime.
 * A key string holds "key=value" items separated by ';' (an item without '=' is kept as it is).
 */
public class XLet {

  public static final String LS = System.getProperty("line.separator");
  public static final String OS_NAME = System.getProperty("os.name");
  /**
   * Any os.name starting with "win" in any case counts as Windows; OS_TYPE is then 1, otherwise 2.
   */
  public static final boolean isWINDOWS = OS_NAME.toLowerCase().startsWith("win");
  public static final byte OS_TYPE = (byte) (isWINDOWS ? 1 : 2);
  public static String LOCAL_IP = "";
  public static String LOCAL_NAME = "";
  public static String version = "1.0";
  public static long maxUseMemory = 0;
  public static int debug = 0;
  public static String debugClass = "";

  static {
    try {
      InetAddress local = InetAddress.getLocalHost();
      LOCAL_IP = local.getHostAddress();
      LOCAL_NAME = local.getHostName();
    } catch (Exception ex) {}
  }

  public static String getString(Object obj) {
    return obj == null ? "" : obj.toString();
  }

  public static int getInt(Object obj) {
    // Numbers are truncated, so 3.9 gives 3; other objects are parsed as trimmed text, where "3.9"
    // or null gives 0.
    if (obj instanceof Number) return ((Number) obj).intValue();
    return getInt(getString(obj), 0);
  }

  public static int getInt(String str, int defVal) {
    try {
      // Null becomes "" and fails to parse, so it returns defVal, as does any non-integer text.
      return Integer.parseInt(getString(str).trim());
    } catch (NumberFormatException ex) {
      return defVal;
    }
  }

  public static double getDouble(Object obj) {
    if (obj instanceof Number) return ((Number) obj).doubleValue();
    try {
      return Double.parseDouble(getString(obj).trim());
    } catch (NumberFormatException ex) {
      return 0D;
    }
  }

  /** Joins the strings, a null one counting as empty. */
  public static String add(String... strs) {
    StringBuffer buf = new StringBuffer();
    for (String s : strs) buf.append(getString(s));
    return buf.toString();
  }

  /** The string repeated count times. */
  public static String string(String str, int count) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < count; i++) buf.append(str);
    return buf.toString();
  }

  /** Replaces each pairs[i] by pairs[i + 1]. */
  public static String replace(String src, String[] pairs) {
    for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2) {
      src = replace(src, pairs[i], pairs[i + 1]);
    }
    return src;
  }

  public static String replace(String src, String from, String to) {
    return replace(src, from, to, -1);
  }

  /** Replaces the first count occurrences of from (all when count < 0). */
  public static String replace(String src, String from, String to, int count) {
    // A null or empty from returns src as is; an empty from would match at the same position
    // forever.
    if (src == null || from == null || from.length() < 1) return src;
    StringBuffer buf = new StringBuffer();
    int pos = 0, found;
    // count is tested before it is decremented: with count 1, replace("a-b-c", "-", "+", 1) passes
    // once and ends "a+b-c"; count 0 replaces nothing, and a null to inserts nothing.
    while (count-- != 0 && (found = src.indexOf(from, pos)) >= 0) {
      buf.append(src, pos, found).append(getString(to));
      pos = found + from.length();
    }
    return buf.append(src.substring(pos)).toString();
  }

  /** Splits at each literal occurrence of sep. */
  public static String[] split(String src, String sep) {
    // Unlike String.split, sep is literal and empty items are kept: split("a;;b;", ";") gives "a",
    // "", "b", "". A null or empty sep returns src alone.
    if (sep == null || sep.length() < 1) return new String[] { src };
    ArrayList<String> list = new ArrayList<String>();
    int pos = 0, found;
    while ((found = src.indexOf(sep, pos)) >= 0) {
      list.add(src.substring(pos, found));
      pos = found + sep.length();
    }
    list.add(src.substring(pos));
    return list.toArray(new String[0]);
  }

  public static String right(String str, int len) {
    return str.length() <= len ? str : str.substring(str.length() - len);
  }

  public static String trimL(String str, char c) {
    int i = 0;
    while (i < str.length() && str.charAt(i) == c) i++;
    return str.substring(i);
  }

  /** The text after the first start and before the last end that follows it. */
  public static String getMidst(String str, String start, String end) {
    // getMidst("x(a(b)c)y", "(", ")") starts after index 1 and ends at the last ")" at 7, giving
    // "a(b)c"; without start the whole string returns.
    int i = str.indexOf(start);
    if (i < 0) return str;
    i += start.length();
    int j = str.lastIndexOf(end);
    return j < i ? str.substring(i) : str.substring(i, j);
  }

  /** Pads str on the left with pad up to len chars. */
  public static String getFixLeft(String str, int len, String pad) {
    StringBuffer buf = new StringBuffer(getString(str));
    while (buf.length() < len && pad != null && pad.length() > 0) buf.insert(0, pad);
    return buf.toString();
  }

  public static String getFixLeft(int num, int len) {
    return getFixLeft(String.valueOf(num), len, "0");
  }

  public static String[] addArray(String[] array, String item) {
    return addArray(array, new String[] { item });
  }

  public static String[] addArray(String[] array, String[] items) {
    if (array == null) array = new String[0];
    if (items == null) return array;
    String[] result = new String[array.length + items.length];
    System.arraycopy(array, 0, result, 0, array.length);
    System.arraycopy(items, 0, result, array.length, items.length);
    return result;
  }

  public static Object[] addArray(Object[] array, Object item) {
    Object[] result = new Object[array.length + 1];
    System.arraycopy(array, 0, result, 0, array.length);
    result[array.length] = item;
    return result;
  }

  public static String getArrayJoin(String[] array, String sep) {
    return array == null ? "" : String.join(getString(sep), array);
  }

  public static int[] getIntArray(String[] array) {
    int[] result = new int[array.length];
    for (int i = 0; i < array.length; i++) result[i] = Integer.parseInt(array[i].trim());
    return result;
  }

  public static int inArray(int[] array, byte value) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == value) return i;
    }
    return -1;
  }

  /** Whether id is one of the comma separated ids of list. */
  public static boolean isFindId(String list, String id) {
    if (list == null || id == null) return false;
    // Both sides are trimmed, so isFindId("01, 02", "02") is true; a null list or id gives false.
    for (String s : list.split(",")) {
      if (s.trim().equals(id.trim())) return true;
    }
    return false;
  }

  public static boolean isClassName(String name) {
    try {
      Class.forName(name);
      return true;
    } catch (Throwable ex) {
      return false;
    }
  }

  /**
   * Calls a public method by name. The target is an object or a class name (an
   * instance method of a class name runs on a new instance); arg is null (no
   * argument), an Object[] (the arguments) or one argument. Of the methods that
   * take the first n arguments, the one with the largest n is called.
   */
  public static Object doClassMethod(Object target, String method, Object arg) throws Exception {
    // A null arg means no arguments, so a single null argument cannot be passed this way; an
    // Object[] is spread, anything else is one argument.
    Object[] args = arg == null ? new Object[0] : arg instanceof Object[] ? (Object[]) arg : new Object[] { arg };
    // Any String target is taken as a class name, so methods of a String value itself cannot be
    // called here.
    Class cls = target instanceof String ? Class.forName((String) target) : target.getClass();
    Method found = null;
    for (Method m : cls.getMethods()) {
      // Only public methods, inherited ones included, are searched. With args ("a", 5),
      // foo(String) and foo(String, int) both accept and the two-parameter one wins; on equal
      // counts the first seen is kept.
      if (m.getName().equals(method) && accepts(m.getParameterTypes(), args)
          && (found == null || m.getParameterCount() > found.getParameterCount())) {
        found = m;
      }
    }
    if (found == null) throw new NoSuchMethodException(cls.getName() + "." + method);
    // An instance method named through a class name needs a no-argument constructor, and a fresh
    // object is made on each call.
    if (target instanceof String && !Modifier.isStatic(found.getModifiers())) {
      target = cls.getDeclaredConstructor().newInstance();
    }
    Object[] callArgs = new Object[found.getParameterCount()];
    // Arguments past the chosen method's parameter count are dropped.
    System.arraycopy(args, 0, callArgs, 0, callArgs.length);
    try {
      return found.invoke(target instanceof String ? null : target, callArgs);
    } catch (InvocationTargetException ex) {
      Throwable cause = ex.getCause();
      // The method's own exception is rethrown unwrapped; an Error cause stays inside the
      // InvocationTargetException.
      throw cause instanceof Exception ? (Exception) cause : ex;
    }
  }

  private static boolean accepts(Class[] types, Object[] args) {
    if (types.length > args.length) return false;
    for (int i = 0; i < types.length; i++) {
      // Primitive parameters are checked against their wrapper, e.g. int against Integer; a null
      // argument fits any reference type but no primitive.
      Class t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
      if (args[i] != null ? !t.isInstance(args[i]) : types[i].isPrimitive()) return false;
    }
    return true;
  }

  /** Calls the method after delay milliseconds, on the event thread. */
  public static Object doClassMethod(final Object target, final String method, final Object arg, int delay) {
    // The Swing timer runs the action on the event dispatch thread; failures are printed only when
    // debug is above 0, and this method returns null at once.
    Timer timer = new Timer(delay, (ActionEvent e) -> {
      try {
        doClassMethod(target, method, arg);
      } catch (Exception ex) {
        debugEvent(ex);
      }
    });
    timer.setRepeats(false);
    timer.start();
    return null;
  }

  public static Object doClassMethod(XMethod m) throws Exception {
    return doClassMethod(m.target, m.method, m.param);
  }

  public static XMethod[] addXMethodArray(XMethod[] array, Object target, String method, Object param) {
    XMethod[] result = new XMethod[array == null ? 1 : array.length + 1];
    if (array != null) System.arraycopy(array, 0, result, 0, array.length);
    result[result.length - 1] = new XMethod(target, method, param);
    return result;
  }

  /** The message of ex, with its class and up to level stack lines when withTrace. */
  public static String getExceptionMessage(Exception ex, boolean withTrace, int level) {
    StringBuffer buf = new StringBuffer(withTrace ? ex.toString() : getString(ex.getMessage())).append(LS);
    StackTraceElement[] trace = ex.getStackTrace();
    for (int i = 0; withTrace && i < trace.length && i < level; i++) {
      buf.append("\tat ").append(trace[i]).append(LS);
    }
    return buf.toString();
  }

  public static void debugEvent(Exception ex) {
    if (debug > 0) ex.printStackTrace();
  }

  public static long getMemoryTotal() {
    return Runtime.getRuntime().totalMemory();
  }

  /** The free memory; keeps the largest use seen in maxUseMemory. */
  public static long getMemoryFree() {
    Runtime runtime = Runtime.getRuntime();
    maxUseMemory = Math.max(maxUseMemory, runtime.totalMemory() - runtime.freeMemory());
    return runtime.freeMemory();
  }

  // ---------- key strings
  private static LinkedHashMap<String, String> kMap(String str) {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    if (str == null) return map;
    for (String item : str.split(";")) {
      if (item.trim().length() < 1) continue;
      int i = item.indexOf('=');
      // Keys are trimmed but values are not, and only the first '=' splits: "a=1; b ;c=x=y" maps a
      // to "1", b to null and c to "x=y".
      map.put((i < 0 ? item : item.substring(0, i)).trim(), i < 0 ? null : item.substring(i + 1));
    }
    return map;
  }

  private static String kString(Map<String, String> map) {
    ArrayList<String> items = new ArrayList<String>();
    for (Map.Entry<String, String> e : map.entrySet()) {
      // A null value is written back as the bare key, so items without '=' survive a round trip.
      items.add(e.getValue() == null ? e.getKey() : e.getKey() + "=" + e.getValue());
    }
    return String.join(";", items);
  }

  public static String kRead(String str, String key, String defVal) {
    String value = kMap(str).get(key.trim());
    // A bare key has a null value and so gives defVal, like a missing key.
    return value == null ? defVal : value;
  }

  public static int kRead(String str, String key, int defVal) {
    return getInt(kRead(str, key, (String) null), defVal);
  }

  public static String kWrite(String str, String key, String value) {
    LinkedHashMap<String, String> map = kMap(str);
    // A null value is stored as empty and written as "key="; an existing key keeps its position, a
    // new one goes last: kWrite("a=1;b", "c", "2") gives "a=1;b;c=2".
    map.put(key.trim(), getString(value));
    return kString(map);
  }

  /** Writes every item of ins into str. */
  public static String kInsert(String str, String ins) {
    LinkedHashMap<String, String> map = kMap(str);
    // Items of ins overwrite equal keys of str in place; new keys are appended in their order.
    map.putAll(kMap(ins));
    return kString(map);
  }

  public static String kDelete(String str, String key) {
    LinkedHashMap<String, String> map = kMap(str);
    map.remove(key.trim());
    return kString(map);
  }

  public static boolean kFind(String str, String key) {
    return kMap(str).containsKey(key.trim());
  }

  /** Keys and values in turn. */
  public static String[] kArray(String str) {
    ArrayList<String> list = new ArrayList<String>();
    for (Map.Entry<String, String> e : kMap(str).entrySet()) {
      list.add(e.getKey());
      list.add(getString(e.getValue()));
    }
    return list.toArray(new String[0]);
  }
}
