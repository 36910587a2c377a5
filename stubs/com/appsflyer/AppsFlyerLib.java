// Stand-in for the AppsFlyer SDK (it can't be had here): does nothing.
package com.appsflyer;

import android.app.Application;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener) {
        return this;
    }

    public void setCustomerUserId(String id) {
    }

    public void startTracking(Application application) {
    }
}
