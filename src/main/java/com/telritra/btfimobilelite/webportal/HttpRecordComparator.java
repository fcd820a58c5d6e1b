/*
 * Orders HttpCase TestInfo records. compare casts both elements and delegates to compareByValue,
 * which swaps its arguments to get a descending order. The httpCase reference is stored but not
 * read.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

/**
 * Comparator for HttpCase TestInfo records; a non-TestInfo element throws ClassCastException at
 * the cast.
 */
class HttpRecordComparator
  implements Comparator
{
  final HttpCase httpCase;

  HttpRecordComparator(HttpCase httpCase)
  {
    this.httpCase = httpCase;
  }

  @Override
  public int compare(Object first, Object second)
  {
    return compareByValue((TestInfo) first, (TestInfo) second);
  }

  // newest first, comparing the times as text
  public int compareByValue(TestInfo first, TestInfo second)
  {
    return ("" + second.testTimeMillis).compareTo("" + first.testTimeMillis);
  }
}
