/*
 * A phone verification request that also carries an account name and a password, each set through
 * its setter and sent in the same JSON object as the inherited fields.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class AccountInfoRequest extends PhoneVerifyRequest {

    private String account;
    private String password;

    public AccountInfoRequest(Context context) {
        super(context);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
