/*
 * Abstract base for the test cases. Subclasses must supply the id, title, validation, input
 * handling and records. The state, stored flag and start and end times are shared fields. The
 * other hooks have do-nothing defaults that return 0, false, true or null.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.util.List;

public abstract class BaseCase
{
  /**
   * Subclasses use 1 for running and 0 for idle, as BandwidthTestCase does.
   */
  protected int state = 0;
  protected boolean stored = false;
  public long startTime = 0L;
  public long endTime = 0L;

  public abstract int process(Object value);

  public abstract int processText(String text);

  public int initWith(List list, jxl.write.WritableWorkbook builder, Handler handler, ExportStopState cancelChecker)
  {
    return 0;
  }

  public boolean isBusy()
  {
    return false;
  }

  public void prepare(boolean enabled)
  {
  }

  public abstract int getCaseId();

  public int getRetryCount()
  {
    return 0;
  }

  public abstract String getTitle();

  public abstract int validate(String text);

  public int getState()
  {
    return state;
  }

  public abstract List getRecords();

  public TestInfo getData()
  {
    return null;
  }

  public boolean isSupported()
  {
    return true;
  }

  public boolean isStored()
  {
    return stored;
  }

  public void setStored(boolean stored)
  {
    this.stored = stored;
  }
}
