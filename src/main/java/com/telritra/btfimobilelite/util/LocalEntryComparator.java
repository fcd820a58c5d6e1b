/*
 * Compares entry maps by their Integer "Directory" and String "Name" values. An entry missing
 * either key makes compare throw NullPointerException. The explorer reference is stored but not
 * used by compare.
 */
package com.telritra.btfimobilelite.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders file-list entries, local or remote: directories ("Directory" 0) before files (1), then by name ignoring case.
 */
class LocalEntryComparator implements Comparator {
    final BhuFSExplorer explorer;

    LocalEntryComparator(BhuFSExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Map m1 = (Map) o1;
        Map m2 = (Map) o2;
        int res = ((Integer) m1.get("Directory")).compareTo((Integer) m2.get("Directory"));
        if (res == 0) {
            res = ((String) m1.get("Name")).compareToIgnoreCase((String) m2.get("Name"));
        }
        return res;
    }
}
