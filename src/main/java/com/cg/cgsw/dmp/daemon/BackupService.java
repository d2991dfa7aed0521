package com.cg.cgsw.dmp.daemon;

import com.cg.cgsw.dmp.daemon.utils.ContentHelper;
import com.cg.cgsw.dmp.daemon.utils.LogUtil;
import com.cg.cgsw.dmp.daemon.utils.PropertyReader.Property;
import com.cg.cgsw.dmp.daemon.utils.PropertyReader.PropertyParser;
import com.cg.cgsw.utilities.date.SystemDate;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class BackupService
  extends Properties
{
  /**
   * Created lazily on the first call to getInstance.
   */
  private static BackupService _instance;

  private final String BACKUP_PREFIX = "BACKUP_DMP";

  /**
   * Returns the unique instance of the service.
   * @return BackupService
   */
  public static BackupService getInstance()
  {
    if (_instance == null) {
      _instance = new BackupService();
    }
    return _instance;
  }

  /**
   * Public Constructor
   */
  public BackupService()
  {
  }

  /**
   * if it is time to do a backup, create a backup directory.
   */
  public void createBackup()
  {

    Property property = null;
    try {
      // The property file is read again on every poll, so edits to databases, host or port apply
      // without a restart. On failure no backup is made this round.
      property = PropertyParser.readProperty();
    } catch (Exception e) {
      Logger.getInstance().error(this, e.getMessage(), e);
      LogUtil.error(this, e, "Could not read Property file from: {0}", PropertyParser.PROPERTY_PATH);
      return;
    }
    List<String> databaseNames = property.getDatabaseName();
    String host = property.getServer();
    String port = String.valueOf(property.getPort());

    // Needs at least one configured database name, since only the first is logged.
    LogUtil.info(this, "DB: {0}, HOST: {1}, PORT: {2}", databaseNames.get(0), host, port);
    LogUtil.info(this, "checkIfBackupProcessShouldStart({0}, {1})", String.valueOf(databaseNames.size()), databaseNames.toString());
    for (final String databaseName : databaseNames) {
      final SimpleDateFormat todaysDate = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

      // The stamp has seconds resolution; isBackupExecuted keeps only the part before the last
      // underscore, the date.
      final String backupFileName = this.BACKUP_PREFIX + "_" + todaysDate.format(SystemDate.getTime());
      final String backupDirectory = BACKUP_PATH + File.separator + backupFileName;
      // The time check comes first. existsDatabase resolves the name as a file path, relative
      // names against the working directory.
      if (isTimeToBackup(backupFileName) && existsDatabase(databaseName)) {
        LogUtil.info(this, "Erzeuge ein Backup für Datenbank {0}. Optionen(weekdays \"{1}\", time \"{2}\" count \"{3}\", path \"{4}\")", databaseName,
                     BACKUP_WEEKDAYS, BACKUP_TIME, String.valueOf(BACKUP_COUNT), BACKUP_PATH);

        // Derby network client URL; the database name is sent to the server as given.
        final String url = "jdbc:derby://" + host + ":" + port + "/" + databaseName;

        LogUtil.info(this, "Verbinde mit URL: " + url);

        try (Connection connection = DriverManager.getConnection(url);
             final CallableStatement cs = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE( ?) ");) {
          cs.setString(1, backupDirectory);

          cs.execute();

          cs.close();

          LogUtil.info(this, "Backup erfolgreich durchgeführt. Verzeichnis: \"" + backupDirectory + "\", Datum: \""
                             + BackupDateTools.getToday(SystemDate.getTime()) + "\"");

          // Pruning runs only after a successful backup, so a failing backup never removes older
          // ones.
          cleanBackupDirectory();

        } catch (final SQLException e) {
          // A failure for one database is logged, and the loop goes on with the next.
          LogUtil.error(this, e, "Error at Backup");
        }
      }
    }
  }

  /**
   * Keeps a reglar amount of backup directories and vapors the rest.
   */
  private void cleanBackupDirectory()
  {
    Property property = null;
    try {
      property = PropertyParser.readProperty();
    } catch (Exception e) {
      Logger.getInstance().error(this, e.getMessage(), e);
      LogUtil.error(this, e, "Could not read Property file from: {0}", PropertyParser.PROPERTY_PATH);
      return;
    }
    List<String> databaseNames = property.getDatabaseName();

    for (final String databaseName : databaseNames) {

      final File backupPath = new File(BACKUP_PATH);
      final File[] backups = backupPath.listFiles(new BackupFilesFileFilter());

      // listFiles returns null when the folder is missing or cannot be read.
      if(backups == null)
      
    	  continue;
      
      // Example: 7 backup folders and BACKUP_COUNT 5 give deleteCount 2, so the two oldest are
      // removed.
      final int deleteCount = backups.length - BACKUP_COUNT;
      if (deleteCount > 0) {
        LogUtil.info(this, "clean backupdirectory (" + backups.length + " > " + BACKUP_COUNT + ")");
        // All names share the prefix followed by a zero-padded yyyy-MM-dd_HHmmss stamp, so the
        // TreeMap's lexical order is chronological and the first deleteCount entries are the
        // oldest.
        final SortedMap<String, File> sortedMap = new TreeMap<>();
        for (final File backup : backups) {
          sortedMap.put(backup.getName(), backup);
        }
        int i = 0;
        for (final File file : sortedMap.values()) {
          if (i < deleteCount) {
            ContentHelper.deleteFolder(file);
          }
          i++;
        }
      }
    }
  }

  /**
   * Checks if the backup process needs to start based on the execution time and the weekday. Prevents to do a backup twice.
   * @param backupFileName folder name of newly created backup folder
   * @return boolean
   */
  private boolean isTimeToBackup(final String backupFileName)
  {
    // String.contains on "2,5": "2" (Tuesday) and "5" (Friday) match. A single digit never matches
    // the comma.
    final boolean isBackupDay = BACKUP_WEEKDAYS.contains(BackupDateTools.getWeekDay(SystemDate.getTime()));

    final boolean isTimeStampReached = BackupDateTools.isTimeStampReached();

    // Short-circuit order: the folder is listed only on a due day and minute.
    return isBackupDay && isTimeStampReached && !isBackupExecuted(backupFileName);
  }

  /**
   * Checks if a backup with the same date stamp already exists in the backup destination folder.
   * @param backupFileName prefix of backup archive (greater or lower sense: timestamp has to match 'yyyy-MM-DD')
   * @return boolean
   */
  private boolean isBackupExecuted(final String backupFileName)
  {
    final File backupFolder = new File(BACKUP_PATH);

    // Keeps prefix and date, so any backup folder from the same day counts as done.
    final String backupNameSnipet = backupFileName.substring(0, backupFileName.lastIndexOf("_"));

    final BackupFilesFileFilter filter = new BackupFilesFileFilter();

    final File[] files = backupFolder.listFiles(filter);
    if (files != null) {
      // get each element
      for (final File file : files) {

        if (file.getName().startsWith(backupNameSnipet)) {

          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks if a database folder exists.
   * @param databaseName database folder path
   * @return boolean
   */
  private boolean existsDatabase(final String databaseName)
  {
    // A relative name is resolved against the process working directory.
    final File database = new File(databaseName);
    final boolean result = database.exists();
    if (!result) {
      LogUtil.info(this, "Datenbank \"{0}\" existiert nicht. Daher wird kein Backup durchgeführt.", database.getAbsolutePath());
    }
    return result;
  }

  /**
   * File Filter for backup folder names
   */
  private class BackupFilesFileFilter
    implements FileFilter
  {
    /**
     * accepts files starting with the backup prefix
     */
    @Override
    public boolean accept(final File pathname)
    {
      // Uses the enclosing instance's prefix. Other entries in the folder are ignored by both the
      // same-day check and pruning.
      return pathname.getName().startsWith(BACKUP_PREFIX);
    }
  }
}
