package net.welbedex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.welbedex.sdk.data.api.RetrofitProvider;
import net.welbedex.sdk.data.local.CXDatabase;
import net.welbedex.sdk.data.local.UserEntity;
import net.welbedex.stub.SdkServer;
import net.welbedex.usdk.WelbeDexUSDK;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;

/**
 * The host's part for every test: the server stand-in (one per JVM, as RetrofitProvider reads its
 * URL once), fresh SDK singletons, and a game activity handed to the framework stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SdkServer server;
    protected GameActivity activity;
    protected WelbeDexUSDK usdk;

    /** The game's activity: forwards its results to the framework, as a host does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            WelbeDexUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void startHost() throws Exception {
        // Retrofit delivers its callbacks on the main looper only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = new SdkServer();
            System.setProperty(SdkServer.API_PROPERTY, server.baseUrl());
        }
        server.requests.clear();
        server.reportEventLog = false;
        server.down = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        usdk = WelbeDexUSDK.getInstance();
        usdk.init(activity, "GameKey1");
    }

    /** Drops the SDK's and the framework's singletons, so the next test starts as a new process. */
    @After
    public void resetSingletons() throws Exception {
        String[][] singletons = {{"net.welbedex.sdk.session.LoginManager", "instance"},
                {"net.welbedex.sdk.WelbeDexSDK", "instance"}, {"net.welbedex.sdk.data.local.LocalStore", "instance"},
                {"net.welbedex.sdk.data.local.CXDatabase", "instance"}, {"net.welbedex.usdk.impl.CXSDK", "instance"},
                {"net.welbedex.usdk.WelbeDexUSDK", "instance"}, {"net.welbedex.sdk.util.ChannelReader", "channel"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** An account the server knows and the SDK has cached; returns its uid. */
    protected String cacheAccount(String name, String password, String phone, long lastLogin, boolean logout) {
        String uid = server.addAccount(name, password, phone);
        CXDatabase.getInstance(activity).userDao().insert(new UserEntity(uid, name, password, lastLogin, logout));
        return uid;
    }

    protected UserEntity cached(String uid) {
        return CXDatabase.getInstance(activity).userDao().findById(uid);
    }

    /** The dialog fragment shown under the tag, once it is on screen. */
    @SuppressWarnings("unchecked")
    protected <T extends DialogFragment> T shown(String tag) {
        await(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing();
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The view of the dialog fragment shown under the tag. */
    protected View view(String tag) {
        return ((DialogFragment) shown(tag)).getView();
    }

    /** Asks for a code for the phone and types the one the server made. */
    protected static void sendCode(View dialog, String phone) {
        type(dialog, R.id.phone, phone);
        click(dialog, R.id.sendCode);
        await(() -> server.codeFor(phone) != null);
        type(dialog, R.id.code, server.codeFor(phone));
    }

    /**
     * Taps the button of the dialog under the tag and cancels the dialog while the server holds
     * the request; then waits until the reply has reached the main looper and runs it.
     */
    protected void cancelWhileInFlight(String tag, int button) throws Exception {
        View view = view(tag);
        synchronized (server) {
            view.findViewById(button).performClick();
            ((DialogFragment) shown(tag)).getDialog().cancel();
            assertTrue(gone(tag));
        }
        Field field = RetrofitProvider.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) field.get(null)).callFactory()).dispatcher();
        await(() -> dispatcher.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean gone(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** A code screen's checks: no phone, a phone of the wrong length, no code; nothing is sent. */
    protected static void checksPhoneAndCode(View view, int phone, int submit, String... paths) {
        click(view, R.id.sendCode);
        assertEquals("请输入您的手机号码", toast());
        type(view, phone, "1370000000");
        click(view, submit);
        assertEquals("无法识别该手机号码", toast());
        type(view, phone, "13700000002");
        click(view, submit);
        assertEquals("请输入您的验证码", toast());
        for (String path : paths) {
            assertEquals(0, sent(path));
        }
    }

    /** The server refuses a code for a phone that is not digits: its message, and the button is back. */
    protected static void refusesCode(View view, int phone) {
        type(view, phone, "abcdefghijk");
        click(view, R.id.sendCode);
        await(() -> "手机号码格式错误".equals(toast()));
        assertTrue(view.findViewById(R.id.sendCode).isEnabled());
    }

    /** The same refusal reaching a dialog that was cancelled with the request in flight: nothing breaks. */
    protected void refusesCodeAfterCancel(View view, String tag, int phone) throws Exception {
        type(view, phone, "abcdefghijk");
        cancelWhileInFlight(tag, R.id.sendCode);
        assertEquals(1, sent("phonevcode"));
    }

    /** The text of the latest toast, a plain or a CustomToast. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view != null ? ((TextView) view.findViewById(R.id.text)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static long sent(String path) {
        return server.requests.stream().filter(r -> r.get("path").getAsString().equals(path)).count();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }
}
