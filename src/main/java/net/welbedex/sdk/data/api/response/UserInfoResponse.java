package net.welbedex.sdk.data.api.response;

/**
 * An account the server signed in: uid, game account and password, and the session token.
 */
public class UserInfoResponse extends BaseResponse {

    Data data;

    static class Data {
        String uid;
        String gameAccount;
        String gamePw;
        String token;
        boolean showBind;
        boolean showAccountInfo;
    }

    public String getUid() {
        return data.uid;
    }

    public String getGameAccount() {
        return data.gameAccount;
    }

    public String getGamePw() {
        return data.gamePw;
    }

    public String getToken() {
        return data.token;
    }
}
