/*
 * Holds a user id and token fixed at construction; sign-up builds it from the server reply.
 */
package net.welbedex.sdk.data;

public class User {

    private String uid;
    private String token;

    public User(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
