package com.pelviren.server.server;

/** The server console's own commands. */
public class XServerSTM {

  /** Runs a console line; false when it is no command. */
  public static boolean doCommand(String line) {
    String cmd = line.trim();
    if (cmd.equals(XServer.TIME)) {
      System.out.println(XServer.getTime());
    } else if (cmd.equals(XServer.VERSION)) {
      System.out.println(XServer.getVersion());
    } else {
      System.out.println("unknown command: " + cmd);
      return false;
    }
    return true;
  }
}
