/*
 * Forwards pay requests to the shared CXSDK with the activity given at construction, and reports
 * any method name as supported.
 */
package net.welbedex.usdk.impl;

import android.app.Activity;

import net.welbedex.usdk.IPay;
import net.welbedex.usdk.PayParams;

public class CXPay implements IPay {

    private Activity context;

    public CXPay(Activity context) {
        this.context = context;
    }

    @Override
    public void pay(PayParams params) {
        CXSDK.getInstance().pay(context, params);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
