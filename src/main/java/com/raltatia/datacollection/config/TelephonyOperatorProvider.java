package com.raltatia.datacollection.config;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyOperatorProvider implements OperatorProvider {
  private String networkOperator;
  private String simOperator;

  @Override public final String getNetworkOperator(Context context) {
    if (networkOperator == null) {
      String network = "";
      if (context != null) {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          network = telephonyManager.getNetworkOperator();
        }
      }
      networkOperator = network;
    }
    return networkOperator;
  }

  @Override public final String getSimOperator(Context context) {
    if (simOperator == null) {
      String sim = "";
      if (context != null) {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          sim = telephonyManager.getSimOperator();
        }
      }
      simOperator = sim;
    }
    return simOperator;
  }
}
