package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.Comparator;

class EntryComparator implements Comparator {
    final PingCase pingCase;

    EntryComparator(PingCase pingcase) {
        this.pingCase = pingcase;
    }

    // Descending order by the string form of the test time
    public int compareEntries(TestInfo testinfo, TestInfo testinfo1) {
        // Because the times are compared as text, 999 sorts ahead of 1000.
        return ("" + testinfo1.testTimeMillis).compareTo("" + testinfo.testTimeMillis);
    }

    public int compare(Object obj, Object obj1) {
        // Throws ClassCastException unless both arguments are TestInfo.
        return compareEntries((TestInfo) obj, (TestInfo) obj1);
    }

}
