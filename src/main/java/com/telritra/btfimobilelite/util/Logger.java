/*
 * Logging facade that writes each line to Android logcat and, once initFileLog has succeeded, also
 * to a java.util.logging file logger. Before that, or if setup failed, file output is skipped
 * without notice. The short names d, i, w, e and log only forward to the long ones.
 */
package com.telritra.btfimobilelite.util;

import android.util.Log;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

public class Logger 
{
	private static java.util.logging.Logger fileLog = null;

	// After this call, every line also goes to rotating files in dir (maxFiles files of maxBytes each).
	public static synchronized void initFileLog(int maxBytes, int maxFiles, String dir)
	{
		// Only the first successful call takes effect; later calls keep the existing files and
		// settings.
		if (fileLog != null)
			return;
		try {
			new File(dir).mkdirs();
			// %g is replaced by the rotation number, so the files run from btfi0.log to
			// btfi(maxFiles-1).log, and append mode keeps earlier content across runs.
			FileHandler handler = new FileHandler(new File(dir, "btfi%g.log").getPath(), maxBytes, maxFiles, true);
			handler.setFormatter(new SimpleFormatter());
			java.util.logging.Logger log = java.util.logging.Logger.getAnonymousLogger();
			// Without this, the root logger's console handler would also receive every line.
			log.setUseParentHandlers(false);
			log.addHandler(handler);
			fileLog = log;
		} catch (Exception e) {
			Log.e("Logger", "<func: initFileLog> " + e);
		}
	}

	private static void toFile(Level level, String tag, String msg)
	{
		if (fileLog != null)
			fileLog.log(level, tag + ": " + msg);
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
		toFile(Level.FINE, tag, msg);
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
		toFile(Level.INFO, tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
		toFile(Level.WARNING, tag, msg);
	}

	public static void error(String tag, String msg)
	{
		Log.e(tag, msg);
		toFile(Level.SEVERE, tag, msg);
	}

	public static void log(String tag, String msg)
	{
		info(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		debug(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		info(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		warn(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		error(tag, msg);
	}
}
