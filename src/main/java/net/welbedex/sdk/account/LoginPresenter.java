/*
 * Runs the login dialog's logic: it loads saved accounts from a LocalStore, checks and submits
 * credentials, handles one-tap registration, and reports results to the listener held by
 * LoginManager. create builds the presenter, and the constructor registers it on the view through
 * setPresenter. Login and fast registration both go through ApiCaller; a response code other than
 * 200 is shown as an error. On success the account is saved to the store, the user is set on
 * LoginManager, the listener gets result 0 and the view closes. Cancelling reports result 1 with
 * no user. The list loaded by onRefresh is handed to the view and edited in place on deletion.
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
import net.welbedex.sdk.data.api.request.LoginRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.response.AccountInfoResponse;
import net.welbedex.sdk.data.api.response.LoginResponse;
import net.welbedex.sdk.data.local.LocalStore;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.session.SpUtil;

public class LoginPresenter implements AccountListContract.Presenter {

    private final AccountListContract.View view;

    /**
     * Read once at construction, so a listener set on LoginManager later is not seen by this
     * presenter.
     */
    private final LoginManager.LoginListener loginListener;

    private LocalStore accountStore;

    /**
     * Assigned only in the loadAll onLoaded callback; when the store reports onEmpty it stays
     * unset and the arrow that would open the list is hidden.
     */
    private List<UserEntity> accounts;

    private LoginPresenter(LocalStore store, AccountListContract.View view) {
        this.loginListener = LoginManager.getInstance().getLoginListener();
        this.accountStore = store;
        this.view = view;
        // Registering on the view here is what keeps the object reachable, which is why create can
        // drop its return value.
        view.setPresenter(this);
    }

    public static void create(LocalStore store, AccountListContract.View view) {
        new LoginPresenter(store, view);
    }

    /**
     * 如果用户名为空则展示错误信息
     *
     * @param username 用户名
     * @return false 用户名为空
     */
    private boolean checkUsername(String username) {
        // TextUtils.isEmpty treats both null and "" as empty; input made only of spaces still
        // passes.
        if (TextUtils.isEmpty(username)) {
            view.showError("请输入您的账号");
            return false;
        }
        return true;
    }

    private void trackClick(Context context, String eventType, String eventSource) {
        LoginManager instance = LoginManager.getInstance();
        // An analytics event is sent only when event logging is on and LoginManager reports no
        // cached account. The request passes a null callback and an empty extension field.
        if (instance.isEventLogEnabled() && !instance.hasCachedAccount()) {
            EventLogRequest request = new EventLogRequest(context);
            request.setEventType(eventType);
            request.setEventSource(eventSource);
            request.setEventExt("");
            ApiCaller.sendRequest(request, null);
        }
    }

    /**
     * 如果密码为空则展示错误信息
     *
     * @param password 密码
     * @return false 密码为空
     */
    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            view.showError("请输入您的密码");
            return false;
        }
        return true;
    }

    /**
     * Limits fast registration by keeping up to five attempt timestamps under the "r" key.
     * Example: five attempts at minutes 0 to 4 are allowed; a sixth at minute 10 is refused
     * because 10 minus 0 is under an hour. A seventh at minute 61 compares with minute 1 and is
     * also refused.
     */
    private boolean isTooFrequent(Context context) {
        Set<String> times = SpUtil.getStringSet(context, "r");
        if (times == null) {
            times = new HashSet<>();
        }
        // The first five attempts are always allowed and simply recorded.
        if (times.size() < 5) {
            times.add(String.valueOf(System.currentTimeMillis()));
            SpUtil.putStringSet(context, "r", times);
            return false;
        }
        List<String> ts = new ArrayList<>(times);
        // The strings are sorted as text, which matches numeric order only while all timestamps
        // have the same number of digits.
        Collections.sort(ts);
        int size = ts.size();
        if (size > 5) {
            // If more than five were stored, only the five newest count.
            ts = ts.subList(size - 5, size);
        }
        long earlier = Long.parseLong(ts.get(0));
        long now = System.currentTimeMillis();
        // This attempt is recorded even when it is refused, and the oldest is dropped, so the
        // window keeps sliding and the set stays at five.
        ts.add(String.valueOf(now));
        ts.remove(0);
        SpUtil.putStringSet(context, "r", new HashSet<>(ts));
        // 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
        return now - earlier < 60 * 60 * 1000;
    }

    @Override
    public void onRefresh() {
        accountStore.loadAll(new LocalStore.ListCallback() {
            @Override
            public void onEmpty() {
                view.hideArrow();
            }

            @Override
            public void onLoaded(List<UserEntity> accounts) {
                LoginPresenter.this.accounts = accounts;
                if (accounts.isEmpty()) {
                    // An empty list is handled like onEmpty: there is nothing to prefill, so the
                    // arrow is hidden.
                    view.hideArrow();
                } else {
                    // The first record from loadAll is prefilled, so the store's order decides
                    // which account appears.
                    UserEntity entry = accounts.get(0);
                    String username = entry.getUsername();
                    String token = entry.getToken();
                    view.fillAccount(username, token);
                    view.showArrow();
                }
            }
        });
    }

    @Override
    public void onFindPasswordClick(Context context) {
        trackClick(context, "click_findPwdButton", "loginPage");
        // The next dialog is opened before closeView, while this view can still reach its fragment
        // manager.
        view.showForgotPasswordDialog();
        view.closeView();
    }

    @Override
    public void onSubmit(final Context context, final String username, String password) {
        if (!checkUsername(username)) {
            return;
        }
        if (!checkPassword(password)) {
            return;
        }

        LoginRequest request = new LoginRequest(context);
        // Usernames starting with "cx" are sent as login type "1"; all others as "2".
        request.setLoginType(username.startsWith("cx") ? "1" : "2");
        request.setAccount(username);
        request.setPassword(password);
        ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<LoginResponse>() {

            @Override
            public void onSuccess(final LoginResponse response) {
                // A delivered response can still carry a failure; any code other than 200 shows
                // the server message and stops here.
                if (response.getCode() != 200) {
                    String message = response.getMessage();
                    view.showError(message);
                    return;
                }

                final String account = response.getGameAccount();
                // This shadows the typed password, so the record stores the password returned by
                // the server, not what the user typed.
                final String password = response.getGamePw();
                final String uid = response.getUid();
                // Updates or inserts by uid: an existing record gets the returned account,
                // password and a fresh login time with logout cleared; otherwise a new record is
                // saved.
                accountStore.loadRecord(uid, new LocalStore.EntryCallback() {
                    @Override
                    public void onLoaded(UserEntity entry) {
                        // 更新账号密码和最近登录时间
                        entry.setUsername(account);
                        entry.setToken(password);
                        entry.setLastLogin(System.currentTimeMillis());
                        entry.setLogout(false);
                        accountStore.updateRecord(entry);
                    }

                    @Override
                    public void onEmpty() {
                        // 没找到的话插入新账号信息
                        String password = response.getGamePw();
                        long lastLogin = System.currentTimeMillis();
                        UserEntity entry = new UserEntity(uid, account, password, lastLogin, false);
                        accountStore.saveRecord(entry);
                    }
                });

                // 获取accessToken
                String accessToken = response.getToken();
                // Runs right after loadRecord is called, without waiting for its callback.
                LoginManager.getInstance().setUser(new User(uid, accessToken));
                // Result code 0 tells the listener the login succeeded; onCancel sends 1.
                loginListener.onLoginResult(0, new User(uid, accessToken));
                view.showToast("登录成功");
                view.closeView();
            }

            @Override
            public void onError(String message) {
                view.showError(message);
            }

        });
    }

    @Override
    public void onSelectAccount(UserEntity account) {
        String username = account.getUsername();
        String password = account.getToken();
        view.fillAccount(username, password);
        // Closes the popup once the chosen account's name and stored token are in the fields.
        view.hideAccountList();
    }

    @Override
    public void onArrowClick() {
        view.showAccountList(accounts);
    }

    @Override
    public void onSignUpClick(Context context) {
        trackClick(context, "click_phoneRegiButton", "loginPage");
        view.showSignUpDialog();
        view.closeView();
    }

    @Override
    public void onDeleteAccount(UserEntity entry) {
        accountStore.deleteRecord(entry);
        // This is the same list object the adapter holds, so showRecentAccounts only has to
        // redraw. An emptied list closes the popup and hides the arrow instead.
        accounts.remove(entry);
        if (accounts.isEmpty()) {
            view.hideAccountList();
            view.hideArrow();
        } else {
            view.showRecentAccounts(accounts);
        }
    }

    @Override
    public void onCancel() {
        loginListener.onLoginResult(1, null);
    }

    /**
     * 点击快速注册
     */
    @Override
    public void onFastSignUpClick(Context context) {
        // Checked before any logging or request, so a refused tap sends nothing at all.
        if (isTooFrequent(context)) {
            view.showError("操作频繁，请稍后再试");
            return;
        }

        trackClick(context, "click_fastRegiButton", "loginPage");

        RegisterRequest request = new RegisterRequest(context);
        request.setRegisterType("1");
        ApiCaller.sendRequest(request, new ApiCaller.ResultCallback<AccountInfoResponse>() {
            @Override
            public void onSuccess(AccountInfoResponse response) {
                if (response.getCode() != 200) {
                    String message = response.getMessage();
                    view.showError(message);
                    return;
                }

                String uid = response.getUid();
                String account = response.getGameAccount();
                String password = response.getGamePw();
                long timestamp = System.currentTimeMillis();
                // Unlike login, registration saves a new record without first looking it up by
                // uid.
                UserEntity entry = new UserEntity(uid, account, password, timestamp, false);
                accountStore.saveRecord(entry);

                // 设置用户
                String accessToken = response.getToken();
                LoginManager.getInstance().setUser(new User(uid, accessToken));
                // 回调登录结果
                loginListener.onLoginResult(0, new User(uid, accessToken));
                view.showToast("注册成功");
                // 账号信息弹窗
                if (response.isShowAccountInfo()) {
                    view.showBackupInfo(account, password);
                }
                // 关闭登录注册弹窗
                view.closeView();
            }

            @Override
            public void onError(String error) {
                view.showError(error);
            }
        });
    }

    @Override
    public void onResume() {
        // nothing to do
    }

    /**
     * The view passes this same store to the forgot-password and sign-up presenters it opens.
     */
    @Override
    public LocalStore getLocalStore() {
        return accountStore;
    }

}
