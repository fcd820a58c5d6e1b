/*
 * Absolute paths built once at class load from the external storage directory. The fields are
 * public and not final, so callers can repoint them, but fields built from baseDir at load time
 * keep the old base.
 */
package com.telritra.btfimobilelite.util;

import android.os.Environment;

/**
 * Folders on external storage; all but defaultRootPath and downloadDir end with "/".
 */
public class StoragePaths 
{
	public static String defaultRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String baseDir = defaultRootPath + "/btfimobilelite/";
	// records: <Case>/<stamp>/
	public static String ROOT_DIR = baseDir + "record/";
	// case configs: <Case>/<X>Cfg.xml
	public static String CASE_DIR = baseDir + "case/";
	public static String statementsDir = baseDir + "statements/";
	public static String downloadDir = baseDir + "download";
	public static String DOWNLOAD_PATH = baseDir + "ftp/";
	public static String logDir = baseDir + "log/";
	public static String dataDir = baseDir + "data/";
	public static String versionInfoPath = baseDir + "version.xml";
}
