/*
 * A phone verification request that also carries a password, so the phone, code and password go
 * out in one request.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class ResetPasswordRequest extends PhoneVerifyRequest {

    private String password;

    public ResetPasswordRequest(Context context) {
        super(context);
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
