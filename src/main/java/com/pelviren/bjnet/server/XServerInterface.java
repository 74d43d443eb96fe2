/*
 * Remote interface whose doServer takes an encoded command string and returns the server's answer
 * string.
 */
package com.pelviren.bjnet.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The server's remote interface. */
public interface XServerInterface extends Remote {
  String doServer(String clientCMD) throws RemoteException;

  String getRemoteDate() throws RemoteException;
}
