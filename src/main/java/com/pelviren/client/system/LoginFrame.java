package com.pelviren.client.system;

import com.pelviren.client.XSystem;
import com.pelviren.client.link.XClient;

/** The program's login window. */
public class LoginFrame extends LoginFrameBase {

  public LoginFrame() throws Exception {
    super();
  }

  /** Readies the link to the work hosts. */
  public boolean isGetWorkHost() throws Exception {
    XClient.createSelf(XSystem.workHostList);
    XClient.getSelf().setProxyHost(proxyHost);
    return true;
  }
}
