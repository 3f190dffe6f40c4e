package net.welbedex.sdk.data.api.request;

import android.content.Context;

import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.util.ChannelReader;
import net.welbedex.sdk.util.DeviceUtil;

/**
 * Fields every request carries: the game key given at init, the channel written into the APK and
 * the device's CPU ABI. Gson sends the fields of the subclass and of this class as one JSON object.
 */
public class BaseRequest {

    private String gameKey;
    private String channel;
    private String cpuAbi;

    public BaseRequest(Context context) {
        gameKey = LoginManager.getInstance().getGameKey();
        channel = ChannelReader.getChannel(context, "default");
        cpuAbi = DeviceUtil.getCpuAbi();
    }
}
