/*
 * Exposes login, logout and exit to WelbeDexUSDK by passing each call to the shared CXSDK with the
 * activity given at construction. Building a CXUser runs CXSDK.initSDK, and logout is carried out
 * as a switch login.
 */
package net.welbedex.usdk.impl;

import android.app.Activity;

import net.welbedex.usdk.internal.UserAdapter;
import net.welbedex.usdk.utils.Arrays;

public class CXUser extends UserAdapter {
    private String[] supportedMethods = new String[]{"login", "logout", "exit"};

    private Activity context;

    public CXUser(Activity context) {
        this.context = context;
        CXSDK.getInstance().initSDK(context);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void login() {
        CXSDK.getInstance().login(context);
    }

    @Override
    public void logout() {
        CXSDK.getInstance().switchLogin(context);
    }

    @Override
    public void exit() {
        CXSDK.getInstance().exit(context);
    }
}
