/*
 * JUnit tests of ServerContext: configuration lookups with defaults, refusal of sessions without
 * valid parameters, resource and class-name lookup, and version and system-value checks. Every
 * call that must throw goes through failure, which ends the test when the call returns normally.
 */
package com.pelviren.bjnet.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviren.work.err.XWorkException;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ServerContextTest {

  /**
   * Returns the thrown exception; if the call returns normally, fail() ends the test, so the
   * return after it is never reached.
   */
  private static Exception failure(Callable<?> call) {
    try {
      call.call();
    } catch (Exception ex) {
      return ex;
    }
    fail();
    return null;
  }

  @Test
  public void configHasLicenceValuesAndDefaults() throws Exception {
    new ServerContext();
    assertEquals("0", ServerContext.getConfig(""));
    assertEquals("d", ServerContext.getConfig("missing", "d"));
    assertEquals(5, ServerContext.getConfig("missing", 5));
    // With a null default and true as third argument, a missing key must throw.
    failure(() -> ServerContext.getConfig("missing", null, true));
    assertTrue(ServerContext.isCusSys("10"));
    assertFalse(ServerContext.isCusSys("AB"));
    assertFalse(ServerContext.isCusSys(null));
    // isCusSys takes strings and chars; here digits pass, while letters and null do not.
    assertTrue(ServerContext.isCusSys('0'));
  }

  @Test
  public void sessionCheckRefuses() {
    failure(() -> new ServerContext(null, true, true, true));
    failure(() -> new ServerContext(new HashMap(), true, true, true));
  }

  @Test
  public void findsResourcesAndClasses() throws Exception {
    ServerContext ctx = new ServerContext();
    assertNotNull(ctx.getSysResource("/com/pelviren/work/XLet.class"));
    assertNull(ctx.getSysResource("missing", false));
    failure(() -> ctx.getSysResource("missing"));
    failure(() -> ctx.getResource("x"));
    ctx.projectId = "A12345";
    assertEquals("A12345Foo", ctx.getClassName("Foo"));
    // The expected value shows getUserIdx lowercasing the id and turning '-' into '_'.
    ctx.userId = "ABC-01-x";
    assertEquals("abc_01_x", ctx.getUserIdx());
  }

  @Test
  public void checksVersionAndSystemValues() throws Exception {
    ServerContext ctx = new ServerContext();
    ctx.checkSystemVersion(new HashMap());
    HashMap other = new HashMap();
    other.put("", "9");
    // A version map holding "9" under the empty key must raise XWorkException.
    assertTrue(failure(() -> { ctx.checkSystemVersion(other); return null; }) instanceof XWorkException);
    failure(() -> ServerContext.getSysValue(null, "key", ""));
    failure(() -> ServerContext.getSysValue(null, " ", ""));
    // Both setSys calls must throw: one with a ten-character value and 3 as last argument, one
    // with an empty second string.
    failure(() -> { ctx.setSys(null, "key", "long value", 3); return null; });
    failure(() -> { ctx.setSys(null, "", "value"); return null; });
  }
}
