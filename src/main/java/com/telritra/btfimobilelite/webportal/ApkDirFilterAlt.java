package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class ApkDirFilterAlt implements FileFilter
{
	final WebPortalCase portalState;
	
	ApkDirFilterAlt(WebPortalCase accesscase)
	{
		portalState = accesscase;
	}

	@Override
	public boolean accept(File file)
	{
		// Same test as ApkDirFilter: directories with 23-character names only.
		return file.isDirectory() && file.getName().length() == 23;
	}
}
