package com.pelviren.bjnet.client.sys;

import com.pelviren.client.XSystem;
import com.pelviren.client.link.XClient;

import java.util.HashMap;

/** Runs services on the server. */
public class CommandLine {

  /** The answer of the server's service; withUser sends the user's state along. */
  public static HashMap doServerService(String service, boolean withUser) throws Exception {
    HashMap p = new HashMap();
    if (withUser) XSystem.setServerUserParam(p);
    return XClient.getSelf().doWork(service, p);
  }
}
