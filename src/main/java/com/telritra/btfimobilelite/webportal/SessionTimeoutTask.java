/*
 * TimerTask that tracks how long the web portal step has run and enforces a 60000 ms limit. Each
 * tick writes usedTime and sends a time update. At the limit it stops the timer and sets timedOut
 * once. If stepEnded is not yet set, it marks the step ended and reports it as finished or failed,
 * according to the current action and its success flags.
 */
package com.telritra.btfimobilelite.webportal;

import java.util.TimerTask;

class SessionTimeoutTask extends TimerTask
{
  final WebPortalRunner runner;

  SessionTimeoutTask(WebPortalRunner runner)
  {
    this.runner = runner;
  }

  @Override
  public void run()
  {
    // Milliseconds since startTime, capped below at 60000.
    runner.testCase.usedTime = (int) (System.currentTimeMillis() - runner.testCase.startTime);
    // Example: a tick 61200 ms after startTime stores 60000 and ends the step on this tick.
    if (runner.testCase.usedTime >= 60000)
    {
      runner.testCase.usedTime = 60000;
      runner.sendUpdateTimeMsg();
      // With the timer stopped, no later tick runs this branch again.
      runner.stopTimer();
      if (!runner.testCase.timedOut)
      {
        // Setting timedOut first also makes a pending WebLogoutTask skip its own report.
        runner.testCase.timedOut = true;
        synchronized (this)
        {
          // stepEnded lets only one reporter send the step's outcome.
          if (!runner.testCase.stepEnded)
          {
            runner.testCase.stepEnded = true;
            // finish if the current step already succeeded, otherwise report its failure
            if (runner.testCase.action == PortalAction.login && runner.testCase.loginSucc
                || runner.testCase.action == PortalAction.logout && runner.testCase.logoutSucc
                || runner.testCase.action == PortalAction.portal && runner.testCase.loginUrlFound && runner.testCase.loadOk
                || runner.testCase.action == PortalAction.webUrl && runner.testCase.requestOk && runner.testCase.loadOk)
            {
              runner.sendFinishMessage();
            }
            else if (runner.testCase.action == PortalAction.webUrl)
            {
              runner.notifyWebUrlFailed();
            }
            else if (runner.testCase.action == PortalAction.portal)
            {
              runner.notifyPortalFailed();
            }
            else if (runner.testCase.action == PortalAction.login)
            {
              runner.notifyLoginFailed();
            }
            else if (runner.testCase.action == PortalAction.logout)
            {
              runner.notifyLogOutFailed();
            }
          }
        }
      }
    }
    else
    {
      // Below the limit, only the time update is sent, and the timer keeps running.
      runner.sendUpdateTimeMsg();
    }
  }
}
