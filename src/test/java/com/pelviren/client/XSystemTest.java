/*
 * JUnit tests of the client's XSystem after its configuration file is loaded once for the class: a
 * client process start, configuration reads, permission and serial checks against a hand-built
 * control map and menu, and work-stock and server-parameter handling. The tests set static fields
 * of XSystem, so they share that state.
 */
package com.pelviren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviren.client.system.XMainFrame;
import com.pelviren.work.XField;
import com.pelviren.work.XLet;
import com.pelviren.work.XRowSet;
import com.pelviren.work.err.XWorkException;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class XSystemTest {

  @BeforeClass
  public static void loadConfig() throws Exception {
    XSystem.loadConfigFile();
  }

  @Test
  public void clientStartEndsAtLicenceCheck() throws Exception {
    // Starts XMainFrame in a separate JVM with the same java binary and class path; the test
    // expects it to end within 60 seconds with exit code 1 and nothing on its error stream.
    Process client = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.rmi.server.ignoreStubClasses=true", "-cp", System.getProperty("java.class.path"),
        XMainFrame.class.getName()).start();
    assertTrue(client.waitFor(60, TimeUnit.SECONDS));
    assertEquals(1, client.exitValue());
    assertEquals("", new String(client.getErrorStream().readAllBytes()));
  }

  @Test
  public void readsConfig() throws Exception {
    assertEquals("", XSystem.getProjectId());
    assertEquals("d", XSystem.getConfig("missing", "d"));
    assertEquals(3, XSystem.getConfig("missing", 3));
    assertTrue(XSystem.isWebVersion());
    assertNotNull(XSystem.getSysResource("/com/pelviren/work/XLet.class"));
    assertNull(XSystem.getResource("missing", false));
    try {
      XSystem.getSysResource("missing");
      fail();
    } catch (Exception expected) {
    }
    // A blank charset name leaves no conversion set, so the getter returns null.
    XSystem.setConvertCharset(" ");
    assertNull(XSystem.getConvertCharset());
  }

  @Test
  public void checksPermissionsAndSerials() throws Exception {
    // ctrlMap gives the ids allowed for each key: "sale" allows 01 and 02 but not 03, and a key
    // absent from the map allows none.
    XSystem.ctrlMap = new HashMap();
    XSystem.ctrlMap.put("sale", "01,02");
    assertTrue(XSystem.isPassCtrl("sale", "02"));
    assertFalse(XSystem.isPassCtrl("sale", "03"));
    assertFalse(XSystem.isPassCtrl("stock", "01"));
    assertTrue(XSystem.isPassCtrlWork("", "03"));
    assertTrue(XSystem.isPassSerial(""));
    assertFalse(XSystem.isPassSerial("A1", false, false));
    assertFalse(XSystem.isSerial(""));

    // A one-column menu whose column name is the empty string, with one row holding "Sale".
    XSystem.rsMenu = new XRowSet(new XField[] { new XField("", 0, 0, null) });
    HashMap row = new HashMap();
    row.put("", "Sale");
    XSystem.rsMenu.addRow(row);
    // "sale" has a ctrlMap entry and a menu row and passes; "stock" has neither and must throw
    // XWorkException.
    XSystem.checkPassCtrl("sale");
    assertEquals("Sale", XSystem.getParam("sale").get(""));
    try {
      XSystem.checkPassCtrl("stock");
      fail();
    } catch (XWorkException expected) {
    }
    // Once a stock row and a ctrlMap entry for stock exist, getParam returns that row.
    HashMap stock = new HashMap();
    stock.put("", "stock");
    XSystem.rsMenu.addRow(stock);
    XSystem.ctrlMap.put("stock", "01");
    assertEquals("stock", XSystem.getParam("stock").get(""));
  }

  @Test
  public void givesWorkStockAndServerParams() throws Exception {
    // With an empty work stock, getWorkStk(false) returns it, while getWorkStk() must throw
    // XWorkException.
    XSystem.setWorkStk("");
    assertEquals("", XSystem.getWorkStk(false));
    try {
      XSystem.getWorkStk();
      fail();
    } catch (XWorkException expected) {
    }
    HashMap p = new HashMap();
    XSystem.setServerUserParam(p);
    // setServerUserParam fills the given map; its empty key gets the local host name.
    assertEquals(XLet.LOCAL_NAME, p.get(""));
  }
}
