/*
 * Runs the end-of-layer save of a CoverageInCase as one unit on whichever thread runs it. The dot
 * list is cleared, the layer is saved under name, its image is saved with the activity, and the
 * report-done signal is sent. sendReportDone comes only after both saves have returned.
 */
package com.telritra.btfimobilelite.webportal;

import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;

/**
 * Clears dots, saves the named layer and then its image, and signals report done last. Activity
 * may be null and is passed on as is.
 */
class CoverageLayerSaveTask implements Runnable
{
  String name;
  CoverageInAct activity;
  final CoverageInCase coverageCase;

  public CoverageLayerSaveTask(CoverageInCase coverageCase, BaseActivity baseActivity, String name)
  {
    this.coverageCase = coverageCase;
    this.name = name;
    if (baseActivity instanceof CoverageInAct)
    {
      activity = (CoverageInAct) baseActivity;
    }
  }

  @Override
  public void run()
  {
    coverageCase.dots.clear();
    coverageCase.saveLayer(name);
    coverageCase.saveLayerImage(activity);
    coverageCase.sendReportDone();
  }
}
