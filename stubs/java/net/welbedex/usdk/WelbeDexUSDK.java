package net.welbedex.usdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import net.welbedex.usdk.data.UToken;
import net.welbedex.usdk.internal.ActivityCallbackAdapter;

/**
 * Stand-in for the unified-SDK framework that loads this plug-in (not part of this project). The
 * host hands it the game activity and app key with init and forwards the activity's lifecycle and
 * results; it keeps what the plug-in tells it so that a run or test can read it.
 */
public class WelbeDexUSDK {

    private static WelbeDexUSDK instance;

    public static WelbeDexUSDK getInstance() {
        if (instance == null) {
            instance = new WelbeDexUSDK();
        }
        return instance;
    }

    private Activity context;
    private String appKey;
    private ActivityCallbackAdapter activityCallback;

    /** What the plug-in reported, in order: result codes and the application's lifecycle events. */
    public final List<Integer> resultCodes = new ArrayList<>();
    public final List<String> appEvents = new ArrayList<>();
    public InitResult initResult;
    public UToken loginResult;
    public PayResult payResult;
    public int logoutCount;

    /** The host's part: the game activity and the app key the plug-in reads. */
    public void init(Activity activity, String appKey) {
        this.context = activity;
        this.appKey = appKey;
    }

    public Activity getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    /** The host forwards its activity's lifecycle and results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }

    public void onAppCreate(Application application) {
        appEvents.add("onAppCreate");
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        appEvents.add("attachBaseContext");
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        appEvents.add("configurationChanged");
    }

    public void onResult(int code, String msg) {
        resultCodes.add(code);
    }

    public void onInitResult(InitResult result) {
        initResult = result;
    }

    public void onLoginResult(UToken token) {
        loginResult = token;
    }

    public void onLogout() {
        logoutCount++;
    }

    public void onPayResult(PayResult result) {
        payResult = result;
    }
}
