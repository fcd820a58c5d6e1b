/*
 * Case with id 1026 whose title comes from a string resource; every other override returns a fixed
 * value (0, false or null) and does no work.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;

import java.util.List;

public class LocateTestCase extends BaseCase {

    @Override
    public int processText(String strValue) {
        return 0;
    }

    @Override
    public int getCaseId() {
        return 1026;
    }

    @Override
    public String getTitle() {
        // Needs the application's onCreate to have run, because getInstance returns null before
        // that.
        return WiFiOverLookApplication.getInstance().getString(R.string.locate_test_title);
    }

    @Override
    public int validate(String strParam) {
        return 0;
    }

    @Override
    public int process(Object currentParam) {
        return 0;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public List getRecords() {
        // Returns null, so callers reading the records must handle a null list.
        return null;
    }
}
