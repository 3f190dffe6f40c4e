/*
 * Robolectric tests for the exit dialog, application start-up, the supported-method check and the
 * fields of the first request. Each test builds a CXUser or CXPay on the base class's activity and
 * checks the recorded server requests, framework codes and events, and the fragments shown. The
 * exit test installs a SecurityManager so the process-ending call can be observed without stopping
 * the JVM.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.welbedex.usdk.impl.CXPay;
import net.welbedex.usdk.impl.CXUser;

import org.junit.Test;

public class ExitAndStartTest extends SdkTestBase {

    private DialogFragment openExit(CXUser user) {
        user.exit();
        return shown("ExitDialog");
    }

    @Test
    public void exitConfirmFinishesAndEndsTheProcess() {
        CXUser user = new CXUser(activity);
        DialogFragment dialog = openExit(user);
        // checkExit turns System.exit into a SecurityException carrying the status, so the JVM
        // keeps running. The empty checkPermission lets every other check pass, including
        // setSecurityManager(null) in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(dialog.getView(), R.id.positive);
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The click handler is cut short at the exit call, so these pass only if the activity is
        // finished and the dialog dismissed before the process is ended.
        assertTrue(activity.isFinishing());
        assertTrue(gone("ExitDialog"));
    }

    @Test
    public void exitCancelOrBackKeepsTheGame() {
        CXUser user = new CXUser(activity);
        click(openExit(user).getView(), R.id.cancel);
        assertTrue(gone("ExitDialog"));
        // Cancelling the dialog stands for the back key; the looper is idled so the queued
        // dismissal runs before the check.
        openExit(user).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gone("ExitDialog"));
        assertFalse(activity.isFinishing());
        // Neither path adds a code beyond the 1 from start-up.
        assertEquals(Collections.singletonList(1), usdk.resultCodes);
    }

    @Test
    public void appStartReachesBuglyAndTheFramework() {
        assertEquals(Arrays.asList("attachBaseContext", "onAppCreate"), usdk.appEvents);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // A configuration change on the application is forwarded as the third recorded event.
        activity.getApplication().onConfigurationChanged(new Configuration());
        assertEquals("configurationChanged", usdk.appEvents.get(2));
    }

    @Test
    public void supportedMethods() {
        CXUser user = new CXUser(activity);
        assertTrue(user.isSupportMethod("login") && user.isSupportMethod("logout") && user.isSupportMethod("exit"));
        assertFalse(user.isSupportMethod("pay"));
        assertTrue(new CXPay(activity).isSupportMethod("pay"));
    }

    @Test
    public void requestsCarryGameKeyChannelAndAbi() throws Exception {
        new CXUser(activity);
        await(() -> !server.requests.isEmpty());
        JsonObject init = server.requests.get(0);
        assertEquals("GameKey1", init.get("gameKey").getAsString());
        assertEquals("default", init.get("channel").getAsString());
        assertEquals(Build.CPU_ABI, init.get("cpuAbi").getAsString());
    }

    @Test
    public void channelIsReadFromThePackageFile() throws Exception {
        // Only the entry names matter: the channel is the part after cxchannel_, so this entry
        // yields huawei_2. sourceDir must point at the file before CXUser starts init.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.putNextEntry(new ZipEntry("META-INF/cxchannel_huawei_2"));
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
        new CXUser(activity);
        await(() -> !server.requests.isEmpty());
        assertEquals("huawei_2", server.requests.get(0).get("channel").getAsString());
    }
}
