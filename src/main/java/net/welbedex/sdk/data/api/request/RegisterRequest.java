/*
 * A phone verification request that also carries a register type. ForgotPasswordPresenterImpl's
 * fast sign-up sets type "1" and sets no phone or code.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class RegisterRequest extends PhoneVerifyRequest {

    private String registerType;

    public RegisterRequest(Context context) {
        super(context);
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }
}
