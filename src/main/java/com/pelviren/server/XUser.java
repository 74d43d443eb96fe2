/*
 * Lazily creates one shared instance, whose construction builds a ServerContext, before any
 * configuration value is read from ServerContext.
 */
package com.pelviren.server;

import com.pelviren.bjnet.server.ServerContext;

/** The server's users' side: it holds the server's configuration. */
public class XUser {
  private static XUser self = null;

  private XUser() throws Exception {
    new ServerContext();
  }

  public static synchronized XUser getInstance() throws Exception {
    if (self == null) self = new XUser();
    return self;
  }

  public static String getConfig(String key, String defVal) throws Exception {
    // Ensures the ServerContext has been built once before the static lookup runs.
    getInstance();
    return ServerContext.getConfig(key, defVal);
  }
}
