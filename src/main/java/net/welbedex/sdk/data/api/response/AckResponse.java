package net.welbedex.sdk.data.api.response;

/**
 * Only the code and message are read.
 */
public class AckResponse extends BaseResponse {
}
