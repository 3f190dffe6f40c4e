/*
 * Shows a top-anchored banner, without dimming, that holds a message and a switch-account button
 * and dismisses itself three seconds after startCountdown. It cannot be cancelled by back or by an
 * outside touch, so it ends through the timer or a direct dismiss, and its own onDismiss then
 * stops and drops the timer. setMessage needs the views created in onCreate, so it works only once
 * the dialog has been shown.
 */
package net.welbedex.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.welbedex.sdk.R;

public final class SpeedLoginDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private OnSwitchAccountListener listener;
    private TextView messageView;
    /**
     * Only onFinish acts: after 3000 ms it dismisses the dialog.
     */
    private CountDownTimer dismissTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    /**
     * Registers itself as the dismiss listener so the timer is cancelled however the dialog
     * closes.
     */
    public SpeedLoginDialog(Activity activity, OnSwitchAccountListener listener) {
        super(activity, R.style.WelbeDexSDKTheme_Dialog_Top);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnDismissListener(this);
    }

    public void startCountdown() {
        dismissTimer.start();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With a null listener the button does nothing, and the click itself never dismisses the
        // dialog.
        if (id == R.id.switchAccount) {
            if (listener != null) {
                listener.onSwitchAccount();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_dialog_speed_login);
        messageView = findViewById(R.id.message);
        View switchAccount = findViewById(R.id.switchAccount);
        switchAccount.setOnClickListener(this);
        Window window = getWindow();
        assert window != null;
        // Full width, content height and pinned to the top, with FLAG_DIM_BEHIND cleared so the
        // screen behind is not darkened.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccount();
    }

}
