package net.welbedex.usdk.impl;

import android.content.Context;
import android.content.res.Configuration;

import net.welbedex.sdk.WelbeDexApplication;
import net.welbedex.usdk.WelbeDexUSDK;

/**
 * Each lifecycle hook calls the base class first, then forwards the same arguments to WelbeDexUSDK.
 */
public class CXApplication extends WelbeDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        WelbeDexUSDK.getInstance().onAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is attached before WelbeDexUSDK receives it.
        super.attachBaseContext(base);
        WelbeDexUSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WelbeDexUSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
