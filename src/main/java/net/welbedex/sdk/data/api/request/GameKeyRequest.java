/*
 * Carries only the base fields: the game key, channel and CPU ABI.
 */
package net.welbedex.sdk.data.api.request;

import android.content.Context;

public class GameKeyRequest extends BaseRequest {

    public GameKeyRequest(Context context) {
        super(context);
    }
}
