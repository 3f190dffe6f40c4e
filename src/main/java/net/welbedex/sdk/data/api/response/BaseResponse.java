package net.welbedex.sdk.data.api.response;

/**
 * The server's code (200 is success) and message. A subclass reads its payload from the "data"
 * object that CryptoInterceptor unwraps.
 */
public class BaseResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
