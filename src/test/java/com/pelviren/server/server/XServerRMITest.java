/*
 * Starts the RMI server in a separate JVM on the current class path, waits until its name can be
 * looked up, and then runs remote calls and the client link against it. The static Process field
 * carries that server from class setup to class teardown. Teardown ends it with an empty console
 * line, then starts a second server and closes its console input to check that it keeps serving.
 * Every test assumes startServer has returned, so the server is already bound.
 */
package com.pelviren.server.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviren.bjnet.server.XServerInterface;
import com.pelviren.client.link.XClient;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The server started as the README starts it, in its own JVM, reached over RMI. */
public class XServerRMITest {

  private static Process server;
  /**
   * Receives both stdout and stderr of the server; teardown reads it for the version string and
   * checks its size.
   */
  private static final File log = new File("target/server.log");

  @BeforeClass
  public static void startServer() throws Exception {
    // ignoreStubClasses makes RMI use dynamic proxies instead of generated stub classes, and the
    // child reuses this JVM's class path so it loads the same server classes.
    server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.rmi.server.ignoreStubClasses=true", "-cp", System.getProperty("java.class.path"),
        XServerRMI.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
    // Polls the RMI URL every 500 ms for up to 60 s, but rethrows the last lookup error at once if
    // the child process has already exited.
    long end = System.currentTimeMillis() + 60000;
    while (true) {
      try {
        Naming.lookup(XServerRMI.getRmiUrl());
        return;
      } catch (Exception ex) {
        if (System.currentTimeMillis() > end || !server.isAlive()) throw ex;
        Thread.sleep(500);
      }
    }
  }

  @AfterClass
  public static void emptyLineEndsServer() throws Exception {
    OutputStream console = server.getOutputStream();
    // An empty line on the server's console is the signal to end it; the flush pushes it through
    // the buffered process pipe.
    console.write(System.lineSeparator().getBytes());
    console.flush();
    if (!server.waitFor(20, TimeUnit.SECONDS)) {
      server.destroyForcibly();
      fail("the server did not end on an empty console line");
    }
    assertEquals(0, server.exitValue());
    // The version text in the log shows that the server started normally before it was told to
    // end.
    assertTrue(new String(Files.readAllBytes(log.toPath())).contains(XServer.getVersion()));

    // with its console input at an end the server goes on serving, and its console loop stops
    startServer();
    // Closing stdin gives the console loop end of input rather than an empty line; after 3 s the
    // server must still answer and be alive, and the bound on the log size checks that the loop
    // did not keep writing output.
    server.getOutputStream().close();
    try {
      Thread.sleep(3000);
      assertTrue(((XServerInterface) Naming.lookup(XServerRMI.getRmiUrl())).getRemoteDate().length() > 0);
      assertTrue(server.isAlive());
      assertTrue(log.length() < 5000);
    } finally {
      // Kills the second server whether or not the asserts pass, and waits so that no child
      // process outlives the test run.
      server.destroyForcibly().waitFor();
    }
  }

  @Test
  public void remoteCallsAnswer() throws Exception {
    XServerInterface remote = (XServerInterface) Naming.lookup(XServerRMI.getRmiUrl());
    assertTrue(remote.getRemoteDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

    // doServer takes and returns the encoded form, so the request array of command and parameter
    // map is encoded, and the reply is decoded back to a map.
    HashMap answer = (HashMap) XServer.decode(remote.doServer(XServer.encode(new Object[] { XServer.INFO, new HashMap() })));
    assertEquals(XServer.getVersion(), answer.get(XServer.VERSION));

    // The same unknown request that throws when run locally must come back over RMI as the
    // exception's message text.
    String error = null;
    try {
      XServer.doRequest("no request");
    } catch (Exception ex) {
      error = ex.getMessage();
    }
    assertEquals(error, remote.doServer("no request"));
  }

  @Test
  public void clientLinkGetsAnswer() throws Exception {
    // createSelf sets up the client link that getSelf returns; an error code of 0 marks a call
    // that succeeded.
    XClient.createSelf(null);
    HashMap answer = XClient.getSelf().doWork(XServer.INFO, new HashMap());
    assertEquals(XServer.getVersion(), answer.get(XServer.VERSION));
    assertEquals(0, XClient.getSelf().getErr());
  }

  @Test
  public void clientLinkReportsServerError() throws Exception {
    XClient.createSelf(null);
    try {
      // The server rejects the unknown command, so the client throws and keeps SERVER_ERROR and
      // the server's text, which is also the exception message.
      XClient.getSelf().doWork("nothing", new HashMap());
      fail();
    } catch (Exception ex) {
      assertEquals(XClient.SERVER_ERROR, XClient.getSelf().getErr());
      assertEquals("unknown command: nothing", XClient.getSelf().getExtMsg());
      assertEquals(ex.getMessage(), XClient.getSelf().getExtMsg());
    }
  }
}
