/*
 * Lazily created singleton that builds a fixed list of nine case objects once and lets callers
 * look them up by id or fetch the whole list. The constructor registers the cases and calls
 * getRecords on each right away.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.util.Logger;

import java.util.ArrayList;

public class TestCaseManager {
    private static TestCaseManager instance = null;
    private ArrayList testCases;

    private TestCaseManager() {
        testCases = null;
        testCases = new ArrayList();
        registerTestCases();
    }

    public static TestCaseManager getInstance() {
        if(instance == null)
            instance = new TestCaseManager();
        return instance;
    }

    private void registerTestCases() {
        testCases.add(new PingCase());
        testCases.add(new FtpCase());
        testCases.add(new HttpCase());
        testCases.add(new BandwidthTestCase());
        testCases.add(new WebPortalCase());
        testCases.add(new WirelessInfoCase());
        testCases.add(new ApScanTask());
        testCases.add(new LocateTestCase());
        testCases.add(new CoverageInCase());
        // Each case's getRecords runs once at registration, and the returned lists are discarded.
        for(int i = 0; i < testCases.size(); i++)
            ((BaseCase)testCases.get(i)).getRecords();
    }

    // Returns the last registered case with the given id, or null
    public BaseCase getCaseById(int caseId) {
        Logger.debug("TestProject", (new StringBuilder("<func: getCaseById> enter, caseId:")).append(caseId).toString());
        BaseCase testCase = null;
        for(int i = 0; i < testCases.size(); i++)
            testCase = caseId != ((BaseCase)testCases.get(i)).getCaseId() ? testCase : (BaseCase)testCases.get(i);

        return testCase;
    }

    /**
     * Returns the internal list itself, so changes made by callers also affect getCaseById.
     */
    public ArrayList getTestCases() {
        return testCases;
    }
}
