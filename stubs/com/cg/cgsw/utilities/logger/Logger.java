/*
 * Stand-in for the maker's logger, which is not to be had: only the members that the daemon calls,
 * handing on to Log4j 2.
 */
package com.cg.cgsw.utilities.logger;

import org.apache.logging.log4j.LogManager;

public class Logger
{
  private static final Logger INSTANCE = new Logger();

  private final org.apache.logging.log4j.Logger _logger = LogManager.getLogger(Logger.class);

  public static Logger getInstance()
  {
    return INSTANCE;
  }

  public void info(final Object source, final String message)
  {
    this._logger.info(message);
  }

  public void error(final Object source, final String message)
  {
    this._logger.error(message);
  }

  public void error(final Object source, final String message, final Throwable throwable)
  {
    this._logger.error(message, throwable);
  }

  public void debug(final Object source, final Throwable throwable)
  {
    this._logger.debug(throwable.getMessage(), throwable);
  }
}
