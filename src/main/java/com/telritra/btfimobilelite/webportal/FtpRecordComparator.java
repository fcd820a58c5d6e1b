/*
 * Comparator over TestInfo records ordered by testTimeMillis. Both arguments are cast, so
 * non-TestInfo values throw ClassCastException.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

class FtpRecordComparator
  implements Comparator
{
  final FtpCase ftpCase;

  FtpRecordComparator(FtpCase ftpCase)
  {
    this.ftpCase = ftpCase;
  }

  @Override
  public int compare(Object first, Object second)
  {
    return compareByValue((TestInfo) first, (TestInfo) second);
  }

  // newest first, comparing the times as text
  public int compareByValue(TestInfo first, TestInfo second)
  {
    // Text order matches numeric order only for times with equal digit counts.
    return ("" + second.testTimeMillis).compareTo("" + first.testTimeMillis);
  }
}
