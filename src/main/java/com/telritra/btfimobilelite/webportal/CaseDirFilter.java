package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only directories whose names are exactly 23 characters long.
 */
class CaseDirFilter implements FileFilter {
	final HttpCase owner;

	CaseDirFilter(HttpCase case1) {
		owner = case1;
	}

	@Override
	public boolean accept(File f) {
		if (!f.isDirectory())
			return false;
		return f.getName().length() == 23;
	}
}
