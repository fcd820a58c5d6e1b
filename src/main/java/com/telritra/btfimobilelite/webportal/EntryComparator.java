/*
 * Orders TestInfo entries newest first by comparing their test times as decimal strings; compare
 * casts both arguments and passes them to compareEntries.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

class EntryComparator implements Comparator {
    final PingCase pingCase;

    EntryComparator(PingCase pingCase) {
        this.pingCase = pingCase;
    }

    // Descending order by the string form of the test time
    public int compareEntries(TestInfo first, TestInfo second) {
        return ("" + second.testTimeMillis).compareTo("" + first.testTimeMillis);
    }

    public int compare(Object first, Object second) {
        // Throws ClassCastException if either argument is not a TestInfo.
        return compareEntries((TestInfo) first, (TestInfo) second);
    }

}
