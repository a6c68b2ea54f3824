// Stand-in for the application class of the app's framework, which can't be had here: the manifest
// names it, and b() hands out the running instance.
package com.melrevia.mobile.mobbl.core.controller;

import android.app.Application;

public class MBApplicationController extends Application
{
  private static MBApplicationController instance;

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
  }

  /** The running application. */
  public static MBApplicationController b()
  {
    return instance;
  }
}
