/*
 * Adds one order id, set after construction, to the base fields every request carries.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class OrderRequest extends BaseRequest {

    private String orderId;

    public OrderRequest(Context context) {
        super(context);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
