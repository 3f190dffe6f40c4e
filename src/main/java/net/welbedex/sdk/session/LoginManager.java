/*
 * A process-wide singleton that runs the account session. init loads the game, the server's
 * event-log flag and whether any account is cached. autoLogin logs in silently with the first
 * stored account, logout clears the session and opens the login dialog, and pay starts a
 * rate-limited payment. Results reach the host only through the LoginListener. The user field
 * holds the current session: a successful login sets it, logout clears it, and pay needs it.
 * Stored accounts are read and written through the LocalStore that init creates.
 */
package net.welbedex.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welbedex.sdk.account.BindPhone3Controller;
import net.welbedex.sdk.account.BindPhone3Dialog;
import net.welbedex.sdk.account.LoginDialog;
import net.welbedex.sdk.account.LoginPresenter;
import net.welbedex.sdk.account.SpeedLoginDialog;
import net.welbedex.sdk.data.Game;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.request.EventLogRequest;
import net.welbedex.sdk.data.api.request.GameKeyRequest;
import net.welbedex.sdk.data.api.request.LoginRequest;
import net.welbedex.sdk.data.api.request.TokenRequest;
import net.welbedex.sdk.data.api.response.EventLogResponse;
import net.welbedex.sdk.data.api.response.LoginResponse;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.local.CXDatabase;
import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.exit.ExitDialog;
import net.welbedex.sdk.exit.ExitPresenterImpl;
import net.welbedex.sdk.pay.PaymentActivity;
import net.welbedex.sdk.util.ExecutorPool;

public class LoginManager {
    private Game game;
    private static LoginManager instance;
    private boolean eventLogEnabled;
    private LoginListener loginListener;
    private LocalStore accountStore;
    /**
     * Set to true once init's account load finds at least one stored account; reportLaunch logs
     * the login-page event only while this is false.
     */
    private boolean cachedAccountFound;
    private SpeedLoginDialog loadingDialog;
    private User user;

    private LoginManager() {
    }

    /**
     * The instance is created lazily on the first call, and every caller shares it,
     * ExitPresenterImpl included.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private void showBindPhoneDialog(final Activity activity, String username, String password) {
        // A bind-phone dialog already shown under this tag is reused rather than stacked, and the
        // controller then starts on whichever instance is current.
        BindPhone3Dialog dialog = (BindPhone3Dialog) activity.getFragmentManager().findFragmentByTag("BindPhone3_1Dialog");
        if (dialog == null) {
            dialog = BindPhone3Dialog.newInstance();
            dialog.show(activity.getFragmentManager(), "BindPhone3_1Dialog");
        }
        BindPhone3Controller.start(username, password, dialog);
    }

    /**
     * Rate limit for pay, kept as a set of call timestamps under preference key "p". The first 30
     * calls are recorded and allowed. After that, each call compares now with the oldest of the
     * newest 30 times, records now, drops that oldest, and reports too frequent if it was under a
     * minute ago. Example: the oldest of 30 was 50,000 ms ago, and 50,000 < 60,000 gives true.
     * Blocked calls are recorded too.
     */
    private boolean tooFrequent(Context applicationContext) {
        Set<String> ts = SpUtil.getStringSet(applicationContext, "p");
        if (ts == null) {
            ts = new HashSet<>();
        }
        if (ts.size() < 30) {
            ts.add(String.valueOf(System.currentTimeMillis()));
            SpUtil.putStringSet(applicationContext, "p", ts);
            return false;
        }

        List<String> tl = new ArrayList<>(ts);
        // A lexical sort of the millisecond strings puts the oldest first, since they share one
        // digit count.
        Collections.sort(tl);
        int size = tl.size();
        if (size > 30) {
            tl = tl.subList(size - 30, size);
        }

        long earlier = Long.parseLong(tl.get(0));
        long now = System.currentTimeMillis();
        // Adding now and removing the oldest keeps the window at 30 entries.
        tl.add(String.valueOf(now));
        tl.remove(0);
        SpUtil.putStringSet(applicationContext, "p", new HashSet<String>(tl));

        return now - earlier < 1000 * 60;
    }

    private void reportLaunch(Context applicationContext) {
        // The login-page entry is logged only when the server enabled event logs and init found no
        // cached account; the result of the request is ignored.
        if (eventLogEnabled && !cachedAccountFound) {
            EventLogRequest eventLogRequest = new EventLogRequest(applicationContext);
            eventLogRequest.setEventType("enter_loginPage");
            eventLogRequest.setEventSource("launchGame");
            eventLogRequest.setEventExt("");
            ApiCaller.sendRequest(eventLogRequest, null);
        }
    }

