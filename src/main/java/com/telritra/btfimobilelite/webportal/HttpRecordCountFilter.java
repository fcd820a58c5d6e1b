/*
 * Directory filter for HttpCase. A plain file is rejected first, and a directory then passes only
 * with a 23-character name; the owner field is not read.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only directories whose names are exactly 23 characters long.
 */
class HttpRecordCountFilter implements FileFilter {
	final HttpCase owner;

	HttpRecordCountFilter(HttpCase httpCase) {
		owner = httpCase;
	}

	@Override
	public boolean accept(File f) {
		if (!f.isDirectory())
			return false;
		return f.getName().length() == 23;
	}
}
