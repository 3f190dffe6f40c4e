/*
 * Pairs the payment screen's presenter with its view. The presenter builds the order request and
 * checks the outcome, and the view hosts the web page and ends the activity with a result. The
 * view also supplies the application context that the presenter needs for its requests.
 */
package net.welbedex.sdk.pay;

import android.content.Context;

import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.session.BaseView;
import net.welbedex.sdk.session.Resumable;

public interface PayContract {

    interface PayPresenter extends Resumable {

        String getGameKey();

        void handleResult(int state, String orderId);

        void setOrderId(String orderId);

    }

    interface PayView extends BaseView<PayPresenter> {

        void showNetworkError();

        void showToast(String text);

        void postUrl(String url, byte[] postData);

        void finishWithSuccess(Order order);

        void finishWithCancel();

        void finishWithFailure(Order order);

        Context getApplicationContext();

    }
}
