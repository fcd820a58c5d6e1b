/*
 * FileFilter that passes a File only if isDirectory is true and its name has exactly the required
 * length, so plain files are always rejected.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

class CoverageDirectoryFilter
  implements FileFilter
{
  final CoverageInCase coverageCase;

  CoverageDirectoryFilter(CoverageInCase coverageCase)
  {
    this.coverageCase = coverageCase;
  }

  // accepts directories whose name is 23 characters long
  @Override
  public boolean accept(File file)
  {
    return file.isDirectory() && file.getName().length() == 23;
  }
}
