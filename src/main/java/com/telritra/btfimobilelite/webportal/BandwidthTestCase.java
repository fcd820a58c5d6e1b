/*
 * Runs a bandwidth check on the current Wi-Fi link. initExecution records the test time, the
 * connection info and its gateway, and then run starts execute on a new thread through
 * BandwidthRunTask. execute pings the gateway with the PingCase in uploadTest and fetches each
 * entry of probes with the HttpCase in downloadTest, copying every result into the shared
 * TestConfig. It then derives a level from the probe delays and posts message 260 to the activity
 * handler. state, which is 1 while running, and TestConfig.sequence are shared with stop, which
 * halts both sub-cases and sets the level to -1.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Message;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.onestep.TestConfig;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpResult;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingResult;
import com.telritra.btfimobilelite.util.Logger;

import java.util.List;

public class BandwidthTestCase extends BaseCase
{
  final String tag = "BandwidthCase";
  /**
   * The one result holder, assigned only in the constructor and returned by getData; execute and
   * stop write its fields.
   */
  TestConfig testData = null;
  public PingCase uploadTest = null;
  public HttpCase downloadTest = null;

  public BandwidthTestCase()
  {
    testData = new TestConfig();
    uploadTest = new PingCase();
    downloadTest = new HttpCase();
  }

  /**
   * Returns 0 if the activity's handler queued the message and -1 if sendMessage refused it.
   */
  public int sendMessage(Message message)
  {
    if (BhuMobileService.getInstance().getActivity().getHandler().sendMessage(message))
      return 0;
    return -1;
  }

  // Level 1..3 from the summed probe delays, a failed probe counting as 3000 ms; 0 if the first three probes all failed
  int calculateLevel(TestConfig testRst)
  {
    int i = 0;
    // Reads the first three probe results directly, so if probeResults has fewer than three
    // entries, get throws IndexOutOfBoundsException.
    if ((((HttpResult) testData.probeResults.get(0)).successCount != 0)
        || (((HttpResult) testData.probeResults.get(1)).successCount != 0)
        || (((HttpResult) testData.probeResults.get(2)).successCount != 0))
    {
      int total = 0;
      for (; i < testData.probeResults.size(); i++)
      {
        if (((HttpResult) testData.probeResults.get(i)).successCount == 0)
          total += 3000;
        else
          total += ((HttpResult) testData.probeResults.get(i)).avrDelay;
      }
      // Example: delays of 800 and 900 ms plus one failed probe give 800+900+3000 = 4700, which is
      // level 1. Delays of 400, 500 and 600 ms give 1500, which is not above 1500, so the level is
      // 3.
      if (total > 3000)
        return 1;
      if (total > 1500)
        return 2;
      return 3;
    }
    // The loop did not run on this path, so i is still 0.
    return i;
  }

  @Override
  public int process(Object value)
  {
    return 0;
  }

  @Override
  public int processText(String text)
  {
    return 0;
  }

  /**
   * Locks the same monitor as the level block in execute. Setting state to 0 makes execute stop
   * before its next probe and skip the level, leaving sequence at -1. isStored is only logged.
   */
  public synchronized int stop(boolean isStored)
  {
    Logger.info("BandwidthCase", "<func: stop> enter, isStored:" + isStored);
    uploadTest.stop(false);
    downloadTest.stop(false);
    state = 0;
    testData.sequence = -1;
    return 0;
  }

  public int run(boolean isDisplayRecord, String path)
  {
    Logger.info("BandwidthCase", "<func: run> enter, isDisplayRecord:" + isDisplayRecord + "  path:" + path);
    // Returns at once; the results are complete only when execute posts its message.
    new Thread(new BandwidthRunTask(this)).start();
    return 0;
  }

  @Override
  public int getCaseId()
  {
    return 260;
  }

  @Override
  public int validate(String text)
  {
    return 0;
  }

  @Override
  public String getTitle()
  {
    return WiFiOverLookApplication.getInstance().getString(R.string.bandwidth_test_title);
  }

  @Override
  public int getState()
  {
    return state;
  }

  @Override
  public List getRecords()
  {
    return null;
  }

  /**
   * Call this before run: probeResults is cleared only here, and the gateway address stored here
   * decides whether execute pings.
   */
  public void initExecution()
  {
    Logger.debug("BandwidthCase", "<func: excuteInit>enter.");
    testData.testTimeMillis = System.currentTimeMillis();
    testData.apConnectionInfo = new ApConnectionInfo(BhuMobileService.getInstance().getWifiStatus().connectionInfo);
    testData.connectionConfig.address = testData.apConnectionInfo.gateWay;
    testData.probeResults.clear();
  }

  public int execute()
  {
    Logger.info("BandwidthCase", "<func: excute> etner");
    state = 1;
    if (!testData.connectionConfig.address.equalsIgnoreCase("0.0.0.0"))
    {
      uploadTest.process(testData.connectionConfig);
      uploadTest.prepare(false);
      uploadTest.execute();
      testData.connectionResult = new PingResult(((PingBriefRecord) uploadTest.getData()).pingResult);
    }
    else
    {
      Logger.warn("BandwidthCase", "<func: excute> the gateway ip is illegal, ipAddr:" + testData.connectionConfig.address);
    }
    // state is checked before each probe, so a stop takes effect between probes, not during one.
    for (int i = 0; i < testData.probes.size() && state == 1; i++)
    {
      downloadTest.process(testData.probes.get(i));
      downloadTest.prepare(false);
      downloadTest.executeTest();
      testData.probeResults.add(new HttpResult(((HttpBriefRecord) downloadTest.getData()).httpResult));
    }
    // After a stop the level stays at the -1 set by stop, which cannot come between the check and
    // the write.
    synchronized (this)
    {
      if (state == 1)
      {
        testData.sequence = calculateLevel(testData);
      }
    }
    // Sent with arg1 3 whether the run finished or was stopped; the what value is the same 260
    // that getCaseId returns.
    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(260, 3, 0));
    state = 0;
    Logger.info("BandwidthCase", "<func: excute> leave, bandWidthLevel:" + testData.sequence);
    return 0;
  }

  @Override
  public TestInfo getData()
  {
    return testData;
  }
}
