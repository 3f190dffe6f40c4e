/*
 * Reads and writes string sets in the app's private preferences file "cxor"; getStringSet returns
 * null when the key has no value.
 */
package net.welbedex.sdk.session;

import android.content.Context;

import java.util.Set;

public class SpUtil {

    public static Set<String> getStringSet(Context context, String key) {
        return context.getSharedPreferences("cxor", Context.MODE_PRIVATE).getStringSet(key, null);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        context.getSharedPreferences("cxor", Context.MODE_PRIVATE).edit().putStringSet(key, value).apply();
    }

}
