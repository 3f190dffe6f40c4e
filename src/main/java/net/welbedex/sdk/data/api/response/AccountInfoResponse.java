package net.welbedex.sdk.data.api.response;

public class AccountInfoResponse extends UserInfoResponse {

    /**
     * True when the new account's name and password should be shown for the player to keep.
     */
    public boolean isShowAccountInfo() {
        return data.showAccountInfo;
    }
}
