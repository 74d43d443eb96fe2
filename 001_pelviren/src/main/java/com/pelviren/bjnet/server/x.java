package com.pelviren.bjnet.server;

import com.pelviren.server.server.XServerRMI;

import java.net.URI;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/** Runs the RMI registry that XServerRMI.getRmiUrl() names: its port, else the default one. */
public class x implements Runnable {
  private static Registry registry = null;

  public x() {
  }

  public void run() {
    try {
      int port = new URI(XServerRMI.getRmiUrl()).getPort();
      registry = LocateRegistry.createRegistry(port < 0 ? Registry.REGISTRY_PORT : port);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
