/*
 * Runnable that gets the system WifiManager through the service's activity, stores it in the
 * ApScanTask, and requests a Wi-Fi scan until startScan returns true.
 */
package com.telritra.btfimobilelite.webportal;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.telritra.btfimobilelite.control.BhuMobileService;

class WifiScanTask implements Runnable
{
  final ApScanTask scanTask;

  WifiScanTask(ApScanTask scanTask)
  {
    this.scanTask = scanTask;
  }

  @Override
  public void run()
  {
    scanTask.wifiManager = (WifiManager) BhuMobileService.getInstance().getActivity().getSystemService(Context.WIFI_SERVICE);
    boolean started = scanTask.wifiManager.startScan();
    try
    {
      // The one-second pause happens only after the first request; the retries below follow each
      // other without a delay.
      Thread.sleep(1000L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    // keep requesting a scan until the system accepts one
    while (!started)
    {
      started = scanTask.wifiManager.startScan();
    }
  }
}
