package com.cg.cgsw.dmp.daemon;

import java.io.File;

public class Properties {
	/**
	 * static values for backup backup folder and backup options (time, week
	 * day, number of backups that will be keept)
	 */
	public static final String back = File.separator + ".." ;
	/**
	 * Working directory plus three ".." levels, ending in a separator so folder names can be
	 * appended.
	 */
	public static String RELATIV_DMPPATH = System.getProperty("user.dir") + back
			+ back + back + File.separator;

	static final String BACKUP_PATH = RELATIV_DMPPATH + "BackupArchiv"
			+ File.separator + "weekly";
	/**
	 * ISO weekday digits, matched with contains against BackupDateTools.getWeekDay.
	 */
	static final String BACKUP_WEEKDAYS = "2,5";
	static final String BACKUP_TIME = "12:00";
	/**
	 * Number of backup folders kept after pruning.
	 */
	static final int BACKUP_COUNT = 5;
}
