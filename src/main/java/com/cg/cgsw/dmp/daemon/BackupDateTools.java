package com.cg.cgsw.dmp.daemon;

import com.cg.cgsw.utilities.date.SystemDate;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utiliy class for weekday and date calculation.
 */
public class BackupDateTools
{
  /**
   * Returns date of a given date in format 'yyyy-MM-dd'.
   * @param date Date
   * @return String
   */
  public static String getToday(final Date date)
  {
    // A new formatter per call, because SimpleDateFormat keeps mutable state. It uses the default
    // time zone.
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    return format.format(date);
  }

  /**
   * Returns weekday of a given date. 1 = Monday, 7 = Sunday.
   * @param date Date
   * @return String
   */
  public static String getWeekDay(final Date date)
  {
    // Pattern letter 'u' gives the ISO day number, 1 for Monday to 7 for Sunday, which is what
    // BACKUP_WEEKDAYS is matched against.
    final SimpleDateFormat format = new SimpleDateFormat("u");
    return format.format(date);
  }

  /**
   * Compares a given timestamp 'HH:mm' with the defined execution time point in backup properties.
   * @return boolean
   */
  public static boolean isTimeStampReached()
  {
    // Exact string match, so this is true only during the one minute that equals BACKUP_TIME.
    return Properties.BACKUP_TIME.equals(getTimeStamp());
  }

  /**
   * Returns a timestamp 'HH:mm' from current system time.
   * @return formated time string
   */
  private static String getTimeStamp()
  {
    final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    return format.format(SystemDate.getTime());
  }

}
