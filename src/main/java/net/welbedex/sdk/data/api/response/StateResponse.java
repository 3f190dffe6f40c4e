package net.welbedex.sdk.data.api.response;

public class StateResponse extends BaseResponse {

    private Data data;

    private static class Data {
        int state;
    }

    /**
     * The order's payment state: 2 is paid.
     */
    public int getState() {
        return data.state;
    }
}
