/*
 * Runs the daemon's main in this JVM, in a fixed order. The first test starts it with the database
 * listener, waits for the listener's log line, then stops it and checks that both named threads
 * ended. The second shuts that listener down from outside and has ensureDbIsStarted bring it back.
 * The last checks that bad arguments start nothing. A NetworkServerControl on the port from the
 * property file only pings and shuts down the listener the daemon runs.
 */
package com.cg.cgsw.dmp.daemon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.daemon.utils.PropertyReader.PropertyParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The daemon as main starts and stops it, in the test JVM. The start comes first, before anything
 * else in this JVM sets up Log4j, so that the daemon's own initLog4J configures it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DaemonStarterTest
{
  private static NetworkServerControl server;

  @BeforeAll
  static void writeSettings() throws Exception
  {
    final int port;
    // Port 0 gives a free port, written into the property file for the daemon's listener.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // This handle starts nothing; it only reaches whatever server listens on that port.
    server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
    // the shipped logging settings, in the working directory; no database, so no backup is made
    Files.copy(Path.of(System.getProperty("basedir"), "dmp/service/daemon/bin/log4j2.properties"), Path.of("log4j2.properties"),
               StandardCopyOption.REPLACE_EXISTING);
    // The database path does not exist, so no backup is made while the daemon runs.
    Files.writeString(Path.of(PropertyParser.PROPERTY_PATH),
                      "<property><server>localhost</server><path>../../../missing</path><port>" + port + "</port></property>");
    // Removing the old log makes the log checks see only this run.
    Files.deleteIfExists(Path.of("daemon.log"));
  }

  @AfterAll
  static void stopDerby() throws Exception
  {
    // Stops the listener that the second test restarted.
    server.shutdown();
  }

  private static boolean running(final Class<?> runnable)
  {
    // A thread counts only if its name equals the runnable class's fully qualified name and it is
    // alive.
    return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals(runnable.getName()) && thread.isAlive());
  }

  private static boolean answers()
  {
    try {
      // ping throws when nothing answers on the port.
      server.ping();
      return true;
    } catch (final Exception e) {
      return false;
    }
  }

  @Test
  @Order(1)
  void startStartDBServesTheDatabaseAndStopEndsBothThreads() throws Exception
  {
    DaemonStarter.main(new String[] { "start", "startDB" });
    // until the database thread's first pass is over: a stop during a pass waits out the 31 s
    for (int i = 0; i < 200 && !Files.readString(Path.of("daemon.log")).contains("Derby network server started"); i++) {
      // Waits up to 200 times 100 ms, so 20 s.
      Thread.sleep(100L);
    }
    assertTrue(answers());
    assertTrue(running(DeamonRunnable.class) && running(DatabaseRunnable.class));

    DaemonStarter.main(new String[] { "stop" });
    // Both threads have ended by the time stop returns.
    assertFalse(running(DeamonRunnable.class) || running(DatabaseRunnable.class));

    final String log = Files.readString(Path.of("daemon.log"));
    // The log is passed as the failure message, to show what was written.
    assertTrue(log.contains("DMP Daemon Start") && log.contains("running ..."), log);
  }

  @Test
  @Order(2)
  void ensureDbIsStartedRestartsAServerThatWasShutDown() throws Exception
  {
    final DatabaseListenerStartupService service = DatabaseListenerStartupService.getInstance();
    // Shut down from outside, so the ping below fails.
    server.shutdown();
    assertThrows(Exception.class, server::ping);

    // Restarts the listener because it no longer answers.
    service.ensureDbIsStarted();
    assertTrue(answers());
  }

  @Test
  @Order(3)
  void mainRefusesArgumentsWithoutStartOrStop()
  {
    final PrintStream err = System.err;
    final ByteArrayOutputStream refusals = new ByteArrayOutputStream();
    // Autoflush keeps every refusal in the buffer before it is read.
    System.setErr(new PrintStream(refusals, true));
    try {
      DaemonStarter.main(new String[0]);
      DaemonStarter.main(new String[] { "restart" });
    } finally {
      // Restored in finally, so a throw from main does not leave System.err captured.
      System.setErr(err);
    }
    assertTrue(refusals.toString().contains("arguments are empty"));
    assertTrue(refusals.toString().contains("one argument must contain 'start' or 'stop'"));
    // Neither refused call started the daemon thread.
    assertFalse(running(DeamonRunnable.class));
  }
}
