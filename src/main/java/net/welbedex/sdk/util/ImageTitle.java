package net.welbedex.sdk.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Title of the account image saved to the gallery: the app's name and the time of saving.
 */
public class ImageTitle {

    public static String of(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return label + "_账号信息_" + time;
    }
}
