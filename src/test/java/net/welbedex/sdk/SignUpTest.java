/*
 * Drives the plug-in's sign-up screens through fast sign-up, which makes an account named cx plus
 * digits, phone sign-up with an SMS code, and the banner that offers to back up a new account,
 * against the local HTTP server the base class starts. Each test opens the login dialog through
 * CXUser.login and moves to the sign-up dialog where needed. It then checks toasts, which dialogs
 * are gone, the result codes reported to WelbeDexUSDK, the requests the server logged and the
 * account cached in the local database. Timed behaviour is checked by advancing the main looper's
 * clock with idleFor instead of sleeping.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.welbedex.sdk.session.LoginManager;
import net.welbedex.sdk.session.SpUtil;
import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends SdkTestBase {

    /**
     * Set by openLogin; tests call logout on it so that the login dialog comes back for the next
     * sign-up.
     */
    private CXUser user;

    private View openLogin() {
        user = new CXUser(activity);
        user.login();
        return view("LoginDialog");
    }

    /**
     * The login dialog must be removed before the sign-up dialog's view is looked up.
     */
    private View openSignUp(View login) {
        click(login, R.id.phoneSignUp);
        assertTrue(gone("LoginDialog"));
        return view("SignUpDialog");
    }

    /** Taps fast sign-up and waits for the login it brings; returns the backup banner's text. */
    private String fastSignUp(View view, String tag) {
        // Counts the result code 4 entries already reported so that the wait ends on exactly one
        // new one: before the second sign-up in the first test the list is [1, 4, 8], so logins is
        // 1 and the wait ends at 2.
        int logins = java.util.Collections.frequency(usdk.resultCodes, 4);
        click(view, R.id.speedSignUp);
        await(() -> java.util.Collections.frequency(usdk.resultCodes, 4) == logins + 1);
        assertEquals("注册成功", toast());
        assertTrue(gone(tag));
        // The token handed to the framework must be the one the login session holds.
        assertEquals(usdk.loginResult.getToken(), LoginManager.getInstance().getUser().getToken());
        // The account reaches the local cache asynchronously, so the banner is read only after the
        // cache has it.
        await(() -> cached(usdk.loginResult.getUserID()) != null);
        Dialog banner = ShadowDialog.getLatestDialog();
        return ((TextView) banner.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Five distinct timestamps one millisecond apart, starting at the given time; the +i keeps
     * them distinct, since the set would fold equal strings into one entry.
     */
    private void recentAttempts(long at) {
        Set<String> times = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            times.add(String.valueOf(at + i));
        }
        SpUtil.putStringSet(activity, "r", times);
    }

    @Test
    public void fastSignUpFromLoginAndSignUpDialogs() {
        String banner = fastSignUp(openLogin(), "LoginDialog");
        String account = cached(usdk.loginResult.getUserID()).getUsername();
        assertTrue(account.startsWith("cx"));
        // The banner's text must be exactly the account line and the password line, the latter
        // compared with the cached entity's getToken value.
        assertEquals("账号 " + account + "\n密码 " + cached(usdk.loginResult.getUserID()).getToken(), banner);

        user.logout();
        fastSignUp(openSignUp(view("LoginDialog")), "SignUpDialog");
        // In order: 1 before the first sign-up, 4 after each sign-up, and 8 between them from the
        // logout.
        assertEquals(Arrays.asList(1, 4, 8, 4), usdk.resultCodes);
    }

    @Test
    public void fastSignUpIsLimitedToFivePerHour() {
        View login = openLogin();
        // Attempts one minute old fill the limit, so both dialogs refuse and no register request
        // reaches the server.
        recentAttempts(System.currentTimeMillis() - 60_000);
        click(login, R.id.speedSignUp);
        assertEquals("操作频繁，请稍后再试", toast());
        View signUp = openSignUp(login);
        click(signUp, R.id.speedSignUp);
        assertEquals("操作频繁，请稍后再试", toast());
        assertEquals(0, sent("register"));

        // Five attempts more than an hour old leave room for one more.
        recentAttempts(System.currentTimeMillis() - 3_700_000);
        fastSignUp(signUp, "SignUpDialog");
    }

    /** The device's gallery: keeps the one image written to it, or refuses it when full. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test can check the file's length after the banner's save.
         */
        static File saved;
        static boolean full;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Null instead of a row URI is what makes the banner's save fail when full is set.
            return full ? null : ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            saved = new File(getContext().getCacheDir(), "saved.jpg");
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The reason the n-th closed backup banner reported. */
    private String closeReason(int n) {
        // Requests accumulate over the whole test, so waiting for exactly n close events makes the
        // n-th one the latest.
        await(() -> server.requests.stream().filter(r -> r.has("eventType")
                && r.get("eventType").getAsString().equals("Close_SavePwdTip")).count() == n);
        return server.requests.stream().filter(r -> r.has("eventType")
                && r.get("eventType").getAsString().equals("Close_SavePwdTip")).skip(n - 1).findFirst().get()
                .get("eventSource").getAsString();
    }

    @Test
    public void backupInfoBannerSavesClosesAndReports() {
        server.reportEventLog = true;
        View login = openLogin();
        // The init reply with reportEventLog set must be applied first, or no Close_SavePwdTip
        // event reaches the server for closeReason to find.
        await(() -> LoginManager.getInstance().isEventLogEnabled());
        fastSignUp(login, "LoginDialog");
        Dialog banner = ShadowDialog.getLatestDialog();
        banner.findViewById(R.id.close).performClick();
        assertFalse(banner.isShowing());
        assertEquals("manullClose", closeReason(1));

        // A full gallery: the save fails, the banner stays and its 10 s start over.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.full = true;
        user.logout();
        fastSignUp(view("LoginDialog"), "LoginDialog");
        Dialog second = ShadowDialog.getLatestDialog();
        // Five seconds pass before the failed save, which restarts the countdown: 9 more seconds
        // (14 in all) leave the banner showing, and 1 more (10 since the restart) closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        second.findViewById(R.id.save).performClick();
        assertEquals("保存失败，请自行截图保存", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(second.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(second.isShowing());
        assertEquals("10sAuttoClose", closeReason(2));

        Gallery.full = false;
        user.logout();
        fastSignUp(view("LoginDialog"), "LoginDialog");
        Dialog third = ShadowDialog.getLatestDialog();
        // A successful save closes the banner at once, reports SaveSuccess and leaves a non-empty
        // file in the cache directory.
        third.findViewById(R.id.save).performClick();
        assertFalse(third.isShowing());
        assertEquals("保存成功", toast());
        assertEquals("SaveSuccess", closeReason(3));
        assertTrue(Gallery.saved.length() > 0);
    }

    @Test
    public void phoneSignUp() {
        View view = openSignUp(openLogin());
        Button sendCode = view.findViewById(R.id.sendCode);
        // On this screen the username field takes the phone and register is the submit button;
        // neither path may have been requested.
        checksPhoneAndCode(view, R.id.username, R.id.register, "phonevcode", "register");
        type(view, R.id.username, "13812345678");
        click(view, R.id.sendCode);
        // The button stays disabled through the countdown: after 1 s it reads 59s, and after 60
        // more it reads 重发 and is enabled again.
        assertFalse(sendCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", sendCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发", sendCode.getText().toString());
        assertTrue(sendCode.isEnabled());

        // The code request is asynchronous, so the code is read only once the server has made it;
        // the password field takes the code here.
        await(() -> server.codeFor("13812345678") != null);
        type(view, R.id.password, server.codeFor("13812345678"));
        click(view, R.id.register);
        await(() -> usdk.loginResult != null);
        assertEquals("注册成功", toast());
        assertTrue(gone("SignUpDialog"));
        // A phone sign-up names the account after the phone number.
        assertEquals("13812345678", cached(usdk.loginResult.getUserID()).getUsername());
    }

    @Test
    public void codeRefusalAfterCancelShowsNothing() throws Exception {
        refusesCodeAfterCancel(openSignUp(openLogin()), "SignUpDialog", R.id.username);
    }

    @Test
    public void phoneSignUpRefusalsAndLinks() {
        View view = openSignUp(openLogin());
        refusesCode(view, R.id.username);

        // No code was ever made for this number, so 000000 must be refused.
        type(view, R.id.username, "13812345679");
        type(view, R.id.password, "000000");
        click(view, R.id.register);
        await(() -> "验证码错误".equals(toast()));

        click(view, R.id.back2login);
        assertTrue(gone("SignUpDialog"));
        ((DialogFragment) shown("LoginDialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // After 1, only 5 is reported, from cancelling the login dialog; the refusals before it
        // report no result code.
        assertEquals(Arrays.asList(1, 5), usdk.resultCodes);
        assertNotNull(view);
    }
}
