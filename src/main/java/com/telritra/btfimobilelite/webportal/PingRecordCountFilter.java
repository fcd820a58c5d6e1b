/*
 * Directory filter for PingCase listings. Only name length decides, not which characters the name
 * holds. The pingCase reference is stored but not read by accept.
 */
package com.telritra.btfimobilelite.webportal;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that picks directories by name length.
 */
class PingRecordCountFilter implements FileFilter {
    final PingCase pingCase;

    PingRecordCountFilter(PingCase pingCase) {
        this.pingCase = pingCase;
    }

    // Accepts only directories whose name is exactly 23 characters long
    @Override
    public boolean accept(File f) {
        // A missing path is not a directory, so it is rejected.
        return f.isDirectory() && f.getName().length() == 23;
    }
}
