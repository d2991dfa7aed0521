package com.cg.cgsw.dmp.daemon;

import com.cg.cgsw.dmp.daemon.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A runnable to be called every n seconds. This Runnable starts the Derby DB
 * listener.
 *
 */
public class DatabaseRunnable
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
  private String _name = DatabaseRunnable.class.getName();

  /**
   * Executor thread
   */
  private Thread _thread = null;

  /**
   * The instance to trigger the DB start
   */
  private DatabaseListenerStartupService dbStartupService;

  /**
   * Repeats the database check until the runnable is stopped
   */
  @Override
  public void run()
  {
    trace(this, "BEGIN " + this._name);
    info(this, "- started");
    // _stopped starts true, so run loops only after activate has cleared it.
    while (!this._stopped.get()) {
      // This is the main task/job which will be done
      this.make();

      // using the wait on the instance of the current helps to
      // wake up this thread if neccessary
      synchronized (this) {
        try {
          // 31 s between checks. The notify from deactivate cuts this wait short.
          this.wait(31000L);
        } catch (final InterruptedException error) {
          // An interrupt is only logged and does not end the loop; only _stopped does.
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
   * Starts the database listener on first call, afterwards ensures it is running.
   */
  private void make()
  {
    info(this, "do something");

    // The first pass only builds the service, which starts the listener. Later passes, every 31 s,
    // restart it when it is not initialized.
    if (this.dbStartupService == null) {
      this.dbStartupService = DatabaseListenerStartupService.getInstance();
    } else {
      this.dbStartupService.ensureDbIsStarted();
    }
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
