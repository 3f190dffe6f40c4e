/*
 * Shows an account and password in a non-cancelable dialog pinned to the top of the screen. The
 * dialog closes itself after ten seconds, lets the user save the text as a gallery image, and logs
 * how it was closed. onCreate fills in the message and then starts the countdown. The countdown's
 * onFinish, the close button and a successful save each end in dismiss, which leads to onDismiss.
 * There the timer is cancelled and released, and, when event logging is enabled, one
 * "Close_SavePwdTip" event is sent with closeReason and elapsedSeconds. Touches outside the window
 * are also passed on to the host activity.
 */
package net.welbedex.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

import net.welbedex.sdk.R;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.EventLogRequest;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.util.CustomToast;
import net.welbedex.sdk.util.ImageTitle;

/**
 * 账号密码备份界面
 */
public final class BackupInfoDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * This is the reason logged on dismiss. It keeps this value when the countdown's onFinish
     * closes the dialog, and is overwritten by the close button or a successful save.
     */
    private String closeReason = "10sAuttoClose";
    /**
     * Seconds elapsed since the timer last started, sent as the event extra on dismiss.
     */
    private String elapsedSeconds;

    private String account;
    private String password;
    private Activity activity;
    private TextView messageView;
    /**
     * Ten-second countdown that ticks once per second. onDismiss sets this field to null, so the
     * timer must not be started again after the dialog has been dismissed.
     */
    private CountDownTimer autoCloseTimer = new CountDownTimer(10_000, 1_000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished counts down, so subtracting the whole seconds left from 10 gives
            // the seconds elapsed. With 7,400 ms left, 7400 / 1000 = 7 and the stored value
            // becomes "3".
            elapsedSeconds = String.valueOf(10 - millisUntilFinished / 1_000);
        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };

    /**
     * Back presses and outside taps cannot cancel this dialog, so it closes only through dismiss,
     * and every dismiss reaches the onDismiss registered here. The activity is kept so that
     * outside touches can be forwarded to it.
     */
    BackupInfoDialog(@NonNull Activity activity, String account, String password) {
        super(activity, R.style.WelbeDexSDKTheme_Dialog_Top);
        this.activity = activity;
        this.account = account;
        this.password = password;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_dialog_backup_info);

        messageView = findViewById(R.id.message);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // Makes the window full width, sizes it to its content and pins it to the top. The dim is
        // removed so the activity behind stays visible.
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.TOP;
        window.setAttributes(attributes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // This must run after setContentView, because showAccountInfo writes into the messageView
        // found above.
        showAccountInfo();
        startAutoCloseTimer();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Touches outside the window, beyond the slop margin, are also sent to the activity so the
        // screen underneath keeps responding. The dialog still receives every event through super.
        if (isTouchOutside(activity, event)) { // 将外部触摸事件分发给Activity
            activity.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 取消定时器
        if (autoCloseTimer != null) {
            // Cancelling stops a pending onFinish from calling dismiss again. Setting the field to
            // null means the timer cannot be reused after the dialog is gone.
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
        // 打点
        if (LoginManager.getInstance().isEventLogEnabled()) {
            Context context = getContext().getApplicationContext();
            EventLogRequest request = new EventLogRequest(context);
            request.setEventType("Close_SavePwdTip");
            request.setEventSource(closeReason);
            // elapsedSeconds holds the value from the most recent tick, not from the moment of
            // dismiss, so it is always a whole-second count.
            request.setEventExt(elapsedSeconds);
            // Passing a null callback sends the event without handling its result.
            ApiCaller.sendRequest(request, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // This is set before dismiss so that onDismiss logs this reason instead of the
            // default.
            closeReason = "manullClose";
            dismiss();
        } else if (id == R.id.save) {
            // Renders the text view into a bitmap, and insertImage stores it in the gallery under
            // a title from ImageTitle. insertImage returns the new image's URI string, or null
            // when the insert fails.
            Bitmap bitmap = captureView(messageView);
            Context context = getContext();
            String title = ImageTitle.of(context);
            String imageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, "账号信息");
            if (imageUrl != null) {
                showToast("保存成功");
                closeReason = "SaveSuccess";
                dismiss();
            } else {
                showToast("保存失败，请自行截图保存");
                // On failure the dialog stays open and the ten-second countdown restarts from the
                // beginning, which gives the user time to take a screenshot.
                restartAutoCloseTimer();
            }
            // The bitmap is recycled on both branches once insertImage has finished with it.
            bitmap.recycle();
        }
    }

    /**
     * 捕获View视图
     *
     * @param view view
     * @return 视图的位图
     */
    private Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        // The view must already be laid out, because createBitmap throws if the width or height is
        // 0. RGB_565 has no alpha channel, so transparent areas of the view come out opaque.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY()); // 将当前View的坐标系为原点, 保证在子视图溢出也能捕捉到
        view.draw(canvas); // 将当前View内容且仅限于屏幕内可见区域上下文推到canvas上
        return bitmap;
    }

    /**
     * 显示账号信息
     */
    private void showAccountInfo() {
        Window window = getWindow();
        assert window != null;
        StringBuilder builder = new StringBuilder();
        builder.append("账号").append(' ').append(account);
        // In landscape both fields share one line, separated by a space. In portrait the password
        // moves to a second line.
        builder.append(isLandscape(window) ? ' ' : '\n');
        builder.append("密码").append(' ').append(password);

        messageView.setText(builder.toString());
    }

    /**
     * Cancelling and then starting resets the countdown to the full ten seconds. This only works
     * while autoCloseTimer is non-null, which is true until onDismiss runs.
     */
    private void restartAutoCloseTimer() {
        autoCloseTimer.cancel();
        autoCloseTimer.start();
    }

    private void startAutoCloseTimer() {
        autoCloseTimer.start();
    }

    /**
     * Compares the pixel size of the default display. A square display counts as portrait.
     */
    private boolean isLandscape(Window window) {
        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x > point.y;
    }

    /**
     * Event coordinates are relative to the dialog window, so negative values or values past the
     * decor view's size mean the touch is outside. The slop widens each side by a margin: with a
     * slop of 24 px and a 1080 px wide decor, x = -20 is still inside, while x = 1105 is outside
     * because it exceeds 1104.
     */
    private boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decor = Objects.requireNonNull(getWindow()).getDecorView();
        return x < -slop || y < -slop
                || x > (decor.getWidth() + slop) || y > (decor.getHeight() + slop);
    }

    /**
     * Shows a short custom toast, centered on screen, through the application context.
     */
    private void showToast(String message) {
        CustomToast toast = CustomToast.makeToast(getContext().getApplicationContext(),
                message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
