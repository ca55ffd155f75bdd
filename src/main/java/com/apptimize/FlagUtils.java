/*
 * Holds Config's reflection and hook flags; loading this class clears both, and markReady sets
 * hookOk.
 */
package com.apptimize;

class FlagUtils
{
  static
  {
    Config.reflectionOk = false;
    Config.hookOk = false;
  }

  private FlagUtils() {}

  private static void markReady(String pluginName)
  {
    Config.checkGc();
    Config.hookOk = true;
  }

}
