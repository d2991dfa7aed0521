/*
 * Stand-in for the maker's date utility, which is not to be had: only the member that the daemon
 * calls.
 */
package com.cg.cgsw.utilities.date;

import java.util.Date;

public class SystemDate
{
  /**
   * @return the current time
   */
  public static Date getTime()
  {
    return new Date();
  }
}
