/*
 * Test case with id 1025 whose startScan starts a WifiScanTask on a new thread and returns 0 at
 * once. The other overridden methods return fixed values or null.
 */
package com.telritra.btfimobilelite.webportal;

import android.net.wifi.WifiManager;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;

import java.util.List;

public class ApScanTask extends BaseCase
{

	boolean scanRunning = false;

	WifiManager wifiManager;

	@Override
	public int getCaseId()
	{
		return 1025;
	}

	@Override
	public String getTitle()
	{
		return WiFiOverLookApplication.getInstance().getString(
				R.string.apscan_test_title);
	}

	@Override
	public List getRecords()
	{
		return null;
	}

	/**
	 * Returns before the scan thread has done anything, so the 0 carries no scan result.
	 */
	public int startScan(boolean isLoop, String param)
	{
		new Thread(new WifiScanTask(this)).start();
		return 0;
	}

	@Override
	public int getState()
	{
		return 0;
	}

	@Override
	public int validate(String shellCmd)
	{
		return 0;
	}

	@Override
	public int process(Object obj)
	{
		return 0;
	}

	@Override
	public int processText(String content)
	{
		return 0;
	}
}
