/*
 * Serves as a FileFilter for directory listings, keeping only entries that pass the record-naming
 * test, and holds the WebPortalCase it was built with.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class WebRecordCountFilter implements FileFilter
{
	final WebPortalCase portalCase;
	
	WebRecordCountFilter(WebPortalCase portalCase)
	{
		this.portalCase = portalCase;
	}

	@Override
	public boolean accept(File file)
	{
		// Same test as WebRecordDirFilter: directories with 23-character names only.
		return file.isDirectory() && file.getName().length() == 23;
	}
}
