/*
 * Comparator over TestInfo records ordered by testTimeMillis. compare casts both arguments, so
 * anything that is not a TestInfo throws ClassCastException.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

class CoverageRecordComparator
  implements Comparator
{
  final CoverageInCase coverageCase;

  CoverageRecordComparator(CoverageInCase coverageCase)
  {
    this.coverageCase = coverageCase;
  }

  @Override
  public int compare(Object first, Object second)
  {
    return compareByValue((TestInfo) first, (TestInfo) second);
  }

  // newest first, comparing the times as text
  public int compareByValue(TestInfo first, TestInfo second)
  {
    // Text order matches numeric order only when both times have the same number of digits.
    return ("" + second.testTimeMillis).compareTo("" + first.testTimeMillis);
  }
}
