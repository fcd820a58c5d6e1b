package com.telritra.btfimobilelite.webportal;

import java.util.TimerTask;

/**
 * Timer tick for the portal session: publishes the elapsed time and, at 60 s, ends the case once
 * with a finish or failure report.
 */
class SessionTimeoutTask extends TimerTask
{
  final WebPortalCase2 portalCase;

  SessionTimeoutTask(WebPortalCase2 portalCase)
  {
    this.portalCase = portalCase;
  }

  @Override
  public void run()
  {
    // Milliseconds since startTime, capped below at 60000.
    portalCase.testCase.portalLoginTimes = (int) (System.currentTimeMillis() - portalCase.testCase.startTime);
    if (portalCase.testCase.portalLoginTimes >= 60000)
    {
      portalCase.testCase.portalLoginTimes = 60000;
      portalCase.sendUpdateTimeMsg2();
      portalCase.stopTimer2();
      if (!portalCase.testCase.logoutFail)
      {
        // Setting logoutFail first also makes a pending WebLogoutTask skip its own report.
        portalCase.testCase.logoutFail = true;
        synchronized (this)
        {
          if (!portalCase.testCase.timeoutFlag)
          {
            // Set only once, so a later tick cannot report a second time.
            portalCase.testCase.timeoutFlag = true;
            // finish if the current step already succeeded, otherwise report its failure
            if (portalCase.testCase.action == PortalAction.login && portalCase.testCase.loginDone
                || portalCase.testCase.action == PortalAction.logout && portalCase.testCase.portalFail
                || portalCase.testCase.action == PortalAction.portal && portalCase.testCase.webFail && portalCase.testCase.resultFlag
                || portalCase.testCase.action == PortalAction.webUrl && portalCase.testCase.loginFail && portalCase.testCase.resultFlag)
            {
              portalCase.sendFinishMessage();
            }
            else if (portalCase.testCase.action == PortalAction.webUrl)
            {
              portalCase.notifyWebUrlFailed();
            }
            else if (portalCase.testCase.action == PortalAction.portal)
            {
              portalCase.notifyPortalFailed();
            }
            else if (portalCase.testCase.action == PortalAction.login)
            {
              portalCase.notifyLoginFailed();
            }
            else if (portalCase.testCase.action == PortalAction.logout)
            {
              portalCase.notifyLogOutFailed();
            }
          }
        }
      }
    }
    else
    {
      portalCase.sendUpdateTimeMsg2();
    }
  }
}
