/*
 * Receives FTP transfer callbacks and writes progress into the FtpCase fields. started zeroes the
 * counters and posts message 258 with arg1 1. transferred adds bytes and, after each full second,
 * recomputes the window rate and the average speed. completed settles the final figures. Records
 * are added only while reportTagOpen is set, and each call made here holds the FtpCase lock.
 * failed and aborted drop the current record when deleteOnFailure is set.
 */
package com.telritra.btfimobilelite.webportal;

import ftp.FtpDataTransferListener;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

class FtpTransferListener
  implements FtpDataTransferListener
{
  final FtpCase ftpCase;

  FtpTransferListener(FtpCase ftpCase)
  {
    this.ftpCase = ftpCase;
  }

  @Override
  public void started()
  {
    ftpCase.endTime = System.currentTimeMillis();
    ftpCase.transferRate = 0L;
    ftpCase.bytesTransferred = 0L;
    ftpCase.pendingBytes = 0L;
    ftpCase.lastUpdateTime = ftpCase.endTime;
    ftpCase.startTime = ftpCase.endTime;
    ftpCase.elapsedTime = 0;
    ftpCase.fullPercent = false;
    Logger.info("FtpCase", "<func: transferred> started file transfer started ......");
    ftpCase.sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(258, 1, 0));
  }

  @Override
  public void transferred(int length)
  {
    ftpCase.endTime = System.currentTimeMillis();
    ftpCase.bytesTransferred = ftpCase.bytesTransferred + length;
    // refresh the rates at most once per second
    if (ftpCase.endTime - ftpCase.lastUpdateTime >= 1000L)
    {
      // pendingBytes holds the count at the previous update. Example: 150000 bytes now and 50000
      // before, over a 1250 ms window, give 100000*1000/1250 = 80000 bytes per second.
      ftpCase.transferRate = (ftpCase.bytesTransferred - ftpCase.pendingBytes) * 1000L / (ftpCase.endTime - ftpCase.lastUpdateTime);
      // The divisor is at least 1000, because startTime is never after lastUpdateTime.
      ftpCase.currentRecord.ftpResult.avrSpeed = ftpCase.bytesTransferred * 1000L / (ftpCase.endTime - ftpCase.startTime);
      ftpCase.lastUpdateTime = ftpCase.endTime;
      ftpCase.elapsedTime = ftpCase.elapsedTime + 1;
      ftpCase.pendingBytes = ftpCase.bytesTransferred;
      synchronized (ftpCase)
      {
        if (ftpCase.reportTagOpen)
          ftpCase.addTestRecord();
      }
    }
  }

  @Override
  public void failed()
  {
    Logger.info("FtpCase", "<func: transferred> failed file transfer failed");
    if (ftpCase.deleteOnFailure)
      ftpCase.deleteCurrentRecord();
  }

  @Override
  public void completed()
  {
    Logger.info("FtpCase", "<func: transferred> completed file transfer completed!!!");
    ftpCase.endTime = System.currentTimeMillis();
    // no rate was measured during the transfer, compute it over the whole transfer
    if (ftpCase.elapsedTime == 0)
    {
      Logger.warn("FtpCase", "completed tranRate is  0");
      if (ftpCase.transferRate == 0L)
        ftpCase.fullPercent = true;
      // A transfer within one millisecond counts as 1 ms.
      ftpCase.transferRate = ftpCase.fileSize * 1000L / Math.max(1L, ftpCase.endTime - ftpCase.startTime);
      ftpCase.currentRecord.ftpResult.avrSpeed = ftpCase.bytesTransferred * 1000L / Math.max(1L, ftpCase.endTime - ftpCase.startTime);
      long size = ftpCase.fileSize;
      // Counting the whole file as sent makes pendingBytes equal fileSize, so the remaining-bytes
      // step below is skipped.
      ftpCase.bytesTransferred = size;
      ftpCase.pendingBytes = size;
      ftpCase.lastUpdateTime = ftpCase.endTime;
      Logger.warn("FtpCase", "completed account  tranRate is  " + ftpCase.transferRate);
    }
    if (ftpCase.fileSize > ftpCase.pendingBytes)
    {
      // Example: fileSize 300000, pendingBytes 250000 and 500 ms since the last update give
      // 50000*1000/500 = 100000 bytes per second.
      ftpCase.transferRate = (ftpCase.fileSize - ftpCase.pendingBytes) * 1000L / Math.max(1L, ftpCase.endTime - ftpCase.lastUpdateTime);
      // endTime minus startTime is at least 1000 here, because this branch runs only after a
      // window update.
      ftpCase.currentRecord.ftpResult.avrSpeed = ftpCase.fileSize * 1000L / (ftpCase.endTime - ftpCase.startTime);
      ftpCase.bytesTransferred = ftpCase.fileSize;
    }
    synchronized (ftpCase)
    {
      if (ftpCase.reportTagOpen)
        ftpCase.addTestRecord();
      // The tag is closed only after the final record is added.
      if (ftpCase.hasReportStarted && ftpCase.reportTagOpen)
        ftpCase.endReportTag();
    }
  }

  @Override
  public void aborted()
  {
    Logger.info("FtpCase", "<func: aborted()> aborted file transfer aborted");
    if (ftpCase.deleteOnFailure)
      ftpCase.deleteCurrentRecord();
    // Message 258 with arg1 3 and arg2 10003 is posted only when stopRequested is set; other
    // aborts post nothing.
    if (ftpCase.stopRequested)
    {
      ftpCase.sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(258, 3, 10003));
    }
  }
}
