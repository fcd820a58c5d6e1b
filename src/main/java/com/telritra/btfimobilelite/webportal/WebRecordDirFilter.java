/*
 * A FileFilter that picks run directories out of a listing by file type and name length, built
 * with a WebPortalCase that it keeps in a field.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class WebRecordDirFilter implements FileFilter
{
	final WebPortalCase portalCase;
	
	WebRecordDirFilter(WebPortalCase portalCase)
	{
		this.portalCase = portalCase;
	}

	@Override
	public boolean accept(File file)
	{
		// Accepts only directories whose name is exactly 23 characters.
		return file.isDirectory() && file.getName().length() == 23;
	}
}
