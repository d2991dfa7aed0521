package com.cg.cgsw.dmp.daemon;

import com.cg.cgsw.dmp.daemon.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A runnable to be called every n seconds. This Runnable triggers the
 * database backup.
 *
 */
public class DeamonRunnable
  extends LogUtil
  implements Runnable
{
  /**
   * Logging
   */
  private Logger _logger = LogManager.getLogger(LogUtil.class);

  /**
   * Whether the runnable is stopped
   */
  private final AtomicBoolean _stopped = new AtomicBoolean(true);

  /**
   * The name of this object
   */
  private String _name = DeamonRunnable.class.getName();

  /**
   * Executor thread
   */
  private Thread _thread = null;

  /**
   * Repeats the backup check until the runnable is stopped
   */
  @Override
  public void run()
  {
    trace(this, "BEGIN");
    info(this, "started");
    // _stopped starts true, so run loops only after activate has cleared it.
    while (!this._stopped.get()) {
      // This is the main task/job which will be done
      this.make();

      // using the wait on the instance of the current helps to
      // wake up this thread if neccessary
      synchronized (this) {
        try {
          // 31 s is under a minute, so every HH:mm minute, BACKUP_TIME included, gets at least one
          // check.
          this.wait(31000L);
        } catch (final InterruptedException error) {
          // An interrupt is only logged; the loop ends only through _stopped.
          if (this._logger.isErrorEnabled()) {
            this._logger.error("Exception has occured", error);
          }
        }
      }
    }

    info(this, "stopped");

    trace(this, "END");
  }

  /**
   * Lets the backup service create a backup if it is due.
   */
  private void make()
  {
    trace(this, "BackupService BEGIN");
    info(this, "running ...");

    // Each pass uses the same shared service instance, and createBackup decides itself whether a
    // backup is due.
    final BackupService backupService = BackupService.getInstance();
    backupService.createBackup();

    trace(this, "END");
  }

  /**
   * Starts the runnable
   */
  public void activate()
  {
    info(this, "BEGIN");

    // Cleared before the thread starts, so its first loop check passes.
    this._stopped.set(false);
    this._thread = new Thread(this, this._name);

    // A non-daemon thread keeps the JVM alive until it is deactivated.
    this._thread.setDaemon(false);
    this._thread.setContextClassLoader(getClass().getClassLoader());

    this._thread.start();

    info(this, "activated");

    trace(this, "END");
  }

  /**
   * Stops the runnable as causes notify
   */
  public void deactivate()
  {
    info(this, "BEGIN");

    // Set before notify, so the woken thread sees it and leaves the loop.
    this._stopped.set(true);

    synchronized (this) {
      // wake up the thread to stop it directly
      this.notify();
    }

    info(this, "deactivated");

    trace(this, "END");
  }

  /**
   * Returns whether this thread is still running
   *
   * @return boolean
   */
  public boolean isAlive()
  {
    // False before activate and after the thread has ended.
    return (this._thread != null && this._thread.isAlive());
  }
}
