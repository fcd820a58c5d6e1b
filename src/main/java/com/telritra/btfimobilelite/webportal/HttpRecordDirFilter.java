/*
 * Same test as HttpRecordCountFilter in one expression. isDirectory is false for a missing path,
 * so such a path is rejected. The httpCase field is stored but not read.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

/**
 * Directory filter for HttpCase listings; plain files are always rejected.
 */
class HttpRecordDirFilter
  implements FileFilter
{
  final HttpCase httpCase;

  HttpRecordDirFilter(HttpCase httpCase)
  {
    this.httpCase = httpCase;
  }

  // accepts directories whose name is 23 characters long
  @Override
  public boolean accept(File file)
  {
    return file.isDirectory() && file.getName().length() == 23;
  }
}
