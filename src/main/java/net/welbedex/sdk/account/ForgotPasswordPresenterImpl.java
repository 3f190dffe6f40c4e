/*
 * Drives the first step of password recovery on a ForgotPasswordView. It checks the phone,
 * requests an SMS code with a 60-second resend countdown, verifies the code and then hands off to
 * the second step. Fast sign-up is rate-limited through timestamps kept in SpUtil; on success it
 * saves the account to LocalStore, sets the LoginManager user and notifies the login listener.
 * attach builds the object and discards it, so it stays reachable only through what the view keeps
 * from setPresenter. onDismiss stops the countdown when the view goes away.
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
import net.welbedex.sdk.data.api.request.EventLogRequest;
import net.welbedex.sdk.data.api.request.PhoneRequest;
import net.welbedex.sdk.data.api.request.PhoneVerifyRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.response.AccountInfoResponse;
import net.welbedex.sdk.data.api.response.AckResponse;
import net.welbedex.sdk.data.api.response.EmptyResponse;
import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.session.SpUtil;

/**
 * 忘记密码第一步presenter
 */
public class ForgotPasswordPresenterImpl implements ForgotPasswordContract.ForgotPasswordPresenter {
  private final ForgotPasswordContract.ForgotPasswordView view;
  private LocalStore localStore;
  /**
   * Read once when the presenter is built, so a listener set on LoginManager later is not seen by
   * this instance.
   */
  private final LoginManager.LoginListener loginListener = LoginManager.getInstance().getLoginListener();

