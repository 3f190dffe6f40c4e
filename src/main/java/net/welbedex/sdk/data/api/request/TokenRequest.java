/*
 * Adds one session token, set after construction, to the base fields every request carries.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class TokenRequest extends BaseRequest {

    private String token;

    public TokenRequest(Context context) {
        super(context);
    }

    public void setToken(String token) {
        this.token = token;
    }
}
