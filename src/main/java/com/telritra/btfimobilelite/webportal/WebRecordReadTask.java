/*
 * Binds one record name to a WebPortalCase so that reading that record can be queued as a
 * Runnable; every run repeats the same read with the same name.
 */
package com.telritra.btfimobilelite.webportal;

/**
 * Runs readReportByPath for the given name on whichever thread executes it.
 */
class WebRecordReadTask implements Runnable
{
  String name = null;
  final WebPortalCase portalCase;

  public WebRecordReadTask(WebPortalCase portalCase, String name)
  {
    this.portalCase = portalCase;
    this.name = name;
  }

  @Override
  public void run()
  {
    portalCase.readReportByPath(name);
  }
}
