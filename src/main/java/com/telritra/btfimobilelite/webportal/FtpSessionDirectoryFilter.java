/*
 * FileFilter that keeps only directories, checked before the exact name length, so files are
 * rejected whatever their name.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class FtpSessionDirectoryFilter
  implements FileFilter
{
  final FtpCase ftpCase;

  FtpSessionDirectoryFilter(FtpCase ftpCase)
  {
    this.ftpCase = ftpCase;
  }

  // accepts directories whose name is 23 characters long
  @Override
  public boolean accept(File file)
  {
    return file.isDirectory() && file.getName().length() == 23;
  }
}
