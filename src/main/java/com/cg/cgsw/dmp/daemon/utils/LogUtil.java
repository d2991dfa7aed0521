/*
 * Static logging facade over one shared log4j logger, plus builders for startup banner text. Each
 * level method turns the message into "SimpleName - text", where the name comes from the runtime
 * class of the source object and the text is a MessageFormat of the message with the string
 * arguments. getWelcomMessage and getIntro build multi-line blocks from system properties and the
 * daemon context's arguments.
 */
package com.cg.cgsw.dmp.daemon.utils;

import java.text.MessageFormat;

import org.apache.commons.daemon.DaemonContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogUtil {
    
	/**
	 * All output goes to the single logger category named after LogUtil, whatever the caller, so
	 * the caller shows up only in the message prefix.
	 */
	private static Logger _logger = LogManager.getLogger(LogUtil.class);

	public static void info(Object source, String message, String... args) {
		// The level check skips building the message when info is off; warning and error have no
		// such check and always format.
		if (_logger.isInfoEnabled()) {
			_logger.info(createMessage(message, source, args));
		}
	}

	public static void warning(Object source, String message, String... args) {
		_logger.warn(createMessage(message, source, args));
	}

	public static void trace(Object source, String message, String... args) {
		if (_logger.isTraceEnabled()) {
			_logger.trace(createMessage(message, source, args));
		}
	}

	/**
	 * The throwable goes in as log4j's separate parameter, so its stack trace is logged next to
	 * the text.
	 */
	public static void error(Object source, final Throwable throwable, String message, String... args) {
		_logger.error(createMessage(message, source, args), throwable);
	}
	
	public static void debug(Object source, String message, String... args) {
		if (_logger.isDebugEnabled()) {
			_logger.debug(createMessage(message, source, args));
		}
	}
	
	/**
	 * The prefix uses source.getClass(), so a Class object passed as source gives the prefix
	 * "Class", and a null source throws a NullPointerException. For message "Port {0}" with the
	 * argument "1527", the text is "Port 1527". A single quote in the message is a quoting
	 * character for MessageFormat and is not printed as written.
	 */
	private static String createMessage(String message, Object source, String... args){
		return source.getClass().getSimpleName()+" - "+MessageFormat.format(message, (Object[]) args);	
	}
	
	public static String getWelcomMessage(){
		// Falls back to "\r\n" when the line.separator property is absent.
		final String newLine = System.getProperty("line.separator", "\r\n");
		StringBuilder builder = new StringBuilder();
		builder.append(newLine);
		builder.append("*********************************************");
		builder.append(newLine);
		builder.append("        DMP Daemon Start");
		builder.append(newLine);
		builder.append("*********************************************");	
		return builder.toString();
	}
	
	public static String getIntro(DaemonContext context){
		final String[] arguments = context.getArguments();

		String lastArgument = "";
		if (arguments != null && arguments.length > 0) {
			String stripMinus;
			for (final String iString: arguments) {
				if (iString.startsWith("-")) {
					stripMinus = iString.toLowerCase().replaceAll("[-]", "");
					lastArgument = stripMinus;
					if (stripMinus.length() > 0) {
						lastArgument = stripMinus.substring(0, 1);
					}
				} else {
					if (lastArgument.length() > 0) {
						lastArgument = "";
					}
				}
			}
		}

		final String newLine = System.getProperty("line.separator", "\r\n");
		StringBuilder builder = new StringBuilder();
		builder.append(newLine);
		builder.append("*********************************************");
		builder.append(newLine);
		builder.append("        Java Environment");
		builder.append(newLine);
		builder.append("*********************************************");
		builder.append(newLine);
		builder.append("runtime: " + System.getProperty("java.runtime.name"));
		builder.append(newLine);
		builder.append("vm: " + System.getProperty("java.vm.name") + ", Version "
				+ System.getProperty("java.vm.version"));
		builder.append(newLine);
		builder.append("vendor: " + System.getProperty("java.vm.vendor"));
		builder.append(newLine);
		builder.append("---------------------------------------------");
		builder.append(newLine);
		// When a queried property is unset, string concatenation prints "null" after the label.
		builder.append("boot library path: " + System.getProperty("sun.boot.library.path"));
		builder.append(newLine);
		builder.append("boot class path: " + System.getProperty("sun.boot.class.path"));
		builder.append(newLine);
		builder.append("---------------------------------------------");
		builder.append(newLine);
		builder.append("endorsed dirs: " + System.getProperty("java.endorsed.dirs"));
		builder.append(newLine);
		builder.append("ext dirs: " + System.getProperty("java.ext.dirs"));
		builder.append(newLine);
		builder.append("---------------------------------------------");
		builder.append(newLine);
		builder.append("library path: " + System.getProperty("java.library.path"));
		builder.append(newLine);
		builder.append("class path: " + System.getProperty("java.class.path"));
		builder.append(newLine);
		builder.append("*********************************************");
		builder.append(newLine);
		builder.append("        Application Arguments");
		builder.append(newLine);
		builder.append("*********************************************");
		builder.append(newLine);

		// Each argument is listed on its own line, indexed from 0; a null or empty array prints
		// "arguments are empty" instead.
		if (arguments != null && arguments.length != 0) {
			for (int iIndex = 0; iIndex < arguments.length; iIndex++) {
				builder.append("argument[" + String.valueOf(iIndex) + "] is: " + arguments[iIndex]);
				builder.append(newLine);
			}
		} else {
			builder.append("arguments are empty");
			builder.append(newLine);
		}

		builder.append(newLine);
		return builder.toString();
	}
}
