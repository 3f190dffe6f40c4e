/*
 * Wraps a Toast whose view is inflated from cx_toast_custom, with the text placed in its R.id.text
 * TextView; build it with makeToast, optionally set the gravity, then call show.
 */
package net.welbedex.sdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.welbedex.sdk.R;

/**
 * 自定义的Toast
 */

public class CustomToast {
    private Toast toast;

    private CustomToast(Context context, CharSequence text, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the Toast takes the view directly; the root's layout_
        // attributes are therefore not applied.
        View contentView = inflater.inflate(R.layout.cx_toast_custom, null);
        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(text);
        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(contentView);
    }

    public static CustomToast makeToast(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    public void show() {
        toast.show();
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }
}
