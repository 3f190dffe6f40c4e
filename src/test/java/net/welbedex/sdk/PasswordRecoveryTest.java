/*
 * Tests the two-step password recovery reached from LoginDialog's find-password link. Step one
 * checks a phone and its verification code; step two sets the new password and logs in. Both steps
 * link back to login, to phone sign-up and to fast sign-up, and cancelling step two returns to
 * step one. openStepOne sets the user field so later steps can log out.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;

public class PasswordRecoveryTest extends SdkTestBase {

    private CXUser user;

    /** LoginDialog's find-password link, as a player without a cached account reaches it. */
    private View openStepOne() {
        user = new CXUser(activity);
        user.login();
        click(view("LoginDialog"), R.id.findPassword);
        assertTrue(gone("LoginDialog"));
        return view("ForgotPassword2_1Dialog");
    }

    /** Step one with a real code for the phone; returns step two. */
    private View stepTwo(View step1, String phone) {
        // A code for this phone is sent before next is tapped, so step one accepts it.
        sendCode(step1, phone);
        click(step1, R.id.next);
        View step2 = view("ForgotPassword2_2Dialog");
        assertTrue(gone("ForgotPassword2_1Dialog"));
        return step2;
    }

    @Test
    public void recoveryResetsPasswordAndLogsIn() {
        String uid = server.addAccount("cx300001", "old", "13700000001");
        View step2 = stepTwo(openStepOne(), "13700000001");
        type(step2, R.id.password1, "new300001");
        type(step2, R.id.password2, "new300001");
        // The reset logs the player in straight away and caches the new password.
        click(step2, R.id.login);

        await(() -> usdk.loginResult != null);
        assertEquals(uid, usdk.loginResult.getUserID());
        assertEquals("密码重置成功", toast());
        assertTrue(gone("ForgotPassword2_2Dialog"));
        await(() -> cached(uid) != null && cached(uid).getToken().equals("new300001"));

        // Logging out and signing in again with the new password shows the server stored it.
        user.logout();
        View login = view("LoginDialog");
        type(login, R.id.username, "cx300001");
        type(login, R.id.password, "new300001");
        click(login, R.id.login);
        await(() -> "登录成功".equals(toast()));
    }

    @Test
    public void stepOneChecksAndLinks() {
        View step1 = openStepOne();
        // The shared helper runs the phone and code checks against the phonevcode and
        // verify-phonevcode requests; a wrong code is then refused by the server.
        checksPhoneAndCode(step1, R.id.phone, R.id.next, "phonevcode", "verify-phonevcode");
        type(step1, R.id.code, "000000");
        click(step1, R.id.next);
        await(() -> "验证码错误".equals(toast()));
        refusesCode(step1, R.id.phone);

        // Each link closes step one and opens its target; cancelling step one itself adds a 5
        // after the start-up 1.
        click(step1, R.id.phoneSignUp);
        assertTrue(gone("ForgotPassword2_1Dialog"));
        click(view("SignUpDialog"), R.id.back2login);
        click(view("LoginDialog"), R.id.findPassword);
        click(view("ForgotPassword2_1Dialog"), R.id.back2login);
        view("LoginDialog");
        click(view("LoginDialog"), R.id.findPassword);
        ((DialogFragment) shown("ForgotPassword2_1Dialog")).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 5), usdk.resultCodes);
    }

    @Test
    public void codeRefusalAfterCancelShowsNothing() throws Exception {
        // The shared helper checks that a code refusal arriving after step one is cancelled shows
        // nothing.
        refusesCodeAfterCancel(openStepOne(), "ForgotPassword2_1Dialog", R.id.phone);
    }

    @Test
    public void stepTwoChecksCancelAndLinks() {
        server.addAccount("13700000003", "old", "13700000003");
        View step2 = stepTwo(openStepOne(), "13700000003");
        // The new-password checks run locally in order: empty, unconfirmed, then mismatched. None
        // of them sends reset-password.
        click(step2, R.id.login);
        assertEquals("请输入新密码", toast());
        type(step2, R.id.password1, "a");
        click(step2, R.id.login);
        assertEquals("请确认新密码", toast());
        type(step2, R.id.password2, "b");
        click(step2, R.id.login);
        assertEquals("两次输入的密码不一致", toast());
        assertEquals(0, sent("reset-password"));

        // Back returns to step one with the phone and code filled in.
        ((DialogFragment) shown("ForgotPassword2_2Dialog")).getDialog().cancel();
        View step1 = view("ForgotPassword2_1Dialog");
        assertTrue(gone("ForgotPassword2_2Dialog"));
        assertEquals("13700000003", ((TextView) step1.findViewById(R.id.phone)).getText().toString());
        assertEquals(server.codeFor("13700000003"), ((TextView) step1.findViewById(R.id.code)).getText().toString());

        // With the kept code, next goes straight to step two again.
        click(step1, R.id.next);
        click(view("ForgotPassword2_2Dialog"), R.id.back2login);
        assertTrue(gone("ForgotPassword2_2Dialog"));
        click(view("LoginDialog"), R.id.findPassword);
        View again = view("ForgotPassword2_1Dialog");
        type(again, R.id.phone, "13700000003");
        type(again, R.id.code, server.codeFor("13700000003"));
        click(again, R.id.next);
        click(view("ForgotPassword2_2Dialog"), R.id.phoneSignUp);
        assertTrue(gone("ForgotPassword2_2Dialog"));
        view("SignUpDialog");
        // None of these links logs the player in.
        assertFalse(usdk.resultCodes.contains(4));
    }

    @Test
    public void fastSignUpFromBothSteps() {
        // Fast sign-up works from step one without a phone; after logout it is tried from step
        // two, and the codes become 1, 4, 8, 4.
        click(openStepOne(), R.id.speedSignUp);
        await(() -> usdk.loginResult != null);
        assertEquals("注册成功", toast());
        assertTrue(gone("ForgotPassword2_1Dialog"));

        user.logout();
        server.addAccount("13700000004", "old", "13700000004");
        click(view("LoginDialog"), R.id.findPassword);
        click(stepTwo(view("ForgotPassword2_1Dialog"), "13700000004"), R.id.speedSignUp);
        await(() -> usdk.resultCodes.equals(Arrays.asList(1, 4, 8, 4)));
        assertTrue(gone("ForgotPassword2_2Dialog"));
        await(() -> cached(usdk.loginResult.getUserID()) != null);
    }
}
