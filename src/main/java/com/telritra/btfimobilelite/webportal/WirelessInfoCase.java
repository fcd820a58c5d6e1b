/*
 * Minimal test case with id 1028 and a title taken from resources. Its input hooks accept anything
 * by returning 0, and getRecords returns null, so it holds no records.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;

import java.util.List;

public class WirelessInfoCase extends BaseCase
{
  @Override
  public int getCaseId()
  {
    return 1028;
  }

  @Override
  public String getTitle()
  {
    return WiFiOverLookApplication.getInstance().getString(R.string.wireless_info_title);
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

  @Override
  public int validate(String text)
  {
    return 0;
  }

  @Override
  public List getRecords()
  {
    return null;
  }
}
