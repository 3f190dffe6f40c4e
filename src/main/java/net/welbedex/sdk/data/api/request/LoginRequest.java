/*
 * A login attempt that adds a login type, an account and a password, each set after construction,
 * to the game key, channel and CPU ABI that BaseRequest fills in.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class LoginRequest extends BaseRequest {

    private String loginType;
    private String account;
    private String password;

    public LoginRequest(Context context) {
        super(context);
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
