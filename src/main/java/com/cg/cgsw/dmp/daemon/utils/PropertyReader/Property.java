package com.cg.cgsw.dmp.daemon.utils.PropertyReader;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This is the Property class, for the DB Backup daemon. The Property class
 * handles the property for one given DB.
 *
 */
public class Property {
	// default backup settings
	static final String BACKUP_PATH = "C://myBackup";
	static final String BACKUP_WEEKDAYS = "Mo,Di,Mi,Fr";
	static final String BACKUP_TIME = "14:00";
	static final int BACKUP_COUNT = 3;

	/**
	 * Server and path start empty and port starts at 1527, so a Property from a partly read file
	 * still holds these values.
	 */
	private String server = "";
	
	/**	 Path of the database */
	private String path = "";
		
	private int port = 1527;

	/** property file with all important variables */
	private File propertyFile;

	/** Get the property file */
	public File getPropertyFile() {
		return propertyFile;
	}

	/** set the property file */
	public void setPropertyFile(final File propertyPath) {
		this.propertyFile = propertyPath;
	}

	/** get server */
	public String getServer() {
		return server;
	}

	/** set server */
	public void setServer(String server) {
		this.server = server;
	}

	/** get Path */
	public String getPath() {
		return path;
	}

	/** set path */
	public void setPath(String path) {
		this.path = path;
	}

	/** Get the database name as a list */
	public List<String> getDatabaseName() {
		// Arrays.asList gives a fixed-size list whose only element is the path. Adding or removing
		// throws UnsupportedOperationException.
		return Arrays.asList(getPath());
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
}