    private void showLoginDialog(Activity activity) {
        // Unlike the bind-phone and exit dialogs, an existing login dialog is dismissed and
        // replaced, so each call gets a fresh presenter bound to accountStore.
        LoginDialog loginDialog = (LoginDialog) activity.getFragmentManager().findFragmentByTag("LoginDialog");
        if (loginDialog != null) {
            loginDialog.dismiss();
        }

        loginDialog = LoginDialog.newInstance();
        loginDialog.show(activity.getFragmentManager(), "LoginDialog");

        LoginPresenter.create(accountStore, loginDialog);
    }

    // 静默登录
    public void autoLogin(final Activity activity) {
        // A missing account, a record marked logged out or an empty token each fall back to
        // logout, which opens the login dialog.
        accountStore.loadAll(new LocalStore.ListCallback() {
            @Override
            public void onEmpty() {
                LoginManager.this.logout(activity);
            }

            @Override
            public void onLoaded(List<UserEntity> accounts) {
                // Only the first record LocalStore returns is tried; any other stored accounts are
                // not used here.
                final UserEntity account = accounts.get(0);
                if (account.isLogout()) { // 已注销的用户
                    LoginManager.this.logout(activity);
                    return;
                }
                final Context applicationContext = activity.getApplicationContext();
                LoginRequest loginRequest = new LoginRequest(applicationContext);
                final String username = account.getUsername();
                // Login type "1" is sent for usernames starting with "cx" and "2" for any other.
                loginRequest.setLoginType(username.startsWith("cx") ? "1" : "2");
                loginRequest.setAccount(username);
                final String password = account.getToken();
                if (TextUtils.isEmpty(password)) {
                    LoginManager.this.logout(activity);
                    return;
                }
                loginRequest.setPassword(password);

                // Switching account logs out, which opens the login dialog, and then closes the
                // loading dialog.
                loadingDialog = new SpeedLoginDialog(activity, new SpeedLoginDialog.OnSwitchAccountListener() {
                    @Override
                    public void onSwitchAccount() {
                        logout(activity);
                        loadingDialog.dismiss();
                    }
                });
                loadingDialog.show();
                ApiCaller.sendRequest(loginRequest, new ApiCaller.ResultCallback<LoginResponse>() {
                    @Override
                    public void onSuccess(final LoginResponse response) {
                        // A reply other than 200 is a rejected login: its message is shown and the
                        // player is sent to the login dialog, with no onLoginResult call.
                        if (response.getCode() != 200) {
                            loadingDialog.dismiss();
                            String message = response.getMessage();
                            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                            logout(activity);
                            return;
                        }
                        final String gameAccount = response.getGameAccount();
                        loadingDialog.setMessage("欢迎登录，" + gameAccount);
                        // The bind-phone dialog opens whenever the loading dialog is later
                        // dismissed, and only if the server asked for binding.
                        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (response.isShowBind()) {
                                    String password = response.getGamePw();
                                    showBindPhoneDialog(activity, gameAccount, password);
                                }
                            }
                        });
                        loadingDialog.startCountdown();

                        final String gamePw = response.getGamePw();
                        final String uid = response.getUid();
                        // Upserts the local record by uid. An existing record gets the new name,
                        // token and login time and is marked not logged out; otherwise a new
                        // record is saved.
                        accountStore.loadRecord(uid, new LocalStore.EntryCallback() {
                            @Override
                            public void onLoaded(UserEntity userEntity) {
                                userEntity.setUsername(gameAccount);
                                userEntity.setToken(gamePw);
                                userEntity.setLastLogin(System.currentTimeMillis());
                                userEntity.setLogout(false);
                                accountStore.updateRecord(userEntity);
                            }

                            @Override
                            public void onEmpty() {
                                long loginTime = System.currentTimeMillis();
                                UserEntity userEntity = new UserEntity(uid, gameAccount, gamePw, loginTime, false);
                                accountStore.saveRecord(userEntity);
                            }
                        });

                        String token = response.getToken();
                        LoginManager.this.setUser(new User(uid, token));

                        // The host is told of success with a new User holding the same uid and
                        // token as the one just stored.
                        loginListener.onLoginResult(0, new User(uid, token));
                    }

                    @Override
                    public void onError(String message) {
                        loadingDialog.dismiss();
                        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                        // Request errors report result 2 with no user and, unlike a rejected
                        // login, do not open the login dialog.
                        loginListener.onLoginResult(2, null);
                    }
                });
            }
        });
    }

    /**
     * Must run before autoLogin, logout, pay or getGameKey. eventLogEnabled and cachedAccountFound
     * are set only when their callbacks run and stay false until then.
     */
    public void init(final Activity activity, Game game) {
        this.game = game;
        final Context applicationContext = activity.getApplicationContext();
        // The game-key reply is read only for its event-log flag; errors are ignored.
        ApiCaller.sendRequest(new GameKeyRequest(applicationContext), new ApiCaller.ResultCallback<EventLogResponse>() {
            @Override
            public void onSuccess(EventLogResponse eventLogResponse) {
                // eventLogEnabled mirrors the server's event-log flag; on error it keeps its
                // previous value.
                eventLogEnabled = eventLogResponse.isReportEventLog();
            }

            @Override
            public void onError(String message) {

            }
        });
        CXDatabase cxDatabase = CXDatabase.getInstance(applicationContext);
        // accountStore is assigned here directly, so later calls can use it even before the
        // account load below completes.
        accountStore = LocalStore.getInstance(new ExecutorPool(), cxDatabase.userDao());
        accountStore.loadAll(new LocalStore.ListCallback() {
            @Override
            public void onEmpty() {

            }

            @Override
            public void onLoaded(List<UserEntity> accounts) {
                if (accounts.size() > 0) {
                    cachedAccountFound = true;
                }

            }
        });
    }

    public void pay(Activity activity, Order order) {
        Context applicationContext = activity.getApplicationContext();
        // Payment needs a logged-in user, and the listener is not called when it is refused.
        if (this.user == null) {
            Toast.makeText(applicationContext, "登录已过期，请重新登录后支付", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tooFrequent(applicationContext)) {
            Toast.makeText(applicationContext, "操作频繁，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent payIntent = new Intent(applicationContext, PaymentActivity.class);
        payIntent.putExtra("ORDER", order);
        // Request code 8 marks the payment result for onActivityResult, which the host must
        // forward here.
        activity.startActivityForResult(payIntent, 8);
    }

    /**
     * Pay results: 1 means cancelled, with no order; -1 for RESULT_FIRST_USER and 0 for RESULT_OK,
     * each with the order PaymentActivity returned. Other request or result codes are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            Order order;
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    loginListener.onPayResult(1, null);
                    return;
                case Activity.RESULT_FIRST_USER:
                    order = data.getParcelableExtra("ORDER");
                    loginListener.onPayResult(-1, order);
                    break;
                case Activity.RESULT_OK:
                    order = data.getParcelableExtra("ORDER");
                    loginListener.onPayResult(0, order);
                    break;
            }
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Host callbacks. onExit: 0 exit confirmed, 1 cancelled. onLoginResult: 0 success, 2 failure.
     */
    public interface LoginListener {
        void onLogout();

        void onExit(int code);

        void onPayResult(int resultCode, @Nullable Order order);

        void onLoginResult(int resultCode, @Nullable User user);
    }

    /**
     * Must be set before any flow that reports to the host, since the listener is called without a
     * null check.
     */
    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public boolean isEventLogEnabled() {
        return eventLogEnabled;
    }

    public void logout(final Activity activity) {
        // With a user signed in, the token is sent in a TokenRequest whose result is ignored. The
        // stored record is then marked logged out so autoLogin skips it, and user is cleared and
        // onLogout fires in the store's callback.
        if (user != null) {
            Context applicationContext = activity.getApplicationContext();
            TokenRequest tokenRequest = new TokenRequest(applicationContext);
            tokenRequest.setToken(user.getToken());
            ApiCaller.sendRequest(tokenRequest, null);

            String uid = user.getUid();
            accountStore.loadRecord(uid, new LocalStore.EntryCallback() {
                @Override
                public void onEmpty() {
                    user = null;
                    loginListener.onLogout();
                }

                @Override
                public void onLoaded(UserEntity account) {
                    account.setLogout(true);
                    accountStore.updateRecord(account);
                    user = null;
                    loginListener.onLogout();
                }
            });
        }
        // This runs whether or not a user was signed in, so logout is also the way to open the
        // login page.
        reportLaunch(activity.getApplicationContext());
        showLoginDialog(activity);
    }

    public boolean hasCachedAccount() {
        return cachedAccountFound;
    }

    public void showExitDialog(Activity activity) {
        // A shown exit dialog is reused, but each call attaches a new presenter that replaces the
        // one before.
        ExitDialog exitDialog = (ExitDialog) activity.getFragmentManager().findFragmentByTag("ExitDialog");
        if (exitDialog == null) {
            exitDialog = ExitDialog.newInstance();
            exitDialog.show(activity.getFragmentManager(), "ExitDialog");
        }
        ExitPresenterImpl.attach(exitDialog);
    }

    public String getGameKey() {
        return game.getGameKey();
    }

    public User getUser() {
        return user;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void dismissLoadingDialog() {
        // Does nothing when autoLogin never created the dialog or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
