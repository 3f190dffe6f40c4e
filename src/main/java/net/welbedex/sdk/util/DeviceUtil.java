/*
 * Returns the device's primary CPU ABI from Build.CPU_ABI.
 */
package net.welbedex.sdk.util;

import android.os.Build;

public class DeviceUtil {

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }
}
