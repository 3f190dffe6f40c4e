/*
 * Finds a channel name by scanning the installed APK for a META-INF entry with a given prefix, and
 * caches the first non-empty result in a static field.
 */
package net.welbedex.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    private static String channel;

    /**
     * Only a non-empty result is cached, so after an empty result every call scans the APK again;
     * defaultChannel is returned but never cached.
     */
    public static String getChannel(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = readChannelFromApk(context, "cxchannel_");
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        return defaultChannel;
    }

    private static String readChannelFromApk(Context context, String channelPrefix) {
        String channelResult = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String key = "META-INF/" + channelPrefix;

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(key)) {
                    channelResult = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Drops everything up to the first underscore: "META-INF/cxchannel_abc" yields "abc" and
        // "META-INF/cxchannel_a_b" yields "a_b". No match, or an entry named exactly with the
        // prefix, splits into one part and returns "".
        String[] s = channelResult.split("_");
        if (s.length >= 2) {
            channelResult = channelResult.substring(s[0].length() + 1);
        } else {
            channelResult = "";
        }
        return channelResult;
    }
}
