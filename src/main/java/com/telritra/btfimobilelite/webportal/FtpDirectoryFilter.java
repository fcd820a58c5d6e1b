/*
 * FileFilter that passes a File only if it is a directory and its name length matches exactly;
 * plain files never pass.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class FtpDirectoryFilter
  implements FileFilter
{
  final FtpCase ftpCase;

  FtpDirectoryFilter(FtpCase ftpCase)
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