  /**
   * Counts 60 s in 1 s ticks while a code is pending; sendCode starts it and cancelCountDown sets
   * it to null after dismissal.
   */
  private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000L, 1000) {
    @Override
    public void onTick(final long millisUntilFinished) {
      // Shows whole seconds left by integer division: 42500 ms shows "42s".
      view.setButtonText(millisUntilFinished / 1000 + "s");
    }


    @Override
    public void onFinish() {
      // Restores the resend label and re-enables the button; sendCode also calls this directly
      // after a rejected request.
      view.setButtonText("重发");
      view.setButtonEnabled(true);
    }
  };

  /**
   * Private, so instances come only from attach; registering with the view here means the view can
   * call back as soon as construction ends.
   */
  private ForgotPasswordPresenterImpl(LocalStore localStore, ForgotPasswordContract.ForgotPasswordView view) {
    this.localStore = localStore;
    this.view = view;
    view.setPresenter(this);
  }

  public static void attach(LocalStore localStore, ForgotPasswordContract.ForgotPasswordView view) {
    new ForgotPasswordPresenterImpl(localStore, view);
  }



  /**
   * Rejects an empty or null phone, or one whose length is not exactly 11, with a message. Only
   * the length is checked, so any eleven characters pass.
   */
  private boolean isPhoneValid(String phone) {
    if (TextUtils.isEmpty(phone)) {
      view.showMessage("请输入您的手机号码");
      return false;
    } else if (phone.length() != 11) {
      view.showMessage("无法识别该手机号码");
      return false;
    }
    return true;
  }

  /**
   * Only emptiness is checked; any non-empty code is sent to the server.
   */
  private boolean isCodeValid(String code) {
    if (TextUtils.isEmpty(code)) {
      view.showMessage("请输入您的验证码");
      return false;
    }
    return true;
  }

  // 记录最近5次操作时间，一小时内超过5次视为频繁
  private boolean isTooFrequent(Context context) {
    // Keeps up to five attempt timestamps, as decimal strings, under key "r".
    // The other fast sign-up buttons use the same key, so attempts on every screen count toward
    // one shared limit.
    Set<String> set = SpUtil.getStringSet(context, "r");
    if (set == null) {
      set = new HashSet<>();
    }
    // While fewer than five times are stored, each attempt is recorded and allowed at once.
    if (set.size() < 5) {
      set.add(String.valueOf(System.currentTimeMillis()));
      SpUtil.putStringSet(context, "r", set);
      return false;
    }
    List<String> list = new ArrayList<>(set);
    // Timestamps with the same number of digits sort the same as text and as numbers, so
    // list.get(0) is the oldest kept entry.
    Collections.sort(list);
    int len = list.size();
    if (len > 5) {
      list = list.subList(len - 5, len);
    }

    // Example: attempts are stored at minutes 0, 10, 20, 30 and 40, and now is minute 50. The
    // oldest is 50 min old, so the call is blocked. At minute 65 the oldest would be minute 10, 55
    // min old, still blocked.
    long earlier = Long.parseLong(list.get(0));

    long now = System.currentTimeMillis();
    // The new time is stored even when the call is then reported as too frequent, so repeated
    // blocked taps keep moving the window forward.
    list.add(String.valueOf(now));
    list.remove(0);
    SpUtil.putStringSet(context, "r", new HashSet<>(list));
    // True means blocked: the oldest of the five kept attempts is under 3600000 ms old.
    return (now - earlier < 60 * 60 * 1000);
  }

    /**
     * Reports result code 1 with no user to the login listener, where a successful sign-up sends 0
     * with a User.
     */
    @Override
  public void onCancel() {
    loginListener.onLoginResult(1, null);
    }

    @Override
    public void backToLogin(Context context) {
        // The event is tracked, then the login dialog opens before this view closes.
        trackEvent(context, "enter_loginPage" , "findPwdPage");
        view.showLoginDialog();
        view.close();
    }

  @Override
  public void sendCode(Context context, final String phone) {
    if (!isPhoneValid(phone)) {
      return;
    }
    // The button is disabled and the countdown started before the request goes out, so further
    // taps cannot resend while it runs.
    view.setButtonEnabled(false);
    countDownTimer.start();
    PhoneRequest request = new PhoneRequest(context);
    request.setPhone(phone);
    ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<EmptyResponse>() {
      @Override
      public void onError(String message) {
        // On a transport error only a message is shown; the countdown keeps running and the button
        // stays disabled until it finishes.
        view.showMessage(message);
      }

      @Override
      public void onSuccess(EmptyResponse response) {
        if (response.getCode() != 200) {
          String msg = response.getMessage();
          view.showMessage(msg);
          // A non-200 reply stops the countdown. onFinish is called directly so the button is
          // re-enabled at once instead of after 60 s; a dismissed view has dropped the countdown.
          if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
          }
        }
      }
    });
  }

  @Override
  public void verifyCode(Context context, final String phone, final String vcode) {
    // The phone is checked before the code, so with both empty only the phone message appears.
    if (!isPhoneValid(phone)) {
      return;
    }
    if (!isCodeValid(vcode)) {
      return;
    }
    PhoneVerifyRequest request = new PhoneVerifyRequest(context);
    request.setPhone(phone);
    request.setVcode(vcode);
    ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<AckResponse>() {
      @Override
      public void onError(String message) {
        view.showMessage(message);
      }

      @Override
      public void onSuccess(AckResponse response) {
        if (response.getCode() == 200) {
          // On a 200 reply the second step is shown before this view closes.
          view.showSecondStep();
          view.close();
        } else {
          String msg = response.getMessage();
          view.showMessage(msg);
        }
      }
    });
  }
    @Override
    public void phoneSignUp(Context context) {
        //事件分析
        trackEvent(context, "click_phoneRegiButton" , "findPwdPage");
        view.showSignUpDialog();
        view.close();
    }

    //事件分析
    private void trackEvent(Context context, String type, String source) {
        LoginManager manager = LoginManager.getInstance();
        // Events are sent only when event logging is on and no account is cached. The request is
        // fire-and-forget because it has no callback.
        if (!manager.isEventLogEnabled() || manager.hasCachedAccount()) {
            return;
        }
        EventLogRequest request = new EventLogRequest(context);
        request.setEventType(type);
        request.setEventSource(source);
        request.setEventExt("");
        ApiCaller.sendRequest(request, null);
    }

  @Override
        public LocalStore getModel() {
            return localStore;
        }

        @Override
        public void speedSignUp(Context context) {
            // The limit is checked first, so a blocked tap sends no event and no request, though
            // isTooFrequent still records it.
            if (isTooFrequent(context)) {
                view.showMessage("操作频繁，请稍后再试");
                return;
            }
            //事件分析
            trackEvent(context, "click_fastRegiButton" , "findPwdPage");
            RegisterRequest request = new RegisterRequest(context);
            request.setRegisterType("1");
            ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<AccountInfoResponse>() {
                @Override
                public void onError(String message) {
                    view.showMessage(message);
                }

                @Override
                public void onSuccess(AccountInfoResponse response) {
                    if (response.getCode() == 200) {
                        String uid = response.getUid();
                        String username = response.getGameAccount();
                        String password = response.getGamePw();
                        long lastLogin = System.currentTimeMillis();
                        // The new account is saved with the current time as last login before the
                        // session is set.
                        localStore.saveRecord(new UserEntity(uid, username, password, lastLogin, false));
                        String token = response.getToken();
                        // Two User objects with the same uid and token are made: one is kept by
                        // LoginManager and one is passed to the listener.
                        LoginManager.getInstance().setUser(new User(uid, token));
                        loginListener.onLoginResult(0, new User(uid, token));
                        view.showToast("注册成功");
                        // Backup info appears only when the server asks for it; the view closes
                        // afterwards in both cases.
                        if (response.isShowAccountInfo()) {
                            view.showBackupInfo(username, password);
                        }
                        view.close();
                    } else {
                        String msg = response.getMessage();
                        view.showMessage(msg);
                    }
                }
            });
        }

        /**
         * Nothing to refresh on resume.
         */
        @Override
        public void onResume() {

        }

        /**
         * Called when the view is dismissed; afterwards the countdown field is null.
         */
        @Override
        public void onDismiss() {
            cancelCountDown();
        }

        /**
         * A second call does nothing because the field is already null.
         */
        private void cancelCountDown() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

}
