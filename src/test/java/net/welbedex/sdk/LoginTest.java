/*
 * Robolectric tests for CXUser login and logout. They cover auto-login from the newest cached
 * account with its welcome banner, the fallbacks to LoginDialog, password login, the saved-account
 * picker, cancellation while a request is in flight, and event reports. Accounts are put on the
 * test server or in the local database through the base class. Each test checks the toasts,
 * requests sent, codes the framework receives and cached entries. Database writes and replies
 * arrive asynchronously, so results are awaited rather than read at once.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import net.welbedex.sdk.account.LoginDialog;
import net.welbedex.sdk.account.SpeedLoginDialog;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.TokenRequest;
import net.welbedex.sdk.data.api.response.BaseResponse;
import net.welbedex.sdk.data.local.CXDatabase;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.sdk.session.LoginManager;
import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls login and waits for a LoginDialog other than the one shown before. */
    private LoginDialog loginShowsDialog(CXUser user) {
        Fragment before = activity.getFragmentManager().findFragmentByTag("LoginDialog");
        user.login();
        await(() -> activity.getFragmentManager().findFragmentByTag("LoginDialog") != before);
        return shown("LoginDialog");
    }

    private SpeedLoginDialog autoLogin(CXUser user) {
        user.login();
        // The banner is taken as the latest dialog only once loginResult is set; the cast fails if
        // auto-login showed no SpeedLoginDialog.
        await(() -> usdk.loginResult != null);
        return (SpeedLoginDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void autoLoginWithCachedAccountShowsBannerAndReportsLogin() {
        // The last-login of 1 is the value the final wait must see rise once the login succeeds.
        String uid = cacheAccount("cx200001", "pw200001", "13800000001", 1L, false);
        SpeedLoginDialog banner = autoLogin(new CXUser(activity));

        assertEquals("欢迎登录，cx200001", text(banner.getWindow().getDecorView(), R.id.message));
        // Auto-login adds 4 after the 1 from start-up.
        assertEquals(Arrays.asList(1, 4), usdk.resultCodes);
        assertEquals(uid, usdk.loginResult.getUserID());
        assertEquals(usdk.loginResult.getToken(), LoginManager.getInstance().getUser().getToken());
        assertEquals("1", server.requests.get(server.requests.size() - 1).get("loginType").getAsString());
        await(() -> cached(uid).getLastLogin() > 1L);

        // Three seconds of looper time let the banner close itself, and no bind-phone dialog
        // follows for this account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(banner.isShowing());
        assertTrue(gone("BindPhone3_1Dialog"));
    }

    @Test
    public void autoLoginFallsBackToLoginDialog() {
        CXUser user = new CXUser(activity);
        // Each of these calls must show a fresh LoginDialog: with no cached account, with the
        // newest account flagged logged out, and with an empty cached password. None of them sends
        // a login request.
        loginShowsDialog(user);
        cacheAccount("cx200002", "pw200002", null, 2L, true);
        loginShowsDialog(user);
        cacheAccount("cx200003", "", null, 3L, false);
        loginShowsDialog(user);
        assertEquals(0, sent("login"));

        // A refusal: the server's message, then the login dialog; nothing reaches the framework.
        String uid = cacheAccount("13900000004", "pw200004", null, 4L, false);
        UserEntity entity = cached(uid);
        // The stored password is replaced so the server refuses the auto-login. The refused
        // request carries loginType 2, where the earlier success carried 1.
        entity.setToken("wrong");
        CXDatabase.getInstance(activity).userDao().update(entity);
        loginShowsDialog(user);
        assertEquals("账号或密码错误", toast());
        assertEquals("2", server.requests.get(server.requests.size() - 1).get("loginType").getAsString());
        assertEquals(Arrays.asList(1), usdk.resultCodes);

        // A network failure reports a failed login.
        server.down = true;
        // The right password is restored so only the dropped connection can make this login fail.
        // It adds 5 and leaves no user in LoginManager.
        entity.setToken("pw200004");
        CXDatabase.getInstance(activity).userDao().update(entity);
        user.login();
        await(() -> usdk.resultCodes.contains(5));
        assertEquals("网络连接失败", toast());
        assertNull(LoginManager.getInstance().getUser());
    }

    @Test
    public void bannerSwitchAccountLogsOut() {
        String uid = cacheAccount("cx200005", "pw200005", "13800000005", 1L, false);
        SpeedLoginDialog banner = autoLogin(new CXUser(activity));

        // Switching account closes the banner, shows LoginDialog and logs out. The framework's
        // logout count reaches 1, the cached entry is flagged and the server revokes the token.
        banner.findViewById(R.id.switchAccount).performClick();
        assertFalse(banner.isShowing());
        shown("LoginDialog");
        await(() -> usdk.logoutCount == 1 && cached(uid).isLogout());
        assertTrue(server.isRevoked(usdk.loginResult.getToken()));
    }

    @Test
    public void passwordLoginInLoginDialog() {
        String uid = server.addAccount("cx200006", "pw200006", "13800000006");
        new CXUser(activity).login();
        View view = view("LoginDialog");

        // Empty fields are caught locally, one message at a time, before any login request is
        // sent; the wrong password then costs exactly one request.
        click(view, R.id.login);
        assertEquals("请输入您的账号", toast());
        type(view, R.id.username, "cx200006");
        click(view, R.id.login);
        assertEquals("请输入您的密码", toast());
        assertEquals(0, sent("login"));
        type(view, R.id.password, "nope");
        click(view, R.id.login);
        await(() -> sent("login") == 1 && "账号或密码错误".equals(toast()));

        type(view, R.id.password, "pw200006");
        click(view, R.id.login);
        await(() -> usdk.loginResult != null);
        assertEquals("登录成功", toast());
        assertEquals(uid, usdk.loginResult.getUserID());
        assertTrue(gone("LoginDialog"));
        // The new account's cache entry is written asynchronously, so it is awaited.
        await(() -> cached(uid) != null);
    }

    @Test
    public void repliesAfterLoginDialogIsCancelledShowNothing() throws Exception {
        CXUser user = new CXUser(activity);
        user.login();
        type(view("LoginDialog"), R.id.username, "cx200011");
        type(view("LoginDialog"), R.id.password, "nope");
        // The wrong-password login tap and the later sign-up tap are each cancelled mid-request.
        // Each cancel adds a 5, and only the sign-up's reply adds anything after that.
        cancelWhileInFlight("LoginDialog", R.id.login);
        loginShowsDialog(user);
        cancelWhileInFlight("LoginDialog", R.id.speedSignUp);
        // The sign-up still went through: the new account is logged in and cached.
        assertEquals(Arrays.asList(1, 5, 5, 4), usdk.resultCodes);
        await(() -> cached(usdk.loginResult.getUserID()) != null);
    }

    @Test
    public void savedAccountsInLoginDialog() {
        // The newer account fills the fields even though it is flagged logged out. The picker
        // lists it first, so row 1 is the older one.
        String older = cacheAccount("cx200007", "pw200007", null, 1L, false);
        String newer = cacheAccount("cx200008", "pw200008", null, 2L, true);
        new CXUser(activity).login();
        View view = view("LoginDialog");

        await(() -> view.findViewById(R.id.arrow).getVisibility() == View.VISIBLE);
        assertEquals("cx200008", text(view, R.id.username));
        assertEquals("pw200008", text(view, R.id.password));

        click(view, R.id.arrow);
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View olderRow = list.getAdapter().getView(1, null, list);
        olderRow.performClick();
        assertEquals("cx200007", text(view, R.id.username));
        assertFalse(popup.isShowing());

        click(view, R.id.arrow);
        // Deleting a row removes the account from the database and from the list; removing the
        // last one hides the arrow.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        await(() -> cached(older) == null);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        await(() -> cached(newer) == null);
        assertEquals(View.GONE, view.findViewById(R.id.arrow).getVisibility());
    }

    @Test
    public void logoutRevokesAndShowsLoginDialog() {
        String uid = cacheAccount("cx200009", "pw200009", "13800000009", 1L, false);
        CXUser user = new CXUser(activity);
        SpeedLoginDialog banner = autoLogin(user);
        String token = usdk.loginResult.getToken();
        // The game activity's destruction, forwarded by the host, closes the banner.
        usdk.onDestroy();
        assertFalse(banner.isShowing());

        user.logout();
        await(() -> usdk.logoutCount == 1 && cached(uid).isLogout());
        assertEquals(Arrays.asList(1, 4, 8), usdk.resultCodes);
        assertTrue(server.isRevoked(token));
        assertNull(LoginManager.getInstance().getUser());
        // A one-element array lets the anonymous callback hand back the reply; onError leaves it
        // null, so a failure never ends the wait.
        BaseResponse[] reply = new BaseResponse[1];
        ApiCaller.sendRequest(new TokenRequest(activity), new ApiCaller.ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                reply[0] = response;
            }

            @Override
            public void onError(String msg) {
            }
        });
        await(() -> reply[0] != null);
        // A token request sent with no user logged in still gets code 200.
        assertEquals(200, reply[0].getCode());
        LoginDialog dialog = shown("LoginDialog");

        // The next login asks again; cancelling the dialog reports a failed login.
        loginShowsDialog(user).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 4, 8, 5), usdk.resultCodes);
        assertNotNull(dialog);
    }

    @Test
    public void eventsAreReportedOnlyWhenFlagOnAndNoAccountCached() {
        server.reportEventLog = true;
        CXUser user = new CXUser(activity);
        await(() -> LoginManager.getInstance().isEventLogEnabled());
        user.login();
        View view = view("LoginDialog");
        click(view, R.id.findPassword);
        // With the flag on and nothing cached, opening the login page and tapping find-password
        // each send one report, after the init request at index 0.
        await(() -> sent("event-report") == 2);
        assertEquals("enter_loginPage", server.requests.get(1).get("eventType").getAsString());
        assertEquals("click_findPwdButton", server.requests.get(2).get("eventType").getAsString());
    }

    @Test
    public void eventsAreNotReportedWithCachedAccount() {
        server.reportEventLog = true;
        cacheAccount("cx200010", "pw200010", null, 1L, true);
        CXUser user = new CXUser(activity);
        await(() -> LoginManager.getInstance().isEventLogEnabled() && LoginManager.getInstance().hasCachedAccount());
        user.login();
        click(view("LoginDialog"), R.id.findPassword);
        shown("ForgotPassword2_1Dialog");
        // The find-password tap works, yet no report is sent because an account is cached.
        assertEquals(0, sent("event-report"));
    }
}
