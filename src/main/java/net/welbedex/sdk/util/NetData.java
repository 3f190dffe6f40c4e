/*
 * Exposes two native string transforms from the library "cx", which is loaded once when the class
 * is first initialized; PayPresenterImpl uses wrap on request JSON.
 */
package net.welbedex.sdk.util;

public class NetData {

    static {
        System.loadLibrary("cx");
    }

    public static native String parse(String val);

    public static native String wrap(String val);

}
