/*
 * Runnable that works only when it was built with a CoverageInAct: run clears the coverage case's
 * dots and then saves the layer image through that activity. For any other BaseActivity the
 * activity field stays null, and run does nothing.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;

class CoverageUpdateTask
  implements Runnable
{
  CoverageInAct activity;
  final CoverageInCase coverageCase;

  public CoverageUpdateTask(CoverageInCase coverageCase, BaseActivity baseActivity)
  {
    this.coverageCase = coverageCase;
    if (baseActivity instanceof CoverageInAct)
    {
      activity = (CoverageInAct) baseActivity;
    }
  }

  @Override
  public void run()
  {
    if (activity != null)
    {
      coverageCase.dots.clear();
      coverageCase.saveLayerImage(activity);
    }
  }
}
