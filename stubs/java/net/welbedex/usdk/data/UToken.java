package net.welbedex.usdk.data;

/**
 * Stand-in for the unified-SDK framework's login token: the account's uid and session token.
 */
public class UToken {

    private final String userID;
    private final String token;

    public UToken(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public String getUserID() { return userID; }
    public String getToken() { return token; }
}
