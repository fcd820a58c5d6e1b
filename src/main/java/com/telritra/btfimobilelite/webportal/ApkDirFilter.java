package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class ApkDirFilter implements FileFilter
{
	final WebPortalCase portalState;
	
	ApkDirFilter(WebPortalCase accesscase)
	{
		portalState = accesscase;
	}

	@Override
	public boolean accept(File file)
	{
		// Accepts only directories whose name is exactly 23 characters.
		return file.isDirectory() && file.getName().length() == 23;
	}
}
