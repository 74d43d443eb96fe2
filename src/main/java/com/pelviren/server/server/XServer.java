/*
 * Decodes a Base64 string into a serialized {command, parameters} array, dispatches on the command
 * string, and encodes an answer map the same way. Login builds a ServerContext from the parameters
 * and copies its user fields into the answer; login reset builds one and calls setUserSwLogin on
 * it; info reports the version and current time. doInit clears ServerContext's configuration and
 * constructs a new context.
 */
package com.pelviren.server.server;

import com.pelviren.bjnet.server.ServerContext;
import com.pelviren.work.XDate;
import com.pelviren.work.XLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.HashMap;

/**
 * The server's command processor. A request is {command, parameter map} and an
 * answer is a map, each sent as a serialized object in Base64 text.
 */
public class XServer {

  public static final String LOGIN = "login";
  public static final String LOGIN_RESET = "loginReset";
  public static final String INFO = "info";
  public static final String VERSION = "version";
  public static final String TIME = "time";

  /** Reads the server's configuration anew. */
  public static void doInit() throws Exception {
    ServerContext.clearConfig();
    new ServerContext();
  }

  /** The server's version. */
  public static String getVersion() {
    return XLet.version;
  }

  public static String getTime() {
    return XDate.getDate();
  }

  /** Answers an encoded request with an encoded answer, or throws its error. */
  public static String doRequest(String request) throws Exception {
    // The decoded object must be an Object[] with a String command first and a HashMap second; any
    // other shape fails here with a ClassCastException or ArrayIndexOutOfBoundsException, and a
    // null command fails at the first equals.
    Object[] req = (Object[]) decode(request);
    String cmd = (String) req[0];
    HashMap params = (HashMap) req[1];
    HashMap answer = new HashMap();
    if (cmd.equals(LOGIN)) {
      ServerContext ctx = new ServerContext(params, true, true, true);
      answer.put("userId", ctx.userId);
      answer.put("userName", ctx.userName);
      answer.put("workStk", ctx.workStk);
      answer.put("userAdmin", ctx.userAdmin);
      answer.put("userLang", ctx.userLang);
    } else if (cmd.equals(LOGIN_RESET)) {
      // Only the side effects of this call matter; the answer stays an empty map.
      new ServerContext(params, true, false, false).setUserSwLogin(null, 0, true, false);
    } else if (cmd.equals(INFO)) {
      answer.put(VERSION, getVersion());
      answer.put(TIME, getTime());
    } else {
      throw new Exception("unknown command: " + cmd);
    }
    return encode(answer);
  }

  public static String encode(Object obj) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(obj);
    }
    // The stream is closed by the try block before toByteArray, so every buffered byte has been
    // flushed into the array.
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  public static Object decode(String text) throws Exception {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
      return in.readObject();
    }
  }
}
