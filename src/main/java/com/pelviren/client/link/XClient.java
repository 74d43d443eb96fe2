package com.pelviren.client.link;

import com.pelviren.bjnet.server.XServerInterface;
import com.pelviren.server.server.XServer;
import com.pelviren.server.server.XServerRMI;
import com.pelviren.work.XLet;

import java.rmi.Naming;
import java.util.HashMap;

/**
 * The client's link to the server over RMI: the server's address is the first
 * of its host list (comma separated RMI URLs; blank: XServerRMI.getRmiUrl())
 * that answers, reached through the proxy host ("host:port") when one is set.
 */
public class XClient {

  /** Above 0, requests and errors are written to the console. */
  public static int debug = 0;
  /** getErr() of an error that the server answered. */
  public static final int SERVER_ERROR = 51;
  /** getErr() of a server that could not be reached. */
  public static final int LINK_ERROR = 50;

  private static XClient self = null;

  private final String hostList;
  private String proxyHost = null;
  private int err = 0;
  private String extMsg = "";

  private XClient(String hostList) {
    this.hostList = XLet.getString(hostList).trim().length() < 1 ? XServerRMI.getRmiUrl() : hostList.trim();
  }

  public static synchronized void createSelf(String hostList) {
    self = new XClient(hostList);
  }

  /** The link, made to XServerRMI.getRmiUrl() when none was made. */
  public static synchronized XClient getSelf() {
    if (self == null) createSelf(null);
    return self;
  }

  public String getModeName() {
    return "rmi";
  }

  public String getHostList() {
    return hostList;
  }

  public String getProxyHost() {
    return proxyHost;
  }

  public void setProxyHost(String proxyHost) {
    this.proxyHost = proxyHost;
  }

  /** The server's answer to cmd with params; on an error getErr() and getExtMsg() tell what it was. */
  public HashMap doWork(String cmd, HashMap params) throws Exception {
    err = 0;
    extMsg = "";
    String request = XServer.encode(new Object[] { cmd, params });
    if (debug > 0) System.out.println(cmd + " " + params);
    String answer = server().doServer(request);
    try {
      return (HashMap) XServer.decode(answer);
    } catch (Exception ex) {
      err = SERVER_ERROR;
      extMsg = answer;
      if (debug > 0) System.out.println(answer);
      throw new Exception(answer);
    }
  }

  private XServerInterface server() throws Exception {
    Exception last = null;
    for (String url : hostList.split(",")) {
      url = url.trim();
      if (proxyHost != null) url = "//" + proxyHost + "/" + url.substring(url.lastIndexOf('/') + 1);
      try {
        return (XServerInterface) Naming.lookup(url);
      } catch (Exception ex) {
        last = ex;
      }
    }
    err = LINK_ERROR;
    extMsg = XLet.getString(last.getMessage());
    throw last;
  }

  public int getErr() {
    return err;
  }

  public String getExtMsg() {
    return extMsg;
  }
}
