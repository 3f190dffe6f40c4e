/*
 * Turns calls from the user and pay wrappers into WelbeDexSDK calls, and turns WelbeDexSDK
 * callbacks back into WelbeDexUSDK results. initSDK hooks the activity lifecycle, registers
 * mCallback, initializes WelbeDexSDK with the app key and reports init success at once. pay fills
 * an Order from PayParams and stores the product id, which onPurchase later copies into the
 * PayResult. Login, logout and exit outcomes arrive through mCallback and are relayed as numbered
 * results plus the matching WelbeDexUSDK event.
 */
package net.welbedex.usdk.impl;

import android.app.Activity;
import android.content.Intent;

import net.welbedex.sdk.WelbeDexSDK;
import net.welbedex.sdk.data.Game;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.User;
import net.welbedex.usdk.WelbeDexUSDK;
import net.welbedex.usdk.InitResult;
import net.welbedex.usdk.PayParams;
import net.welbedex.usdk.PayResult;
import net.welbedex.usdk.data.UToken;
import net.welbedex.usdk.internal.ActivityCallbackAdapter;

/**
 * Adapter between WelbeDexUSDK and WelbeDexSDK, shared as one instance.
 */
class CXSDK {
    private static CXSDK instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterward.
     */
    static CXSDK getInstance() {
        if (instance == null)
            instance = new CXSDK();
        return instance;
    }

    private CXSDK() {
    }

    /**
     * Product id of the latest pay call; a later pay call replaces it before an earlier purchase
     * result arrives.
     */
    private String productId;

    void initSDK(final Activity context) {
        // Each lifecycle event from WelbeDexUSDK goes to the matching WelbeDexSDK method with the
        // activity passed to initSDK.
        WelbeDexUSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onStart() {
                WelbeDexSDK.getInstance().onStart(context);
            }

            @Override
            public void onResume() {
                WelbeDexSDK.getInstance().onResume(context);
            }

            @Override
            public void onPause() {
                WelbeDexSDK.getInstance().onPause(context);
            }

            @Override
            public void onStop() {
                WelbeDexSDK.getInstance().onStop(context);
            }

            @Override
            public void onDestroy() {
                WelbeDexSDK.getInstance().onDestroy(context);
            }

            @Override
            public void onRestart() {
                WelbeDexSDK.getInstance().onRestart(context);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                WelbeDexSDK.getInstance().onActivityResult(context, requestCode, resultCode, data);
            }
        });
        // Registered before init is called, so mCallback is in place when WelbeDexSDK starts.
        WelbeDexSDK.getInstance().setResultCallback(mCallback);
        String appKey = WelbeDexUSDK.getInstance().getAppKey();
        // The app key from WelbeDexUSDK becomes the Game passed to init.
        WelbeDexSDK.getInstance().init(context, new Game(appKey));
        // Success is reported right after init returns, without waiting on any callback from
        // WelbeDexSDK.
        WelbeDexUSDK.getInstance().onResult(1, "");
        // A newly built InitResult, with no fields set here, is reported as the init result.
        InitResult result = new InitResult();
        WelbeDexUSDK.getInstance().onInitResult(result);
    }

    void login(Activity activity) {
        WelbeDexSDK.getInstance().login(activity);
    }

    void switchLogin(Activity activity) {
        WelbeDexSDK.getInstance().switchLogin(activity);
    }

    void exit(Activity activity) {
        WelbeDexSDK.getInstance().exit(activity);
    }

    void pay(Activity activity, PayParams params) {
        this.productId = params.getProductId();
        Order order = new Order();
        order.setRoleId(params.getRoleId());
        order.setRoleName(params.getRoleName());
        // Role level is converted to a String, since the Order takes it in that form.
        order.setRoleLevel(String.valueOf(params.getRoleLevel()));
        order.setServerId(params.getServerId());
        order.setServerName(params.getServerName());
        order.setRoleVip(params.getVip());
        order.setProductId(params.getProductId());
        order.setProductName(params.getProductName());
        // Price is multiplied by 100 before it goes into the order, so a price of 6 is sent as
        // 600.
        order.setPrice(params.getPrice() * 100);
        order.setCpOrderId(params.getOrderID());
        order.setExtendsParam1(params.getExtension());
        // The second extension field is always sent as an empty string.
        order.setExtendsParam2("");

        WelbeDexSDK.getInstance().purchase(activity, order);
    }

    /**
     * Receives login, logout, purchase and exit results from WelbeDexSDK; result codes not matched
     * in a switch or if produce no call.
     */
    private WelbeDexSDK.Callback mCallback = new WelbeDexSDK.Callback() {
        @Override
        public void onLogin(int resultCode, User user) {
            switch (resultCode) {
                // login succeeded
                case 0:
                    WelbeDexUSDK.getInstance().onResult(4, "");
                    // The token given to WelbeDexUSDK is built from the uid and token of the
                    // returned user.
                    WelbeDexUSDK.getInstance().onLoginResult(new UToken(user.getUid(), user.getToken()));
                    break;

                // Codes 1 and 2 produce the same reported result.
                case 1:
                case 2:
                    WelbeDexUSDK.getInstance().onResult(5, "");
                    break;
            }
        }

        @Override
        public void onLogout() {
            WelbeDexUSDK.getInstance().onResult(8, "");
            WelbeDexUSDK.getInstance().onLogout();
        }

        @Override
        public void onPurchase(int resultCode, Order order) {
            switch (resultCode) {
                // purchase succeeded
                case 0:
                    WelbeDexUSDK.getInstance().onResult(10, "");
                    PayResult result = new PayResult();
                    // Product id comes from the stored field, while product name comes from the
                    // Order that WelbeDexSDK returns.
                    result.setProductID(productId);
                    result.setProductName(order.getProductName());
                    WelbeDexUSDK.getInstance().onPayResult(result);
                    break;

            }
        }

        @Override
        public void onExit(int resultCode) {
            // Only result code 0 ends the game: the current activity from WelbeDexUSDK is
            // finished, then the process exits.
            if (resultCode == 0) {
                WelbeDexUSDK.getInstance().getContext().finish();
                System.exit(0);
            }
        }
    };
}
