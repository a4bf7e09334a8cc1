/*
 * Reads the device's Android API level once and caches it for later calls.
 */
package com.valberen.gde.utilities;

import android.os.Build;

public final class Utilities {

  private static Integer _sdk = 0;

  public static Integer getAndroidSDK() {
    try {
      // Zero means not yet read; a failed parse leaves it zero, so the next call retries.
      if (_sdk == 0)
        _sdk = Integer.parseInt(Build.VERSION.SDK);
      return _sdk;
    } catch (Exception e) {
      return 0;
    }
  }

}
