package com.raltatia.datacollection.system;

import android.util.Log;

@SuppressWarnings("unused")
public final class Logger {

  private static boolean ENABLED = false;

  /**
   * args must hold at least one element, or args[0] throws ArrayIndexOutOfBoundsException.
   */
  public static void warn(String TAG, Object... args) {
    StringBuilder sb = new StringBuilder();
    // Only the first argument is written.
    for (int i = 0; i <= 0; ++i)
      sb.append(args[0]).append(" ");
    Log.w(TAG, sb.toString());
  }

}
