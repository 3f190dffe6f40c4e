/*
 * Runs the second password-reset step for a ResetPasswordContract.View. It checks that the two new
 * passwords match and sends them with the phone and code from the first step. On success it
 * updates or creates the local account record, sets the LoginManager user and reports a login
 * result. It also handles cancel, return to login, phone sign-up and rate-limited fast sign-up,
 * with optional event logging. Instances are made only through attach, which registers them with
 * the view.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.EventLogRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.request.ResetPasswordRequest;
import net.welbedex.sdk.data.api.response.AccountInfoResponse;
import net.welbedex.sdk.data.api.response.UserInfoResponse;
import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.session.SpUtil;

public class ResetPasswordPresenterImpl implements ResetPasswordContract.Presenter {
  private final ResetPasswordContract.View view;
  private LocalStore localStore;
  /**
   * Captured at construction, so later changes to LoginManager's listener are not seen here.
   */
  private final LoginManager.LoginListener loginListener = LoginManager.getInstance().getLoginListener();

  /**
   * Private; setPresenter is called here so the view is wired before attach returns.
   */
  private ResetPasswordPresenterImpl(LocalStore localStore, ResetPasswordContract.View view) {
    this.localStore = localStore;
    this.view = view;
    view.setPresenter(this);
  }

  public static void attach(LocalStore localStore, ResetPasswordContract.View view) {
    new ResetPasswordPresenterImpl(localStore, view);
  }

  /**
   * Checks in order that the first password is filled, then the second, then that they match,
   * showing one message and stopping at the first failure. "abc" and "abd" pass the empty checks
   * and fail on the mismatch. No length or content rule applies.
   */
  private boolean isPasswordValid(String password1, String password2) {
    if (TextUtils.isEmpty(password1)) {
      view.showErrorToast("请输入新密码");
      return false;
    } else if (TextUtils.isEmpty(password2)) {
      view.showErrorToast("请确认新密码");
      return false;
    } else if (!password1.equals(password2)) {
      view.showErrorToast("两次输入的密码不一致");
      return false;
    } else {
      return true;
    }
  }

  // 记录最近5次操作时间，一小时内超过5次视为频繁
  private boolean isTooFrequent(Context context) {
    // Same five-entries-per-hour limit as ForgotPasswordPresenterImpl.isTooFrequent, sharing key
    // "r". Entries are sorted as text, the oldest is swapped for now, and the check is blocked
    // when that oldest is under an hour old.
    Set<String> set = SpUtil.getStringSet(context, "r");
    if (set == null) {
      set = new HashSet<>();
    }
    // Example: with four stored times, this attempt becomes the fifth and is allowed at once,
    // whatever the age of the others.
    if (set.size() < 5) {
      set.add(String.valueOf(System.currentTimeMillis()));
      SpUtil.putStringSet(context, "r", set);
      return false;
    }
    List<String> list = new ArrayList<>(set);
    Collections.sort(list);
    int len = list.size();
    // If more than five are stored, only the newest five are compared and written back.
    if (len > 5) {
      list = list.subList(len - 5, len);
    }

    long earlier = Long.parseLong(list.get(0));

    long now = System.currentTimeMillis();
    list.add(String.valueOf(now));
    list.remove(0);
    SpUtil.putStringSet(context, "r", new HashSet<>(list));
    // Example: entries are at minutes 0 to 40 and now is minute 70. The oldest is 70 min old, so
    // the result is false; minute 0 is replaced by 70, and the next check compares with minute 10.
    return (now - earlier < 60 * 60 * 1000);
  }


  @Override
  public void onCancel() {
    // Cancelling returns to the first step (showFirstStep reopens it) and then closes this
    // dialog.
    view.showFirstStep();
    view.closeDialog();
  }

  @Override
  public void onBackToLogin(Context context) {
    //事件分析
    trackEvent(context, "enter_loginPage" , "findPwdPage");
    // The login dialog opens before this one closes.
    view.showLoginDialog();
    view.closeDialog();
  }

    @Override
    public void resetPassword(Context context, final String phone, final String verificationCode, final String password1, final String password2) {
        // Phone and code are not checked here; they arrive as given by the dialog's arguments.
        if (!isPasswordValid(password1, password2)) {
            return;
        }
        ResetPasswordRequest request = new ResetPasswordRequest(context);
        request.setPhone(phone);
        request.setPassword(password1);
        request.setVcode(verificationCode);
        ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<UserInfoResponse>() {
            @Override
            public void onError(String message) {
                view.showErrorToast(message);
            }

            @Override
            public void onSuccess(UserInfoResponse response) {
                if (response.getCode() == 200) {
                    final String username = response.getGameAccount();
                    final String password = response.getGamePw();
                    final String uid = response.getUid();
                    // An existing record for the uid is updated in place, otherwise a new one is
                    // saved; both get the current time and a cleared logout flag.
                    localStore.loadRecord(uid, new LocalStore.EntryCallback() {
                        @Override
                        public void onLoaded(UserEntity userEntity) {
                            userEntity.setUsername(username);
                            // The game password returned by the server is stored through setToken.
                            userEntity.setToken(password);
                            userEntity.setLastLogin(System.currentTimeMillis());
                            userEntity.setLogout(false);
                            localStore.updateRecord(userEntity);
                        }

                        @Override
                        public void onEmpty() {
                            long lastLogin = System.currentTimeMillis();
                            localStore.saveRecord(new UserEntity(uid, username, password, lastLogin, false));
                        }
                    });
                    // The session is set and the dialog closed right after loadRecord is called;
                    // nothing here waits for its callback.
                    String token = response.getToken();
                    LoginManager.getInstance().setUser(new User(uid, token));
                    // Result code 0 with the new User, as after fast sign-up.
                    loginListener.onLoginResult(0,new User(uid, token));
                    // The toast is requested before closing; showSuccessToast skips it if the
                    // dialog has left its activity.
                    view.showSuccessToast("密码重置成功");
                    view.closeDialog();
                } else {
                    String msg = response.getMessage();
                    view.showErrorToast(msg);
                }
            }
        });
    }

  @Override
  public LocalStore getLocalStore() {
    return localStore;
  }



    @Override
    public void onPhoneSignUp(Context context) {
        //事件分析
        trackEvent(context, "click_phoneRegiButton" , "findPwdPage");
        // The sign-up dialog opens before this one closes.
        view.showSignUpDialog();
        view.closeDialog();
    }

    //事件分析
    private void trackEvent(Context context, String type, String source) {
        LoginManager manager = LoginManager.getInstance();
        // Events are sent only when event logging is on and no account is cached. The request has
        // no callback, so failures are not reported.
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
  public void onFastSignUp(Context context) {
    // The limit is checked before the event and the request, so a blocked tap sends neither,
    // though the attempt is still recorded.
    if (isTooFrequent(context)) {
      view.showErrorToast("操作频繁，请稍后再试");
      return;
    }
    //事件分析
    trackEvent(context, "click_fastRegiButton" , "findPwdPage");
    RegisterRequest request = new RegisterRequest(context);
    request.setRegisterType("1");
    ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<AccountInfoResponse>() {
      @Override
      public void onError(String message) {
        view.showErrorToast(message);
      }

      @Override
      public void onSuccess(AccountInfoResponse response) {
        if (response.getCode() == 200) {
          String uid = response.getUid();
          String username = response.getGameAccount();
          String password = response.getGamePw();
          long lastLogin = System.currentTimeMillis();
          // Saved as a new record with the current time, without looking up an existing record for
          // this uid.
          localStore.saveRecord(new UserEntity(uid, username, password, lastLogin, false));
          String token = response.getToken();
          LoginManager.getInstance().setUser(new User(uid, token));
          loginListener.onLoginResult(0, new User(uid, token));
          view.showSuccessToast("注册成功");
          // Backup info is shown only when the server sets the flag; the dialog closes in both
          // cases.
          if (response.isShowAccountInfo()) {
            view.showBackupInfo(username, password);
          }
          view.closeDialog();
        } else {
          // Non-200 codes show the server's message and leave the dialog open.
          String msg = response.getMessage();
          view.showErrorToast(msg);
        }
      }
    });
  }

  /**
   * Nothing to do on resume.
   */
  @Override
  public void onResume() {

  }

}
