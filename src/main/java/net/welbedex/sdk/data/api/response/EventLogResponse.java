/*
 * Exposes the reportEventLog flag, which Gson reads from the reply's data object into the private
 * Data holder.
 */
package net.welbedex.sdk.data.api.response;

public class EventLogResponse extends BaseResponse {

    private Data data;

    private static class Data {
        boolean reportEventLog;
    }

    public boolean isReportEventLog() {
        return data.reportEventLog;
    }
}
