package com.cg.cgsw.dmp.daemon.utils;

import java.io.File;

public class ContentHelper {

	/**
	 * Loescht einen Ordner
	 * 
	 * @param folder
	 *            der zu loeschende Ordner
	 */
	public static void deleteFolder(File folder) {
		// Contents must go first because File.delete fails on a directory that still has entries.
		// Failures are only logged, never thrown.
		cleanDir(folder);
		if (!folder.delete()) {
			LogUtil.info(ContentHelper.class, "Verzeichnis "+folder.getAbsolutePath()+" konnte nicht gelÃ¶scht werden");
		}
	}

	/**
	 * Loescht alle Dateien in einem Ordner
	 * 
	 * @param dirPat
	 *            Verzeichnisname: dir1/dir2/dir3/..., absolut oder relativ
	 */
	private static void cleanDir(File dirPat) {
		// listFiles returns null when dirPat is not a directory or cannot be read, so such a path
		// is left as it is.
		File[] files = dirPat.listFiles();
		if (files != null) {
			for(File file : files){ 
			    // Eintrag ist ein Verzeichnis
			    if (file.isDirectory()) { 
				   cleanDir(file);
				   if (!file.delete()) {
				       LogUtil.info(ContentHelper.class, "Verzeichnis "+file.getAbsolutePath()+" konnte nicht gelÃ¶scht werden");
				   }
			    }
			    // Eintrag ist eine Datei
			    else { 
				    if (!file.delete()) {
				        LogUtil.info(ContentHelper.class, "Datei "+file.getAbsolutePath()+" konnte nicht gelÃ¶scht werden");
				    }
			     }
			}
		}
	}
}
