/*
 * Runnable that passes the path given at construction to the FTP case's reportFromPath.
 */
package com.telritra.btfimobilelite.webportal;

class FtpPathTask
  implements Runnable
{
  String path = null;
  final FtpCase ftpCase;

  public FtpPathTask(FtpCase ftpCase, String path)
  {
    this.ftpCase = ftpCase;
    this.path = path;
  }

  @Override
  public void run()
  {
    ftpCase.reportFromPath(path);
  }
}
