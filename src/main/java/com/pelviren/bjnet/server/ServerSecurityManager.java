package com.pelviren.bjnet.server;

import java.security.Permission;

/** The server's security manager: it allows what the server does. */
public class ServerSecurityManager extends SecurityManager {
  public ServerSecurityManager() {
  }

  public void checkPermission(Permission perm) {
  }

  public void checkPermission(Permission perm, Object context) {
  }
}
