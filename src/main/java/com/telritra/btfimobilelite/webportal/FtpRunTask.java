/*
 * Runnable that calls the FTP case's executeTest on the running thread.
 */
package com.telritra.btfimobilelite.webportal;

class FtpRunTask
  implements Runnable
{
  final FtpCase ftpCase;

  FtpRunTask(FtpCase ftpCase)
  {
    this.ftpCase = ftpCase;
  }

  @Override
  public void run()
  {
    ftpCase.executeTest();
  }
}
