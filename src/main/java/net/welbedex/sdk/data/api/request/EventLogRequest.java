/*
 * An analytics event that adds a type, a source and an extra text to the base fields.
 * ForgotPasswordPresenterImpl sets all three and sends the event without a callback.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class EventLogRequest extends BaseRequest {

    private String eventType;
    private String eventSource;
    private String eventExt;

    public EventLogRequest(Context context) {
        super(context);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public void setEventExt(String eventExt) {
        this.eventExt = eventExt;
    }
}
