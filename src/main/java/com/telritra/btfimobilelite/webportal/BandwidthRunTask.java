/*
 * Runnable that calls its bandwidth case's execute; BandwidthTestCase.run starts it on a new
 * thread.
 */
package com.telritra.btfimobilelite.webportal;

class BandwidthRunTask implements Runnable
{
  final BandwidthTestCase bandwidthCase;

  BandwidthRunTask(BandwidthTestCase bandwidthCase)
  {
    this.bandwidthCase = bandwidthCase;
  }

  @Override
  public void run()
  {
    bandwidthCase.execute();
  }
}
