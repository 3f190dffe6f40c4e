/*
 * Drives one payment. onResume serializes the order into a request, passes the JSON through
 * NetData.wrap, URL-encodes it as the form field "data" and has the view POST it to the pay/detail
 * endpoint. The page then reports back through setOrderId and handleResult. A reported success is
 * checked with an OrderRequest to the server before the activity finishes, and the server's state
 * decides between success and cancel. The orderId field is the state these calls share.
 */
package net.welbedex.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.URLEncoder;

import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.OrderRequest;
import net.welbedex.sdk.data.api.request.PayOrderRequest;
import net.welbedex.sdk.data.api.response.StateResponse;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.util.NetData;

public class PayPresenterImpl implements PayContract.PayPresenter {

    private final Order order;
    private final PayContract.PayView view;
    private String orderId;

    public PayPresenterImpl(Order order, PayContract.PayView view) {
        this.order = order;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * States 0 and 1 cancel, and state 2 succeeds with the order id attached; any other value
     * finishes nothing and leaves the activity open.
     */
    private void finishWithState(int state, String orderId) {
        switch (state) {
            case 0:
            case 1:
                view.finishWithCancel();
                break;
            case 2:
                order.setOrderId(orderId);
                view.finishWithSuccess(order);
                break;
        }
    }

    @Override
    public String getGameKey() {
        return LoginManager.getInstance().getGameKey();
    }

    @Override
    public void handleResult(int state, String orderId) {
        // A success in the URL is checked with the server before finishing. An id already recorded
        // from the page URL is kept, and the URL's id fills in only if none was recorded.
        if (state == 2) {
            if (TextUtils.isEmpty(this.orderId)) {
                this.orderId = orderId;
            }
            queryOrderStatus(view.getApplicationContext());
            return;
        }
        finishWithState(state, orderId);
    }

    public void queryOrderStatus(Context context) {
        // With no order id there is nothing to query, so the payment is cancelled; a back press
        // before the page has reported an order ends here.
        if (TextUtils.isEmpty(this.orderId)) {
            view.finishWithCancel();
            return;
        }

        OrderRequest request = new OrderRequest(context);
        request.setOrderId(this.orderId);

        ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<StateResponse>() {
            @Override
            public void onError(String message) {
                view.showNetworkError();
                // Inside these callbacks orderId resolves to the field, so the failure result
                // carries the id that was queried.
                order.setOrderId(orderId);
                view.finishWithFailure(order);
            }

            @Override
            public void onSuccess(StateResponse response) {
                // Any code other than 200 counts as failure: the server message is toasted and the
                // order is returned with RESULT_FIRST_USER.
                if (response.getCode() != 200) {
                    String message = response.getMessage();
                    view.showToast(message);

                    order.setOrderId(orderId);
                    view.finishWithFailure(order);
                    return;
                }

                // The server's state goes through the same mapping as URL states, so a state of 2
                // here finishes with success directly.
                int state = response.getState();
                finishWithState(state, orderId);
            }
        });

    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void onResume() {
        Context context = view.getApplicationContext();
        PayOrderRequest orderRequest = new PayOrderRequest(context);
        orderRequest.setProductName(order.getProductName());
        orderRequest.setProductId(order.getProductId());
        orderRequest.setProductPrice(String.valueOf(order.getPrice()));
        orderRequest.setCpOrderId(order.getCpOrderId());
        orderRequest.setExtendsParam1(order.getExtendsParam1());
        orderRequest.setExtendsParam2(order.getExtendsParam2());
        // Requests built here always set sandbox to false.
        orderRequest.setSandbox(false);
        orderRequest.setRoleId(order.getRoleId());
        orderRequest.setRoleName(order.getRoleName());
        orderRequest.setRoleLevel(order.getRoleLevel());
        orderRequest.setServerId(order.getServerId());
        orderRequest.setServerName(order.getServerName());
        orderRequest.setRoleVip(order.getRoleVip());

        Gson gson = new Gson();
        String json = gson.toJson(orderRequest);

        String postData = "data=";
        try {
            String encryptData = NetData.wrap(json);
            postData += URLEncoder.encode(encryptData, "utf-8");
        } catch (Exception e) {
            view.showNetworkError();
        }

        // The base URL can be overridden with the system property "welbedex.sdk.api"; otherwise
        // the built-in default is used, and "pay/detail" is appended to either.
        String url = System.getProperty("welbedex.sdk.api", "https://api.sdk.example/app/sdk/v1/") + "pay/detail";
        view.postUrl(url, postData.getBytes());
    }

}
