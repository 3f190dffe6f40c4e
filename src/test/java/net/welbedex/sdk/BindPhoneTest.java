/*
 * Tests the phone binding prompts that follow an auto login with a cached account. Each test
 * caches an account, logs in through CXUser, accepts the first prompt and then works on the phone
 * dialog. The cases are a successful bind, the input checks and the countdown, a code refusal
 * after cancel, and a phone that already belongs to another account.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;

public class BindPhoneTest extends SdkTestBase {

    private CXUser user;

    /** Auto login of a guest account; the prompt opens when the welcome banner goes. */
    private View openBindDialog(String account) {
        // Caches the account with the password "pw" plus its name. The bind test later expects the
        // server to receive that password.
        cacheAccount(account, "pw" + account, null, 1L, false);
        user = new CXUser(activity);
        user.login();
        // Waits until the framework has a login result before the clock is moved on.
        await(() -> usdk.loginResult != null);
        // Robolectric runs the main looper's delayed tasks for three seconds of simulated time,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(view("BindPhone3_1Dialog"), R.id.positive);
        assertTrue(gone("BindPhone3_1Dialog"));
        return view("BindPhone3_2Dialog");
    }

    @Test
    public void bindPhoneAfterAutoLogin() {
        View dialog = openBindDialog("cx400001");
        sendCode(dialog, "13600000001");
        click(dialog, R.id.bindPhone);
        await(() -> "绑定成功".equals(toast()));
        assertTrue(gone("BindPhone3_2Dialog"));
        assertEquals("13600000001", server.phoneOf("cx400001"));
        // The last request the server saw carries the cached password, so the bind sends the
        // account's stored password.
        assertEquals("pwcx400001", server.requests.get(server.requests.size() - 1).get("password").getAsString());

        // The next login no longer asks.
        user.login();
        // Waits until result code 4 has arrived twice: its last index passes its first index only
        // after the second login reports it.
        await(() -> usdk.resultCodes.lastIndexOf(4) > usdk.resultCodes.indexOf(4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the phone is bound, three more seconds bring no first prompt.
        assertTrue(gone("BindPhone3_1Dialog"));
    }

    @Test
    public void bindDialogChecksAndCountdown() {
        View dialog = openBindDialog("cx400002");
        Button sendCodeButton = dialog.findViewById(R.id.sendCode);
        checksPhoneAndCode(dialog, R.id.phone, R.id.bindPhone, "phonevcode", "bind-phone");
        type(dialog, R.id.code, "000000");
        click(dialog, R.id.bindPhone);
        // The made-up code "000000" must get the code-error toast.
        await(() -> "验证码错误".equals(toast()));
        refusesCode(dialog, R.id.phone);

        type(dialog, R.id.phone, "13600000002");
        click(dialog, R.id.sendCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into the sixty-second countdown the button shows 59s and stays disabled.
        assertEquals("59s", sendCodeButton.getText().toString());
        assertFalse(sendCodeButton.isEnabled());
        ((DialogFragment) shown("BindPhone3_2Dialog")).getDialog().cancel();
        // After the cancel, sixty more seconds leave the label at 59s, so no later tick or finish
        // changed the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("59s", sendCodeButton.getText().toString());
        // Cancelling before binding leaves the account with no phone.
        assertNull(server.phoneOf("cx400002"));
    }

    @Test
    public void codeRefusalAfterCancelShowsNothing() throws Exception {
        refusesCodeAfterCancel(openBindDialog("cx400005"), "BindPhone3_2Dialog", R.id.phone);
    }

    @Test
    public void phoneBoundElsewhereAsksToConfirm() {
        // Another account already owns this phone, so binding the same phone to cx400003 must ask
        // for confirmation.
        server.addAccount("cx400004", "pw", "13600000003");
        View dialog = openBindDialog("cx400003");
        sendCode(dialog, "13600000003");
        click(dialog, R.id.bindPhone);
        View confirm = view("BindPhone3_3Dialog");
        assertTrue(gone("BindPhone3_2Dialog"));

        // Confirming reopens the phone dialog, where phone and code are entered again, and does
        // not bind at once.
        click(confirm, R.id.positive);
        assertTrue(gone("BindPhone3_3Dialog"));
        View again = view("BindPhone3_2Dialog");
        type(again, R.id.phone, "13600000003");
        type(again, R.id.code, server.codeFor("13600000003"));
        click(again, R.id.bindPhone);
        // This time the confirmation is cancelled. That closes both dialogs and leaves the account
        // with no phone.
        click(view("BindPhone3_3Dialog"), R.id.cancel);
        assertTrue(gone("BindPhone3_3Dialog"));
        assertTrue(gone("BindPhone3_2Dialog"));
        assertNull(server.phoneOf("cx400003"));
    }
}
