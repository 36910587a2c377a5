package com.raltatia.datacollection.config;

import android.content.Context;

public interface OperatorProvider {
  String getNetworkOperator(Context context);

  String getSimOperator(Context context);
}
