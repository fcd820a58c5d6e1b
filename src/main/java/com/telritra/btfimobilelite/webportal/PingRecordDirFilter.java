/*
 * Directory filter for PingCase listings with the same rule as PingRecordCountFilter. Name length
 * alone decides, whatever the characters. The pingCase reference is stored but not read by accept.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that picks directories by name length.
 */
class PingRecordDirFilter implements FileFilter {
    final PingCase pingCase;

    PingRecordDirFilter(PingCase pingCase) {
        this.pingCase = pingCase;
    }

    // Accepts only directories whose name is exactly 23 characters long
    @Override
    public boolean accept(File f) {
        // isDirectory is false for missing paths, so those are rejected too.
        return f.isDirectory() && f.getName().length() == 23;
    }
}
