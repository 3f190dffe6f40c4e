/*
 * Presenter for binding a phone to an account. It validates the phone and code, requests a code
 * from the server with a 60-second resend countdown, and submits the binding with the stored
 * account and password. The server's reply picks the next view step: 200 shows a toast and closes,
 * 1009 switches to the confirm dialog, and any other code shows the server's message. The
 * countdown drives the view's send button. cancelCountdown stops the countdown and sets it to
 * null, after which sendCode must not be called.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.AccountInfoRequest;
import net.welbedex.sdk.data.api.request.PhoneRequest;
import net.welbedex.sdk.data.api.response.EmptyResponse;
import net.welbedex.sdk.data.api.response.ResultResponse;

public class PhoneBindController implements PhoneBindContract.PhoneBindPresenter {

    private String account;
    private String password;
    private final PhoneBindContract.PhoneBindView view;

    /**
     * Counts down 60 seconds in one-second ticks and labels the button with the whole seconds
     * left; 42,700 ms left shows "42s". onFinish restores the resend label and re-enables the
     * button.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(60_000, 1_000) {
        @Override
        public void onTick(long millisUntilFinished) {
            view.setButtonText(millisUntilFinished / 1_000 + "s");
        }

        @Override
        public void onFinish() {
            view.setButtonText("重发");
            view.setButtonEnabled(true);
        }
    };

    private PhoneBindController(String account, String password, PhoneBindContract.PhoneBindView view) {
        this.account = account;
        this.password = password;
        this.view = view;
        view.setPresenter(this);
    }

    public static void start(String account, String password, PhoneBindContract.PhoneBindView view) {
        new PhoneBindController(account, password, view);
    }

    /**
     * A failed check shows its message and sends nothing. Even when the call itself succeeds, the
     * response code still decides the outcome.
     */
    @Override
    public void bindPhone(Context context, String phone, String code) {
        if (!isValidPhone(phone)) {
            return;
        }
        if (!isValidCode(code)) {
            return;
        }

        // The account, password, new phone and code all go in a single request.
        AccountInfoRequest request = new AccountInfoRequest(context);
        request.setAccount(account);
        request.setPassword(password);
        request.setPhone(phone);
        request.setVcode(code);

        ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<ResultResponse>() {
            @Override
            public void onError(String error) {
                view.showMessage(error);
            }

            @Override
            public void onSuccess(ResultResponse response) {
                int code = response.getCode();
                // Both the 200 and 1009 branches close this dialog. For 1009 the confirm dialog is
                // shown first, with the same account and password.
                switch (code) {
                    case 200: // 绑定成功
                        view.showToast("绑定成功");
                        view.close();
                        break;
                    case 1009: // 需要确认更改绑定手机
                        view.showConfirmDialog(account, password);
                        view.close();
                        break;
                    default:
                        String message = response.getMessage();
                        view.showMessage(message);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void cancelCountdown() {
        stopTimer();
    }

    @Override
    public void sendCode(Context context, String phone) {
        if (!isValidPhone(phone)) {
            return;
        }

        // The button is disabled and the countdown started before the request goes out, so a
        // second tap cannot send again meanwhile. An onError reply only shows the message and
        // leaves the countdown running.
        view.setButtonEnabled(false);
        countdownTimer.start();

        PhoneRequest request = new PhoneRequest(context);
        request.setPhone(phone);

        ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<EmptyResponse>() {
            @Override
            public void onError(String error) {
                view.showMessage(error);
            }

            @Override
            public void onSuccess(EmptyResponse response) {
                int code = response.getCode();
                if (code != 200) {
                    String message = response.getMessage();
                    view.showMessage(message);
                    // When the server rejects the request, onFinish is called by hand. This
                    // restores "重发" and re-enables the button at once, unless the dialog has
                    // closed and dropped the countdown.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Only emptiness and a length of exactly 11 are checked. A 10-character input gets the
     * "无法识别该手机号码" message, while any 11 characters pass, digits or not.
     */
    private boolean isValidPhone(String phone) {
        String message;
        if (TextUtils.isEmpty(phone)) {
            message = "请输入您的手机号码";
        } else if (phone.length() != 11) {
            message = "无法识别该手机号码";
        } else {
            return true;
        }
        view.showMessage(message);
        return false;
    }

    /**
     * Any non-empty code passes this check.
     */
    private boolean isValidCode(String code) {
        if (TextUtils.isEmpty(code)) {
            view.showMessage("请输入您的验证码");
            return false;
        }
        return true;
    }

    /**
     * Setting the field to null lets the sendCode callback see that the countdown is gone. Calling
     * this a second time does nothing.
     */
    private void stopTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

}
