/*
 * Adds a phone number to the base fields. ForgotPasswordPresenterImpl sends it from sendCode once
 * the number passes its length check.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class PhoneRequest extends BaseRequest {

    private String phone;

    public PhoneRequest(Context context) {
        super(context);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
