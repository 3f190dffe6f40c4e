package net.welbedex.sdk.data.api.response;

public class LoginResponse extends UserInfoResponse {

    /**
     * True when the account has no phone yet and the bind prompt should follow.
     */
    public boolean isShowBind() {
        return data.showBind;
    }
}
