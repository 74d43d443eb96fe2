package com.pelviren.bjnet.server;

import com.pelviren.server.server.XServerRMI;

import java.net.URI;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/** Runs the RMI registry that XServerRMI.getRmiUrl() names: its port, else the default one. */
public class RmiRegistryStarter implements Runnable {

  public RmiRegistryStarter() {
  }

  public void run() {
    try {
      int port = new URI(XServerRMI.getRmiUrl()).getPort();
      // the registry is exported for good, so nothing needs to hold it
      LocateRegistry.createRegistry(port < 0 ? Registry.REGISTRY_PORT : port);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
