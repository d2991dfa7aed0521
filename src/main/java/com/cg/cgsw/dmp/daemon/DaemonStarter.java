package com.cg.cgsw.dmp.daemon;

import com.cg.cgsw.dmp.daemon.utils.LogUtil;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;
import org.apache.commons.daemon.DaemonInitException;
import org.apache.commons.daemon.support.DaemonLoader;

/**
 * A DemonStarter is responsible to start DB-Server backup thread, manage it,
 * and stop it.
 *
 */
public class DaemonStarter
  implements Daemon
{
  /**
   * Local Date Format for Logging
   */
  private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Instance of Daemon Thread
   */
  private final AtomicReference<DeamonRunnable> _runnable = new AtomicReference<>();

  /**
   * Instanze of DB Service
   */
  private final AtomicReference<DatabaseRunnable> _databaseRunnable = new AtomicReference<>();

  /**
   * Whether the database thread should be started
   */
  private static AtomicBoolean shouldStartDB = new AtomicBoolean(false);

  /**
   * Main method to start the Daemon as a background service
   *
   * @param args
   *          command line arguments
   */
  public static void main(final String[] args)
  {
    try {
      System.out.println(SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " " + DaemonStarter.class.getName() + "::main -> BEGIN");

      if (args == null) {
        System.err.println("arguments are null");
        throw new IllegalArgumentException("arguments are null");
      }
      if (args.length == 0) {
        System.err.println("arguments are empty");
        throw new IllegalArgumentException("arguments are empty");
      }

      boolean start = false;
      boolean stop = false;

      final ArrayList<String> arguments = new ArrayList<>();

      // Flags match case-insensitively with no, one or two leading dashes. start, stop and startDB
      // are consumed; everything else is passed on to DaemonLoader.
      for (final String argument : args) {
        if ("start".equalsIgnoreCase(argument) || "--start".equalsIgnoreCase(argument) || "-start".equalsIgnoreCase(argument)) {
          start = true;
        } else if ("stop".equalsIgnoreCase(argument) || "--stop".equalsIgnoreCase(argument) || "-stop".equalsIgnoreCase(argument)) {
          stop = true;
        } else if (isDBParameter(argument)) {
          // Replaces the static flag object instead of setting it; later code reads it through
          // get().
          shouldStartDB = new AtomicBoolean(true);
        } else {
          arguments.add(argument);
        }
      }
      if (start == false && stop == false) {
        System.err.println("one argument must contain 'start' or 'stop'");
        throw new IllegalArgumentException("one argument must contain 'start' or 'stop'");
      }

      // If both start and stop are given, start wins.
      if (start) {
        startup(arguments.toArray(new String[arguments.size()]));
      }
      else if (stop) {
        shutdown(arguments.toArray(new String[arguments.size()]));
      }
    } catch (final Throwable th) {
      System.err.println("Error has occured " + th.getMessage());
      Logger.getInstance().debug(DaemonStarter.class, th);
    }
  }

  /**
   * Called by the <code>jsvc</code> daemon to initialize the application. This
   * method is usually called when the Daemon starts.
   *
   * @param context
   *          daemon context
   * @throws DaemonInitException
   *           whenever an initialization error occurs within the context of a
   *           Daemon.
   * @throws Exception
   *           error Exception
   */
  @Override
  public void init(final DaemonContext context) throws DaemonInitException, Exception
  {
    // The Log4J system properties are set before LogUtil logs anything.
    initLog4J();
    LogUtil.info(this, LogUtil.getWelcomMessage());
    LogUtil.info(this, LogUtil.getIntro(context));
    // Must run before start(), because it creates the database runnable that startDatabase
    // activates.
    initDatabase();

    // create runnable
    this._runnable.set(new DeamonRunnable());
  }

  /**
   * Start the DB-Server background thread by calling the
   * {@link DatabaseRunnable#activate()}.
   * @throws Exception
   */
  @Override
  public void start() throws Exception
  {
    // The database thread is activated before the backup thread.
    this.startDatabase();

    if (this._runnable.get() != null) {
      // activate runnable
      this._runnable.get().activate();
    }
  }

  /**
   * Stop the DB-Server background thread by calling the
   * {@link DatabaseRunnable#deactivate()}.
   */
  @Override
  public void stop() throws Exception
  {
    // deactivate runnable
    if (this._runnable.get() != null) {
      // Both threads are told to stop before the wait, so they wind down together.
      this._runnable.get().deactivate();
    }
    this.stopDatabase();

    // wait until the threads have finished
    try {
      // Polls every 100 ms until both threads have left their loops. Each one wakes from its 31 s
      // wait at once, because deactivate notifies it.
      while (this._runnable.get().isAlive()
             || (this._databaseRunnable.get() != null && this._databaseRunnable.get().isAlive())) {
        synchronized (this) {
          this.wait(100);
        }
      }
    } catch (final InterruptedException error) {
      /* nothing to do when interrupted */
    }
  }

  /**
   * Called by the <code>jsvc</code> daemon to clean up the application. This
   * method is usually called when the Daemon stops.
   */
  @Override
  public void destroy()
  {
  }

  /**
   * A helper method to start the Daemon as a thread.
   *
   * @param args
   *          command line arguments
   */
  public static void startup(final String[] args)
  {
    // main has already removed startDB from these arguments; this check covers direct callers.
    checkArgumentsForDatabaseStart(args);

    System.out.println(SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " calling DaemonLoader.load(ApacheDerbyDaemon.class.getName(), args);");

    // DaemonLoader.load creates an instance of this class and calls init. start follows only if
    // loading succeeded.
    if (DaemonLoader.load(DaemonStarter.class.getName(), args)) {
      System.out.println(SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " calling DaemonLoader.start();");
      DaemonLoader.start();
    }
  }

  /**
   * A helper method to stop the Daemon from running.
   *
   * @param args
   *          command line arguments
   */
  public static void shutdown(final String[] args)
  {
    checkArgumentsForDatabaseStart(args);

    System.out.println(SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " calling DaemonLoader.stop();");

    // destroy is called only if stop reports success.
    if (DaemonLoader.stop()) {
      System.out.println(SIMPLE_DATE_FORMAT.format(new Date(System.currentTimeMillis())) + " DaemonLoader.destroy();");
      DaemonLoader.destroy();
    }
  }

  /**
   * Init the database if necessary.
   */
  private void initDatabase()
  {
    if (shouldStartDB.get()) {
      // create runnable
      this._databaseRunnable.set(new DatabaseRunnable());
    }
  }

  /**
   * Start the database thread.
   */
  private void startDatabase()
  {
    // Without startDB no database runnable exists, and this does nothing.
    if (shouldStartDB.get() && this._databaseRunnable.get() != null) {
      this._databaseRunnable.get().activate();
    }
  }

  /**
   * Stop the database thread.
   */
  private void stopDatabase()
  {
    if (shouldStartDB.get() && this._databaseRunnable.get() != null) {
      this._databaseRunnable.get().deactivate();
    }
  }

  /**
   * check the argument array for a database relevant value.
   *
   * @param args
   *          String[]
   */
  private static void checkArgumentsForDatabaseStart(final String[] args)
  {
    for (final String argument : args) {
      if (isDBParameter(argument)) {
        shouldStartDB = new AtomicBoolean(true);
      }
    }
  }

  /**
   * Check if the static value is startDB
   *
   * @param argument
   *          String
   * @return boolean
   */
  private static boolean isDBParameter(final String argument)
  {
    return "startDB".equalsIgnoreCase(argument) || "--startDB".equalsIgnoreCase(argument) || "-startDB".equalsIgnoreCase(argument);
  }

  /**
   * Initialise Log4J Logger for this Daemon
   */
  public void initLog4J()
  {
    // The config file is looked up in the process working directory.
    final String log4j_Config_path = System.getProperty("user.dir") + File.separator + "log4j2.properties";
    final File file = new File(log4j_Config_path);

    System.out.println("Loading Log4J config from: " + file.getAbsolutePath());
    // Backslashes become forward slashes, so a Windows path forms a valid file: URL.
    final String log4jName = "file:" + file.getAbsolutePath().replaceAll("[\\\\]", "/");
    System.setProperty("log4j.configurationFile", log4jName);
    System.setProperty("log4j.xml", log4jName);
    System.setProperty("log4j.defaultInitOverride", "false");
    System.setProperty("org.apache.commons.logging.log", "org.apache.commons.logging.impl.Log4JLogger");
    System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.Log4JLogger");
  }
}
