/*
 * Drives the scheduled backup end to end. A Derby network server, started once for the class on a
 * free loopback port, serves a database under the DMP folder. Before each test the property file
 * is rewritten to point at it and the backup folder is emptied. backupAt then freezes SystemDate
 * at a chosen time for one createBackup pass, and the tests check which backup folders result,
 * sorted by name.
 */
package com.cg.cgsw.dmp.daemon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.cg.cgsw.dmp.daemon.utils.ContentHelper;
import com.cg.cgsw.dmp.daemon.utils.PropertyReader.PropertyParser;
import com.cg.cgsw.utilities.date.SystemDate;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The scheduled backup against a Derby network server on loopback. The tests' working directory is
 * target/dmp/service/daemon/bin, so the DMP folder is target/dmp.
 */
class BackupServiceTest
{
  /**
   * Resolved from the working directory, this is target/dmp/database.
   */
  private static final String DATABASE = "../../../database";

  private static final File WEEKLY = new File(Properties.BACKUP_PATH);

  private static NetworkServerControl server;

  private static int port;

  @BeforeAll
  static void startDerby() throws Exception
  {
    // Port 0 lets the system pick a free port; the socket is closed before Derby binds to it.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
    server.start(null);
    // Pings up to 100 times at 100 ms, so about 10 s, until the server answers.
    for (int i = 0; i < 100; i++) {
      try {
        server.ping();
        break;
      } catch (final Exception notYet) {
        Thread.sleep(100L);
      }
    }
    // create=true makes the database, so the backup has a folder to copy.
    DriverManager.getConnection("jdbc:derby://localhost:" + port + "/" + DATABASE + ";create=true").close();
  }

  @AfterAll
  static void stopDerby() throws Exception
  {
    server.shutdown();
  }

  @BeforeEach
  void writeProperty() throws IOException
  {
    // Rewritten before every test because two tests overwrite or delete the property file.
    writeProperty(DATABASE, "<port>" + port + "</port>");
    // Each test starts with no backups; backups() treats the missing folder as empty.
    ContentHelper.deleteFolder(WEEKLY);
  }

  private static void writeProperty(final String path, final String port) throws IOException
  {
    Files.writeString(Path.of(PropertyParser.PROPERTY_PATH),
                      "<property><server>localhost</server><path>" + path + "</path>" + port + "</property>");
  }

  /** Runs one pass of the backup with the clock at the given time. */
  private static void backupAt(final String time) throws Exception
  {
    // The static mock holds only inside this try, so SystemDate returns the real time again
    // afterwards.
    try (MockedStatic<SystemDate> clock = mockStatic(SystemDate.class)) {
      clock.when(SystemDate::getTime).thenReturn(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
      BackupService.getInstance().createBackup();
    }
  }

  private static String[] backups()
  {
    // list returns null when the folder does not exist.
    final String[] names = WEEKLY.list();
    if (names == null) {
      return new String[0];
    }
    // The yyyy-MM-dd_HHmmss suffix sorts by name in time order.
    Arrays.sort(names);
    return names;
  }

  @Test
  void backsUpOnceOnABackupDayAtTheBackupMinute() throws Exception
  {
    // 2026-12-15 is a Tuesday
    backupAt("2026-12-15 12:00:05");
    // The folder name carries the frozen time to the second, and the copy holds Derby's
    // service.properties.
    assertArrayEquals(new String[] { "BACKUP_DMP_2026-12-15_120005" }, backups());
    assertTrue(new File(WEEKLY, "BACKUP_DMP_2026-12-15_120005/database/service.properties").isFile());

    // A second pass in the same minute makes no second backup.
    backupAt("2026-12-15 12:00:40");
    assertEquals(1, backups().length);
  }

  @Test
  void makesNoBackupOnAnotherDayOrMinuteOrWithoutTheDatabase() throws Exception
  {
    // a Wednesday, then a Friday a minute late
    backupAt("2026-12-16 12:00:05");
    backupAt("2026-12-18 12:01:00");
    // The property now names a database folder that does not exist.
    writeProperty("../../../missing", "<port>" + port + "</port>");
    backupAt("2026-12-18 12:00:00");
    assertEquals(0, backups().length);
  }

  @Test
  void keepsTheFiveNewestBackups() throws Exception
  {
    for (int day = 1; day <= 6; day++) {
      // Six older backups with a database folder each; mkdirs succeeds because the folder was
      // emptied.
      assertTrue(new File(WEEKLY, "BACKUP_DMP_2026-11-0" + day + "_120000/database").mkdirs());
    }
    backupAt("2026-12-18 12:00:00");
    // Seven backups in all, so the two oldest are deleted and the five newest stay.
    assertArrayEquals(new String[] { "BACKUP_DMP_2026-11-03_120000", "BACKUP_DMP_2026-11-04_120000", "BACKUP_DMP_2026-11-05_120000",
                                     "BACKUP_DMP_2026-11-06_120000", "BACKUP_DMP_2026-12-18_120000" },
                      backups());
  }

  @Test
  void propertyWithoutPortTakes1527AndAMissingFileIsRefused() throws Exception
  {
    writeProperty(DATABASE, "");
    // With no port element the parser falls back to 1527.
    assertEquals(1527, PropertyParser.readProperty().getPort());

    // With no property file, readProperty throws and a pass at a valid backup minute makes
    // nothing.
    Files.delete(Path.of(PropertyParser.PROPERTY_PATH));
    assertThrows(IOException.class, PropertyParser::readProperty);
    backupAt("2026-12-15 12:00:05");
    assertEquals(0, backups().length);
  }
}
