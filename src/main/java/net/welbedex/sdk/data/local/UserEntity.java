package net.welbedex.sdk.data.local;

/**
 * A cached account: the server uid, the account name, the game password sent on auto login, the
 * time of the last login and whether the player logged out of it.
 */
public class UserEntity {

    private String uid;
    private String username;
    private String token;
    private long lastLogin;
    private boolean logout;

    public UserEntity(String uid, String username, String token, long lastLogin, boolean logout) {
        this.uid = uid;
        this.username = username;
        this.token = token;
        this.lastLogin = lastLogin;
        this.logout = logout;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }
}
