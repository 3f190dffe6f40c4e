/*
 * Adds a verification code to the phone request. The register, reset password and account info
 * requests inherit both fields.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class PhoneVerifyRequest extends PhoneRequest {

    private String vcode;

    public PhoneVerifyRequest(Context context) {
        super(context);
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
