/*
 * Drives the phone sign-up screen: it checks the number and code typed into the view, asks the
 * server for a code, and registers either by phone and code or by one-tap quick sign-up. On
 * success it saves the account in the local store, sets the session user and reports result 0 to
 * the login listener. Each server call goes through ApiCaller with a callback that writes back to
 * the view. A 60-second countdown governs the resend button and is released by onDismissed. Quick
 * sign-up is throttled by timestamps kept in preferences.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.ApiCaller.ResultCallback;
import net.welbedex.sdk.data.api.request.EventLogRequest;
import net.welbedex.sdk.data.api.request.PhoneRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.response.AccountInfoResponse;
import net.welbedex.sdk.data.api.response.EmptyResponse;
import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.session.SpUtil;

public class PhoneRegisterPresenter implements SignUpContract.Presenter {

    /**
     * Counts down 60 s in 1 s steps while the code button is locked. millisUntilFinished / 1000
     * truncates, so 42500 ms left shows 42s. onFinish restores the label and re-enables the
     * button.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            view.setButtonText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            view.setButtonText("重发");
            view.setButtonEnabled(true);
        }
    };
    /**
     * Taken once from LoginManager at construction, so a listener set on the manager later is not
     * seen by this presenter.
     */
    private final LoginManager.LoginListener loginListener;
    private LocalStore accountStore;
    private final SignUpContract.View view;

    /**
     * Private, so instances come only from create. setPresenter hands this presenter to the view.
     */
    private PhoneRegisterPresenter(LocalStore accountStore,
                                   SignUpContract.View view) {
        this.accountStore = accountStore;
        this.view = view;
        this.loginListener = LoginManager.getInstance().getLoginListener();
        view.setPresenter(this);
    }

    /**
     * Returns nothing; the presenter lives on through the view's reference set in the constructor.
     */
    public static void create(LocalStore localStore, SignUpContract.View view) {
        new PhoneRegisterPresenter(localStore, view);
    }

    @Override
    public void onCancel() {
        // Result code 1 with no user reports a cancel, while both success paths in this class
        // report 0 with a User.
        loginListener.onLoginResult(1, null);
    }

    @Override
    public void backToLogin(Context context) {
        reportEvent(context, "enter_loginPage", "phoneRegiPage");
        view.showLogin();
        view.close();
    }

    /**
     * Accepts any 11-character string, because only emptiness and length are checked, with a toast
     * for each failure. A 10-digit number fails the length check.
     */
    private boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            view.showToast("请输入您的手机号码");
            return false;
        }
        if (phone.length() != 11) {
            view.showToast("无法识别该手机号码");
            return false;
        }
        return true;
    }

    @Override
    public void sendCode(Context context, final String mobile) {
        if (!validatePhone(mobile)) {
            return;
        }
        // The button is locked and the countdown started before the request is sent. The lock is
        // lifted by onFinish, either when the 60 s run out or from the non-200 branch below.
        view.setButtonEnabled(false);
        countDownTimer.start();
        PhoneRequest request = new PhoneRequest(context);
        request.setPhone(mobile);
        ApiCaller.sendRequest(request, new ResultCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                // Transport succeeded but the server reports failure through a non-200 code.
                // Cancelling and then calling onFinish unlocks the button at once, unless the
                // dismissed dialog has dropped the countdown.
                if (response.getCode() != 200) {
                    String message = response.getMessage();
                    view.showToast(message);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                }
            }

            // On transport failure the message is shown but the countdown keeps running, so the
            // button stays locked until it ends.
            @Override
            public void onError(String message) {
                view.showToast(message);
            }
        });
    }

    /**
     * Only checks that a code was entered; its format is left to the server.
     */
    private boolean validateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            view.showToast("请输入您的验证码");
            return false;
        }
        return true;
    }

    private void reportEvent(Context context, String eventType, String eventSource) {
        LoginManager manager = LoginManager.getInstance();
        // Events are sent only when event logging is on and no cached account exists. No callback
        // is passed, so the result is ignored.
        if (!manager.isEventLogEnabled() || manager.hasCachedAccount()) return;
        EventLogRequest request = new EventLogRequest(context);
        request.setEventType(eventType);
        request.setEventSource(eventSource);
        request.setEventExt("");
        ApiCaller.sendRequest(request, null);
    }

    /**
     * Returns true when quick sign-up should be refused. Up to five timestamps are kept in the
     * string set "r", and the first five calls only record themselves and pass. After that the set
     * is sorted and cut to the five newest, the oldest is swapped for now, and the call is refused
     * if that oldest was less than an hour ago. Example: with calls stored at 10:00, 10:05, 10:10,
     * 10:20 and 10:30, a call at 10:40 is refused. That call is recorded too, so the next one
     * passes only an hour after 10:05.
     */
    private boolean checkRateLimit(Context context) {
        // check rate limit
        Set<String> rc = SpUtil.getStringSet(context, "r");
        // A missing set starts empty, so a first run takes the under-five branch.
        if (rc == null) rc = new HashSet<>();
        int size = rc.size();
        if (size < 5) {
            rc.add(String.valueOf(System.currentTimeMillis()));
            SpUtil.putStringSet(context, "r", rc);
        } else {
            List<String> list = new ArrayList<>(rc);
            // Sorting the strings lexicographically matches time order while all timestamps have
            // the same number of digits.
            Collections.sort(list);
            int length = list.size();
            // Trims a larger set to its five newest entries.
            if (length > 5) list = list.subList(size - 5, length);
            long last, now;
            last = Long.parseLong(list.get(0));
            now = System.currentTimeMillis();
            // Adding now and removing index 0 keeps the list at five with the oldest dropped.
            list.add(String.valueOf(now));
            list.remove(0);
            SpUtil.putStringSet(context, "r", new HashSet<>(list));
            if (now - last < 3600_000L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void register(Context context, final String mobile, final String verificationCode) {
        // Both checks run before any request, so an invalid form sends nothing, and the phone
        // check's toast comes first.
        if (!validatePhone(mobile)) return;
        if (!validateCode(verificationCode)) return;
        RegisterRequest request = new RegisterRequest(context);
        // This path sends type "2" with phone and code, while onSpeedSignUp sends type "1" without
        // them.
        request.setRegisterType("2");
        request.setPhone(mobile);
        request.setVcode(verificationCode);

        ApiCaller.sendRequest(request, new ResultCallback<AccountInfoResponse>() {
            @Override
            public void onSuccess(AccountInfoResponse response) {
                // A non-200 code shows the server's message and leaves the screen open with
                // nothing stored.
                if (response.getCode() != 200) {
                    String message = response.getMessage();
                    view.showToast(message);
                    return;
                }
                String uid = response.getUid();
                String name = response.getGameAccount();
                String pwd = response.getGamePw();
                long lastLogTime = System.currentTimeMillis();
                // The record gets the server's account name and password and the current time, and
                // the last flag is false on both sign-up paths.
                UserEntity entity = new UserEntity(uid, name, pwd, lastLogTime, false);
                accountStore.saveRecord(entity);
                String token = response.getToken();
                // The session user is set before the listener hears the result, so the listener
                // can read it from LoginManager.
                LoginManager.getInstance().setUser(new User(uid, token));
                loginListener.onLoginResult(0, new User(uid, token));
                view.showCenteredToast("注册成功");
                view.close();
            }

            @Override
            public void onError(String message) {
                view.showToast(message);
            }
        });
    }

    @Override
    public void onDismissed() {
        // Releases the countdown. The field becomes null, which the null check in the sendCode
        // callback allows for.
        cancelTimer();
    }

    /**
     * Nothing to refresh on resume.
     */
    @Override
    public void onResume() {

    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public LocalStore getAccountStore() {
        // The same store that both sign-up paths write to.
        return accountStore;
    }

    @Override
    public void onSpeedSignUp(Context context) {
        // Throttled calls return before the event is reported or a request is made, though
        // checkRateLimit has already recorded them.
        if (checkRateLimit(context)) {
            view.showToast("操作频繁，请稍后再试");
            return;
        }
        reportEvent(context, "click_fastRegiButton", "phoneRegiPage");
        RegisterRequest request = new RegisterRequest(context);
        // No phone or code is sent; the account name and password come back in the reply.
        request.setRegisterType("1");
        ApiCaller.sendRequest(request, new ResultCallback<AccountInfoResponse>() {
            @Override
            public void onSuccess(AccountInfoResponse response) {
                if (response.getCode() != 200) {
                    String message = response.getMessage();
                    view.showToast(message);
                    return;
                }
                String uid = response.getUid();
                String name = response.getGameAccount();
                String pwd = response.getGamePw();
                long lastLogTime = System.currentTimeMillis();
                UserEntity entity = new UserEntity(uid, name, pwd, lastLogTime, false);
                accountStore.saveRecord(entity);
                String token = response.getToken();
                LoginManager.getInstance().setUser(new User(uid, token));
                loginListener.onLoginResult(0, new User(uid, token));
                view.showCenteredToast("注册成功");
                // When the reply asks for it, the generated name and password are shown before the
                // screen closes.
                if (response.isShowAccountInfo()) {
                    view.showBackupInfo(name, pwd);
                }
                view.close();
            }

            @Override
            public void onError(String message) {
                view.showToast(message);
            }
        });
    }
}
